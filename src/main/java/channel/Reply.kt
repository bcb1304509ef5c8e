/*
 * The callback through which a channel call reports either a result or an error.
 */
package channel

/** A platform channel's result, handed in by the caller. */
interface Reply {
    fun success(result: Any?)
    fun error(code: String, message: String?, details: Any?)
}
