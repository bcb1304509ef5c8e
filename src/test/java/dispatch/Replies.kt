package dispatch

import android.os.Looper
import channel.Reply
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** A Reply that keeps what it gets: a success's value, or an error as [code, message, details]. */
class Replies : Reply {
    val values = mutableListOf<Any?>()

    override fun success(result: Any?) {
        values += result
    }

    override fun error(code: String, message: String?, details: Any?) {
        values.add(listOf(code, message, details))
    }
}

/** Runs what was posted to the main looper until [condition] holds. */
fun waitUntil(condition: () -> Boolean) {
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    fail("timed out")
}
