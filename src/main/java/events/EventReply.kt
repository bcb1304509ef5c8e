/*
 * A single-method sink that receives each event passed to success.
 */
package events

/** An event sink, handed in by the caller. */
fun interface EventReply {
    fun success(event: Any?)
}
