// Stand-in for the audio device module interface of the WebRTC-based media engine (org.zallenor): microphone mute only; not the real engine.
package org.zallenor.audio;

public interface AudioDeviceModule {
    void setMicrophoneMute(boolean mute);
}
