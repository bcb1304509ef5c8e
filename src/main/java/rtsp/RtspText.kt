package rtsp

import android.net.Uri
import collect.ArrayFrozenList
import collect.FrozenList
import parsing.ParseFailure
import java.util.regex.Pattern

object RtspText {
    const val CRLF = "\r\n"
    val REQUEST_LINE: Pattern = Pattern.compile("([A-Z_]+) (.+) RTSP/1\\.0")
    val STATUS_LINE: Pattern = Pattern.compile("RTSP/1\\.0 (\\d+).*")
    /**
     * Captures the session id and an optional timeout: "12345;timeout=60" gives "12345" and "60".
     */
    val SESSION_HEADER: Pattern = Pattern.compile("([\\w$.+-]+)(?:;\\s*timeout=(.*))?")
    /**
     * A method's number is its index in this list; index 0 is blank, so real methods are numbered
     * from 1.
     */
    private val METHODS = listOf(
        "", "ANNOUNCE", "DESCRIBE", "GET_PARAMETER", "OPTIONS", "PAUSE", "PLAY", "PLAY_NOTIFY", "RECORD",
        "REDIRECT", "SETUP", "SET_PARAMETER", "TEARDOWN"
    )
    private val AUTH_PARAM = Regex("(\\w+)=\"([^\"]*)\"")

    fun methodName(method: Int) = METHODS[method]

    /** The method's number, or -1 when it is unknown. */
    fun parseMethod(text: String) = METHODS.indexOf(text)

    /**
     * Unknown names map to -1, so "OPTIONS, FOO" gives [4, -1].
     */
    fun parsePublicMethods(header: String?): FrozenList<Int> =
        if (header == null) FrozenList.empty() else ArrayFrozenList(header.split(",").map { parseMethod(it.trim()) })

    /**
     * Keeps the authority after the last '@', so "user:pw@host:554" becomes "host:554". userInfoOf
     * splits at the first colon, so "a:b:c" gives user "a" and password "b:c", and info without a
     * colon gives null.
     */
    fun stripUserInfo(uri: Uri): Uri =
        if (uri.userInfo == null) uri else uri.buildUpon().encodedAuthority(uri.encodedAuthority!!.substringAfterLast('@')).build()

    /** The user and password in the uri, or null. */
    fun userInfoOf(uri: Uri) = uri.userInfo?.takeIf { ':' in it }?.let { Pair(it.substringBefore(':'), it.substringAfter(':')) }

    /** A WWW-Authenticate challenge: Basic (1) or Digest (2), with its realm, nonce and opaque. */
    fun parseAuthHeader(challenge: String): AuthInfo {
        val mechanism = when (challenge.substringBefore(' ')) {
            "Basic" -> 1
            "Digest" -> 2
            else -> throw ParseFailure.malformed(challenge, null)
        }
        // Only quoted parameters are read, and an absent realm, nonce or opaque becomes empty. For
        // example, Digest realm="r", nonce="n" gives realm "r", nonce "n" and opaque "".
        val params = AUTH_PARAM.findAll(challenge).associate { it.groupValues[1] to it.groupValues[2] }
        return AuthInfo(mechanism, params["realm"].orEmpty(), params["nonce"].orEmpty(), params["opaque"].orEmpty())
    }

    /** An absolute reference as it is, else the reference under the base uri's path. */
    fun resolve(base: Uri, reference: String): Uri =
        Uri.parse(reference).takeIf { it.isAbsolute } ?: base.buildUpon().appendEncodedPath(reference).build()
}
