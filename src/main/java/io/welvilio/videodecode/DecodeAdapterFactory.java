/*
 * Picks the decode adapter for a stream: the event-only adapter when isInvokeEvent is set,
 * otherwise a decoder chosen by decodeWay. It also builds the dav1d adapter and the wrapper that
 * selects it for AV1.
 */
package io.welvilio.videodecode;

import io.welvilio.VideoDecoderFactory;
import io.welvilio.VideoSink;

public class DecodeAdapterFactory {

    private VideoDecoderFactory videoDecoderFactory;

    public DecodeAdapterFactory(VideoDecoderFactory videoDecoderFactory) {
        this.videoDecoderFactory = videoDecoderFactory;
    }

    public DecodeAdapter createDecodeAdapter(int decodeWay, VideoSink videoSink, boolean isInvokeEvent) {
        // isInvokeEvent takes precedence over decodeWay, and a decodeWay other than 0 or 1 returns
        // null.
        if (isInvokeEvent) {
            return new AppDecoderAdapter();
        } else {
            // 1: hardware codec decoder, 0: EGL decoder
            if (decodeWay == 1) {
                return new CodecDecoderAdapter(this.videoDecoderFactory);
            } else if (decodeWay == 0) {
                return new EglDecoderAdapter(this.videoDecoderFactory, videoSink);
            }
        }

        return null;
    }

    public DecodeAdapter createDav1dAdapter() {
        return new Dav1dDecodeAdapter();
    }

    public DecodeAdapter createJoinedDecoder(DecodeAdapter primaryAdapter) {
        return new JoinedDav1dDecodeAdapter(primaryAdapter);
    }
}
