package channel

/** A platform channel's method call. */
class Call(val method: String, val arguments: Any?)
