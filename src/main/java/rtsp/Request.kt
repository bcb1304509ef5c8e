/*
 * A sent request: its method number, target uri and headers.
 */
package rtsp

import android.net.Uri

class Request(val method: Int, val uri: Uri, val headers: Headers)
