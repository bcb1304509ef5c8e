/*
 * Collects a=control values from media sections only, so a session-level control before the first
 * m= line is skipped; any non-blank line whose second character is not '=' throws ParseFailure.
 */
package rtsp

import collect.FrozenList
import collect.FrozenListBuilder
import parsing.ParseFailure

object SdpParser {
    /** The a=control value of each media section of a session description. */
    fun parse(text: String): FrozenList<String> {
        val controls = FrozenListBuilder<String>()
        var inMedia = false
        for (line in text.lines()) {
            if (line.isEmpty()) continue
            if (line.getOrNull(1) != '=') throw ParseFailure.malformed("Malformed SDP line: $line", null)
            if (line[0] == 'm') inMedia = true
            // substring(10) drops the "a=control:" prefix, so "a=control:trackID=1" gives
            // "trackID=1".
            if (inMedia && line.startsWith("a=control:")) controls.add(line.substring(10))
        }
        return controls.build()
    }
}
