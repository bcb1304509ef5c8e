package dispatch

import rtsp.Headers

/** An RTSP message: a status code or method, with its headers and body. */
class RtspExchange(val number: Int, val headers: Headers, val payload: String, val kind: Int)
