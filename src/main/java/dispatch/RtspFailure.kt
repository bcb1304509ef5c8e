/*
 * The exception that ends an RTSP session; when built from a ParseFailure, it keeps that failure's
 * message and chains it as the cause.
 */
package dispatch

import parsing.ParseFailure

/** The failure that ends an RTSP session. */
class RtspFailure(message: String?, cause: Throwable? = null) : Exception(message, cause) {
    constructor(cause: ParseFailure) : this(cause.message, cause)
}
