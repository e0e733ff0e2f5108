// Stand-in for the VRtc engine's fallback decoder wrapper (WebRTC-style VideoDecoderFallback): no
// software decoder to fall back to, so it hands every call to the wrapped decoder; not the real engine.
package io.welvilio.wrapper;

import io.welvilio.EncodedImage;
import io.welvilio.VideoCodecStatus;
import io.welvilio.VideoDecoder;
import io.welvilio.VideoDecoderSettings;

public class WrappedFallbackVideoDecoder implements VideoDecoder {
    private final VideoDecoder primary;

    public WrappedFallbackVideoDecoder(VideoDecoder primary) {
        this.primary = primary;
    }

    @Override
    public VideoCodecStatus initDecode(VideoDecoderSettings settings, Callback decodeCallback) {
        return primary == null ? VideoCodecStatus.ERROR : primary.initDecode(settings, decodeCallback);
    }

    @Override
    public VideoCodecStatus release() {
        return primary == null ? VideoCodecStatus.OK : primary.release();
    }

    @Override
    public VideoCodecStatus decode(EncodedImage frame, DecodeInfo info) {
        return primary == null ? VideoCodecStatus.UNINITIALIZED : primary.decode(frame, info);
    }

    @Override
    public String getImplementationName() {
        return primary == null ? "none" : primary.getImplementationName();
    }

    @Override
    public void pause() {
        if (primary != null) {
            primary.pause();
        }
    }

    @Override
    public void startRender() {
        if (primary != null) {
            primary.startRender();
        }
    }
}
