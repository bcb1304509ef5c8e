/*
 * Holds the reply for a byte result; it is null until one is set.
 */
package handlers

import channel.Reply

class ByteResultHandler {
    var result: Reply? = null
}
