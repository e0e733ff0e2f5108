package org.webrtc.privilin;

import org.webrtc.Logging;

/**
 * Process-wide RTC switches. The values below are the defaults; parseHmNewRtcConfig refreshes
 * the cloud-configured parts from the session environment before each connection.
 */
public class HmRtcGlobalConfig {
    private static final String TAG = "HmRtcGlobalConfig";
    private static final String OPERATION_DELAY_KEY = "rtc_operation_delay_sdk";

    /**
     * Null until setEnvironment is called; until then every getConfig returns its default.
     */
    private static HmRtcEnvironment sEnv;

    /**
     * Both upload switches are read when the factory and the peer connection are created, so
     * change them before those calls.
     */
    public static boolean rtc_upload_video_on = false;
    public static boolean rtc_upload_audio_on = false;
    public static int rtc_signalv2_signalv1delaytime = 1000;
    public static int rtc_frame_buffer_size_limit = 3;
    public static boolean rtc_frame_info_match_by_pts = false;

    public static boolean rtcUseDirectSurfaceView = false;
    public static boolean rtcEnableSurfaceSwitch = false;
    public static boolean useSharedContext = false;
    public static boolean useTextureCloningFlag = false;
    public static boolean useSoftwareDecoder = false;
    public static boolean rtcForceEgl10 = false;
    public static boolean forceVP8Format = false;
    public static boolean forceH264Format = false;
    public static String rtcPreferVideoCodec = "";
    public static int rtcHwDecoderBufferMode = 0;
    public static boolean isCloseDecoderLowLatency = false;
    public static boolean rtcEnableMediaCodecVideoDecoderLowLatency = false;
    public static boolean isNotRetryOrIgnoreAsDecoderConfigureIllegalStateException = false;
    public static boolean rtcEnableMediaCodecOutputDropping = false;
    public static boolean rtcEnableNoOutputLongTimeRequestKeyFrame = false;
    public static int rtcNoOutputFramesIntervalMs = 1000;
    public static int rtcNumOfNotDecodedFramesThreshold = 10;

    public static boolean rtcImageAdjustable = false;
    public static float rtcBrightnessRatio = 1.0f;
    public static float rtcContrastRatio = 1.0f;
    public static float rtcSaturationRatio = 1.0f;
    public static boolean rtcEglMonochromeOff = false;
    public static boolean rtcEnableImageEnhancement = false;
    public static int rtcImageEnhancementStrength = 0;
    public static boolean rtcEnableFrameInterpolation = false;
    public static int rtcFirstFrameInterpolationInterval = 0;
    public static int rtcFollowingFrameInterpolationInterval = 0;
    public static int rtcFrameInterpolationTopLimit = 0;

    public static boolean no_audio_processing = false;
    public static boolean disable_builtin_aec = false;
    public static boolean disable_builtin_agc = false;
    public static boolean disable_builtin_ns = false;
    public static boolean disable_webrtc_agc_and_hpf = false;

    public static boolean rtcEnableWeaklyNetReport = false;
    public static boolean rtcEnableWeaklyNetDebug = false;
    public static boolean rtcEnableVideoFrameElapsedTimeReport = false;
    public static boolean rtcEnableShareStreaming = false;
    public static boolean rtcEnableGetWifiSsidDefault = false;

    /**
     * Updated in place by parseHmNewRtcConfig, so code holding these references sees each reload.
     */
    public static HmAVDelayCloudConfig.AVDelayParameters hmRtcAvDelaySdk = new HmAVDelayCloudConfig.AVDelayParameters();
    public static HmOperationDelayConfig rtcOperationDelaySdk = new HmOperationDelayConfig();

    private static boolean sFlexFecOpen = false;
    private static boolean sH265Open = false;
    private static String sDropCandidateRooms = "";
    private static int sConstSmoothFps = 0;

    /**
     * The environment the cloud-configured values are read from.
     */
    static void setEnvironment(HmRtcEnvironment env) {
        sEnv = env;
    }

    private static String getConfig(String key, String defValue) {
        // Read once into a local so a concurrent setEnvironment cannot change it between the null
        // check and the call.
        HmRtcEnvironment env = sEnv;
        return env == null ? defValue : env.getStringValue(key, defValue);
    }

    /**
     * Reloads the AV-delay and operation-delay configs; a config the environment does not hold
     * falls back to its default (disabled).
     */
    public static void parseHmNewRtcConfig(String cid) {
        Logging.i(TAG, "parseHmNewRtcConfig cid:" + cid);
        // Reset before parsing so values of the previous session do not carry over when this
        // environment has no entry.
        hmRtcAvDelaySdk.reset();
        new HmAVDelayCloudConfig().parseAVDelayCloudConfig(getConfig(HmAVDelayCloudConfig.getHMRTCName(), null), hmRtcAvDelaySdk);
        // Same reset-then-parse order as the AV-delay config above.
        rtcOperationDelaySdk.reset();
        rtcOperationDelaySdk.parseConfig(getConfig(OPERATION_DELAY_KEY, null));
    }

    public static boolean openH265() {
        return sH265Open;
    }

    public static boolean isFlexFecOpen() {
        return sFlexFecOpen;
    }

    /**
     * True when the room id is in the configured '|'-separated list of rooms whose local
     * candidates are not sent.
     */
    public static boolean dropClientCandidate(String roomId) {
        // An unset or empty list drops no room.
        if (roomId == null || sDropCandidateRooms == null || sDropCandidateRooms.isEmpty()) {
            return false;
        }
        // split takes a regex, so the pipe is escaped. Entries are trimmed, so roomId "r2" matches
        // the list "r1 | r2".
        for (String room : sDropCandidateRooms.split("\\|")) {
            if (roomId.equals(room.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The frame rate reported figures are capped at; 0 means no cap.
     */
    public static int getHmConstSmoothFps() {
        return sConstSmoothFps;
    }
}
