/*
 * Decides how video decoding should react to trouble and reports each decision. A caller announces
 * each new decoder with onDecodeInit, then reports create failures, decode exceptions or a low
 * decode rate. Each kind of report bumps its own counter and returns RETRY_ONLY for the first few
 * occurrences. After that it picks a downgrade, either from the current DecodeLifeCycle or from
 * its own rate-low ladder. handleDecodeStrategy tags the strategy's bundle and sends engine
 * events, and only tagged strategies join the history that later calls consult; onDecodeOK closes
 * an adjustment round with a single success event.
 */
package io.welvilio.vr;

import android.media.MediaCodec;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import io.welvilio.MediaCodecUtils;
import io.welvilio.Size;
import io.welvilio.VRtcContext;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

public class DecodeAdjustManager {

    private static String TAG = "DecodeAdjustManager";

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static DecodeAdjustManager sInstance;

    private volatile boolean mRtcRunning = false;

    /**
     * These counters are reset to zero only by init, and each decides how many plain retries
     * happen before a downgrade is chosen.
     */
    private int mDecoderCreateTimes;

    private int mDecodeExceptionCount;

    private int mDecodeRateLowTimes;

    private String mMimeType;
    private String mCodecName;
    private int mVideoWidth;
    private int mVideoHeight;

    private DecodeInfoMemento mInfoMemento;

    /**
     * While true, onDecodeRateLow skips the 720-line resolution step; init leaves it unchanged and
     * release sets it.
     */
    private boolean mHasReduceWH = false;

    /**
     * Session built by the latest onDecodeInit; both exception paths call into it once their retry
     * allowance is used up, so onDecodeInit must have run first.
     */
    private DecodeLifeCycle mCurrentDecode;

    /**
     * Strategies that handleDecodeStrategy tagged, oldest first; every read and append locks on
     * the list itself.
     */
    private final LinkedList<DecodeStrategy> mHistoryStrategy = new LinkedList<>();

    /**
     * True from a reported problem until the next onDecodeOK, and decides whether onDecodeOK sends
     * its success event.
     */
    private final AtomicBoolean mIsTryingAdjust = new AtomicBoolean(false);

    /**
     * Double-checked lazy creation under the class lock.
     */
    public static DecodeAdjustManager getInstance() {
        if (sInstance == null) {
            synchronized (DecodeAdjustManager.class) {
                if (sInstance == null) {
                    sInstance = new DecodeAdjustManager();
                }
            }
        }
        return sInstance;
    }

    private DecodeAdjustManager() {
    }

    /**
     * Starts a session: it clears the history and all three counters, so every retry allowance
     * begins again.
     */
    public void init() {
        VRtcContext.logWrite(TAG, Log.DEBUG, "init.");

        synchronized (mHistoryStrategy) {
            mHistoryStrategy.clear();
        }
        mIsTryingAdjust.set(false);
        mDecoderCreateTimes = 0;
        mDecodeRateLowTimes = 0;
        mDecodeExceptionCount = 0;
        mRtcRunning = true;
    }

    public void release() {
        VRtcContext.logWrite(TAG, Log.DEBUG, "release.");
        synchronized (mHistoryStrategy) {
            mHistoryStrategy.clear();
        }
        mIsTryingAdjust.set(false);
        mRtcRunning = false;
        mHasReduceWH = true;
    }

    /**
     * Compares the new size with the previous call's fields before overwriting them. On the first
     * call both stored sides are 0, so neither orientation test passes. Going from 1920x1080 to
     * 1080x1920 saves a memento of the landscape setup, and going back only logs that memento. The
     * answer is always NONE_TODO.
     */
    public DecodeStrategy onDecodeInit(
            String mimeType,
            String codecName,
            int videoWidth,
            int videoHeight) {
        VRtcContext.logWrite(TAG, 5,
                "onDecodeInit. mimeType=" + mimeType + ",codec=" + codecName
                        + ", width=" + videoWidth + ", height=" + videoHeight);

        // Each init replaces the lifecycle, so later exception handling uses this codec and size.
        mCurrentDecode = new DecodeLifeCycle();
        mCurrentDecode.onInit(mimeType, codecName, videoWidth, videoHeight);

        boolean hasMemo = false;
        // Remember the landscape setup when switching to portrait
        if (mVideoWidth > mVideoHeight && videoWidth < videoHeight) {
            mInfoMemento = new DecodeInfoMemento(mVideoWidth, mVideoHeight,
                    mCodecName, mMimeType);

            VRtcContext.logWrite(TAG, 5, "Start Memento. info=" + mInfoMemento);
        }
        if (videoWidth > videoHeight && mVideoWidth < mVideoHeight) {
            hasMemo = true;
        }
        mMimeType = mimeType;
        mCodecName = codecName;
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        if (hasMemo) {
            VRtcContext.logWrite(TAG, 5, "Memento from. info=" + mInfoMemento);
        }
        return new DecodeStrategy(DecodeStrategy.NONE_TODO, new Bundle());
    }

