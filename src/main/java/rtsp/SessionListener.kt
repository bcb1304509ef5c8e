/*
 * Receives an RTSP session's failures, and the timings once playback starts.
 */
package rtsp

import collect.FrozenList

/** Hears how an RTSP session goes; handed in by the caller. */
interface SessionListener {
    fun onFailed(message: String?, cause: Throwable?)
    fun onPlaybackStarted(timing: SessionTiming, trackTimings: FrozenList<*>)
}
