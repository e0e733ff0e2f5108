/*
 * Holds the format of one decoder session and, after repeated decode failures, picks how to
 * degrade. When the stream is larger than the codec's maximum, it first tries switching to a
 * hardware AVC decoder at the best fitting level, then a smaller resolution on the current codec.
 * Failing that, a hardware codec falls back to software, and otherwise the session just retries.
 * DecodeAdjustManager also uses the static scaling and type helpers.
 */
package io.welvilio.vr;

import android.media.MediaCodecInfo;
import android.os.Bundle;

import io.welvilio.MediaCodecUtils;
import io.welvilio.Size;
import io.welvilio.VRtcContext;

public class DecodeLifeCycle {

    private static final String TAG = "DecodeLifeCycle";

    private String mMimeType;
    private String mCodecName;
    private int mVideoWidth;
    private int mVideoHeight;

    void onInit(String mimeType, String codecName, int videoWidth, int videoHeight) {
        mMimeType = mimeType;
        mCodecName = codecName;
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
    }

    /**
     * All inputs come from onInit, which must run first. The given bundle is filled in place and
     * becomes the returned strategy's extra.
     */
    DecodeStrategy onDecodeException(Bundle bundle) {
        DecodeStrategy strategy = null;

        String mimeType = mMimeType;
        String codecName = mCodecName;
        int videoWidth = mVideoWidth;
        int videoHeight = mVideoHeight;

        Size maxResolution = MediaCodecUtils.getMaxResolutionSupport(mimeType, codecName);
        VRtcContext.logWrite(TAG, 9, "onDecodeException. wh=" + maxResolution + ", videoWH="
                + videoWidth + "x" + videoHeight);
        // Resizing options are tried only when a side exceeds the codec maximum.
        if (maxResolution.width < videoWidth || maxResolution.height < videoHeight) {
            strategy = tryChangeEncodeFormat(mimeType, maxResolution.width, maxResolution.height, videoWidth,videoHeight, bundle);
            if (strategy == null) {
                strategy = tryReduceResolution(maxResolution.width, maxResolution.height, videoWidth, videoHeight, bundle);
            }
        }
        if (strategy == null && !MediaCodecUtils.isSoftwareOnly(codecName)) {
            strategy = trySoftWareDecode(bundle);
        }
        if (strategy == null) {
            strategy = new DecodeStrategy(DecodeStrategy.RETRY_ONLY, bundle);
        }
        return strategy;
    }

    private static DecodeStrategy tryReduceResolution(int supportW, int supportH, int videoW, int videoH, Bundle data) {
        Size reqSize = findBestResolution(supportW, supportH, videoW, videoH);

        VRtcContext.logWrite(TAG, 9, "tryReduceResolution: "
                + "codecW=" + supportW + ", codecH=" + supportH
                + ", videoW=" + videoW + ", videoH=" + videoH
                + ", reqSize=" + reqSize);
        if (reqSize != null) {
            data.putInt("reqW", reqSize.width);
            data.putInt("reqH", reqSize.height);
            data.putInt("curW", videoW);
            data.putInt("curH", videoH);
            data.putInt("codecMaxW", supportW);
            data.putInt("codecMaxH", supportH);
            return new DecodeStrategy(DecodeStrategy.REDUCE_RESOLUTION, data);
        }

        return null;
    }

    /**
     * Looks up a hardware decoder for the other type and sizes the request to that decoder's own
     * limits. It returns null when there is no such decoder or no level fits, so the caller moves
     * on to the next option.
     */
    private static DecodeStrategy tryChangeEncodeFormat(String mimeType, int supportW, int supportH, int videoW, int videoH, Bundle data) {
        String otherType = findUnusedCodecType(mimeType);

        MediaCodecInfo hwCodecInfo = MediaCodecUtils.findHWDecoderByMimeType(otherType);

        if (hwCodecInfo != null) {
            Size supportCodecSize = MediaCodecUtils.getMaxLevelForCodec(hwCodecInfo);
            Size bestSize = findBestResolution(supportCodecSize.width, supportCodecSize.height,
                    videoW, videoH);

            VRtcContext.logWrite(TAG, 3,
                    "tryChangeEncodeFormat. unusedType=" + otherType + ",levelWh=" + supportCodecSize
                            + ",bestSize=" + bestSize
            );

            if (bestSize != null) {
                data.putInt("reqW", bestSize.width);
                data.putInt("reqH", bestSize.height);
                data.putString("reqVideoType", otherType);
                data.putString("curVideoType", mimeType);
                data.putInt("curW", videoW);
                data.putInt("curH", videoH);
                data.putInt("curCodecMaxW", supportW);
                data.putInt("curCodecMaxH", supportH);
                data.putInt("reqCodecMaxW", supportCodecSize.width);
                data.putInt("reqCodecMaxH", supportCodecSize.height);
                return new DecodeStrategy(DecodeStrategy.CHANGE_ENCODE, data);
            }
        }

        return null;
    }

    private static DecodeStrategy trySoftWareDecode(Bundle bundle) {
        return new DecodeStrategy(DecodeStrategy.FALLBACK_SOFTWARE, bundle);
    }

    /**
     * Returns null for AVC, since AVC is the only switch target; any other type, null included,
     * gets AVC.
     */
    public static String findUnusedCodecType(String mimeType) {
        return "video/avc".equalsIgnoreCase(mimeType)
                ? null
                : "video/avc";
    }

    /**
     * Shorter-side targets, highest first.
     */
    private static final int[] LEVELS = new int[]{
            2160, 1440, 1080, 720, 480
    };

    /**
     * Walks LEVELS from the top, skips levels above the video's shorter side, and takes the first
     * scaled size within the limits. Example: 3840x2160 with limits 1920x1088 rejects 3840x2160
     * and 2560x1440, then accepts 1920x1080. Returns null when nothing fits, which includes any
     * video whose shorter side is under 480.
     */
    private static Size findBestResolution(int maxW, int maxH, int videoW, int videoH) {
        Size reqSize = null;

        for (final int level : LEVELS) {
            int minWH = Math.min(videoH, videoW);

            if (minWH >= level) {
                Size adjustResolution = scaleAspect(videoW, videoH, level);

                if (adjustResolution.width <= maxW && adjustResolution.height <= maxH) {
                    reqSize = adjustResolution;
                    break;
                }
            }

        }

        return reqSize;
    }

    // Scales so that the shorter side becomes max, keeping the aspect ratio
    public static Size scaleAspect(int width, int height, int max) {
        // Integer division truncates, and a square goes through the second branch and yields max
        // by max. A zero shorter side throws ArithmeticException. Example: 1080x1920 scaled to 720
        // gives 720x1280.
        int scaleW;
        int scaleH;
        if (width > height) {
            scaleW = width * max / height;
            scaleH = max;
        } else {
            scaleW = max;
            scaleH = height * max / width;
        }
        return new Size(scaleW, scaleH);
    }
}
