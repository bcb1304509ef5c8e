/*
 * Maps format codes to handlers: 0 is JPEG, 1 is PNG and 2 is WEBP; any other code looks up null.
 */
package compressformats

import android.graphics.Bitmap
import compressformat.FormatHandler

object FormatRegistry {
    @Suppress("DEPRECATION")
    val handlers = mapOf(
        0 to FormatHandler(Bitmap.CompressFormat.JPEG),
        1 to FormatHandler(Bitmap.CompressFormat.PNG),
        2 to FormatHandler(Bitmap.CompressFormat.WEBP),
    )
}
