/*
 * Builds the Authorization header for a parsed challenge: mechanism 1 gives Basic, and any other
 * value gives Digest.
 */
package rtsp

import android.net.Uri
import android.util.Base64
import java.security.MessageDigest

class AuthInfo(val mechanism: Int, val realm: String, val nonce: String, val opaque: String) {
    /** The Authorization header for a request: Basic, or Digest per RFC 2617. */
    fun header(userInfo: Pair<String, String>, method: Int, uri: Uri): String {
        val (user, password) = userInfo
        if (mechanism == 1) return "Basic " + Base64.encodeToString("$user:$password".toByteArray(), Base64.NO_WRAP)
        // The response is MD5(HA1:nonce:HA2), where HA1 = MD5(user:realm:password) and HA2 =
        // MD5(method:uri); no qop or cnonce is sent.
        val response = md5(md5("$user:$realm:$password") + ":$nonce:" + md5("${RtspText.methodName(method)}:$uri"))
        val opaqueParam = if (opaque.isEmpty()) "" else ", opaque=\"$opaque\""
        return "Digest username=\"$user\", realm=\"$realm\", nonce=\"$nonce\", uri=\"$uri\", response=\"$response\"$opaqueParam"
    }

    /**
     * Produces lowercase hex, two digits per byte, 32 characters in all.
     */
    private fun md5(text: String) =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
