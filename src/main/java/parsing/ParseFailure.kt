/*
 * The exception for malformed input; malformed builds one with a message and a cause.
 */
package parsing

class ParseFailure(message: String?, cause: Throwable?) : Exception(message, cause) {
    companion object {
        fun malformed(message: String?, cause: Throwable?) = ParseFailure(message, cause)
    }
}
