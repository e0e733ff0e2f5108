// Stand-in for the VRtc engine's native-decoder base (WebRTC-style WrappedNativeVideoDecoder);
// not the real engine.
package io.welvilio;

public abstract class WrappedNativeVideoDecoder implements VideoDecoder {
    @Override
    public abstract long createNativeVideoDecoder();

    @Override
    public VideoCodecStatus initDecode(VideoDecoderSettings settings, Callback decodeCallback) {
        throw new UnsupportedOperationException("Not implemented.");
    }

    @Override
    public VideoCodecStatus release() {
        throw new UnsupportedOperationException("Not implemented.");
    }

    @Override
    public VideoCodecStatus decode(EncodedImage frame, DecodeInfo info) {
        throw new UnsupportedOperationException("Not implemented.");
    }

    @Override
    public String getImplementationName() {
        throw new UnsupportedOperationException("Not implemented.");
    }
}
