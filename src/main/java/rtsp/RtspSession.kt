/*
 * Drives an RTSP client through OPTIONS, DESCRIBE, one SETUP per track and PLAY. It sends through
 * RequestSender over a single ChannelState, whose relay calls back into the session. Credentials
 * from the uri are kept apart and are used once a challenge has set authInfo.
 */
package rtsp

import android.net.Uri
import dispatch.RtspFailure
import relay.ResponseRelay
import java.io.OutputStream
import java.util.Timer

/** An RTSP/1.0 client session over one channel. States: -1 closed, 0 init, 1 ready, 2 playing. */
class RtspSession(uri: Uri, val listener: SessionListener, output: OutputStream) {
    var uri = RtspText.stripUserInfo(uri)
    /**
     * The constructor parameter shadows the property here, so user info is read from the original
     * uri, not the stripped one.
     */
    var userInfo = RtspText.userInfoOf(uri)
    var sessionId: String? = null
    var state = -1
    var authRetried = false
    lateinit var authInfo: AuthInfo
    var keepAlive: Timer? = null
    var pausePending = false
    var pendingSeekUs = -9223372036854775807L
    val userAgent = "dispatch/1.0"
    val channel = ChannelState(output, ResponseRelay(this))
    val sender = RequestSender(this)
    var tracks = listOf<String>()
    private var setUpTracks = 0
    private val pendingRequests = HashMap<Int, Request>()

    fun start() {
        state = 0
        sender.sendOptions(uri, sessionId)
    }

    /** SETUP for the next track, interleaved on the channel; PLAY once all are set up. */
    fun setupNextTrack() {
        // Once every track has been set up, PLAY starts from 0 ms.
        if (setUpTracks == tracks.size) return startPlayback(0)
        // Each track gets an interleaved channel pair: track 0 uses 0-1, and track 1 uses 2-3.
        val rtp = 2 * setUpTracks
        val track = RtspText.resolve(uri, tracks[setUpTracks++])
        sender.sendSetup(track, "RTP/AVP/TCP;unicast;interleaved=$rtp-${rtp + 1}", sessionId)
    }

    fun startPlayback(ms: Long) = sender.sendPlay(uri, ms, sessionId)

    fun seekTo(us: Long) {
        pendingSeekUs = us
        pausePending = true
        sender.sendPause(uri, sessionId)
    }

    /**
     * Null until both credentials and a parsed challenge exist, so early requests go out without
     * Authorization.
     */
    fun authorization(method: Int, uri: Uri) =
        userInfo?.takeIf { ::authInfo.isInitialized }?.let { authInfo.header(it, method, uri) }

    companion object {
        fun pendingRequestsOf(session: RtspSession) = session.pendingRequests

        fun senderOf(session: RtspSession) = session.sender

        fun uriOf(session: RtspSession) = session.uri

        fun fail(session: RtspSession, failure: RtspFailure) = session.listener.onFailed(failure.message, failure)
    }
}
