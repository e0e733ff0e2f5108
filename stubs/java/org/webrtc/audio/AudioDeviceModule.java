// Stand-in for the audio device module interface of the WebRTC-based media engine (org.webrtc): microphone mute only; not the real engine.
package org.webrtc.audio;

public interface AudioDeviceModule {
    void setMicrophoneMute(boolean mute);
}
