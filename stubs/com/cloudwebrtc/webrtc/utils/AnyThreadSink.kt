// Replacement for the WebRTC plugin's AnyThreadSink, which no registry here serves: it wraps an event sink.
package com.cloudwebrtc.webrtc.utils

import events.EventReply

class AnyThreadSink(val sink: EventReply) {
    companion object {
        fun deliverSuccess(sink: AnyThreadSink, value: Any?) = sink.sink.success(value)
    }
}
