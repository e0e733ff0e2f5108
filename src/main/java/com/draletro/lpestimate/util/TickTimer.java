/*
 * Counts in one-second steps on the main thread and reports each value to a TickListener. After
 * start, a Handler on the main looper delivers the current count and reposts itself every 1000 ms
 * until the range is exhausted, then calls onFinish. Type VALUE_ADD counts from 0 up to maxTime;
 * any other type counts from maxTime down to 0. stop drops the listener and cancels pending ticks
 * without calling onFinish.
 */
package com.draletro.lpestimate.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class TickTimer {

    public interface TickListener {
        void onTick(int i);

        void onFinish();
    }

    private int mType;
    private TickListener listener;

    private Handler handler;

    private int maxTime;
    private int curTime;

    private static final int VALUE_ADD = 1;
    private static final int MSG_UPDATE_TIME = 30;

    private void finish() {
        handler.removeMessages(MSG_UPDATE_TIME);
        if (listener != null) {
            listener.onFinish();
        }
    }

    private void tick(int time) {
        if (listener != null) {
            listener.onTick(time);
        }
        handler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
    }

    public TickTimer(int type, int max_time) {
        mType = type;
        maxTime = max_time;
        // Any type other than VALUE_ADD counts down from max_time.
        curTime = type == VALUE_ADD ? 0 : max_time;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Logger.i("Timer", "handleMessage msg.what == " + msg.what + " mType = " + mType + " mCurTime = " + curTime);
                if (msg.what == MSG_UPDATE_TIME) {
                    if (mType == VALUE_ADD) {
                        // Both ends are inclusive, so maxTime 3 counting up reports 0, 1, 2 and 3,
                        // then finishes on the fifth message, about four seconds after the first
                        // tick.
                        if (curTime <= maxTime) {
                            tick(curTime);
                            curTime++;
                        } else {
                            finish();
                        }
                    } else {
                        if (curTime >= 0) {
                            tick(curTime);
                            curTime--;
                        } else {
                            finish();
                        }
                    }
                }
            }
        };
    }

    public void start(TickListener listener) {
        start(listener, 0);
    }

    /**
     * Resetting curTime restarts the count from its starting value, and removing pending messages
     * keeps two tick chains from running at once; delay is the wait in milliseconds before the
     * first tick.
     */
    public void start(TickListener listener, long delay) {
        this.listener = listener;
        this.curTime = mType == VALUE_ADD ? 0 : maxTime;
        handler.removeMessages(MSG_UPDATE_TIME);
        handler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delay);
    }

    /**
     * With its pending message removed the chain ends, and because listener is cleared first, no
     * further callbacks reach the old listener.
     */
    public void stop() {
        listener = null;
        handler.removeMessages(MSG_UPDATE_TIME);
    }
}
