/*
 * A read-only view of header values; keys follow the given map's order, and an absent name yields
 * an empty list.
 */
package rtsp

import collect.ArrayFrozenList
import collect.FrozenList

/** Header names, in the order added, to their values. */
class HeaderTable(private val values: Map<String, List<String>>) {
    fun keys(): FrozenList<String> = ArrayFrozenList(values.keys.toList())

    fun valuesOf(name: String): FrozenList<String> = ArrayFrozenList(values[name].orEmpty())
}
