package backnav

/** A back gesture: its progress and the edge it started from. */
class BackEvent(val progress: Float, val edge: Int)
