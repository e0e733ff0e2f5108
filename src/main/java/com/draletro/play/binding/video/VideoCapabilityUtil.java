package com.draletro.play.binding.video;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Decoder capability queries over MediaCodecList, plus the monotonic clock the monitors share.
 */
public class VideoCapabilityUtil {
    /**
     * Filled once and kept for the life of the process, so codecs that appear later are not seen.
     */
    private static MediaCodecInfo[] codecInfos;

    /**
     * context and tag are not read. The first call builds the list under the class lock, and later
     * calls return at once.
     */
    public static synchronized void init(Context context, String tag) {
        if (codecInfos == null) {
            codecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        }
    }

    /**
     * Every query builds the list on first use, so no caller has to call init first.
     */
    private static MediaCodecInfo[] infos() {
        init(null, "");
        return codecInfos;
    }

    /**
     * elapsedRealtime counts from boot, including deep sleep, and does not jump with wall-clock
     * changes. The three time methods return the same value.
     */
    public static long currentTimeMs() {
        return SystemClock.elapsedRealtime();
    }

    public static long getCurrentTimeMillis() {
        return currentTimeMs();
    }

    public static long getTimestamp() {
        return currentTimeMs();
    }

    private static boolean isSoftware(MediaCodecInfo info) {
        // Only these two name prefixes count as software. Every other decoder name counts as
        // hardware.
        String name = info.getName().toLowerCase();
        return name.startsWith("omx.google.") || name.startsWith("c2.android.");
    }

    /**
     * The first decoder for the mime type, optionally hardware only; profile -1 matches any.
     */
    public static MediaCodecInfo findDecoder(String mimeType, int profile, boolean hardwareOnly, boolean adaptive) {
        for (MediaCodecInfo info : infos()) {
            // Encoders are always skipped. With hardwareOnly set, software decoders are skipped
            // too.
            if (info.isEncoder() || (hardwareOnly && isSoftware(info))) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (!type.equalsIgnoreCase(mimeType)) {
                    continue;
                }
                MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(type);
                // adaptive requires FEATURE_AdaptivePlayback, which lets a decoder change
                // resolution mid-stream without being reconfigured.
                if (adaptive && !caps.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback)) {
                    continue;
                }
                if (profile == -1) {
                    return info;
                }
                // Any profile other than -1 must equal a listed profile exactly, at any level.
                for (MediaCodecInfo.CodecProfileLevel level : caps.profileLevels) {
                    if (level.profile == profile) {
                        return info;
                    }
                }
            }
        }
        // Returns null when no decoder matches, so callers must check.
        return null;
    }

    public static boolean supportsAdaptivePlayback(MediaCodecInfo info) {
        for (String type : info.getSupportedTypes()) {
            if (type.startsWith("video/") && info.getCapabilitiesForType(type)
                    .isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects each profile value once across all decoders for the type, in first-seen order. The
     * list is empty when no decoder supports the type.
     */
    private static List<Integer> profilesFor(String mimeType) {
        List<Integer> profiles = new ArrayList<>();
        for (MediaCodecInfo info : infos()) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (!type.equalsIgnoreCase(mimeType)) {
                    continue;
                }
                for (MediaCodecInfo.CodecProfileLevel level : info.getCapabilitiesForType(type).profileLevels) {
                    if (!profiles.contains(level.profile)) {
                        profiles.add(level.profile);
                    }
                }
            }
        }
        return profiles;
    }

    public static List<Integer> getAvcProfiles() {
        return profilesFor("video/avc");
    }

    public static List<Integer> getCodecProfiles() {
        return getAvcProfiles();
    }

    public static String formatProfiles(List<Integer> profiles) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < profiles.size(); i++) {
            // The output has no spaces: [1, 2, 8] becomes "1,2,8".
            if (i > 0) {
                sb.append(",");
            }
            sb.append(profiles.get(i));
        }
        return sb.toString();
    }

    public static String formatCodecProfiles(List<Integer> profiles) {
        return formatProfiles(profiles);
    }

    /**
     * The highest AVC profile a decoder offers, or Baseline when none is listed.
     */
    public static int getCodecProfile() {
        // Profile constants are bit values (Baseline 1, Main 2, Extended 4, High 8), so a numeric
        // compare ranks them. For example, {1, 2, 8, 16} gives 8, because High10 (16) is above the
        // High cap.
        int best = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        for (int profile : getAvcProfiles()) {
            if (profile <= MediaCodecInfo.CodecProfileLevel.AVCProfileHigh && profile > best) {
                best = profile;
            }
        }
        return best;
    }

    public static boolean isProfileSupported(int profile) {
        // Profile 0 is always accepted. Any other profile must be among the AVC profiles.
        return profile == 0 || getCodecProfiles().contains(profile);
    }

    public static byte[] getCapabilities() {
        // Text such as "avc:1,2,8;hevc:1,2", encoded in the platform default charset.
        return ("avc:" + formatProfiles(getAvcProfiles()) + ";hevc:" + formatProfiles(profilesFor("video/hevc"))).getBytes();
    }

    /**
     * The widest picture an AVC decoder accepts, 1920 when none reports it.
     */
    public static int getUpperRange() {
        MediaCodecInfo info = findDecoder("video/avc", -1, false, false);
        if (info == null) {
            return 1920;
        }
        // Uses the width range of the first AVC decoder found, whether software or hardware.
        return info.getCapabilitiesForType("video/avc").getVideoCapabilities().getSupportedWidths().getUpper();
    }
}
