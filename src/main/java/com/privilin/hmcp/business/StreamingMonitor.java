/*
 * Detects stream freezes by running per-sample video statistics through a background
 * HandlerThread. put() posts each VideoDelayInfo as a Message, and MonitorHandler passes it to
 * handleData on that thread. handleData stores the received-frame count in a five-slot ring buffer
 * and counts consecutive samples with zero decoded frames. After 20 such samples in a row, and
 * only if every buffered receive count is non-zero, it records an event, calls onFreeze and resets
 * the counters. put() drops samples unless setConfig has enabled monitoring, a callback is set and
 * prepare() has created the handler.
 */
package com.privilin.hmcp.business;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.listeners.StreamingCallback;
import com.privilin.hmcp.rtc.widgets.beans.RtcVideoDelayInfo;
import com.privilin.hmcp.rtmp.widgets.beans.RtmpVideoDelayInfo;
import com.privilin.hmcp.utils.LogUtils;

import java.util.HashMap;

// Detects stream freezes from the received/decoded frame counts
public class StreamingMonitor {

    public static final String TAG = StreamingMonitor.class.getSimpleName();

    /**
     * Static, so every StreamingMonitor instance writes into the same five slots; it holds the
     * latest received-frame counts, overwritten in ring order.
     */
    private static final long[] LAST_RECEIVE_FRAMES_BUFFER = new long[5];
    private boolean enable = false;
    /**
     * Counts consecutive samples whose decoded-frame count is 0; any non-zero sample sets it back
     * to 0.
     */
    private int freezeCount;
    private int frameInsertIndex;

    private MonitorHandler mHandler;
    private HandlerThread mHandlerThread;
    private StreamingCallback mStreamingCallback;

    public StreamingMonitor() {
        LogUtils.d(TAG, "create instance...");
        freezeCount = 0;
        frameInsertIndex = 0;
    }

    public void prepare() {
        // A live thread is reused as is; a dead one is released first so that a new thread and
        // handler replace it.
        if (mHandlerThread != null && mHandlerThread.isAlive()) {
            return;
        } else if (mHandlerThread != null && !mHandlerThread.isAlive()) {
            releaseHandler();
        }

        LogUtils.d(TAG, "prepare...");

        mHandlerThread = new HandlerThread("streaming-monitor");
        mHandlerThread.start();
        mHandler = new MonitorHandler(mHandlerThread.getLooper());
    }

    public void setStreamingCallback(StreamingCallback callback) {
        mStreamingCallback = callback;
    }

    public void put(VideoDelayInfo info) {
        if (!enable) {
            LogUtils.d(TAG, "is not enable, can not work");
            return;
        }

        if (mStreamingCallback == null) {
            return;
        }

        if (info == null) {
            return;
        }

        if (mHandler == null) {
            return;
        }

        Message message = mHandler.obtainMessage();
        message.obj = info;
        mHandler.sendMessage(message);
    }

    public void stop() {
        if (mHandler != null) {
            // Drops queued samples but keeps the thread running, so put() keeps working without
            // another prepare().
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public void release() {
        mStreamingCallback = null;
        releaseHandler();
    }

    public void setConfig(HashMap<String, String> config) {
        if (config == null || config.isEmpty()) {
            return;
        }

        // Only an integer above 0 enables monitoring; "0", negatives and non-numeric text disable
        // it, while a missing or empty value leaves the current setting unchanged.
        String enableValue = config.get("streaming_monitor_enable");
        if (TextUtils.isEmpty(enableValue)) {
            return;
        }

        try {
            int value = Integer.parseInt(enableValue);
            enable = value > 0;
        } catch (NumberFormatException e) {
            enable = false;
        }
    }

    public boolean isEnable() {
        return enable;
    }

    class MonitorHandler extends Handler {

        public MonitorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoDelayInfo info = (VideoDelayInfo) msg.obj;
            StreamingMonitor.this.handleData(info);
        }
    }

    private void handleData(VideoDelayInfo info) {
        long receiveFrames;
        long decodeFrames;

        if (info instanceof RtcVideoDelayInfo) {
            RtcVideoDelayInfo data = (RtcVideoDelayInfo) info;
            receiveFrames = data.getFrameRateOutput();
            decodeFrames = data.getFrameRateDecode();
        } else if (info instanceof RtmpVideoDelayInfo) {
            RtmpVideoDelayInfo data = (RtmpVideoDelayInfo) info;
            receiveFrames = data.getReceiveFrames();
            decodeFrames = data.getDecodeFrames();
        } else {
            LogUtils.d(TAG, "unknown delay info");
            return;
        }

        // The index wraps before the write so it stays within 0..4; for example, the sixth sample
        // lands in slot 0.
        if (frameInsertIndex >= LAST_RECEIVE_FRAMES_BUFFER.length) {
            frameInsertIndex = 0;
        }

        LAST_RECEIVE_FRAMES_BUFFER[frameInsertIndex++] = receiveFrames;

        if (decodeFrames == 0) {
            freezeCount++;
        } else {
            freezeCount = 0;
        }

        if (Constants.IS_DEBUG) {
            StringBuilder b = new StringBuilder();
            for (long f : LAST_RECEIVE_FRAMES_BUFFER) {
                b.append(f);
                b.append(",");
            }
            // Cuts off the trailing comma left by the loop.
            String s = b.substring(0, b.toString().length() - 1);
            LogUtils.d(TAG, "freezeCount: " + freezeCount + "; receive frames: " + receiveFrames + "; decode frames: " + decodeFrames + "; frames buffer[" + s + "] ");
        }

        // For example, 19 zero-decode samples followed by one with 3 decoded frames bring the
        // count back to 0; only twenty in a row pass this check.
        if (freezeCount < 20) {
            return;
        }

        // A zero in any slot means frames were not arriving, so no freeze is reported; slots never
        // written since start are still 0.
        if (!checkReceiveFramesValid()) {
            return;
        }

        if (mStreamingCallback == null) {
            return;
        }

        CountlyUtil.recordEvent("12802");

        mStreamingCallback.onFreeze();
        // Another report needs 20 fresh zero-decode samples; buffer contents are kept and only the
        // write index returns to slot 0.
        reset();
    }

    private boolean checkReceiveFramesValid() {
        for (long f : LAST_RECEIVE_FRAMES_BUFFER) {
            if (f == 0) {
                return false;
            }
        }
        return true;
    }

    private void reset() {
        this.freezeCount = 0;
        this.frameInsertIndex = 0;
    }

    private void releaseHandler() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;

        if (mHandlerThread != null) {
            // Ends the looper; both references are then nulled so prepare() builds new ones and
            // put() drops samples meanwhile.
            mHandlerThread.quit();
        }
        mHandlerThread = null;
    }

}
