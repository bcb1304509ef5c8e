/*
 * send joins the lines with CRLF and calls the writer's task directly on the caller's thread.
 */
package rtsp

import dispatch.DispatchTask
import dispatch.TextJoiner
import relay.ResponseRelay
import java.io.OutputStream

/** The session's one channel: what the client sends goes to its writer. */
class ChannelState(output: OutputStream, val relay: ResponseRelay) {
    var closed = false
    private val writer = FrameWriter(output, this)

    fun send(lines: List<String>) = DispatchTask(14, writer, TextJoiner(RtspText.CRLF).join(lines).toByteArray()).run()
}
