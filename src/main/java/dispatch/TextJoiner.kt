/*
 * Joins the items' string forms, with text as the separator between them.
 */
package dispatch

/** Joins parts with [text]; of kind 1, [text] is a session id. */
class TextJoiner(val text: String, val kind: Int = 0) {
    fun join(parts: Iterable<*>) = parts.joinToString(text)
}
