package dispatch

import android.net.Uri
import collect.ArrayFrozenList
import collect.FrozenList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import parsing.ParseFailure
import rtsp.AuthInfo
import rtsp.FrameWriter
import rtsp.HeaderBuilder
import rtsp.RtspSession
import rtsp.RtspText
import rtsp.SdpParser
import rtsp.SessionListener
import rtsp.SessionTiming
import rtsp.TrackTiming
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream

@RunWith(RobolectricTestRunner::class)
class RtspTest {
    private val out = ByteArrayOutputStream()
    private val failures = mutableListOf<String?>()
    private var started: Pair<SessionTiming, FrozenList<*>>? = null
    private val listener = object : SessionListener {
        override fun onFailed(message: String?, cause: Throwable?) {
            failures += message
        }

        override fun onPlaybackStarted(timing: SessionTiming, trackTimings: FrozenList<*>) {
            started = timing to trackTimings
        }
    }

    private fun session(uri: String = "rtsp://host/live") = RtspSession(Uri.parse(uri), listener, out).apply { start() }

    private fun receive(session: RtspSession, vararg lines: String) =
        DispatchTask(13, session.channel.relay, ArrayFrozenList(lines.toList())).run()

    private fun ok(session: RtspSession, cSeq: Int, vararg headersAndBody: String) =
        receive(session, "RTSP/1.0 200 OK", "CSeq: $cSeq", *headersAndBody)

    /** What the client wrote since the last call. */
    private fun written() = out.toString().also { out.reset() }

    @Test
    fun sessionPlaysFromOptionsToPlay() {
        val session = session()
        assertEquals("OPTIONS rtsp://host/live RTSP/1.0\r\nUser-Agent: dispatch/1.0\r\nCSeq: 1\r\n\r\n", written())
        ok(session, 1, "Public: OPTIONS, DESCRIBE, SETUP, PLAY, PAUSE", "", "")
        assertEquals("DESCRIBE rtsp://host/live RTSP/1.0\r\nUser-Agent: dispatch/1.0\r\nCSeq: 2\r\nAccept: application/sdp\r\n\r\n", written())
        ok(session, 2, "", "v=0", "m=audio 0 RTP/AVP 0", "a=control:trackID=1", "m=video 0 RTP/AVP 96", "a=control:trackID=2")
        assertTrue(written().startsWith("SETUP rtsp://host/live/trackID=1 RTSP/1.0\r\nUser-Agent: dispatch/1.0\r\nCSeq: 3\r\nTransport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n"))
        ok(session, 3, "Session: 12AB;timeout=60", "Transport: RTP/AVP/TCP;interleaved=0-1", "", "")
        assertEquals(1, session.state)
        assertTrue(written().contains("SETUP rtsp://host/live/trackID=2 RTSP/1.0\r\nUser-Agent: dispatch/1.0\r\nCSeq: 4\r\nSession: 12AB\r\nTransport: RTP/AVP/TCP;unicast;interleaved=2-3\r\n"))
        ok(session, 4, "Session: 12AB", "Transport: RTP/AVP/TCP;interleaved=2-3", "", "")
        assertTrue(written().startsWith("PLAY rtsp://host/live RTSP/1.0\r\nUser-Agent: dispatch/1.0\r\nCSeq: 5\r\nSession: 12AB\r\nRange: npt=0.000-\r\n"))
        ok(session, 5, "Range: npt=1.5-20", "RTP-Info: url=trackID=1;seq=7;rtptime=900,url=trackID=2;seq=3;rtptime=100", "", "")
        assertEquals(2, session.state)
        assertEquals(listOf(1500L, 20000L), started!!.first.let { listOf(it.startMs, it.endMs) })
        assertEquals(Uri.parse("rtsp://host/live/trackID=2"), (started!!.second[1] as TrackTiming).uri)
        assertTrue(session.keepAlive != null)

        session.sender.sendOptions(session.uri, session.sessionId)
        written()
        ok(session, 6, "Public: OPTIONS", "", "")
        assertEquals("", written())
        session.seekTo(3_000_000)
        assertTrue(written().startsWith("PAUSE rtsp://host/live RTSP/1.0\r\n"))
        ok(session, 7, "", "")
        assertEquals(1, session.state)
        assertTrue(written().contains("Range: npt=3.000-\r\n"))
        ok(session, 8, "RTP-Info: url=x", "", "")
        assertEquals(2, session.state)
        assertEquals(listOf<Any>(), started!!.second)
        assertEquals(listOf<String?>(), failures)
    }

