/*
 * Reads a content uri's whole stream into memory as bytes; a null stream throws
 * NullPointerException.
 */
package loading

import android.content.Context
import android.net.Uri

class UriTask(private val context: Context) {
    var busy = false
    var bytes: ByteArray? = null

    fun open(uri: Uri) {
        bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
    }
}
