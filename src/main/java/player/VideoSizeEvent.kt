/*
 * An event carrying a new frame size, compared by value.
 */
package player

import mediatypes.FrameDimensions

data class VideoSizeEvent(val size: FrameDimensions)
