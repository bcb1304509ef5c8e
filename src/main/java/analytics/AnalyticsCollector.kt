/*
 * Stamps analytics events with elapsed realtime and a media period. It remembers the last stamp
 * for each event id, then hands each event to every listener in turn.
 */
package analytics

import android.os.SystemClock
import dispatch.MediaPeriodKey
import player.ListenerSet

class AnalyticsCollector {
    val periodTracker = PeriodTracker()
    val listeners = ListenerSet()
    val eventTimes = HashMap<Int, EventTime>()

    fun eventTimeFor(period: MediaPeriodKey?) = EventTime(SystemClock.elapsedRealtime(), period)

    fun readingPeriodEventTime() = eventTimeFor(periodTracker.readingPeriod)

    fun sendEvent(eventTime: EventTime, eventId: Int, event: Any) {
        eventTimes[eventId] = eventTime
        listeners.sendEvent(eventId, event)
    }
}
