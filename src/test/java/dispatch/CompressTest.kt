package dispatch

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import channel.Call
import compresscall.CompressRequest
import compresslog.LogConfig
import exif.ExifReader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CompressTest {
    /** A 400x200 JPEG; with [orientation], an EXIF segment that gives it. */
    private fun jpeg(orientation: Int? = null): ByteArray {
        val bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        orientation ?: return bytes
        val tiff = byteArrayOf(0x49, 0x49, 0x2A, 0, 8, 0, 0, 0, 1, 0, 0x12, 1, 3, 0, 1, 0, 0, 0, orientation.toByte(), 0, 0, 0, 0, 0, 0, 0)
        val app1 = byteArrayOf(-1, -31, 0, (8 + tiff.size).toByte()) + "Exif".toByteArray() + byteArrayOf(0, 0) + tiff
        return bytes.copyOfRange(0, 2) + app1 + bytes.copyOfRange(2, bytes.size)
    }

    private fun compress(vararg arguments: Any): ByteArray? {
        val replies = Replies()
        DispatchTask(18, CompressRequest(Call("compress", arguments.toList()), replies), RuntimeEnvironment.getApplication()).run()
        waitUntil { replies.values.size == 1 }
        return replies.values[0] as ByteArray?
    }

    private fun size(bytes: ByteArray) = BitmapFactory.decodeByteArray(bytes, 0, bytes.size).let { it.width to it.height }

    @Test
    fun imageIsScaledRotatedAndEncoded() {
        val webp = compress(jpeg(), 100, 50, 80, 90, false, 2, false, 1)!!
        assertEquals("WEBP", String(webp, 8, 4))
        assertEquals(50 to 100, size(webp))
        assertEquals(100 to 50, size(compress(jpeg(), 50, 50, 80, 0, false, 1, false, 2)!!))
    }

    @Test
    fun exifQuarterTurnSwapsTheTargetAndIsKept() {
        val kept = compress(jpeg(6), 100, 50, 80, 0, true, 0, true, 1)!!
        assertEquals(100 to 200, size(kept))
        assertEquals(90, ExifReader(kept.inputStream()).rotationDegrees())
        assertEquals(0, ExifReader(compress(jpeg(6), 100, 50, 80, 0, true, 0, false, 1)!!.inputStream()).rotationDegrees())
    }

    @Test
    fun unknownFormatRepliesNull() {
        LogConfig.showLog = true
        assertEquals(null, compress(jpeg(), 100, 50, 80, 0, false, 9, false, 1))
        LogConfig.showLog = false
        assertEquals("No support format.", ShadowLog.getLogsForTag("compress").single().msg)
        assertEquals(null, compress(byteArrayOf(1, 2), 100, 50, 80, 0, false, 0, false, 1))
    }
}
