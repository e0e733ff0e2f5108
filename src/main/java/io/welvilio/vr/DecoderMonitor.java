/*
 * Watches a video decoder by counting frames fed in and frames rendered out, and sends
 * EVENT_DECODER_BLOCK reports when output stalls. Callers bump volatile counters through
 * decodeInput and outputRender. A looper handler created in initDecoder samples those counters
 * once per second and keeps the recent per-second rates in bounded StatWnd windows. Dequeue errors
 * and diagnostic dumps also arrive as messages, so the windows change only inside that handler's
 * callback. initDecoder must run before the first decodeInput, or the periodic sampling never
 * starts.
 */
package io.welvilio.vr;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import io.welvilio.VRtcContext;
import io.welvilio.tools.RtcThreadHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 解码监控类
 */
public class DecoderMonitor {
    private static final String TAG = "DecoderMonitor";

    private static final int MSG_INIT = 1;
    private static final int MSG_PERIOD = 2;
    private static final int MSG_DECODER_DEQUEUE_ERROR = 3;

    private int mWidth;

    /**
     * Running totals written by the decoder's calling threads and read by the handler; volatile
     * makes each new value visible there.
     */
    private volatile int mFramesReceived;
    private volatile int mFramesDecoded;
    private int mLastReceived;
    private int mLastDecoded;
    private int mLastErrorCode;
    /**
     * Counts consecutive negative results from outputRender; any non-negative result resets it to
     * 0.
     */
    private int mOutputError;
    private long mLastStatMs;

    private ErrorEvent mErrorEvent;

    private boolean mIsStarted = false;
    private boolean mIsLog = false;
    private boolean mIsLogFrame = false;

    private RtcThreadHandler.LooperHandler mPeriodHandler;

    private static final int MSG_DUMP_INFO = 4;

    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT:
                    // Takes a baseline so the first period measures only frames counted from now
                    // on, then arms the first sample one second later; removeMessages keeps a
                    // single MSG_PERIOD pending.
                    mLastReceived = mFramesReceived;
                    mLastDecoded = mFramesDecoded;
                    mLastStatMs = SystemClock.elapsedRealtime();

                    if (mPeriodHandler != null) {
                        mPeriodHandler.removeMessages(MSG_PERIOD);
                        mPeriodHandler.sendEmptyMessageDelayed(MSG_PERIOD, 1000);
                    }
                    break;

                case MSG_DUMP_INFO:
                    handleDumpDecodeInfo((String) msg.obj);
                    break;

                case MSG_PERIOD:
                    handlePeriodEvent();
                    break;

