/*
 * The first get reads each pending source into a cached set and clears pending; later gets return
 * that set.
 */
package components

import providers.ValueSource

/** Values of sources that are read only when the collection is first read. */
class LazyCollection<T> : ValueSource<Set<T>> {
    var values: MutableSet<T>? = null
    val pending = HashSet<ValueSource<T>>()

    @Synchronized
    override fun get() = values ?: pending.mapTo(HashSet()) { it.get() }.also {
        values = it
        pending.clear()
    }
}
