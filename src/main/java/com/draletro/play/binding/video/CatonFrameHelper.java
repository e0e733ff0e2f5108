/*
 * Detects stalls in frame delivery. Each recorded frame time is stored, and a timeout task,
 * registered on the first record, compares the latest time with the one seen at the previous
 * check. If no new frame arrived in between, it notifies caton listeners with the threshold. The
 * threshold comes from the cloud config and falls back to 200 ms. The helper is a lazy singleton,
 * and reset() unregisters the task, clears the state and drops the instance, so the next
 * getInstance() builds a fresh one that reads the config again.
 */
package com.draletro.play.binding.video;

import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutCallback;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.helper.APPListenerHelper;

/**
 * 卡顿检测帮助类
 */
public class CatonFrameHelper {

    private static volatile CatonFrameHelper instance;
    private long catonTimeMs;
    private long currentFrameTime;
    private long previousFrameTime;

    private boolean released;

    private CatonFrameHelper() {

        if(CloudConfigCenter.getInstance().getCloudConfig() != null){
            catonTimeMs = CloudConfigCenter.getInstance().getCloudConfig().getBody().getCatonTimeMs();
        }
        // The log shows the raw config value, before the fallback below is applied.
        VIULogger.water(VIULogger.WATER, "CatonFrameHelper", "caton time :" + catonTimeMs + " ms");
        // A zero value, or no config at all (the field stays 0), means 200 ms.
        if (catonTimeMs == 0) {
            catonTimeMs = 200;
        }
        released = false;
    }

    public static CatonFrameHelper getInstance(){
        if (instance == null) {
            synchronized (CatonFrameHelper.class) {
                if (instance == null) {
                    instance = new CatonFrameHelper();
                }
            }
        }
        return instance;
    }

    private String getTaskKey() {
        return getClass().getName();
    }

    private void scheduleCatonCheck() {
        // The isRegistered check means only the first recordFrameTime call after construction or
        // reset registers the task; later calls only update currentFrameTime.
        if (!TimeoutManager.getInstance().isRegistered(getTaskKey())) {
            TimeoutManager.getInstance().register(getTaskKey(), catonTimeMs, -1, new TimeoutCallback() {
                @Override
                public void onTimeout(String key, long interval) {
                    // Equal times mean recordFrameTime was not called with a new value since the
                    // last check; for example, a frame at 1000 followed by silence gives current
                    // 1000 and previous 1000, so a stall is reported.
                    if (currentFrameTime == previousFrameTime) {
                        APPListenerHelper.getInstance().dispatchOnCatonListener(catonTimeMs);
                    }
                    previousFrameTime = currentFrameTime;
                }
            });
        }
    }

    public void recordFrameTime(long currentTime) {
        // After reset, this instance stays marked released, so callers still holding it have their
        // frames ignored.
        if (released) return;
        currentFrameTime = currentTime;
        scheduleCatonCheck();
    }

    public void reset() {
        released = true;
        TimeoutManager.getInstance().unregister(getTaskKey());
        currentFrameTime = 0;
        previousFrameTime = 0;
        catonTimeMs = 0;
        released = true;
        // Clearing the singleton makes the next getInstance() construct a new helper with its own
        // released flag and threshold.
        instance = null;
    }

}
