/*
 * Raises a throttled weak-network notification for the stream, using per-access-key settings from
 * the cloud configuration. refreshStatus looks up the configuration entry whose access key matches
 * the current settings. When an entry is held, it passes that entry's condition to the
 * WeakNetDetector built in the constructor. Each startCollect call feeds the detector the
 * stream-state RTT, total RTT and frame rate, and the detector's listener dispatches status code
 * 4000 no more than once per configured interval. startCollect returns early until an entry has
 * been found, and clear drops the singleton so the next getInstance builds a fresh one with no
 * entry.
 */
package com.draletro.play.binding.monitor;

import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.helper.APPListenerHelper;

import java.util.List;

/**
 * 用来监控云端配置的网络质量
 */
public class NetworkQualityMonitor {
    /**
     * Created lazily by getInstance and set back to null by clear, which discards the held entry
     * and the throttle time with it.
     */
    private static NetworkQualityMonitor instance;
    /**
     * Configuration entry matched by access key; null until refreshStatus finds one. A later
     * lookup that finds no match leaves the previous entry in place, because findQualityBean
     * assigns only on a match.
     */
    CloudJsonEntity.BodyBean.NetworkQualityBean qualityBean;
    /**
     * Wall-clock time of the last weak-network dispatch; it starts at 0, so the first weak event
     * is measured against the epoch.
     */
    private long lastCallbackMs;

    boolean enabled = true;
    /**
     * Result of the most recent refreshStatus lookup, returned by getNeedStatistics.
     */
    boolean needStatistics;

    // 构造函数中初始化弱网检测器
    private NetworkQualityMonitor() {
        // The listener is built first so that the detector can receive it at construction.
        weakCallback = new WeakNetDetector.WeakNetListener() {
            @Override
            public void onWeakNet() {
                // 获取当前流监视器的快照
                MonitorStats snapshot = StreamMonitor.getInstance().getSampler().getSnapshot();

                // 获取当前状态中的 RTT
                int y = DataCenter.getInstance().getStreamState().rtt;

                // 状态中的 RTT 有效时优先使用，否则使用快照中的值
                long speed = y > 0 ? y : snapshot.rtt;

                // 获取当前时间戳
                long now = System.currentTimeMillis();

                // 检查是否满足回调间隔条件
                boolean intervalPassed = now - lastCallbackMs > qualityBean.getIntervalTime();
                // With an interval of 5000 ms and a last dispatch at 10000, an event at 14000 is
                // dropped and one at 15001 is sent. lastCallbackMs advances only on a dispatch, so
                // dropped events do not push the window back.
                if (!intervalPassed) {
                    return; // 如果未达到回调间隔，则直接返回
                }

                // 调用通知函数，传递弱网信息
                APPListenerHelper.getInstance().dispatchOnPlayStatusListener(4000, 0, 0, 0, "当前网络环境较差");

                // 打印日志记录弱网回调
                VIULogger.water(VIULogger.WARN, "NetworkQualityMonitor", "Weak network callback: , RTT=" + speed + ", fps=" + snapshot.frameRate);

                // 更新最后一次回调时间戳
                lastCallbackMs = now;
            }
        };
        estimator = new WeakNetDetector(weakCallback);
    }

    public static void clear() {
        VIULogger.water(VIULogger.WATER, "NetworkQualityMonitor", "clear");
        instance = null;
    }

    private WeakNetDetector.WeakNetListener weakCallback;

    private WeakNetDetector estimator;
    /**
     * Scans the list in order and keeps the first non-null entry whose access key equals the
     * current settings' key. An absent body, or an absent or empty list, returns false without
     * touching qualityBean.
     */
    private boolean findQualityBean() {
        CloudJsonEntity.BodyBean bodyBean = CloudConfigCenter.getInstance().getBody();
        if (bodyBean != null) {
            List<CloudJsonEntity.BodyBean.NetworkQualityBean> networkQualityBeans = bodyBean.getNetworkQuality();
            if (networkQualityBeans != null && networkQualityBeans.size() > 0) {
                for (int j = 0; j < networkQualityBeans.size(); j++) {
                    CloudJsonEntity.BodyBean.NetworkQualityBean networkQualityBean = networkQualityBeans.get(j);
                    if (networkQualityBean != null) {
                        if (networkQualityBean.getAccessKey().equals(DataCenter.getInstance().getSettings().accessKey)) {
                            qualityBean = networkQualityBean;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static NetworkQualityMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkQualityMonitor();
        }
        return instance;
    }

    /**
     * packetLossRate and the RTT chosen from stream state or the snapshot are only logged here.
     * The detector receives the raw stream-state rtt as it stands.
     */
    public void startCollect(int packetLossRate) {
        if (qualityBean == null) {
            VIULogger.water(VIULogger.WATER, "NetworkQualityMonitor", "mQualityBean null , return ");
            return;
        }
        MonitorStats snapshot = StreamMonitor.getInstance().getSampler().getSnapshot();
        int y = DataCenter.getInstance().getStreamState().rtt;

        long speed = y > 0 ? y : snapshot.rtt;

        long rttTotal = DataCenter.getInstance().getStreamState().rttTotal;
        VIULogger.water(VIULogger.DEBUG, "NetworkQualityMonitor", "startCollect: packetLossRate" + packetLossRate + ",rttInfo:" + speed + ", rtt_total:" + rttTotal);
        // rttTotal and the snapshot frame rate are narrowed to int before they are recorded.
        estimator.record(y, (int) rttTotal, (int) snapshot.frameRate);
    }


    public void refreshStatus() {
        needStatistics = findQualityBean();
        VIULogger.water(VIULogger.WATER, "NetworkQualityMonitor", "isNeedStatistics " + needStatistics);
        if (needStatistics) {
            VIULogger.water(VIULogger.WATER, "NetworkQualityMonitor", "mQualityBean " + qualityBean.toString());
        }
        // Tests qualityBean rather than needStatistics, so an entry from an earlier match still
        // sets the condition when this lookup fails.
        if(qualityBean != null){
            estimator.setCondition(qualityBean.getCondition());
        }
    }


    public boolean getNeedStatistics() {
        return needStatistics;
    }

}
