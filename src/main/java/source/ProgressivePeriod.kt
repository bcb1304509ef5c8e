/*
 * Tracks a progressive period's preparation; maybeFinishPrepare sets prepared to whether a seek
 * map is set, so it can turn prepared back to false.
 */
package source

import extractor.SeekIndex

class ProgressivePeriod(val listener: ProgressiveSource, val icyHeaders: Map<String, String>?, val length: Long) {
    var seekMap: SeekIndex? = null
    var durationUs = -9223372036854775807L
    var isUnbounded = false
    var dataType = 1
    var prepared = false

    fun maybeFinishPrepare() {
        prepared = seekMap != null
    }
}