                case MSG_DECODER_DEQUEUE_ERROR:
                    handleDequeueInputError(msg.arg1);
                    break;
            }
            return true;
        }
    };

    /**
     * Rolling windows of the newest samples: receive and decode rates in frames per second,
     * wall-clock times of dequeue errors, and their codes.
     */
    private StatWnd<Integer> mFramesReceiveWnd;
    private StatWnd<Integer> mFramesDecodeWnd;
    private StatWnd<Long> mDequeueErrorWnd;
    private StatWnd<Integer> mInputErrorCodeWnd;

    public DecoderMonitor() {
        VRtcContext.logWrite(TAG, Log.DEBUG, "create DecoderMonitor.");
        // The receive window holds one more sample than the decode window, so a stall needs six
        // periods with input against five with no output.
        mFramesReceiveWnd = new StatWnd<>(6);
        mFramesDecodeWnd = new StatWnd<>(5);
        mDequeueErrorWnd = new StatWnd<>(5);
        mInputErrorCodeWnd = new StatWnd<>(5);
    }

    /**
     * Stores the callback and creates the handler only once; later calls replace the callback but
     * keep the handler. height is only logged.
     */
    public void initDecoder(int width, int height, ErrorEvent event) {
        if (mIsLog) {
            VRtcContext.logWrite(TAG, Log.DEBUG, "initDecoder: width=" + width + ", height=" + height);
        }
        mWidth = width;
        mErrorEvent = event;
        if (mPeriodHandler == null) {
            mPeriodHandler = RtcThreadHandler.loopHandler(new RtcThreadHandler.WeakRefCallback(mHandlerCallback));
        }
    }


    private void handlePeriodEvent() {
        long nowMs = SystemClock.elapsedRealtime();
        int framesReceived = mFramesReceived;
        int framesDecoded = mFramesDecoded;
        // If no time has passed, the sample is skipped and the baselines are kept, so the next
        // period covers the longer span.
        long statMs = nowMs - mLastStatMs;
        if (statMs > 0) {
            // Rate = delta * 1000 / elapsed ms, truncated; for example 31 frames over 1033 ms
            // gives 31000 / 1033 = 30.
            int decoderReceiveFps = (int) ((framesReceived - mLastReceived) * 1000 / statMs);
            int decodeFps = (int) ((framesDecoded - mLastDecoded) * 1000 / statMs);
            mFramesReceiveWnd.add(decoderReceiveFps);
            mFramesDecodeWnd.add(decodeFps);
            mLastReceived = framesReceived;
            mLastDecoded = framesDecoded;
            mLastStatMs = nowMs;
            if (mIsLog) {
                VRtcContext.logWrite(TAG, Log.DEBUG, "receivedFps=" + mFramesReceiveWnd.toString() + ", decodeFps="
                        + mFramesDecodeWnd.toString() + ", frameReceived=" + framesReceived + ", frameDecoded="
                        + framesDecoded);
            }

            // Stall: the last six receive rates are all non-zero while the last five decode rates
            // are all zero or below; this reports code 2, calls onFrameError, and clears the
            // receive window, so six more periods with input must pass before it can fire again.
            if (isNoZero(mFramesReceiveWnd) && isZero(mFramesDecodeWnd)) {
                Bundle bundle = new Bundle();
                bundle.putInt("code", 2);
                String framesData = "Rev:" + mFramesReceiveWnd.toString()
                        + ", Dec:" + mFramesDecodeWnd.toString();
                bundle.putString("framesData", framesData);
                VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_DECODER_BLOCK, bundle);
                if (mErrorEvent != null) {
                    mErrorEvent.onFrameError();
                }
                mFramesReceiveWnd.clear();
                dumpDecodeInfo("decode maybe block..");
            }
            if(isInOutMatch(mFramesReceiveWnd, mFramesDecodeWnd)){
                DecodeAdjustManager.getInstance().onDecodeOK();
            }
        }

        // Rescheduling needs mIsStarted and a handler; without them the per-second loop ends here.
        if (mPeriodHandler != null && mIsStarted) {
            mPeriodHandler.removeMessages(MSG_PERIOD);
            mPeriodHandler.sendEmptyMessageDelayed(MSG_PERIOD, 1000);
        }
    }

    /**
     * True only when the decode window is full, the receive window holds at least as many samples,
     * and at each index i the decode rate lies within 20% of the receive rate at the same index.
     */
    private boolean isInOutMatch(StatWnd<Integer> fpsWnd, StatWnd<Integer> decFpsWnd) {
        boolean matched = decFpsWnd.getRealSize() == decFpsWnd.getLimitSize();
        if (matched && ((fpsWnd.getRealSize() < decFpsWnd.getRealSize()))) {
            matched = false;
        }
        if (matched) {
            for (int i = decFpsWnd.getRealSize() - 1; i >= 0; i--) {
                Integer dFps = decFpsWnd.getItem(i);
                Integer fps = fpsWnd.getItem(i);
                // Relative gap in float: 25 against 30 gives 0.167 and passes, 23 against 30 gives
                // 0.233 and fails. A receive rate of 0 yields infinity or NaN, which never passes.
                if (!(dFps != null && fps != null && Math.abs((float) (dFps - fps) / fps) < 0.2F)) {
                    matched = false;
                }
            }
        }
        return matched;
    }


    /**
     * The first call sets mIsStarted and asks the handler for a baseline, which starts the
     * per-second sampling.
     */
    public void decodeInput(boolean isKey) {
        if (mIsLog && mIsLogFrame) {
            VRtcContext.logWrite(TAG, Log.DEBUG, "decodeInput isKeyFrame=" + isKey);
        }
        if (!mIsStarted) {
            mIsStarted = true;
            if (mPeriodHandler != null) {
                mPeriodHandler.sendEmptyMessage(MSG_INIT);
            }
        }
        mFramesReceived++;
    }

    /**
     * Passes the code to the handler so the error windows change only there; before initDecoder
     * the error is dropped.
     */
    public void dequeueInputError(int errorCode) {
        if (mIsLog) {
            if (mIsLogFrame) {
                VRtcContext.logWrite(TAG, Log.DEBUG, "dequeueInputError errorCode=" + errorCode);
            }
        }
        Message msg = Message.obtain();
        msg.what = MSG_DECODER_DEQUEUE_ERROR;
        msg.arg1 = errorCode;
        if (mPeriodHandler != null) {
            mPeriodHandler.sendMessage(msg);
        }
    }


    private void handleDequeueInputError(int errorCode) {
        // An error code of 0 counts as success and clears both error windows.
        if (errorCode == 0) {
            mDequeueErrorWnd.clear();
            mInputErrorCodeWnd.clear();
        } else {
            mDequeueErrorWnd.add(System.currentTimeMillis());
            mInputErrorCodeWnd.add(errorCode);
            if (mDequeueErrorWnd.getLimitSize() == mDequeueErrorWnd.getRealSize()) {
                long startTime = mDequeueErrorWnd.getItem(0);
                long endTime = mDequeueErrorWnd.getItem(mDequeueErrorWnd.getLimitSize() - 1);
                // Five errors less than 60 s apart report code 1. The window slides instead of
                // clearing, so each further error that keeps five within 60 s reports again; for
                // example, errors at 0, 10, 20, 30 and 40 s span 40000 ms and report.
                if (endTime - startTime < 60 * 1000) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("code", 1);
                    bundle.putString("errorData", mInputErrorCodeWnd.toString() + mDequeueErrorWnd.toString());
                    String framesData = "Rev:" + mFramesReceiveWnd.toString()
                            + ", Dec:" + mFramesDecodeWnd.toString();
                    bundle.putString("framesData:", framesData);
                    VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_DECODER_BLOCK, bundle);
                    VRtcContext.logWrite(TAG, Log.ERROR, "WebRTC Decoder Maybe blocked，Code=1, reason=" + mInputErrorCodeWnd.toString());
                    dumpDecodeInfo("maybe block2");
                }
            }
        }
    }

    /**
     * 解码输出监控
     *
     * @param result 解码输出状态
     * @return 是否重置解码器
     */
    public int outputRender(int result) {
        if (result < 0) {
            mOutputError++;
        } else {
            mFramesDecoded++;
            if (mIsLog && mIsLogFrame) {
                VRtcContext.logWrite(TAG, Log.DEBUG, "outputRender");
            }
            mOutputError = 0;
        }
        // Dumps diagnostics at every 20th consecutive error: the 20th, 40th, 60th and so on.
        if (mOutputError != 0 && mOutputError % 20 == 0) {
            dumpDecodeInfo("outputError");
        }
        // Returns -1 from the 21st consecutive error onward and 0 otherwise.
        return mOutputError > 20 ? -1 : 0;
    }

    /**
     * Texture 回调
     */
    public void onTextureFrame() {
        if (mIsLog && mIsLogFrame) {
            VRtcContext.logWrite(TAG, Log.DEBUG, "onTextureFrame");
        }
    }

    /**
     * 释放
     */
    public void release() {
        if (mIsLog) {
            VRtcContext.logWrite(TAG, Log.DEBUG, "release");
        }
        // Only drops the callback; the handler, counters and windows are left as they are.
        mErrorEvent = null;
    }

    /**
     * 解码异常
     *
     * @param err exception
     */
    public void onDecoderException(Exception err) {

    }


    public interface ErrorEvent {

        void onFrameError();
    }

    /**
     * The report is built on the handler so it reads the windows on the same path that changes
     * them; with no handler, nothing is logged.
     */
    private void dumpDecodeInfo(String reason) {
        if (mPeriodHandler != null) {
            Message message = Message.obtain();
            message.what = MSG_DUMP_INFO;
            message.obj = reason;
            mPeriodHandler.sendMessage(message);
        }
    }

    private void handleDumpDecodeInfo(String reason) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("decodeInfo:")
                .append("reason=").append(reason).append("\n")
                .append("Received=").append(mFramesReceiveWnd.toString()).append("\n")
                .append("Decoded=").append(mFramesDecodeWnd.toString()).append("\n")
                .append("DecodeErrorMs=").append(mDequeueErrorWnd.toString()).append("\n")
                .append("ErrorCode=").append(mInputErrorCodeWnd.toString());
        VRtcContext.logWrite(TAG, 9, "DumpDecodeInfo=>" + stringBuilder.toString());
    }

    /**
     * True only when the window is full and every sample is zero or below; an empty or partly
     * filled window gives false.
     */
    public static boolean isZero(StatWnd<Integer> wnd) {
        boolean zero = true;
        int max = wnd.getLimitSize();
        int count = 0;
        for (Integer integer : wnd) {
            zero = zero && (integer <= 0);
            count++;
        }
        if (zero && max != count) {
            zero = false;
        }
        return zero;
    }

    /**
     * True only when the window is full and no sample equals zero; negative samples count as
     * non-zero.
     */
    public static boolean isNoZero(StatWnd<Integer> wnd) {
        boolean noZero = true;
        int max = wnd.getLimitSize();
        int count = 0;
        for (Integer integer : wnd) {
            noZero = noZero && (integer != 0);
            count++;
        }
        if (noZero && max != count) {
            noZero = false;
        }
        return noZero;
    }

    /**
     * Fixed-capacity FIFO of the newest samples; index 0 is the oldest, and toString lists the
     * samples in that order.
     */
    public static class StatWnd<E> implements Iterable<E> {
        private int mLimitSize;
        private List<E> mItems;

        public StatWnd(int size) {
            mLimitSize = size;
            mItems = new ArrayList<>();
        }

        public int getLimitSize() {
            return mLimitSize;
        }

        public int getRealSize() {
            return mItems.size();
        }

        /**
         * At capacity the oldest item is removed before appending, so the size stays at or below
         * the constructor's limit.
         */
        public void add(E item) {
            if (mItems.size() == mLimitSize) {
                mItems.remove(0);
            }
            mItems.add(item);
        }

        public void clear() {
            if (!mItems.isEmpty()) {
                mItems.clear();
            }
        }

        public E getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public Iterator<E> iterator() {
            return mItems.iterator();
        }

        @Override
        public String toString() {
            return "Wnd{" +
                    "items=" + mItems +
                    '}';
        }
    }
}
