// Stand-in for the VRtc engine's native factory handle interface (WebRTC-style AudioProcessingFactory); not the real engine.
package io.welvilio;

public interface AudioProcessingFactory {
    long createNative();
}
