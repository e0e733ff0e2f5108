// Stand-in for the VRtc engine's audio device interface (WebRTC-style AudioDeviceModule); not the real engine.
package io.welvilio.audio;

public interface AudioDeviceModule {
    long getNativeAudioDeviceModulePointer();

    void setSpeakerMute(boolean mute);
}
