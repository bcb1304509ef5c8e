/*
 * Pairs an elapsed-realtime stamp with the period an event concerns; the period may be null.
 */
package analytics

import dispatch.MediaPeriodKey

data class EventTime(val realtimeMs: Long, val period: MediaPeriodKey?)
