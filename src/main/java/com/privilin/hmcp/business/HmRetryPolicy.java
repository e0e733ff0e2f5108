package com.privilin.hmcp.business;

import android.text.TextUtils;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.privilin.hmcp.utils.LogUtils;

/**
 * Volley retry policy driven by a plan of timeouts in seconds, e.g. "1,2,4": the first try waits
 * the first value, each retry the next one, and there are as many retries as values after the first.
 * A custom plan (isCustom) is used as given; otherwise an empty or broken plan falls back to one try
 * of DEFAULT_TIMEOUT_MS.
 */
public class HmRetryPolicy implements RetryPolicy, IRetryPolicy {
    private static final String TAG = HmRetryPolicy.class.getSimpleName();
    public static final int DEFAULT_TIMEOUT_MS = 5000;

    private int[] mTimeouts;
    private int mCurrentRetryCount;
    private final boolean mIsCustom;

    public HmRetryPolicy(String retryConfig, boolean isCustom) {
        mIsCustom = isCustom;
        mTimeouts = parse(retryConfig);
    }

    /**
     * A null or empty plan, or any part that is not an integer, gives the single default of 5000
     * ms. "1,,2" fails on the empty middle part and falls back. "1,2," does not fail, because
     * String.split drops trailing empty strings. A part above 2147483 seconds overflows int on the
     * multiplication by 1000.
     */
    private static int[] parse(String retryConfig) {
        if (TextUtils.isEmpty(retryConfig)) {
            return new int[]{DEFAULT_TIMEOUT_MS};
        }
        String[] plan = retryConfig.split(",");
        int[] timeouts = new int[plan.length];
        try {
            for (int i = 0; i < plan.length; i++) {
                // Seconds to milliseconds: "1,2,4" becomes {1000, 2000, 4000}. Zero and negative
                // values pass unchecked.
                timeouts[i] = Integer.parseInt(plan[i].trim()) * 1000;
            }
        } catch (NumberFormatException e) {
            LogUtils.e(TAG, "retry config is wrong: " + retryConfig);
            return new int[]{DEFAULT_TIMEOUT_MS};
        }
        return timeouts;
    }

    public boolean isCustom() {
        return mIsCustom;
    }

    @Override
    public int getCurrentTimeout() {
        // Clamped to the last entry, so it stays in range even if called after the final retry.
        return mTimeouts[Math.min(mCurrentRetryCount, mTimeouts.length - 1)];
    }

    @Override
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        // The count rises before the check. With {1000, 2000, 4000} the first and second retry go
        // on with 2000 and 4000 ms, and the third call throws, so there are two retries in all.
        mCurrentRetryCount++;
        if (mCurrentRetryCount >= mTimeouts.length) {
            throw error;
        }
        LogUtils.i(TAG, "retry " + mCurrentRetryCount + " timeout " + getCurrentTimeout());
    }
}
