/*
 * Parses an RTP-Info header into one timing per comma-separated entry, resolving each url against
 * the session uri. An entry that lacks a url, an integer seq or a long rtptime throws
 * ParseFailure.
 */
package rtsp

import android.net.Uri
import collect.ArrayFrozenList
import collect.FrozenListBuilder
import parsing.ParseFailure

/** One track's entry of an RTP-Info header. */
class TrackTiming(val uri: Uri, val sequenceNumber: Int, val rtpTimestamp: Long) {
    companion object {
        fun parseAll(sessionUri: Uri, rtpInfo: String): ArrayFrozenList<TrackTiming> {
            val timings = FrozenListBuilder<TrackTiming>()
            for (entry in rtpInfo.split(",")) {
                val fields = entry.split(";").associate { it.substringBefore('=').trim() to it.substringAfter('=', "") }
                val url = fields["url"]
                val seq = fields["seq"]?.toIntOrNull()
                val rtpTime = fields["rtptime"]?.toLongOrNull()
                if (url == null || seq == null || rtpTime == null) throw ParseFailure.malformed(entry, null)
                timings.add(TrackTiming(RtspText.resolve(sessionUri, url), seq, rtpTime))
            }
            return timings.build()
        }
    }
}
