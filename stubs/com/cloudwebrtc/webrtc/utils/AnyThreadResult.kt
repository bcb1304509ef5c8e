// Replacement for the WebRTC plugin's AnyThreadResult, which no registry here serves: it wraps a channel Reply.
package com.cloudwebrtc.webrtc.utils

import channel.Reply

class AnyThreadResult(val result: Reply) {
    companion object {
        fun deliverSuccess(result: AnyThreadResult, value: Any?) = result.result.success(value)
    }
}
