// Stand-in for the VRtc engine's MediaCodec helpers (WebRTC-style MediaCodecUtils plus codec-list
// queries), reading android.media.MediaCodecList; not the real engine.
package io.welvilio;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public class MediaCodecUtils {
    static final int COLOR_QCOM_FORMATYUV420PackedSemiPlanar32m = 0x7FA30C04;

    public static final String[] SOFTWARE_IMPLEMENTATION_PREFIXES = {"OMX.google.", "OMX.SEC.", "c2.android"};

    public static final int[] DECODER_COLOR_FORMATS = new int[] {
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar,
            COLOR_QCOM_FORMATYUV420PackedSemiPlanar32m};

    public static boolean isSoftwareOnly(String codecName) {
        if (codecName == null) {
            return false;
        }
        for (String prefix : SOFTWARE_IMPLEMENTATION_PREFIXES) {
            if (codecName.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public static MediaCodecInfo findHWDecoderByMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (info.isEncoder() || isSoftwareOnly(info.getName())) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    return info;
                }
            }
        }
        return null;
    }

    public static Size getMaxLevelForCodec(MediaCodecInfo info) {
        for (String type : info.getSupportedTypes()) {
            MediaCodecInfo.VideoCapabilities video = info.getCapabilitiesForType(type).getVideoCapabilities();
            if (video != null) {
                return new Size(video.getSupportedWidths().getUpper(), video.getSupportedHeights().getUpper());
            }
        }
        return new Size(0, 0);
    }

    public static Size getMaxResolutionSupport(String mimeType, String codecName) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (!info.isEncoder() && info.getName().equals(codecName)) {
                return getMaxLevelForCodec(info);
            }
        }
        return new Size(0, 0);
    }

    public static String codecInfoDump() {
        StringBuilder sb = new StringBuilder();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                continue;
            }
            sb.append(info.getName()).append(':');
            for (String type : info.getSupportedTypes()) {
                sb.append(type).append(' ');
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
