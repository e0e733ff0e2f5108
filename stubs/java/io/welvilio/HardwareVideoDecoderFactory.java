// Stand-in for the VRtc engine's MediaCodec decoder factory (WebRTC-style
// HardwareVideoDecoderFactory): picks the first MediaCodecList decoder for the codec; not the real engine.
package io.welvilio;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

public class HardwareVideoDecoderFactory implements VideoDecoderFactory {
    private static final VideoCodecMimeType[] TYPES = {
            VideoCodecMimeType.H264, VideoCodecMimeType.H265, VideoCodecMimeType.AV1};

    private final EglBase.Context sharedContext;
    private final MediaCodecWrapperFactory wrapperFactory = new MediaCodecWrapperFactoryImpl();

    public HardwareVideoDecoderFactory(EglBase.Context sharedContext) {
        this.sharedContext = sharedContext;
    }

    @Override
    public VideoDecoder createDecoder(VideoCodecInfo info) {
        VideoCodecMimeType type = VideoCodecMimeType.valueOf(info.getName());
        MediaCodecInfo codecInfo = findCodec(type);
        if (codecInfo == null) {
            return null;
        }
        int colorFormat = 0;
        for (int format : codecInfo.getCapabilitiesForType(type.mimeType()).colorFormats) {
            for (int supported : MediaCodecUtils.DECODER_COLOR_FORMATS) {
                if (format == supported && colorFormat == 0) {
                    colorFormat = format;
                }
            }
        }
        // When no color format matches, this falls back to the first listed format; WebRTC creates
        // no decoder instead.
        if (colorFormat == 0) {
            colorFormat = MediaCodecUtils.DECODER_COLOR_FORMATS[0];
        }
        return new AndroidVideoDecoder(wrapperFactory, codecInfo.getName(), type, colorFormat, sharedContext);
    }

    @Override
    public VideoDecoder createRenderDecoder(VideoCodecInfo info) {
        VideoCodecMimeType type = VideoCodecMimeType.valueOf(info.getName());
        MediaCodecInfo codecInfo = findCodec(type);
        return codecInfo == null ? null : new DirectVideoDecoder(wrapperFactory, codecInfo.getName(), type);
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        List<VideoCodecInfo> codecs = new ArrayList<>();
        for (VideoCodecMimeType type : TYPES) {
            if (findCodec(type) != null) {
                codecs.add(new VideoCodecInfo(type.name(), null));
            }
        }
        return codecs.toArray(new VideoCodecInfo[0]);
    }

    private static MediaCodecInfo findCodec(VideoCodecMimeType type) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            // Software decoders are not skipped here, unlike WebRTC's hardware factory.
            if (info.isEncoder()) {
                continue;
            }
            for (String mime : info.getSupportedTypes()) {
                if (mime.equalsIgnoreCase(type.mimeType())) {
                    return info;
                }
            }
        }
        return null;
    }
}
