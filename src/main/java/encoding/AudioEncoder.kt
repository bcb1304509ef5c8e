/*
 * start truncates the file and writes a placeholder header, and encode appends raw sample bytes.
 * stop then rewrites the header with the real data size and closes the file, so the calls must
 * come in that order.
 */
package encoding

import recordcore.RecordConfig
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Writes 16-bit PCM as a WAV file at the config's path; the header's sizes are set on stop. */
class AudioEncoder(private val config: RecordConfig) {
    private var file: RandomAccessFile? = null

    fun start() {
        file = RandomAccessFile(config.path, "rw").apply {
            setLength(0)
            write(header(0))
        }
    }

    /**
     * Throws NullPointerException if it is called before start or after stop.
     */
    fun encode(bytes: ByteArray) = file!!.write(bytes)

    fun stop() {
        file?.run {
            // Everything past the 44-byte header is sample data; a file of 44 + 88200 bytes gives
            // a data size of 88200.
            val dataSize = length().toInt() - 44
            seek(0)
            write(header(dataSize))
            close()
        }
        file = null
    }

    private fun header(dataSize: Int): ByteArray {
        // Two bytes per sample per channel: stereo gives 4, and at 44100 Hz that makes a byte rate
        // of 176400.
        val blockAlign = config.numChannels * 2
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(config.numChannels.toShort()).putInt(config.sampleRate)
            .putInt(config.sampleRate * blockAlign).putShort(blockAlign.toShort()).putShort(16)
            .put("data".toByteArray()).putInt(dataSize).array()
    }
}
