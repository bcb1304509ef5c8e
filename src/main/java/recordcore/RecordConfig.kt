/*
 * The output path, sample rate in Hz and channel count of a recording.
 */
package recordcore

class RecordConfig(val path: String, val sampleRate: Int, val numChannels: Int)
