/*
 * A read-only list over a copy taken at construction, so later changes to the source list do not
 * show.
 */
package collect

class ArrayFrozenList<out E>(items: List<E>) : AbstractList<E>(), FrozenList<E> {
    private val items = items.toList()

    override val size get() = items.size

    override fun get(index: Int) = items[index]
}
