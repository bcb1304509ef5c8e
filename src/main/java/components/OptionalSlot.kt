/*
 * Forwards every get to the current delegate, which callers may replace; EMPTY is a source whose
 * get always returns null.
 */
package components

import mediautil.ValueConsumer
import providers.ValueSource

/** A source that stays EMPTY until a provider is given once. */
class OptionalSlot<T>(var handler: ValueConsumer<ValueSource<T>>?, var delegate: ValueSource<T>) : ValueSource<T> {
    override fun get() = delegate.get()

    companion object {
        val EMPTY = ValueSource<Any?> { null }
    }
}
