package com.draletro.lpestimate.player.helper;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Clock and decoder lookup for the test-clip player. Times are monotonic milliseconds on the same
 * base as TimeUtil.
 */
public class ClockHelper {
    /**
     * Name prefixes that isSoftware treats as platform software decoders; the match is
     * case-sensitive.
     */
    private static final String[] SOFTWARE_PREFIXES = {"OMX.google.", "c2.android."};

    private static Context context;

    /**
     * The context is kept in a static field for the life of the process, so an application context
     * avoids holding an Activity.
     */
    public static void init(Context ctx, String glRenderer) {
        context = ctx;
    }

    /**
     * Monotonic ms from System.nanoTime, not wall-clock time: it does not follow clock changes,
     * and only differences between readings mean anything.
     */
    public static long getTimeMillis() {
        return System.nanoTime() / 1000000;
    }

    /**
     * Same value and base as getTimeMillis and TimeUtil.nowMs.
     */
    public static long now() {
        return System.nanoTime() / 1000000;
    }

    /**
     * Only the first video/ type the codec lists is checked. A null codec, or one with no video
     * type, gives false.
     */
    public static boolean isAdaptivePlaybackSupported(MediaCodecInfo codecInfo) {
        if (codecInfo == null) {
            return false;
        }
        for (String type : codecInfo.getSupportedTypes()) {
            if (type.startsWith("video/")) {
                return codecInfo.getCapabilitiesForType(type)
                        .isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback);
            }
        }
        return false;
    }

    /**
     * Any profile; software decoders are included, and list order decides which codec wins.
     */
    public static MediaCodecInfo findFirstDecoder(String mimeType) {
        return findDecoder(mimeType, -1, false);
    }

    public static MediaCodecInfo findDecoderForProfile(String mimeType, int profile) {
        return findDecoder(mimeType, profile, false);
    }

    /**
     * @param profile      a profile the decoder must list, or -1 for any
     * @param hardwareOnly skip the platform software decoders
     */
    public static MediaCodecInfo findDecoder(String mimeType, int profile, boolean hardwareOnly) {
        // A new REGULAR_CODECS list is built on each call; the first match in its order is
        // returned, and null when nothing matches.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            // Encoders are never returned.
            if (info.isEncoder() || (hardwareOnly && isSoftware(info.getName()))) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                // MIME types are compared ignoring case.
                if (!type.equalsIgnoreCase(mimeType)) {
                    continue;
                }
                // Any negative profile means any profile, not just -1.
                if (profile < 0) {
                    return info;
                }
                // Only the profile has to match; the level the codec lists is ignored.
                for (MediaCodecInfo.CodecProfileLevel level : info.getCapabilitiesForType(type).profileLevels) {
                    if (level.profile == profile) {
                        return info;
                    }
                }
            }
        }
        return null;
    }

    private static boolean isSoftware(String name) {
        for (String prefix : SOFTWARE_PREFIXES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
