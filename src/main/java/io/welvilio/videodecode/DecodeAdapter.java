/*
 * Contract shared by the decode adapters: a caller inits with settings and a callback, feeds
 * encoded frames, then releases, and may pause or resume in between. getCodecName defaults to an
 * empty string.
 */
package io.welvilio.videodecode;

import io.welvilio.EncodedImage;
import io.welvilio.VideoCodecInfo;
import io.welvilio.VideoCodecStatus;
import io.welvilio.VideoDecoder;
import io.welvilio.VideoDecoderSettings;

public interface DecodeAdapter {

    default String getCodecName() {
        return "";
    };

    VideoCodecStatus onVideoDecodeInit(String name, VideoDecoderSettings settings, VideoCodecInfo codecInfo, VideoDecoder.Callback callback);

    VideoCodecStatus onVideoDecodeFrame(String name, EncodedImage inputImage);

    VideoCodecStatus onVideoDecodeRelease(String name);

    void onPaused();

    void onResumed();

}
