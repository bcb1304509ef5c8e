/*
 * Each send builds the headers and records the request under its CSeq in the session's pending
 * map. It then writes the request line, the headers and a blank line to the channel. Method
 * numbers index RtspText's table: 2 is DESCRIBE, 4 OPTIONS, 5 PAUSE, 6 PLAY and 10 SETUP.
 */
package rtsp

import android.net.Uri
import collect.FrozenListBuilder
import mediasupport.MediaUtil

/** Sends the session's requests, each under the next CSeq. */
class RequestSender(val session: RtspSession) {
    var number = 1
    private var last = {}

    fun sendOptions(uri: Uri, sessionId: String?) = send(4, uri, sessionId)

    fun sendDescribe(uri: Uri, sessionId: String?) = send(2, uri, sessionId, "Accept", "application/sdp")

    fun sendSetup(uri: Uri, transport: String, sessionId: String?) = send(10, uri, sessionId, "Transport", transport)

    /**
     * Locale.US keeps the decimal point a dot, so 1500 ms gives "npt=1.500-".
     */
    fun sendPlay(uri: Uri, startMs: Long, sessionId: String?) =
        send(6, uri, sessionId, "Range", MediaUtil.format("npt=%.3f-", startMs / 1000.0))

    fun sendPause(uri: Uri, sessionId: String?) = send(5, uri, sessionId)

    /** Sends the last request again, with a new CSeq and the Authorization that is now known. */
    fun retryLast() = last()

    @Synchronized
    private fun send(method: Int, uri: Uri, sessionId: String?, vararg extra: String) {
        // Remembered before sending, so that retryLast repeats this call, taking a fresh CSeq and
        // recomputing Authorization.
        last = { send(method, uri, sessionId, *extra) }
        val cSeq = number++
        val builder = HeaderBuilder(session.userAgent, cSeq, 0, sessionId)
        // extra holds alternating header names and values.
        for (i in extra.indices step 2) builder.add(extra[i], extra[i + 1])
        session.authorization(method, uri)?.let { builder.add("Authorization", it) }
        val request = Request(method, uri, builder.build())
        RtspSession.pendingRequestsOf(session)[cSeq] = request
        val lines = FrozenListBuilder<String>().add("${RtspText.methodName(method)} $uri RTSP/1.0")
        val table = request.headers.table
        for (name in table.keys()) table.valuesOf(name).forEach { lines.add("$name: $it") }
        // The two empty strings end the message. Joined with CRLF, ["OPTIONS u RTSP/1.0", "CSeq:
        // 1", "", ""] becomes "OPTIONS u RTSP/1.0\r\nCSeq: 1\r\n\r\n".
        session.channel.send(lines.add("").add("").build())
    }
}
