/*
 * Holds the current video size and format, which start at 0x0 and null, along with the player's
 * listeners and analytics.
 */
package player

import analytics.AnalyticsCollector
import mediatypes.FrameDimensions
import mediatypes.TrackFormat

class Player {
    var videoSize = FrameDimensions(0, 0)
    var videoFormat: TrackFormat? = null
    val listeners = ListenerSet()
    val analytics = AnalyticsCollector()
}
