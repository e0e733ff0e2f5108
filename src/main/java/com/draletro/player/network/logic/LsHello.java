/*
 * Arms a single hello timeout under the shared TimeoutKeys.LS_HELLO key, and subclasses decide
 * what onHelloTimeout does. startHello registers only when the key is free, choosing the duration
 * from the cloud reconnect config entry whose access key matches the current settings, else the
 * default. It pauses the timer straight after registering it. stopHello removes the registration.
 */
package com.draletro.player.network.logic;

import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutCallback;
import com.draletro.core.common.timeout.TimeoutKeys;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;

import java.util.List;

public abstract class LsHello {

    public abstract void onHelloTimeout();

    public void stopHello() {
        // Checking registration first makes repeated stop calls harmless, and the log appears only
        // when a timer was actually removed.
        if (TimeoutManager.getInstance().isRegistered(TimeoutKeys.LS_HELLO)) {
            VIULogger.water(VIULogger.INFO, "LsHello", "LsHello end");
            TimeoutManager.getInstance().unregister(TimeoutKeys.LS_HELLO);
        }
    }

    public void startHello() {
        if (!TimeoutManager.getInstance().isRegistered(TimeoutKeys.LS_HELLO)) {
            VIULogger.water(VIULogger.WATER, "LsHello", "LsHello start");
            long time = TimeoutKeys.LS_HELLO_TIMEOUT;
            CloudJsonEntity.BodyBean body2 = CloudConfigCenter.getInstance().getBody();
            if (body2 != null && body2.getReconnectConfig() != null) {
                List<CloudJsonEntity.BodyBean.ReconnectConfigBean> data = body2.getReconnectConfig();
                // The loop does not stop at a match, so the last matching entry wins. With matches
                // of 5000 and 8000 in that order, 8000 is used.
                for (int i = 0; i < data.size(); i++) {
                    CloudJsonEntity.BodyBean.ReconnectConfigBean reconnectConfigBean = data.get(i);
                    if (reconnectConfigBean.getAccessKey().equals(DataCenter.getInstance().getSettings().accessKey)) {
                        time = reconnectConfigBean.getReconnectTimeout();
                    }
                }
            }
            TimeoutManager.getInstance().register(TimeoutKeys.LS_HELLO, time, new TimeoutCallback() {
                @Override
                public void onTimeout(String identifier, long interval) {
                    VIULogger.water(VIULogger.WATER, "LsHello", "LsHello onFinalTimeout");
                    onHelloTimeout();
                }
            });
            // The timer is registered and paused in the same call, so whatever later resumes it
            // must use the LS_HELLO key.
            TimeoutManager.getInstance().pause(TimeoutKeys.LS_HELLO);
        }
    }

}
