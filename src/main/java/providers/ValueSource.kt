/*
 * A single-method supplier that returns one value per get call.
 */
package providers

fun interface ValueSource<T> {
    fun get(): T
}
