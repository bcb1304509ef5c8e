/*
 * Mutable counts of rendered and dropped frames, both starting at zero.
 */
package decoder

class DecoderStats(var renderedFrames: Int = 0, var droppedFrames: Int = 0)
