/*
 * onSourceInfoRefreshed overwrites all three fields together; the duration starts as the unset
 * time, and both flags start false.
 */
package source

/** The media source that owns a progressive period; keeps what the period last refreshed. */
class ProgressiveSource {
    var durationUs = -9223372036854775807L
    var isSeekable = false
    var isLive = false

    fun onSourceInfoRefreshed(durationUs: Long, isSeekable: Boolean, isLive: Boolean) {
        this.durationUs = durationUs
        this.isSeekable = isSeekable
        this.isLive = isLive
    }
}
