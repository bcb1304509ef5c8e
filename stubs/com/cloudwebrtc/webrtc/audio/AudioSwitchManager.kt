// Stand-in for the WebRTC plugin's AudioSwitchManager (a device's audio routing), which no registry here serves:
// it only keeps the device class selected.
package com.cloudwebrtc.webrtc.audio

class AudioSwitchManager {
    var selectedDevice: Class<*>? = null

    companion object {
        fun selectAudioDevice(manager: AudioSwitchManager, deviceClass: Class<*>) {
            manager.selectedDevice = deviceClass
        }
    }
}
