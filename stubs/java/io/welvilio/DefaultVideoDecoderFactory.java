// Stand-in for the VRtc engine's default decoder factory (WebRTC-style DefaultVideoDecoderFactory):
// only the MediaCodec decoders, no software fallback; not the real engine.
package io.welvilio;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    private final HardwareVideoDecoderFactory hardwareVideoDecoderFactory;

    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
        hardwareVideoDecoderFactory = new HardwareVideoDecoderFactory(eglContext);
    }

    @Override
    public VideoDecoder createDecoder(VideoCodecInfo info) {
        return hardwareVideoDecoderFactory.createDecoder(info);
    }

    @Override
    public VideoDecoder createRenderDecoder(VideoCodecInfo info) {
        return hardwareVideoDecoderFactory.createRenderDecoder(info);
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return hardwareVideoDecoderFactory.getSupportedCodecs();
    }
}
