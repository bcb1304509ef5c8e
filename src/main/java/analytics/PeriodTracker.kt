/*
 * Holds the playing and reading periods; both stay null until they are assigned.
 */
package analytics

import dispatch.MediaPeriodKey

class PeriodTracker {
    var playingPeriod: MediaPeriodKey? = null
    var readingPeriod: MediaPeriodKey? = null
}
