package dispatch

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.StrictMode
import android.widget.FrameLayout
import backnav.BackEvent
import com.cloudwebrtc.webrtc.audio.AudioSwitchManager
import com.cloudwebrtc.webrtc.utils.AnyThreadResult
import com.cloudwebrtc.webrtc.utils.AnyThreadSink
import events.EventReply
import fragments.FragmentHost
import fragments.TransitionHelper
import loading.UriTask
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import threads.ThreadSettings
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SmallJobsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun uriContentIsRead() {
        val file = File.createTempFile("content", ".txt").apply { writeText("hello") }
        val task = UriTask(context).apply { busy = true }
        DispatchTask(11, task, Uri.fromFile(file)).run()
        assertEquals(false, task.busy)
        assertEquals("hello", String(task.bytes!!))
    }

    @Test
    fun streamIsCopiedWhole() {
        val out = ByteArrayOutputStream()
        DispatchTask(12, ByteArrayInputStream(ByteArray(10000) { it.toByte() }), out).run()
        assertArrayEquals(ByteArray(10000) { it.toByte() }, out.toByteArray())
    }

    @Test
    fun endingATransitionCompletesTheOperation() {
        var completed = false
        DispatchTask(17, FrameLayout(context), TransitionHelper { completed = true }).run()
        assertTrue(completed)
    }

    @Test
    fun threadTakesItsPriorityAndPolicy() {
        val policy = StrictMode.ThreadPolicy.Builder().detectDiskReads().build()
        var seen: Pair<Int, StrictMode.ThreadPolicy>? = null
        val thread = ThreadSettings(Process.THREAD_PRIORITY_BACKGROUND, policy).newThread {
            seen = Process.getThreadPriority(Process.myTid()) to StrictMode.getThreadPolicy()
        }
        thread.start()
        thread.join()
        assertEquals(Process.THREAD_PRIORITY_BACKGROUND, seen!!.first)
        assertEquals(policy.toString(), seen.second.toString())
    }

    @Test
    fun webrtcJobsDeliverTheirValues() {
        val manager = AudioSwitchManager()
        DispatchTask(26, manager, String::class.java).run()
        assertEquals(String::class.java, manager.selectedDevice)
        val replies = Replies()
        DispatchTask(27, AnyThreadResult(replies), "result").run()
        val events = mutableListOf<Any?>()
        DispatchTask(28, AnyThreadSink(EventReply { events += it }), "event").run()
        assertEquals(listOf("result"), replies.values)
        assertEquals(listOf("event"), events)
    }

    @Test
    fun otherOpcodesPostTheBackEvent() {
        var handled: BackEvent? = null
        val host = object : FragmentHost {
            override val dispatcher = Handler(Looper.getMainLooper())
            override fun onBackEvent(event: BackEvent) {
                handled = event
            }
        }
        val event = BackEvent(0.5f, 0)
        DispatchTask(-1, host, event).run()
        assertEquals(null, handled)
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(event, handled)
    }
}
