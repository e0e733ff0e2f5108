// Stand-in for the PCM input writer interface of the WebRTC-based media engine (org.webrtc): takes PCM data for the uplink; not the real engine.
package org.webrtc.audio;

public interface InputAudioWriter {
    int write(byte[] data, int offset, int length);
}
