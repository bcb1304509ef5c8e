/*
 * A non-null value paired with an integer tag.
 */
package tagged

class TaggedValue(val value: Any, val tag: Int)
