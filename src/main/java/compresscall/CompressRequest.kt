/*
 * Carries a compress call with its reply, which is answered through the inherited reply method.
 */
package compresscall

import channel.Call
import channel.Reply
import replies.ReplyHolder

class CompressRequest(val call: Call, reply: Reply) : ReplyHolder(reply)
