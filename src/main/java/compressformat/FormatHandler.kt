/*
 * Decodes image bytes, scales and rotates them with one matrix, and re-encodes them in the format
 * fixed at construction. When asked, it copies the source JPEG's EXIF segment into the output.
 * compress is the entry point, and exifSegment only serves it.
 */
package compressformat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.ByteArrayOutputStream
import java.io.OutputStream

class FormatHandler(private val format: Bitmap.CompressFormat) {
    /**
     * Scales the image down, keeping its aspect ratio, to no less than minWidth x minHeight, rotates it by
     * [rotate] degrees and writes it at [quality]; with [keepExif] a JPEG keeps the source's EXIF segment.
     */
    fun compress(
        context: Context, bytes: ByteArray, out: OutputStream, minWidth: Int, minHeight: Int,
        quality: Int, rotate: Int, keepExif: Boolean, inSampleSize: Int
    ) {
        // inSampleSize makes the decoder subsample, so source.width and source.height below are
        // already reduced, and the scale is computed from them.
        val options = BitmapFactory.Options().also { it.inSampleSize = inSampleSize }
        val source = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        // Taking the larger ratio keeps both sides at or above the minimum, and the cap of 1 means
        // the image is never enlarged. For example, 4000x3000 with a minimum of 1920x1080 gives
        // ratios 0.48 and 0.36, a scale of 0.48 and an output of 1920x1440.
        val scale = minOf(1f, maxOf(minWidth.toFloat() / source.width, minHeight.toFloat() / source.height))
        val matrix = Matrix().apply {
            setScale(scale, scale)
            postRotate(rotate.toFloat())
        }
        // With filter set to true, createBitmap applies the scale and rotation and smooths the
        // result.
        val bitmap = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        val compressed = ByteArrayOutputStream().also { bitmap.compress(format, quality, it) }.toByteArray()
        val exif = if (keepExif && format == Bitmap.CompressFormat.JPEG) exifSegment(bytes) else null
        if (exif == null) return out.write(compressed)
        // Writes the new JPEG's first two bytes (its SOI marker), then the EXIF segment, then the
        // rest, so the segment sits right after SOI.
        out.write(compressed, 0, 2)
        out.write(exif)
        out.write(compressed, 2, compressed.size - 2)
    }

    /** The APP1 segment of a JPEG, found by walking its marker segments, or null. */
    private fun exifSegment(jpeg: ByteArray): ByteArray? {
        var i = 2
        // The walk stops, returning null, when a segment does not start with 0xFF or fewer than
        // four bytes remain.
        while (i + 4 <= jpeg.size && jpeg[i] == 0xFF.toByte()) {
            // The segment length is big-endian in the two bytes after the marker and counts itself
            // but not the marker, hence i + 2. A length of 16 at offset 2 ends at 20.
            val end = i + 2 + ((jpeg[i + 2].toInt() and 0xFF) shl 8 or (jpeg[i + 3].toInt() and 0xFF))
            if (jpeg[i + 1] == 0xE1.toByte()) return jpeg.copyOfRange(i, end)
            i = end
        }
        return null
    }
}
