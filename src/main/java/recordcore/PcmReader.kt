/*
 * Opens a microphone AudioRecord at the config's sample rate with 16-bit samples. It records mono
 * for one channel and stereo for any other count, and its buffer is the platform's minimum size.
 */
package recordcore

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaFormat
import android.media.MediaRecorder

class PcmReader(config: RecordConfig, format: MediaFormat) {
    private val channelMask = if (config.numChannels == 1) AudioFormat.CHANNEL_IN_MONO else AudioFormat.CHANNEL_IN_STEREO
    private val bufferSize = AudioRecord.getMinBufferSize(config.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT)
    val audioRecord = AudioRecord(
        MediaRecorder.AudioSource.MIC, config.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT, bufferSize
    )

    /**
     * One read fills at most this buffer; read copies out only the bytes that were returned, and a
     * negative error code becomes an empty array.
     */
    private val buffer = ByteArray(bufferSize)

    /** The bytes that one read returned; empty when none. */
    fun read() = buffer.copyOf(maxOf(audioRecord.read(buffer, 0, bufferSize), 0))
}
