/*
 * reply posts the value to the main thread, through a new Handler on each call.
 */
package replies

import android.os.Handler
import android.os.Looper
import channel.Reply
import dispatch.DispatchTask

open class ReplyHolder(val reply: Reply) {
    fun reply(value: Any?) = Handler(Looper.getMainLooper()).post(DispatchTask(6, this, value))
}
