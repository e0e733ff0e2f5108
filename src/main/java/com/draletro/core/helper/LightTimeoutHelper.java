/*
 * Starts and cancels one timer registered with TimeoutManager under TimeoutKeys.TIMEOUT_KEY. When
 * the timer fires, the session's timeout status is set to 1. cancelTimeout unregisters the same
 * key.
 */
package com.draletro.core.helper;

import com.draletro.core.common.timeout.TimeoutCallback;
import com.draletro.core.common.timeout.TimeoutKeys;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;

public class LightTimeoutHelper {

    public static void cancelTimeout() {
        TimeoutManager.getInstance().unregister(TimeoutKeys.TIMEOUT_KEY);
    }

    public static void startTimeout() {
        int retryCount = -1;
        TimeoutManager.getInstance().register(TimeoutKeys.TIMEOUT_KEY, TimeoutKeys.TIMEOUT_DELAY_KEY, retryCount, new TimeoutCallback() {
            @Override
            public void onTimeout(String action, long timers) {
                DataCenter.getInstance().getLsSession().setTimeoutStatus(1);
            }
        });
    }
}
