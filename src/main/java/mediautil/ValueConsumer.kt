/*
 * A single-method callback that takes one value and returns nothing.
 */
package mediautil

fun interface ValueConsumer<T> {
    fun accept(value: T)
}
