/*
 * Freezes a builder's headers by copying each value list, so values added to the builder later do
 * not show here. Lookups canonicalise the name first.
 */
package rtsp

class Headers(builder: HeaderBuilder) {
    val table = HeaderTable(builder.table.mapValues { it.value.toList() })

    fun asTable() = table

    /** The first value of the header, its name matched case-blind. */
    fun value(name: String) = table.valuesOf(canonicalName(name)).firstOrNull()

    companion object {
        // Names are matched case-blind, so "cseq" maps to "CSeq". An unknown name such as "X-Foo"
        // becomes "x-foo", both in lookups and in the lines that are sent.
        private val NAMES = listOf(
            "Accept", "Authorization", "CSeq", "Content-Length", "Content-Type", "Location", "Public", "Range",
            "RTP-Info", "Session", "Transport", "User-Agent", "WWW-Authenticate"
        )

        /** The usual spelling of a known header name, else the name in lower case. */
        fun canonicalName(name: String) = NAMES.firstOrNull { it.equals(name, true) } ?: name.lowercase()
    }
}
