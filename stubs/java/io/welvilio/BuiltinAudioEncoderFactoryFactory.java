// Stand-in for the VRtc engine's builtin audio codec factory (WebRTC-style BuiltinAudioEncoderFactoryFactory): no native handle;
// not the real engine.
package io.welvilio;

public class BuiltinAudioEncoderFactoryFactory implements AudioEncoderFactoryFactory {
    @Override
    public long createNativeAudioEncoderFactory() {
        return 0;
    }
}
