/*
 * Pairs the output stream with the channel that owns it.
 */
package rtsp

import java.io.OutputStream

class FrameWriter(val output: OutputStream, val owner: ChannelState)
