package dispatch

import events.EventReply
import handlers.ByteResultHandler
import handlers.StateResultHandler
import mediautil.ValueConsumer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioRecord
import recordcore.RecordConfig
import recordcore.RecordState
import recording.RecordListener
import recording.RecordSession
import replies.ReplyHolder
import updates.Update
import java.io.File
import java.io.FileNotFoundException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class CallsAndRecordingTest {
    private val replies = Replies()

    @After
    fun clearSource() = ShadowAudioRecord.clearSource()

    @Test
    fun oneLineJobsHandOnTheArgument() {
        val got = mutableListOf<Any?>()
        DispatchTask(0, ValueConsumer<Any?> { got += it }, "value").run()
        val update = Update()
        DispatchTask(1, object : UpdateReceiver {
            override fun applyUpdate(update: Update) {
                got += update
            }
        }, update).run()
        DispatchTask(19, EventReply { got += it }, "event").run()
        DispatchTask(19, null, "event").run()
        assertEquals(listOf("value", update, "event"), got)

        val map = linkedMapOf("a" to 1)
        DispatchTask(24, replies, map).run()
        DispatchTask(25, replies, Exception("bad rate")).run()
        assertEquals(listOf(map, listOf("AUDIO_CONVERSION_ERROR", "Failed to convert audio data: bad rate", null)), replies.values)
    }

    @Test
    fun handlersReplyOnTheMainLooper() {
        val bytes = ByteResultHandler()
        DispatchTask(3, bytes, byteArrayOf(1)).run()
        bytes.result = replies
        DispatchTask(3, bytes, byteArrayOf(2)).run()

        val states = StateResultHandler().apply { result = replies }
        val error = Exception("no mic")
        states.emit(RecordState.STOP)
        states.emitError(error)
        ReplyHolder(replies).reply("done")
        assertEquals(1, replies.values.size)
        waitUntil { replies.values.size == 4 }
        assertArrayEquals(byteArrayOf(2), replies.values[0] as ByteArray)
        assertEquals(listOf(2, listOf("-1", "no mic", error), "done"), replies.values.drop(1))
    }

    @Test
    fun recordingWritesTheSamplesAsWavAndPauses() {
        val chunks = ConcurrentLinkedQueue(listOf(byteArrayOf(1, 2, 3, 4)))
        val reads = AtomicInteger()
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                reads.incrementAndGet()
                val chunk = chunks.poll() ?: return 0.also { Thread.sleep(1) }
                chunk.copyInto(audioData, offset)
                return chunk.size
            }
        })
        val file = File.createTempFile("record", ".wav")
        val session = RecordSession(RecordConfig(file.path, 8000, 1), RecordListener(StateResultHandler().apply { result = replies }))
        session.start()
        waitUntil { chunks.isEmpty() }
        session.pause()
        waitUntil { replies.values.size == 2 }
        val readsWhilePaused = reads.get()
        chunks.add(byteArrayOf(5, 6))
        Thread.sleep(100)
        assertEquals(readsWhilePaused, reads.get())
        session.resume()
        waitUntil { chunks.isEmpty() }
        session.stop()
        waitUntil { replies.values.size == 4 }
        assertEquals(listOf(1, 0, 1, 2), replies.values)

        val wav = ByteBuffer.wrap(file.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFF", String(wav.array(), 0, 4))
        assertEquals(42, wav.getInt(4))
        assertEquals("WAVEfmt ", String(wav.array(), 8, 8))
        assertEquals(8000, wav.getInt(24))
        assertEquals(16, wav.getShort(34).toInt())
        assertEquals(6, wav.getInt(40))
        assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5, 6), wav.array().copyOfRange(44, 50))
    }

    @Test
    fun aSetupFailureReachesTheListener() {
        val session = RecordSession(RecordConfig("/no/such/dir/x.wav", 8000, 1), RecordListener(StateResultHandler().apply { result = replies }))
        session.start()
        waitUntil { replies.values.size == 2 }
        assertEquals("-1", (replies.values[0] as List<*>)[0])
        assertEquals(FileNotFoundException::class.java, (replies.values[0] as List<*>)[2]!!.javaClass)
        assertEquals(2, replies.values[1])
    }
}
