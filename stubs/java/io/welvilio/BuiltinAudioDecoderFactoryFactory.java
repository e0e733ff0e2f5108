// Stand-in for the VRtc engine's builtin audio codec factory (WebRTC-style BuiltinAudioDecoderFactoryFactory): no native handle;
// not the real engine.
package io.welvilio;

public class BuiltinAudioDecoderFactoryFactory implements AudioDecoderFactoryFactory {
    @Override
    public long createNativeAudioDecoderFactory() {
        return 0;
    }
}
