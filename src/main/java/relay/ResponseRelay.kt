/*
 * Handles the session's DESCRIBE and PLAY replies and its send failures. A relay built from
 * timings carries a PLAY reply's values but has no client, so calling onDescribe, onPlay or
 * onSendingFailed on it throws NullPointerException.
 */
package relay

import collect.ArrayFrozenList
import collect.FrozenList
import rtsp.RtspSession
import rtsp.SessionTiming
import tagged.TaggedValue
import kotlin.concurrent.timerTask
import java.util.Timer

/** The session's message listener; made with a timing and track timings, it is a PLAY reply. */
class ResponseRelay(val client: RtspSession?, val timing: SessionTiming? = null, val trackTimings: FrozenList<*>? = null) {
    constructor(timing: SessionTiming, trackTimings: ArrayFrozenList<*>) : this(null, timing, trackTimings)

    /** Sets up the described tracks one by one. */
    @Suppress("UNCHECKED_CAST")
    fun onDescribe(description: TaggedValue) {
        val session = client!!
        // The description's value must be a list of control strings, and each string becomes one
        // SETUP.
        session.tracks = description.value as List<String>
        if (session.tracks.isEmpty()) session.listener.onFailed("No playable track.", null) else session.setupNextTrack()
    }

    fun onPlay(play: ResponseRelay) {
        val session = client!!
        session.state = 2
        session.pendingSeekUs = -9223372036854775807L
        // The null check starts the keep-alive at most once per session. It sends OPTIONS on a
        // daemon timer every 30 seconds, the first after 30 seconds.
        if (session.keepAlive == null) {
            session.keepAlive = Timer(true).apply {
                schedule(timerTask { session.sender.sendOptions(session.uri, session.sessionId) }, 30000, 30000)
            }
        }
        session.listener.onPlaybackStarted(play.timing!!, play.trackTimings!!)
    }

    fun onSendingFailed(cause: Exception) = client!!.listener.onFailed("Sending failed.", cause)
}
