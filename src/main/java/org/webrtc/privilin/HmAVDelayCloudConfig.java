/*
 * Turns a cloud configuration string of key:value fields into per-stage delay tuning for audio and
 * video capture, encode, decode and play, plus network loss and jitter, and applies that tuning to
 * measured delays. parseAVDelayCloudConfig runs the inherited loadData, then extractValue copies
 * each raw field string out of the parser, then GetParameters splits each max-salt string into an
 * AVDelayTuneValue inside the caller's AVDelayParameters. A bad pair turns the shared enable flag
 * off, which makes every later GetParameters call do nothing. A thrown exception also disables the
 * config and is reported. calculateParameters later compresses any delay above a stage's threshold
 * by that stage's percentage.
 */
package org.webrtc.privilin;

import android.text.TextUtils;

import org.webrtc.Logging;
import org.webrtc.RtcCountlyConstants;
import org.webrtc.utils.FiledStringParser;
import org.webrtc.privilin.countly.RtcCountlyUtil;

public class HmAVDelayCloudConfig extends HMRTConfig {
    private static final String AUDIO_CAPTURE = "a_cap";
    private static final String AUDIO_DECODE = "a_dec";
    private static final String AUDIO_ENCODE = "a_enc";
    private static final String AUDIO_PLAY = "a_play";
    private static final Boolean DEFAULT_ENABLE = false;
    private static final String DEBUG_LOG = "debug_log";
    private static final String DEFAULT_CFG = "enable:0";
    private static final String HMRTC_KEY = "hm_rtc_av_delay_sdk";
    private static final String NET_JITTER = "n_jitter";
    private static final String NET_LOSS = "n_loss";
    private static final String TAG = "HmAVDelayCloudConfig";
    private static final String VIDEO_CAPTURE = "v_cap";
    private static final String VIDEO_CAP_TO_DECODED = "n_cap_to_decoded";
    private static final String VIDEO_DECODE = "v_dec";
    private static final String VIDEO_ENCODE = "v_enc";
    private static final String VIDEO_PLAY = "v_play";
    /**
     * Set when the first malformed pair is reported, so this instance reports at most one pair
     * error. Nothing here clears it, while exceptions caught in parseAVDelayCloudConfig are
     * reported every time.
     */
    private boolean hasCountLyRecorded;
    private String mAudioCapture;
    private String mAudioDecode;
    private String mAudioEncode;
    private String mAudioPlay;
    private String mCapToDecoded;
    private String mDebugLog;
    private String mNetJitter;
    private String mNetLoss;
    private String mVideoCapture;
    private String mVideoDecode;
    private String mVideoEncode;
    private String mVideoPlay;

    /**
     * Filled in by a parse. Fields that a parse does not write keep whatever they held, and
     * isDebugLog is only ever set to true there, so reset() gives a clean starting point.
     */
    public static class AVDelayParameters {
        public boolean enable;
        public boolean isDebugLog;
        public AVDelayTuneValue mAudioCaptureParameters = new AVDelayTuneValue();
        public AVDelayTuneValue mAudioDecodeParameters = new AVDelayTuneValue();
        public AVDelayTuneValue mAudioEncodeParameters = new AVDelayTuneValue();
        public AVDelayTuneValue mAudioPlayParameters = new AVDelayTuneValue();
        public AVDelayTuneValue mNetJitterParameters = new AVDelayTuneValue();
        public AVDelayTuneValue mNetLossParameters = new AVDelayTuneValue();
        public AVDelayTuneValue mVideoCaptureParameters = new AVDelayTuneValue();
        public AVDelayTuneValue mVideoDecodeParameters = new AVDelayTuneValue();
        public AVDelayTuneValue mVideoEncodeParameters = new AVDelayTuneValue();
        public AVDelayTuneValue mVideoPlayParameters = new AVDelayTuneValue();
        /**
         * The default of 5 matches the "5" fallback that extractValue uses when n_cap_to_decoded
         * is missing.
         */
        public int videoFromCapToDecodedThreshold = 5;

