/*
 * The width and height of a video frame, compared by value.
 */
package mediatypes

data class FrameDimensions(val width: Int, val height: Int)