    /**
     * Failures 1 and 2 only retry. From the third failure on, unless downgrades are disabled, the
     * current lifecycle chooses the strategy. The returned strategy carries the exception details
     * plus any tags that handleDecodeStrategy added.
     */
    public DecodeStrategy onCreateDecoderException(
            int errorCode,
            Throwable exception) {
        mDecoderCreateTimes++;
        mIsTryingAdjust.set(true);

        String exMsg = Utils.getThrowableMessage(exception);
        VRtcContext.logWrite(TAG, 9, "onCreateDecoderException() count="
                + mDecoderCreateTimes + ", errorCode=" + errorCode + ", exception=" + exMsg);
        Bundle data = getCodecExceptionLog(exception, "onCreateDecoderException");
        DecodeStrategy strategy = null;
        if (mDecoderCreateTimes <= 2){
            strategy = new DecodeStrategy(DecodeStrategy.RETRY_ONLY, data);
        } else if (VRtcContext.isDisableDowngradeStrategy()){
            strategy = new DecodeStrategy(DecodeStrategy.RETRY_ONLY, data);
        } else {
            strategy = mCurrentDecode.onDecodeException(data);
        }
        if (handleDecodeStrategy(strategy)) {
            addHistory(strategy);
        }
        // The stack trace and codec dump are reported only when an exception object was given.
        if(exception!=null){
            VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_DECODER_EXCEPTION, "onCreateDecoderException:"+ Log.getStackTraceString(exception)+",\nDecodeInfo:"+MediaCodecUtils.codecInfoDump());
        }
        return strategy;
    }

    /**
     * Same flow as onCreateDecoderException, but with its own counter, three plain retries and no
     * codec dump event.
     */
    public DecodeStrategy onDecodeException(
            int errorCode,
            String msg,
            Throwable exception) {
        mIsTryingAdjust.set(true);
        mDecodeExceptionCount++;

        VRtcContext.logWrite(TAG, 9, "onDecodeException() count="
                + mDecodeExceptionCount + ", errorCode=" + errorCode + ", exception="
                + Utils.getThrowableMessage(exception));
        Bundle data = getCodecExceptionLog(exception, "onDecodeException");
        DecodeStrategy strategy = null;
        if (mDecodeExceptionCount <= 3){
            strategy = new DecodeStrategy(DecodeStrategy.RETRY_ONLY, data);
        } else if (VRtcContext.isDisableDowngradeStrategy()){
            strategy = new DecodeStrategy(DecodeStrategy.RETRY_ONLY, data);
        } else {
            strategy = mCurrentDecode.onDecodeException(data);
        }
        if (handleDecodeStrategy(strategy)) {
            addHistory(strategy);
        }
        return strategy;
    }

    /**
     * One plain retry, then a ladder tried in order. First comes a switch to AVC when the stream
     * is not AVC already. Next is a one-time cut of the shorter side to 720 at 30 fps, then
     * software decoding if the codec is not software-only, and otherwise nothing. Example:
     * 1920x1080 AVC on a hardware codec asks for reqW 1280 and reqH 720.
     */
    public DecodeStrategy onDecodeRateLow() {
        mDecodeRateLowTimes++;
        mIsTryingAdjust.set(true);

        VRtcContext.logWrite(TAG, 9, "onDecodeRateLow() count=" + mDecodeRateLowTimes);

        DecodeStrategy strategy;

        Bundle data = new Bundle();
        data.putInt("onDecodeRateLow", mDecodeRateLowTimes);
        data.putString("caused", "onDecodeRateLow");
        if (mDecodeRateLowTimes <= 1) {
            strategy = new DecodeStrategy(DecodeStrategy.RETRY_ONLY, data);
        } else if (VRtcContext.isDisableDowngradeStrategy()){
            strategy = new DecodeStrategy(DecodeStrategy.RETRY_ONLY, data);
        } else {
            String unusedCodecType = DecodeLifeCycle.findUnusedCodecType(mMimeType);
            boolean isSoftwareOnly = MediaCodecUtils.isSoftwareOnly(mCodecName);
            if (!TextUtils.isEmpty(unusedCodecType)) {
                data.putString("reqVideoType", unusedCodecType);
                strategy = new DecodeStrategy(DecodeStrategy.CHANGE_ENCODE, data);
            } else if (Math.min(mVideoWidth, mVideoHeight) > 720 && !mHasReduceWH) {
                Size adjustResolution = DecodeLifeCycle.scaleAspect(mVideoWidth, mVideoHeight, 720);
                data.putInt("reqW", adjustResolution.width);
                data.putInt("reqH", adjustResolution.height);
                data.putInt("reqFps",30);
                data.putInt("curW",mVideoWidth);
                data.putInt("curH",mVideoHeight);
                strategy = new DecodeStrategy(DecodeStrategy.REDUCE_RESOLUTION, data);
                // Set here so that the next slow spell goes on to the software step.
                mHasReduceWH=true;
            } else if (!isSoftwareOnly) {
                strategy = new DecodeStrategy(DecodeStrategy.FALLBACK_SOFTWARE, data);
            } else {
                strategy = new DecodeStrategy(DecodeStrategy.NONE_TODO, data);
            }
        }
        if (handleDecodeStrategy(strategy)) {
            addHistory(strategy);
        }

        return strategy;
    }

    /**
     * compareAndSet lets only the first OK after a problem report send the event; later calls do
     * nothing until the next problem.
     */
    public void onDecodeOK() {
        if (mIsTryingAdjust.compareAndSet(true, false)) {
            VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_ADJUST_WORKED, "mimeType="
                    + mMimeType + ", width=" + mVideoWidth + ", height=" + mVideoHeight
                    + ", codecName=" + mCodecName);
        }
    }

    private void addHistory(DecodeStrategy strategy) {
        synchronized (mHistoryStrategy) {
            mHistoryStrategy.add(strategy);
        }
    }

    /**
     * Writes into the strategy's own extra bundle when it has one, so the caller sees the added
     * keys. It returns true only when adjust_Type ends up positive, which never happens for
     * RETRY_ONLY or NONE_TODO.
     */
    private boolean handleDecodeStrategy(DecodeStrategy strategy) {
        VRtcContext.logWrite(TAG, 9, "DecodeStrategy. reason="
                + strategy.reason + ", extras=" + Utils.toPrintBundle(strategy.extra));
        Bundle eventData = strategy.extra != null ? strategy.extra : new Bundle();

        // A resolution drop is reported unless the newest history entry is also a drop made less
        // than 5000 ms ago.
        if (strategy.reason == DecodeStrategy.REDUCE_RESOLUTION) {
            DecodeStrategy lastStrategy = findLastStrategy();

            if (lastStrategy == null) {
                eventData.putInt("adjust_Type", strategy.reason);
            } else if (lastStrategy.reason != strategy.reason
                    || System.currentTimeMillis() - lastStrategy.timestamp > 5000L) {
                eventData.putInt("adjust_Type", strategy.reason);
            }

        } else if (strategy.reason == DecodeStrategy.CHANGE_ENCODE) {
            // A format switch is reported only the first time it appears in the history.
            if (!findStrategyForReason(strategy.reason)) {
                eventData.putInt("adjust_Type", strategy.reason);
            }
            // Marks that the switch also changes the size; reqW defaults to 0 when absent, so a
            // bundle without a requested size always gets the mark.
            if (mVideoHeight != eventData.getInt("reqH", -1)||mVideoWidth!= eventData.getInt("reqW")){
                eventData.putInt("resolution",1);
            }
        } else if (strategy.reason == DecodeStrategy.REDUCE_FPS) {
            // A frame-rate drop is reported only once per history and always asks for 30 fps.
            if (!findStrategyForReason(strategy.reason)) {
                eventData.putInt("adjust_Type", strategy.reason);
                eventData.putInt("reqFps", 30);
            }
        } else if(strategy.reason == DecodeStrategy.FALLBACK_SOFTWARE){
            // A software fallback is reported only when it also needs a smaller frame, and it is
            // then tagged as a resolution drop: 2560x1440 asks for 1280x720. At 720 or below it
            // returns false and stays out of the history.
            int mins = Math.min(mVideoWidth,mVideoHeight);
            if (mins > DecodeStrategy.SOFT_DECODE_TARGET_RESOLUTION) {
                Size size = DecodeLifeCycle.scaleAspect(mVideoWidth, mVideoHeight, DecodeStrategy.SOFT_DECODE_TARGET_RESOLUTION);
                eventData.putInt("adjust_Type", DecodeStrategy.REDUCE_RESOLUTION);
                eventData.putInt("reqW", size.width);
                eventData.putInt("reqH", size.height);
            }
        }
        // All reason codes are positive, so -1 (key absent) means nothing was tagged.
        if (eventData.getInt("adjust_Type", -1) > 0) {
            VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_DECODE_HANDLE_REPORT, strategy.toString());
            VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_ADJUST_VEDIOINFO, eventData);
            return true;
        }

        return false;
    }


    /**
     * Returns the newest history entry, or null when the history is empty.
     */
    private DecodeStrategy findLastStrategy() {
        synchronized (mHistoryStrategy) {
            try {
                if (!mHistoryStrategy.isEmpty()) {
                    return mHistoryStrategy.getLast();
                }
            } catch (Exception ignore) {
            }
            return null;
        }
    }

    /**
     * Tells whether any stored strategy has this reason.
     */
    private boolean findStrategyForReason(int reason) {
        synchronized (mHistoryStrategy) {
            for (DecodeStrategy s : mHistoryStrategy) {
                if (s.reason == reason) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Compares a saved setup with the current one. A size difference is reported as adjust type 1
     * and a mime difference as type 3. Only when the mime matches but the codec differs does it
     * return RESTORE_MEMO with type 12 for the caller to act on; otherwise it returns NONE_TODO
     * with no bundle.
     */
    private DecodeStrategy handleRotateMemento(
            DecodeInfoMemento info) {
        if (info.videoW != mVideoWidth || info.videoH != mVideoHeight) {
            Bundle data = new Bundle();
            data.putInt("adjust_Type", 1);
            data.putInt("reqW", info.videoW);
            data.putInt("reqH", info.videoH);

            VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_ADJUST_VEDIOINFO, data);
        }

        if (!info.mimeType.equals(mMimeType)) {
            Bundle data = new Bundle();
            data.putInt("adjust_Type", 3);
            data.putString("reqVideoType", info.mimeType);

            VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_ADJUST_VEDIOINFO, data);
        } else if (!info.codecName.equals(mCodecName)) {
            Bundle data = new Bundle();
            data.putInt("adjust_Type", 12);
            data.putString("codecName", info.codecName);
            return new DecodeStrategy(DecodeStrategy.RESTORE_MEMO, data);
        }
        return new DecodeStrategy(DecodeStrategy.NONE_TODO, null);
    }

    /**
     * The error code and flags of a CodecException are read only on API 23 and up. Every bundle
     * gets the caller's name and a stack trace.
     */
    private Bundle getCodecExceptionLog(Throwable ex, String funcName) {
        Bundle data = new Bundle();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ex instanceof MediaCodec.CodecException) {
            MediaCodec.CodecException ce = (MediaCodec.CodecException) ex;

            data.putInt("mediacodec_errorcode", ce.getErrorCode());
            data.putString("diagnosticInfo", ce.getDiagnosticInfo());
            data.putBoolean("isTransient", ce.isTransient());
            data.putBoolean("isRecoverable", ce.isRecoverable());
        }
        data.putString("caused", funcName);
        data.putString("exception", Log.getStackTraceString(ex));

        return data;
    }

    /**
     * Immutable snapshot of the landscape size, codec name and mime type, taken by onDecodeInit
     * when the stream turns portrait.
     */
    private static class DecodeInfoMemento {

        private final int videoW;
        private final int videoH;

        private final String codecName;
        private final String mimeType;

        DecodeInfoMemento(int w, int h, String codecName, String mimeType) {
            this.videoW = w;
            this.videoH = h;
            this.codecName = codecName;
            this.mimeType = mimeType;
        }

        @Override
        public String toString() {
            return "DecodeInfoMemento{" +
                    "videoW=" + videoW +
                    ", videoH=" + videoH +
                    ", codecName='" + codecName + '\'' +
                    ", mimeType='" + mimeType + '\'' +
                    '}';
        }
    }

}
