/*
 * Reports a stream's duration in microseconds and whether seeking is possible.
 */
package extractor

/** An extractor's seek map. */
interface SeekIndex {
    fun durationUs(): Long
    fun isSeekable(): Boolean
}
