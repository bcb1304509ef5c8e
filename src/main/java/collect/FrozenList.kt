/*
 * A read-only list type; empty() gives a new zero-length ArrayFrozenList on each call.
 */
package collect

/** An immutable list. */
interface FrozenList<out E> : List<E> {
    fun iterate() = iterator()

    companion object {
        fun empty() = ArrayFrozenList<Nothing>(listOf())
    }
}
