// Stand-in for the VRtc engine's native factory handle interface (WebRTC-style AudioEncoderFactoryFactory); not the real engine.
package io.welvilio;

public interface AudioEncoderFactoryFactory {
    long createNativeAudioEncoderFactory();
}
