/*
 * Collects headers under canonical names in insertion order; a repeated name appends its value
 * rather than replacing the earlier one.
 */
package rtsp

class HeaderBuilder(val kind: Int) {
    val table = LinkedHashMap<String, MutableList<String>>()

    /** Starts with User-Agent, CSeq and, when there is one, Session. */
    constructor(userAgent: String, cSeq: Int, kind: Int, sessionId: String?) : this(kind) {
        add("User-Agent", userAgent)
        add("CSeq", cSeq.toString())
        if (sessionId != null) add("Session", sessionId)
    }

    /**
     * addLines splits at the first colon, so "Session: 12;timeout=60" adds Session with the value
     * "12;timeout=60". Names such as "cseq" and "CSeq" share one entry.
     */
    fun add(name: String, value: String) = apply { table.getOrPut(Headers.canonicalName(name)) { ArrayList() }.add(value) }

    /** Adds "Name: value" lines. */
    fun addLines(lines: List<String>) = apply { lines.forEach { add(it.substringBefore(':').trim(), it.substringAfter(':').trim()) } }

    fun build() = Headers(this)
}
