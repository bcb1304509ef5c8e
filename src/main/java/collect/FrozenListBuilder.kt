/*
 * Collects items in order; build copies them, so the builder can keep growing afterwards.
 */
package collect

class FrozenListBuilder<E> {
    private val items = ArrayList<E>()

    fun add(item: E) = apply { items.add(item) }

    fun build() = ArrayFrozenList(items)
}
