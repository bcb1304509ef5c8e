/*
 * A seek index with a fixed duration that never allows seeking.
 */
package extractor

class UnseekableIndex(private val durationUs: Long) : SeekIndex {
    override fun durationUs() = durationUs
    override fun isSeekable() = false
}
