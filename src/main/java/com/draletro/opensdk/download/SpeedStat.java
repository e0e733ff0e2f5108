/*
 * Measures download speed over fixed periods and keeps a running elapsed-time total, saved through
 * SPUtil under download_take_ms; markStart reloads the saved total and resetStat clears it.
 */
package com.draletro.opensdk.download;

import android.content.Context;

import com.draletro.opensdk.utils.SPUtil;

public class SpeedStat {
    private final SPUtil mSpUtil;
    private int mKbps;
    private int mTotalLen;
    private final int mPeriodMs;
    private long mStartMs;
    private long mTakeTimeMs;
    public SpeedStat(Context context, int periodMs) {
        mSpUtil = new SPUtil(context);
        mPeriodMs = periodMs;
    }

    public void markStart() {
        if (mTakeTimeMs == 0) {
            mTakeTimeMs = mSpUtil.getLong("download_take_ms", 0);
        }
    }

    public void resetStat() {
        mSpUtil.putLong("download_take_ms", 0);
        mTakeTimeMs = 0;
    }

    public void submit(long now, int len) {
        if (mStartMs == 0) {
            mStartMs = now;
        }
        if (now - mStartMs >= mPeriodMs) {
            // Bits divided by milliseconds gives kilobits per second: 12500 bytes over 100 ms
            // gives 100000 / 100 = 1000.
            mKbps = (mTotalLen * 8) / ((int) (now - mStartMs));
            mTakeTimeMs += now - mStartMs;
            mSpUtil.putLong("download_take_ms", mTakeTimeMs);
            mStartMs = now;
            mTotalLen = 0;
        }

        // Bytes from the call that closes a period count toward the next period.
        mTotalLen += len;
    }

    public int getKbps() {
        return mKbps;
    }

    public long getTakeTimeMs() {
        // 先加载已保存的耗时
        markStart();
        return mTakeTimeMs;
    }
}
