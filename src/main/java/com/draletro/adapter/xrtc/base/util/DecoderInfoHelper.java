/*
 * Queries the Android MediaCodecList for video decoders and renders what it finds as plain text
 * for diagnostics. listCodecs lists every decoder that handles one of the four CODEC_MIME_TYPES,
 * while describeDecoder looks one decoder up by name and appends its size, frame-rate,
 * adaptive-playback, profile and color-format capabilities. Lookups that fail are logged through
 * XRtcLog and skipped, or make describeDecoder return null.
 */
package com.draletro.adapter.xrtc.base.util;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Range;

import com.draletro.play.binding.video.VideoCapabilityUtil;
import com.draletro.player.utils.DebugUtils;

public class DecoderInfoHelper {

    // Video MIME types whose decoders are listed
    public static final String[] CODEC_MIME_TYPES = {
            "video/avc",  // H264
            "video/hevc", // H265
            "video/x-vnd.on2.vp8", // VP8
            "video/x-vnd.on2.vp9"  // VP9
    };

    /**
     * Returns the first non-encoder whose name equals key ignoring case, or null; matching is by
     * codec name, not by MIME type.
     */
    private static MediaCodecInfo findDecoder(String key) {
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = null;
            try {
                // An index that throws IllegalArgumentException leaves info null, and the check
                // below skips it.
                info = MediaCodecList.getCodecInfoAt (i);
            }
            catch (IllegalArgumentException e) {

            }
            if (info != null == false) continue;
            if (!info.isEncoder() && info.getName().equalsIgnoreCase(key)) {
                return info;
            }
        }

        return null;
    }

    /**
     * Emits one line per matching decoder, its name followed by all of its supported types in
     * brackets, each type followed by a comma, e.g. name[video/avc,] and a newline; the list
     * includes every supported type, not only the matched ones.
     */
    public static String listCodecs() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = null;
            try {
                info = MediaCodecList.getCodecInfoAt (i);
            }
            catch (IllegalArgumentException e) {

            }
            if (info != null == false) continue;
            if (!info.isEncoder()) {
                String[] types = info.getSupportedTypes();
                if (supportsAnyType(types)) {
                    sb.append(info.getName());
                    sb.append("[");

                    for (String t : types) {
                        sb.append(t);
                        sb.append(",");
                    }
                    sb.append("]");
                    sb.append("\n");
                }
            }
        }
        return sb.toString();
    }

    /**
     * 获取编解码器能力信息
     */
    public static String describeDecoder(String codecKey, String mimeType) {
        try {
            // A null result is still described: the name reads (none) and the capability and
            // adaptive-playback sections are skipped.
            MediaCodecInfo info = findDecoder(codecKey);

            StringBuilder text = new StringBuilder();
            text.append("");
            String codecName = (info != null) ? info.getName() : "(none)";
            // The labels say AVC whatever mimeType is passed.
            text.append("AVC Decoder: ").append(codecName).append("\n");

            // VideoCapabilities needs API 21; an unsupported mimeType makes getCapabilitiesForType
            // throw, which the outer catch turns into a null return.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && info != null) {

                MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(mimeType);

                MediaCodecInfo.VideoCapabilities videocapabilities = capabilities.getVideoCapabilities();
                Range<Integer> width = videocapabilities.getSupportedWidths();
                Range<Integer> height = videocapabilities.getSupportedHeights();
                text.append("AVC supported width range: ").append(width.getLower()).append(" - ").append(width.getUpper()).append("\n");
                text.append("AVC supported height range: ").append(height.getLower()).append(" - ").append(height.getUpper()).append("\n");

                Range<? extends Number> frameRate = videocapabilities.getSupportedFrameRates();
                text.append("AVC supported FrameRate range: ").append(frameRate.getLower()).append(" - ").append(frameRate.getUpper()).append("\n");

                // Each size probe has its own try, since getSupportedFrameRatesFor throws for
                // sizes the decoder does not support and one failure should not drop the other
                // lines.
                try{
                    frameRate = videocapabilities.getSupportedFrameRatesFor(1280, 720);
                    text.append("AVC supported FrameRate range for(1280, 720): ").append(frameRate.getLower()).append(" - ").append(frameRate.getUpper()).append("\n");
                }
                catch (Exception e){
                    XRtcLog.logCritical("DecoderInfoHelper-1", "generateText Exception: " + e.getMessage());
                }

                try{
                    frameRate = videocapabilities.getSupportedFrameRatesFor(1920, 1080);
                    text.append("AVC supported FrameRate range for(1920, 1080): ").append(frameRate.getLower()).append(" - ").append(frameRate.getUpper()).append("\n");
                }
                catch (Exception e){
                    XRtcLog.logCritical("DecoderInfoHelper-2", "generateText Exception: " + e.getMessage());
                }

                // getAchievableFrameRatesFor needs API 23 and may return null when the device
                // publishes no measurements.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        frameRate = videocapabilities.getAchievableFrameRatesFor(1920, 1080);
                        if (frameRate != null) {
                            text.append("AVC Achievable FrameRate range for(1920, 1080): ").append(frameRate.getLower()).append(" - ").append(frameRate.getUpper()).append("\n");
                        }
                    } catch (Exception e) {
                        XRtcLog.logCritical("DecoderInfoHelper-3", "generateText Exception: " + e.getMessage());
                    }
                }
            }

            if (info != null) {
                text.append("Adaptive playback: ").append(VideoCapabilityUtil.supportsAdaptivePlayback(info)).append("\n");
            }

            // The profile line does not use info, so it is written even when no decoder was found.
            text.append("AVC profile ability: ").append(VideoCapabilityUtil.formatProfiles(VideoCapabilityUtil.getAvcProfiles())).append("\n");

            // When info is null or the type is unsupported, the exception stops here, so the text
            // built so far is still returned.
            try {
                // Resolve the formats first so nothing is appended when the lookup fails
                String colorFormats = DebugUtils.intArrayToString(info.getCapabilitiesForType(mimeType).colorFormats);
                text.append("AVC ColorFormats: ").append(colorFormats);
            }
            catch (Exception e){
                XRtcLog.logCritical("DecoderInfoHelper-4", "generateText Exception: " + e.getMessage());
            }

            return text.toString();
        } catch (Exception e) {
            XRtcLog.logCritical("DecoderInfoHelper", "generateText Exception: " + e.getMessage());
            // Null tells callers that the description could not be built at all.
            return null;
        }
    }

    /**
     * True when any supported type equals one of CODEC_MIME_TYPES ignoring case; an empty array
     * gives false.
     */
    private static boolean supportsAnyType(String[] types) {
        for (String type : types) {
            for (String target : CODEC_MIME_TYPES) {
                if (target.equalsIgnoreCase(type)) return true;
            }
        }
        return false;
    }
}
