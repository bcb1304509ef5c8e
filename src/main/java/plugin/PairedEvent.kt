/*
 * A value type holding two non-null values, compared by value.
 */
package plugin

data class PairedEvent(val first: Any, val second: Any)
