/*
 * Throttles byte streams to a shared kilobit rate by making the caller sleep whenever bytes
 * counted in the current one-second window arrive faster than the limit allows.
 */
package com.draletro.opensdk.download;

public class SpeedLimit {
    private static final String TAG = "SpeedLimit";
    private int mMaxLimit;
    private long mStartMs;
    private int mTotalLen;
    public void setMaxLimit(int speedKbps) {
        mMaxLimit = speedKbps;
        // 重置统计
        mTotalLen = 0;
        mStartMs = 0;
    }

    public synchronized void adjustSpeed(int len) {
        if (mMaxLimit <= 0) {
            return;
        }
        final long now = System.currentTimeMillis();
        if (mStartMs == 0) {
            mStartMs = now;
        }
        mTotalLen += len; // 累计
        // 按限速计算已累计数据应耗费的时间(ms)
        float innerSpeedLimit = 1000f / ((mMaxLimit / 8f) * 1024) * mTotalLen;
        int sleepMs = 0;
        if (now - mStartMs < innerSpeedLimit) {
            sleepMs = ((int)(innerSpeedLimit - (now - mStartMs)));
        }
        if (now - mStartMs >= 1000) {
            mTotalLen = 0;
            mStartMs = now;
        }

        // The sleep runs while this object's lock is held, so other downloaders sharing the limit
        // wait too.
        if (sleepMs > 0) {
            try {
                Thread.sleep(sleepMs);
            } catch (InterruptedException e) {
                e.printStackTrace();

            }
        }
    }

}
