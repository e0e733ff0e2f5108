// Stand-in for the VRtc engine's native factory handle interface (WebRTC-style AudioDecoderFactoryFactory); not the real engine.
package io.welvilio;

public interface AudioDecoderFactoryFactory {
    long createNativeAudioDecoderFactory();
}
