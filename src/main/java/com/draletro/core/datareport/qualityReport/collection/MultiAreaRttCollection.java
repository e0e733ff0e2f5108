/*
 * Measures round-trip time to a list of remote nodes, reports the 95th-percentile result per node
 * and keeps a small on-disk cache of recent results. startMeasurement fetches the node list over
 * HTTP, and startDialPointProbes then hands the nodes to MultiAreaPingManager and registers a
 * repeating timeout. Between firings, addRttSample feeds samples into the shared percentileState
 * histogram. Each firing closes out the current node, either advancing to the next ping or, after
 * the last node, flushing the report and stopping. stopMeasurement can end a run early and flushes
 * whatever sections were already gathered.
 */
package com.draletro.core.datareport.qualityReport.collection;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutCallback;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.entity.CacheIpRttBean;
import com.draletro.core.datacenter.entity.DialPointEntity;
import com.draletro.core.datareport.qualityReport.QualityReportConfigCenter;
import com.draletro.core.datareport.qualityReport.QualityReportSender;
import com.draletro.core.datareport.qualityReport.entity.ForegroundReport;
import com.draletro.core.datareport.qualityReport.helper.QualityReportBaseInfo;
import com.draletro.core.datareport.qualityReport.math.IntSampleStats;
import com.draletro.core.dns.CommonDns;
import com.draletro.play.areaping_socket.MultiAreaPingManager;
import com.draletro.play.areaping_socket.WebSocketPinger;
import com.draletro.play.config.NetApiConfig;
import com.draletro.play.utils.AppExecutors;
import com.draletro.play.utils.FileUtils;
import com.draletro.play.utils.HttpCallback;
import com.draletro.play.utils.HttpClient;
import com.draletro.play.utils.HttpEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MultiAreaRttCollection {
    /**
     * Set to true once probes are started and set back to false after the last node is flushed or
     * stopMeasurement runs.
     */
    private boolean measuring = false;
    private boolean               enabled          = false;
    private boolean                         active           = true;
    /**
     * Volatile because the timeout callback replaces the report object and reads it on another
     * thread.
     */
    private volatile ForegroundReport rttReport;
    /**
     * Holds the number of nodes not yet closed out by a timeout firing; when it reaches zero the
     * run ends.
     */
    private int pendingDialPoints;
    private DialPointEntity dialPointEntity = null;



    /**
     * Replaced with a fresh instance after each node's section is built, so samples added
     * afterwards count toward the next node only.
     */
    private volatile RttPercentileState percentileState;

    public MultiAreaRttCollection() {
        this.rttReport = new ForegroundReport();
        this.percentileState = new RttPercentileState();
        this.rttReport.updateState(this.enabled);
    }

    /**
     * 拨点最多保存Ip数量
     */
    private static final int diapointMaxSize = 10;


    /**
     * Evicts entries from the front of the map, meaning its iteration order, until at most maxSize
     * remain; a map already within the limit comes back untouched. For example, 13 entries with
     * maxSize 10 lose their first 3.
     */
    private LinkedHashMap<String, CacheIpRttBean> trimToSize(LinkedHashMap<String, CacheIpRttBean> originalMap, int maxSize) {
        int size = originalMap.size();
        // 检查map的当前大小
        if (size <= maxSize) {
            return originalMap;
        }
        // 删除最早的record，直到map大小小于等于maxSize
        Iterator<Map.Entry<String, CacheIpRttBean>> iterator = originalMap.entrySet().iterator();
        // The size is checked before each removal, so the loop stops as soon as the limit is met.
        while (iterator.hasNext()) {
            if (originalMap.size() <= maxSize) {
                break;
            }
            Map.Entry<String, CacheIpRttBean> entry = iterator.next();
            iterator.remove();
        }
        return originalMap;
    }


    /**
     * Posts the report to the configured detail URL on the network executor and then, on the
     * calling thread, merges the report's sections into the RTT cache file.
     */
    private void flushRttReport(final ForegroundReport ppgReport, final long currentTimestamp, final long validTimeRange) {

        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                String reportUrl = QualityReportConfigCenter.getInstance().getDetailReportUrl();
                // With no report URL configured, nothing is sent, but the cache below is still
                // written.
                if (TextUtils.isEmpty(reportUrl)) {
                    return;
                }

                JSONObject messageBody = QualityReportBaseInfo.fillBaseInfo(4800004, ppgReport.toDialRttJson(), 60000, currentTimestamp, ppgReport.getState(), (int)validTimeRange);

                if (messageBody != null) {
                    QualityReportSender.getInstance().send(reportUrl, messageBody, false, QualityReportConfigCenter.getInstance().getConfigInfo().DETAIL_SENDER_FAIL_MAXCOUNT, 4800004);
                }

            }
        });



        //写 cache

        LinkedHashMap<String, CacheIpRttBean> localDialInfoMap = FileUtils.loadRttCache();
        // A missing or unreadable cache starts from an empty map.
        if (localDialInfoMap == null) {
            localDialInfoMap = new LinkedHashMap<>();
        }

        // Each cache key joins the client IP, area type and idc, so a repeated node overwrites its
        // older entry. Sections are cached only when dialPointEntity is set.
        for (int i = 0; i < ppgReport.sections.size(); i++) {
            ForegroundReport.DialSection d = ppgReport.sections.get(i);
            if (dialPointEntity != null) {
                CacheIpRttBean cacheIpRttBean = new CacheIpRttBean(d.timestamp, dialPointEntity.getBody().getClientInfo(), d.areaType, d.idc, d.rtt95);
                localDialInfoMap.put(dialPointEntity.getBody().getClientInfo().getIpAddress() + "-" + d.areaType + "-" + d.idc, cacheIpRttBean);
            }
        }
        // 使用一个集合来保存Map中的条目
        List<Map.Entry<String, CacheIpRttBean>> list = new ArrayList<>(localDialInfoMap.entrySet());

        // 使用自定义比较器根据value来排序
        Collections.sort(list, new Comparator<Map.Entry<String, CacheIpRttBean>>() {
            @Override
            public int compare(Map.Entry<String, CacheIpRttBean> o1, Map.Entry<String, CacheIpRttBean> o2) {
                // 根据 cacheIpRttBean 中的 ts 字段进行排序
                return (int) (o1.getValue().ts - o2.getValue().ts);
            }
        });

        // 将排序后的结果放入新的LinkedHashMap中，保持顺序
        LinkedHashMap<String, CacheIpRttBean> sortedMap = new LinkedHashMap<>();
        // The list was sorted by ts in ascending order, so the oldest entry is inserted first into
        // the new map.
        for (Map.Entry<String, CacheIpRttBean> entry : list) {
            System.out.println(entry.getKey() + " = " + entry.getValue());
            sortedMap.put(entry.getKey(), entry.getValue());
        }




        // Because the oldest entries sit first, trimming keeps the newest 10. For example, 12
        // cached nodes drop the two with the lowest ts.
        localDialInfoMap = trimToSize(sortedMap, diapointMaxSize);
        boolean result = FileUtils.writeStringToFile(new Gson().toJson(localDialInfoMap), FileUtils.getRttCacheJson(DataCenter.getInstance().getSettings().rttCacheDir), false);


        VIULogger.water(VIULogger.WATER, "muti_area_rtt", result? "write config file success" : "write config file failed");
    }



    /**
     * Requires a dial point entity with a non-empty list of dial points and otherwise logs and
     * returns without changing any state.
     */
    private void startDialPointProbes() {
        if (dialPointEntity == null || dialPointEntity.getBody() == null ||
                dialPointEntity.getBody().getDialPoints() == null ||
                dialPointEntity.getBody().getDialPoints().isEmpty()) {
            VIULogger.water(VIULogger.ERROR, "muti_area_rtt", "dialPoint null , return");
            return;
        }

        // The filtered list, not the raw response, sets the pinger's work and the pending count.
        List<DialPointEntity.BodyBean.DialPointsBean> pointsBeans = MultiAreaPingManager.filterOutCurrent(dialPointEntity.getBody().getDialPoints());

        MultiAreaPingManager.getInstance().onStart(pointsBeans);

        // A new report per run keeps sections from an earlier run out of this one, and the current
        // enabled flag is reapplied to it.
        this.rttReport = new ForegroundReport();
        this.rttReport.updateState(this.enabled);
        this.pendingDialPoints = pointsBeans.size();
        this.measuring = true;
        // Registers a 10000 ms timeout, passing the pending count; each firing closes out one
        // node.
        TimeoutManager.getInstance().register("QualityReportCollection_muti_area_rtt", 10000L, this.pendingDialPoints, new TimeoutCallback() {
            @Override
            public void onTimeout(String timeoutKey, long requestId) {
                WebSocketPinger currentPinger = MultiAreaPingManager.getInstance().getCurrentPing();
                // 95 分位 RTT，上限 999
                int percen95 = MultiAreaRttCollection.this.percentileState.histogram.capAndGetPercentile(999, 0.95f);
                // With no current pinger no section is recorded, but the pending count still
                // drops, so the run still ends.
                if (currentPinger != null) {
                    ForegroundReport.DialSection section = new ForegroundReport.DialSection(
                            currentPinger.getNode().getAreaType(),
                            currentPinger.getNode().getIdc(),
                            percen95,
                            System.currentTimeMillis() / 1000L
                    );

                    VIULogger.water(VIULogger.WATER, "muti_area_rtt", "onTrigger: " + section);

                    MultiAreaRttCollection.this.rttReport.sections.add(section);
                    MultiAreaRttCollection.this.percentileState = new RttPercentileState();
                }

                MultiAreaRttCollection.this.pendingDialPoints--;
                // Worked example: with 3 nodes, the first two firings call startNextPing and the
                // third flushes the report and stops the manager.
                if (MultiAreaRttCollection.this.pendingDialPoints == 0) {
                    MultiAreaRttCollection.this.flushRttReport(rttReport, System.currentTimeMillis(), rttReport.getElapsedTime());
                    MultiAreaPingManager.getInstance().onStop();
                    MultiAreaRttCollection.this.measuring = false;
                }else {
                    MultiAreaPingManager.getInstance().startNextPing();
                }

            }
        });


    }


    public boolean isMeasuring() {
        return measuring;
    }






    /**
     * Writes into whichever histogram is current, so the caller must feed samples while the
     * matching node is being pinged.
     */
    public void addRttSample(int rtt) {
        this.percentileState.histogram.addValue(rtt);
    }

    public void setEnabled(boolean state) {
        this.enabled = state;
        // The report's state is updated as well, because flushRttReport reads it from the report.
        this.rttReport.updateState(state);
    }


    public void onPause() {
    }


    /**
     * Wraps the sample histogram so that the whole state can be swapped in a single volatile
     * write.
     */
    public static class RttPercentileState {
        IntSampleStats histogram;

        public RttPercentileState() {
            this.histogram = new IntSampleStats();
        }
    }



    /**
     * Requests the node list using uuid, ugid and flow_id from DataCenter, retrying up to 3 times
     * with CommonDns. Probing begins only when the response parses into a non-null entity.
     */
    public void startMeasurement() {

        VIULogger.water(VIULogger.DEBUG, "muti_area_rtt", "start");
        HttpClient   httpClient = new HttpClient.HttpRequestBuilder().setMaxRetries(3).setDns(new CommonDns()).build();
        String url = NetApiConfig.getInstance().getSpeedDialUrl();
        HashMap<String,String> arg = new HashMap();
        arg.put("uuid", DataCenter.getInstance().getSettings().uuid + "");
        arg.put("ugid", DataCenter.getInstance().getLsSession().getUGameId() + "");
        arg.put("flow_id", DataCenter.getInstance().getLsSession().getFlowId());
        httpClient.getAsync(url, arg, new HttpCallback() {
            @Override
            public void onSuccess(String response, long timestamp) {
                VIULogger.water(VIULogger.WATER, "muti_area_rtt", "RSP:" + response);
                Gson gson = new Gson();
                try {
                    dialPointEntity = gson.fromJson(response, new TypeToken<DialPointEntity>() {
                    }.getType());

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (dialPointEntity == null) {
                    VIULogger.water(VIULogger.ERROR, "muti_area_rtt", "");
                    return;
                }

                startDialPointProbes();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                VIULogger.water(VIULogger.ERROR, "muti_area_rtt", "Error:" + errorMsg);
            }

            @Override
            public HttpEventListener getEventListener() {
                return null;
            }
        });

    }

    /**
     * Unregistering first stops further firings. A partial report is flushed only if a run was in
     * progress and produced at least one section.
     */
    public void stopMeasurement() {
        TimeoutManager.getInstance().unregister("QualityReportCollection_muti_area_rtt");
        if (measuring && this.rttReport.sections != null && this.rttReport.sections.size() != 0) {
            this.flushRttReport(this.rttReport, System.currentTimeMillis(), this.rttReport.getElapsedTime());
        }
        this.measuring = false;
    }
}
