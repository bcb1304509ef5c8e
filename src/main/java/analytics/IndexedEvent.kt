/*
 * A value type carrying one integer index, compared by value.
 */
package analytics

data class IndexedEvent(val index: Int)
