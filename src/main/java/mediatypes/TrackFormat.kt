/*
 * A track's sample MIME type, which may be null, and its frame size.
 */
package mediatypes

data class TrackFormat(val sampleMimeType: String?, val width: Int, val height: Int)