        public void reset() {
            this.mAudioCaptureParameters.reset();
            this.mAudioEncodeParameters.reset();
            this.mAudioDecodeParameters.reset();
            this.mAudioPlayParameters.reset();
            this.mVideoCaptureParameters.reset();
            this.mVideoEncodeParameters.reset();
            this.mVideoDecodeParameters.reset();
            this.mVideoPlayParameters.reset();
            this.mNetLossParameters.reset();
            this.mNetJitterParameters.reset();
            this.enable = false;
            this.isDebugLog = false;
            this.videoFromCapToDecodedThreshold = 5;
            Logging.d(HmAVDelayCloudConfig.TAG, "isDebugLog reset:" + this.isDebugLog);
        }
    }

    /**
     * A threshold and a percentage for one stage. A value of -1 in either field means unset, and
     * calculateParameters then returns the delay unchanged.
     */
    public static class AVDelayTuneValue {
        public int maxThreshold = -1;
        public int saltValue = -1;

        public void reset() {
            this.maxThreshold = -1;
            this.saltValue = -1;
        }
    }

    /**
     * Starts disabled with no parser, so ToString shows only the flag until a parse has run.
     */
    public HmAVDelayCloudConfig() {
        super(DEFAULT_ENABLE.booleanValue());
    }

    /**
     * Writes into retParameters rather than returning a result; a null target is logged and
     * ignored.
     */
    public void parseAVDelayCloudConfig(String cfgString, AVDelayParameters retParameters) {
        if (retParameters == null) {
            Logging.w(TAG, "AVDelayParameters is null");
            return;
        }
        try {
            // A null cfgString falls back to enable:0, so the config ends up disabled and no stage
            // is parsed.
            loadData(cfgString, HMRTC_KEY, DEFAULT_CFG, DEFAULT_ENABLE.booleanValue());
            extractValue(getFieldParser());
            // The calls run in a fixed order. Once one of them disables the config, the rest see
            // enable off and leave their targets untouched.
            if (isEnable()) {
                GetParameters(AUDIO_CAPTURE, this.mAudioCapture, retParameters.mAudioCaptureParameters);
                GetParameters(AUDIO_ENCODE, this.mAudioEncode, retParameters.mAudioEncodeParameters);
                GetParameters(AUDIO_DECODE, this.mAudioDecode, retParameters.mAudioDecodeParameters);
                GetParameters(AUDIO_PLAY, this.mAudioPlay, retParameters.mAudioPlayParameters);
                GetParameters(VIDEO_CAPTURE, this.mVideoCapture, retParameters.mVideoCaptureParameters);
                GetParameters(VIDEO_ENCODE, this.mVideoEncode, retParameters.mVideoEncodeParameters);
                GetParameters(VIDEO_DECODE, this.mVideoDecode, retParameters.mVideoDecodeParameters);
                GetParameters(VIDEO_PLAY, this.mVideoPlay, retParameters.mVideoPlayParameters);
                GetParameters(NET_LOSS, this.mNetLoss, retParameters.mNetLossParameters);
                GetParameters(NET_JITTER, this.mNetJitter, retParameters.mNetJitterParameters);
            }
            // Read after the stage calls, so a pair that failed shows up here as enable false.
            retParameters.enable = isEnable();
            // debug_log must parse to exactly 1 to turn logging on. Other numbers leave isDebugLog
            // as it was, and non-numeric text throws into the catch below.
            if (!(this.mDebugLog == null || this.mDebugLog.isEmpty() || Integer.parseInt(this.mDebugLog) != 1)) {
                retParameters.isDebugLog = true;
                Logging.d(TAG, "isDebugLog parseAVDelayCloudConfig:" + retParameters.isDebugLog);
            }
            // Applied whether or not the config is enabled. A value of "8" sets the threshold to
            // 8, and non-numeric text throws into the catch.
            if (!(this.mCapToDecoded == null || this.mCapToDecoded.isEmpty())) {
                retParameters.videoFromCapToDecodedThreshold = Integer.parseInt(this.mCapToDecoded);
                Logging.d(TAG, "videoFromCapToDecodedThreshold parseAVDelayCloudConfig:" + retParameters.videoFromCapToDecodedThreshold);
            }
            Logging.d(TAG, "hm_rtc_av_delay_sdk is:" + retParameters.enable);
        } catch (Exception e) {
            setEnable(false);
            Logging.w(TAG, "because of crashed:" + e.toString());
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_CLOUD_CONFIG_ERROR, "hm_rtc_av_delay_sdk: parse Exception:" + e.toString());
        }
    }

    /**
     * Reads from mParser, which is the same object that parseAVDelayCloudConfig passes in through
     * getFieldParser. Missing stage keys become empty strings, which GetParameters skips.
     */
    private void extractValue(FiledStringParser parser) {
        this.mAudioCapture = this.mParser.getStringValue(AUDIO_CAPTURE, "");
        this.mAudioEncode = this.mParser.getStringValue(AUDIO_ENCODE, "");
        this.mAudioDecode = this.mParser.getStringValue(AUDIO_DECODE, "");
        this.mAudioPlay = this.mParser.getStringValue(AUDIO_PLAY, "");
        this.mVideoCapture = this.mParser.getStringValue(VIDEO_CAPTURE, "");
        this.mVideoEncode = this.mParser.getStringValue(VIDEO_ENCODE, "");
        this.mVideoDecode = this.mParser.getStringValue(VIDEO_DECODE, "");
        this.mVideoPlay = this.mParser.getStringValue(VIDEO_PLAY, "");
        this.mNetLoss = this.mParser.getStringValue(NET_LOSS, "");
        this.mNetJitter = this.mParser.getStringValue(NET_JITTER, "");
        this.mDebugLog = this.mParser.getStringValue(DEBUG_LOG, "0");
        this.mCapToDecoded = this.mParser.getStringValue(VIDEO_CAP_TO_DECODED, "5");
    }

    /**
     * Example: "200-50" gives pos 3, so maxThreshold is 200 and saltValue is 50. The target is
     * written only while the config is enabled.
     */
    void GetParameters(String name, String cfgParameters, AVDelayTuneValue retParameters) {
        if (isEnable()) {
            // An empty or missing pair is only logged; it does not disable the config, and the
            // target keeps its prior values.
            if (cfgParameters == null || cfgParameters.isEmpty() || retParameters == null) {
                Logging.w(TAG, name + ": input is null or empty");
                return;
            }
            // format is "<maxThreshold>-<saltValue>"; search from 1 to skip a leading sign
            int pos = cfgParameters.indexOf("-", 1);
            Logging.d(TAG, "pos:" + pos);
            // A pair with no dash after its first character, such as "200", disables the whole
            // config.
            if (pos < 0) {
                Logging.w(TAG, "can not find Separator between maxThreshold and saltValue");
                setEnable(false);
                if (!this.hasCountLyRecorded) {
                    RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_CLOUD_CONFIG_ERROR, "hm_rtc_av_delay_sdk: can not find Separator between maxThreshold and saltValue:name:" + name + ",value:" + cfgParameters);
                    this.hasCountLyRecorded = true;
                }
                return;
            }
            String strMaxThreshold = cfgParameters.substring(0, pos);
            String strSaltValue = cfgParameters.substring(pos + 1);
            // Text that is not an integer, such as "abc-50", throws a NumberFormatException up to
            // parseAVDelayCloudConfig.
            int maxThresholdValue = Integer.parseInt(strMaxThreshold);
            // Reached with input such as "-5-50": the search from index 1 finds the dash at index
            // 2, so maxThreshold is -5 and the target is left unchanged.
            if (maxThresholdValue < 0) {
                Logging.w(TAG, "maxThreshold(" + maxThresholdValue + ") of " + name + " is not a non-negative integer");
                setEnable(false);
                if (!this.hasCountLyRecorded) {
                    RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_CLOUD_CONFIG_ERROR, "hm_rtc_av_delay_sdk:maxThreshold(" + maxThresholdValue + ") of " + name + " is not a non-negative integer");
                    this.hasCountLyRecorded = true;
                    return;
                }
                return;
            }
            // maxThreshold is stored before saltValue is parsed, so if the salt text fails to
            // parse, the target keeps the new threshold with its old salt.
            retParameters.maxThreshold = maxThresholdValue;
            int saltValue = Integer.parseInt(strSaltValue);
            if (saltValue < 0) {
                Logging.w(TAG, "saltValue(" + saltValue + ") of " + name + " is not a non-negative integer");
                setEnable(false);
                if (!this.hasCountLyRecorded) {
                    RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_CLOUD_CONFIG_ERROR, "hm_rtc_av_delay_sdk:saltValue(" + saltValue + ") of " + name + " is not a non-negative integer");
                    this.hasCountLyRecorded = true;
                }
            }
            retParameters.saltValue = saltValue;
        }
    }

    public static int calculateParameters(int delay, AVDelayTuneValue parameters) {
        // If either value is still -1, as after reset or for a skipped stage, tuning is off for
        // this stage.
        if (parameters.maxThreshold < 0 || parameters.saltValue < 0) {
            return delay;
        }
        // Delays at or below the threshold pass through unchanged; only the excess is scaled.
        if (delay <= parameters.maxThreshold) {
            return delay;
        }
        // Example: threshold 200, salt 50 and delay 300 give 200 + (int)(100 * 0.5) = 250. The
        // cast truncates, so a delay of 301 gives 200 + (int)50.5 = 250 as well. A salt above 100
        // enlarges the excess instead of shrinking it.
        return parameters.maxThreshold + (int) ((delay - parameters.maxThreshold) * (parameters.saltValue / 100.0f));
    }

    /**
     * Appends only stages whose raw text is non-empty, in extraction order, for example
     * enable:1,a_cap:200-50. debug_log and n_cap_to_decoded are not included.
     */
    @Override
    public String ToString() {
        String cfg = super.ToString();
        if (!TextUtils.isEmpty(this.mAudioCapture)) {
            cfg = cfg + ",a_cap:" + this.mAudioCapture;
        }
        if (!TextUtils.isEmpty(this.mAudioEncode)) {
            cfg = cfg + ",a_enc:" + this.mAudioEncode;
        }
        if (!TextUtils.isEmpty(this.mAudioDecode)) {
            cfg = cfg + ",a_dec:" + this.mAudioDecode;
        }
        if (!TextUtils.isEmpty(this.mAudioPlay)) {
            cfg = cfg + ",a_play:" + this.mAudioPlay;
        }
        if (!TextUtils.isEmpty(this.mVideoCapture)) {
            cfg = cfg + ",v_cap:" + this.mVideoCapture;
        }
        if (!TextUtils.isEmpty(this.mVideoEncode)) {
            cfg = cfg + ",v_enc:" + this.mVideoEncode;
        }
        if (!TextUtils.isEmpty(this.mVideoDecode)) {
            cfg = cfg + ",v_dec:" + this.mVideoDecode;
        }
        if (!TextUtils.isEmpty(this.mVideoPlay)) {
            cfg = cfg + ",v_play:" + this.mVideoPlay;
        }
        if (!TextUtils.isEmpty(this.mNetLoss)) {
            cfg = cfg + ",n_loss:" + this.mNetLoss;
        }
        if (!TextUtils.isEmpty(this.mNetJitter)) {
            return cfg + ",n_jitter:" + this.mNetJitter;
        }
        return cfg;
    }

    /**
     * Returns the key passed as sdkName to loadData and used in report messages.
     */
    public static String getHMRTCName() {
        return HMRTC_KEY;
    }
}
