/*
 * Copy-on-write, so sendEvent iterates over a snapshot and listeners may be added or removed
 * during delivery.
 */
package player

import java.util.concurrent.CopyOnWriteArrayList

/** The registered listeners, each taking an event id and the event. */
class ListenerSet : CopyOnWriteArrayList<(Int, Any) -> Unit>() {
    fun sendEvent(eventId: Int, event: Any) = forEach { it(eventId, event) }
}
