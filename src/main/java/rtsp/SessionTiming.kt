/*
 * Parses a whole npt range into milliseconds; a missing end becomes the unset time, and other
 * forms such as "npt=now-" throw ParseFailure.
 */
package rtsp

import parsing.ParseFailure

/** The range that a PLAY reply gives, in milliseconds. */
class SessionTiming(val startMs: Long, val endMs: Long) {
    companion object {
        val DEFAULT = SessionTiming(0, -9223372036854775807L)
        private val NPT = Regex("npt=(\\d+(?:\\.\\d+)?)-(\\d+(?:\\.\\d+)?)?")

        fun parse(range: String): SessionTiming {
            val match = NPT.matchEntire(range) ?: throw ParseFailure.malformed(range, null)
            val (start, end) = match.destructured
            return SessionTiming(toMs(start), if (end.isEmpty()) -9223372036854775807L else toMs(end))
        }

        /**
         * Truncates toward zero, so "12.3456" seconds gives 12345 ms.
         */
        private fun toMs(seconds: String) = (seconds.toDouble() * 1000).toLong()
    }
}