    @Test
    fun writerSendsBytesAndReportsAFailedWriteWhileOpen() {
        val state = session().channel
        out.reset()
        DispatchTask(14, FrameWriter(out, state), "OPTIONS".toByteArray()).run()
        assertEquals("OPTIONS", out.toString())
        val broken = object : OutputStream() {
            override fun write(b: Int) = throw IOException("closed")
        }
        DispatchTask(14, FrameWriter(broken, state), byteArrayOf(1)).run()
        assertEquals(listOf<String?>("Sending failed."), failures)
        state.closed = true
        DispatchTask(14, FrameWriter(broken, state), byteArrayOf(1)).run()
        assertEquals(1, failures.size)
    }

    @Test
    fun unauthorizedRetriesOnceWithDigest() {
        val session = session("rtsp://user:pass@host/live")
        written()
        receive(session, "RTSP/1.0 401 Unauthorized", "CSeq: 1", "WWW-Authenticate: Basic realm=\"r\"",
            "www-authenticate: Digest realm=\"r\", nonce=\"n\"", "", "")
        assertEquals("OPTIONS rtsp://host/live RTSP/1.0\r\nUser-Agent: dispatch/1.0\r\nCSeq: 2\r\nAuthorization: Digest " +
            "username=\"user\", realm=\"r\", nonce=\"n\", uri=\"rtsp://host/live\", response=\"37d0a97f7f1ccd81dae0df009912493a\"\r\n\r\n",
            written())
        receive(session, "RTSP/1.0 401 Unauthorized", "CSeq: 2", "WWW-Authenticate: Basic realm=\"r\"", "", "")
        assertEquals(listOf("OPTIONS 401"), failures)
        assertEquals("Basic dXNlcjpwYXNz", AuthInfo(1, "r", "", "").header("user" to "pass", 4, Uri.EMPTY))
    }

    @Test
    fun redirectDescribesTheNewLocation() {
        val session = session()
        written()
        receive(session, "RTSP/1.0 302 Moved", "CSeq: 1", "Location: rtsp://u:p@other:8554/cam", "", "")
        assertTrue(written().startsWith("DESCRIBE rtsp://other:8554/cam RTSP/1.0\r\n"))
        assertEquals("u" to "p", session.userInfo)
        assertEquals(0, session.state)
        receive(session, "RTSP/1.0 301 Moved", "CSeq: 2", "", "")
        assertEquals(listOf("Redirection without new location."), failures)
    }

    @Test
    fun serverRequestIsRefusedAndRaisesTheCSeq() {
        val session = session()
        written()
        receive(session, "GET_PARAMETER rtsp://host/live RTSP/1.0", "cseq: 7", "", "")
        assertEquals("RTSP/1.0 405 Method Not Allowed\r\nUser-Agent: dispatch/1.0\r\nCSeq: 7\r\n\r\n", written())
        assertEquals(8, session.sender.number)
    }

    @Test
    fun failuresEndTheSession() {
        ok(session(), 1, "Public: OPTIONS, SETUP", "", "")
        receive(session(), "RTSP/1.0 404 Not Found", "CSeq: 1", "", "")
        val described = session()
        ok(described, 1, "", "")
        ok(described, 2, "", "v=0", "s=none")
        val setUp = session()
        ok(setUp, 1, "", "")
        ok(setUp, 2, "", "m=video 0 RTP/AVP 96", "a=control:trackID=1")
        ok(setUp, 3, "Session: 12AB;timeout=soon", "Transport: RTP/AVP/TCP", "", "")
        ok(setUp, 9, "", "")
        assertEquals(listOf("DESCRIBE not supported.", "OPTIONS 404", "No playable track.", "12AB;timeout=soon"), failures)
    }

    @Test
    fun parsersReadTheirFields() {
        val headers = HeaderBuilder(0).addLines(listOf("Content-Type: application/sdp", "X-Note: a", "x-note: b")).build()
        assertEquals("application/sdp", headers.value("content-type"))
        assertEquals(listOf("a", "b"), headers.table.valuesOf("x-note"))
        assertThrows(ParseFailure::class.java) { SdpParser.parse("v=0\r\nbroken") }
        assertEquals(-9223372036854775807L, SessionTiming.parse("npt=2-").endMs)
        assertThrows(ParseFailure::class.java) { SessionTiming.parse("clock=19961108T143720Z-") }
        assertThrows(ParseFailure::class.java) { TrackTiming.parseAll(Uri.EMPTY, "url=a;seq=x;rtptime=1") }
        assertEquals(null, RtspText.userInfoOf(Uri.parse("rtsp://host/live")))
    }
}
