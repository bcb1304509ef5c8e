package example

import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import channel.Call
import channel.Reply
import collect.ArrayFrozenList
import collect.FrozenList
import compresscall.CompressRequest
import dispatch.DispatchTask
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import rtsp.RtspSession
import rtsp.SessionListener
import rtsp.SessionTiming
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Example {
    @Test
    fun run() {
        val written = ByteArrayOutputStream()
        val session = RtspSession(Uri.parse("rtsp://camera.local/live"), object : SessionListener {
            override fun onFailed(message: String?, cause: Throwable?) = println("failed: $message")
            override fun onPlaybackStarted(timing: SessionTiming, trackTimings: FrozenList<*>) = println("playing")
        }, written)
        session.start()
        written.reset()
        val optionsReply = listOf("RTSP/1.0 200 OK", "CSeq: 1", "Public: OPTIONS, DESCRIBE, SETUP, PLAY", "", "")
        DispatchTask(13, session.channel.relay, ArrayFrozenList(optionsReply)).run()
        println("The client wrote:\n$written")

        val image = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888)
        val jpeg = ByteArrayOutputStream().also { image.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
        val reply = object : Reply {
            override fun success(result: Any?) = println("Compressed ${jpeg.size} bytes to ${(result as ByteArray).size}")
            override fun error(code: String, message: String?, details: Any?) = println("error $code")
        }
        val call = Call("compress", listOf(jpeg, 800, 600, 70, 0, false, 0, false, 1))
        DispatchTask(18, CompressRequest(call, reply), RuntimeEnvironment.getApplication()).run()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
