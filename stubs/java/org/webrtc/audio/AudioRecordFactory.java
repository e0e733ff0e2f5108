// Stand-in for the microphone record factory interface of the WebRTC-based media engine (org.webrtc): lets the audio module open a recorder; not the real engine.
package org.webrtc.audio;

public interface AudioRecordFactory {
    IAudioRecord create(int audioSource, int sampleRate, int channelConfig, int audioFormat, int bufferSizeInBytes);

    boolean isAecSupported();

    boolean isAgcSupported();

    boolean isNSSupported();
}
