/*
 * Coordinates one recording: start launches a worker thread and waits on a latch, and pause and
 * resume toggle a flag and a semaphore permit. stop clears the active flag, and release frees the
 * recorder, finalises the encoder and reports STOP.
 */
package recording

import android.media.MediaFormat
import dispatch.DispatchTask
import encoding.AudioEncoder
import recordcore.PcmReader
import recordcore.RecordConfig
import recordcore.RecordState
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean

class RecordSession(val config: RecordConfig, val listener: RecordListener) {
    var reader: PcmReader? = null
    var encoder: AudioEncoder? = null
    val paused = AtomicBoolean()
    /**
     * This semaphore starts with no permits, so whoever acquires it blocks until resume or stop
     * releases one.
     */
    val pauseLock = Semaphore(0)
    private val active = AtomicBoolean(true)

    fun isActive() = active.get()

    fun createEncoderFactory() = EncoderFactory()

    /** Runs the recording loop on its own thread and returns once recording has begun. */
    fun start() {
        val latch = CountDownLatch(1)
        Thread(DispatchTask(2, this, latch)).start()
        // Blocks the caller until the latch is counted down once; if that never happens, start
        // never returns.
        latch.await()
    }

    fun onRecordingStarted() = listener.stateSink.emit(RecordState.RECORD)

    fun pause() = paused.set(true)

    fun resume() {
        paused.set(false)
        listener.stateSink.emit(RecordState.RECORD)
        pauseLock.release()
    }

    fun stop() {
        active.set(false)
        // Releasing here wakes a thread blocked on pauseLock, so that it can see the session is no
        // longer active.
        pauseLock.release()
    }

    fun release() {
        reader?.audioRecord?.run {
            stop()
            release()
        }
        // Stopping the encoder rewrites its WAV header with the final data size.
        encoder?.stop()
        listener.stateSink.emit(RecordState.STOP)
    }

    class EncoderFactory {
        fun create(config: RecordConfig, session: RecordSession) = Pair(
            AudioEncoder(config), MediaFormat.createAudioFormat("audio/raw", config.sampleRate, config.numChannels)
        )
    }
}
