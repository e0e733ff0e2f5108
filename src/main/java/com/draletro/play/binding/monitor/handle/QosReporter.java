/*
 * Collects per-tick stream statistics, posts a periodic QoS summary as JSON over HTTP, and keeps a
 * per-session file of lag details that is uploaded at the start of the next session. start() loads
 * the config entry matching the settings access key, registers with StreamMonitor, starts the RTT
 * probe, creates this session's cache file and uploads the previous one. onStats() then either
 * adds samples or, once a period has elapsed, builds and posts a report through reportPeriod().
 * stop() sends a final report for the partial period and releases the listener, the writer and the
 * probe. Cache writes run on the disk executor and the upload runs on the network executor.
 */
package com.draletro.play.binding.monitor.handle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.StreamState;
import com.draletro.core.datacenter.entity.LaggedDetail;
import com.draletro.core.datacenter.entity.QosReportEntity;
import com.draletro.core.datareport.appreport.AppReportManager;
import com.draletro.core.helper.RttEstimator;
import com.draletro.play.binding.monitor.Lifecycle;
import com.draletro.play.binding.monitor.MonitorStats;
import com.draletro.play.binding.monitor.PerfMetrics;
import com.draletro.play.binding.monitor.StatsListener;
import com.draletro.play.binding.monitor.StreamMonitor;
import com.draletro.play.binding.video.VideoCapabilityUtil;
import com.draletro.play.utils.AppExecutors;
import com.draletro.play.utils.HttpClientHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QosReporter implements StatsListener,Lifecycle {
    /**
     * Log tag shared by every log line here, including those from the static HTTP helper.
     */
    private static final String TAG = "ViuReportUnit";
    // IsReportDetail配置参数用于控制是否上报明细
    private boolean reportDetail = false;
    // laggedStats收集卡顿信息
    private LagStatistics laggedStats = new LagStatistics();
    /**
     * Filled in onStats but not read by reportPeriod.
     */
    private PerfMetrics.SampleAverager inboundStats = new PerfMetrics.SampleAverager();
    private PerfMetrics.SampleAverager bitrateStats = new PerfMetrics.SampleAverager();
    private PerfMetrics.SampleAverager decodeLatencyStats = new PerfMetrics.SampleAverager();
    /**
     * Running maximum of lagged frames for the current period, reset to zero after each report.
     */
    private int lagCount = 0;
    // 用于Http Post上报Json串
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    // 云控配置
    private CloudJsonEntity.BodyBean.QosReportConfigBean reportConfig;
    /**
     * Time of the last report in milliseconds; zero means no tick has arrived yet, and onStats
     * uses the first tick as the period start.
     */
    private long lastReportTime;
    /**
     * RTT and loss probe, created and started in start(); while it is null, reports leave lossRate
     * and rtt unset.
     */
    private RttEstimator probe;
    private String netType;
    /**
     * Application context, taken in start(); used to find the files directory and to query
     * connectivity.
     */
    private Context context;
    private String cacheDir;
    private String cacheFileName;
    /**
     * Opened lazily in append mode by the disk task in writeToCache and closed in stop().
     */
    private FileWriter cacheWriter;
    /**
     * Set when some config entry's access key equals the settings access key.
     */
    boolean configMatched = false;
    private StreamMonitor monitorManager;

    @Override
    public void onStats(long timestamp, MonitorStats stats) {
        // The first tick only starts the period clock; it is not reported.
        if (lastReportTime == 0) {
            lastReportTime = timestamp;
        }
        int period = 60;
        if (null != reportConfig) {
            period = reportConfig.period;
        }
        // Worked example with period 60 and lastReportTime 1000: at 61000 the offset is 0, so a
        // report is sent; at 60600 it is -400, within the 500 ms slack, so the report is sent
        // early; at 60000 it is -1000, so samples are added instead.
        long offset = timestamp - lastReportTime - period * 1000;
        if (offset > 0 || Math.abs(offset) < 500) {
            // On a reporting tick the tick's own samples are not added; reportPeriod resets the
            // lag data and moves lastReportTime to this timestamp.
            reportPeriod(period, timestamp);
        } else {
            StreamState state = DataCenter.getInstance().getStreamState();
            inboundStats.addSample(state.frameDropPct);
            bitrateStats.addSample(state.baseLatencyMs);
            decodeLatencyStats.addSample((int) stats.decodeLatency);
            // Keeps the largest count seen in the period rather than a sum.
            lagCount = Math.max(lagCount, (int) stats.laggedFrames);
            laggedStats.addDetails(stats.laggedDetails);
        }
        // Lag details go to the cache file on every tick that has them, whether or not detail
        // reporting is enabled for this device.
        if (null != stats.laggedDetails && stats.laggedDetails.size() > 0) {
            String msg = new Gson().toJson(stats.laggedDetails, new TypeToken<ArrayList<LaggedDetail>>() {
            }.getType());
            VIULogger.water(Log.DEBUG,TAG,"LaggedDetail：" + msg);
            if (!TextUtils.isEmpty(msg)) {
                writeToCache(msg);
            }
        }
    }

    public boolean isExclusive() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return !isExclusive();
    }

    @Override
    public void start() {
        VIULogger.water(Log.DEBUG, TAG, "onCreate");
        // cacheDir and cacheFileName must be set before writeToCache, because its disk task builds
        // the file path from them; the millisecond suffix gives one file per session.
        context = DataCenter.getInstance().getSettings().appContext;
        cacheDir = context.getFilesDir() + File.separator + "lagged_detail";
        cacheFileName = "detail_" + System.currentTimeMillis();
        // An empty string makes the disk task write the base-info header as the file's first line.
        writeToCache("");
        monitorManager = StreamMonitor.getInstance();
        monitorManager.addListener(this);
        // 拉取云端配置
        CloudJsonEntity.BodyBean body = CloudConfigCenter.getInstance().getBody();
        if (null != body) {
            List<CloudJsonEntity.BodyBean.QosReportConfigBean> list = body.getQosReportConfig();
            // With no config entries, start returns here, so thresholds, markStart, the probe and
            // the upload of cached details are all skipped.
            if (list == null || list.size() == 0) {
                VIULogger.water(VIULogger.WATER, TAG, "qosReportConfig data empty");
                return;
            }
            //根据accessKey筛选对应配置
            for (int i = 0; i < list.size(); i++) {
                if (null != DataCenter.getInstance().getSettings().accessKey &&
                        DataCenter.getInstance().getSettings().accessKey.equals(list.get(i).getAccessKey())) {
                    configMatched = true;
                    reportConfig = list.get(i);
                }
            }
        }
        if (!configMatched) {
            VIULogger.water(VIULogger.WATER, TAG, "find qosReportConfig error");
        }

        // Only logs; collection continues, and reportPeriodically checks the same flag again
        // before posting.
        if (null != reportConfig && !reportConfig.periodReportEnable) {
            VIULogger.water(VIULogger.WATER, TAG, "report false，return");
        }

        // Thresholds are applied only when exactly three lag levels are configured; otherwise the
        // monitor keeps its own.
        if (null != reportConfig && null != reportConfig.getLagLevel() && reportConfig.getLagLevel().size() == 3) {
            List<Integer> level = reportConfig.getLagLevel();
            monitorManager.getStats().setThresholds(level.get(0), level.get(1), level.get(2));
        }
        monitorManager.getStats().markStart();
        VIULogger.water(VIULogger.WATER, TAG, "find mReportConfig success");
        if (null != reportConfig && reportConfig.detailReportEnable) {
            long uuid = 0;
            // If the uuid is not a valid long, it stays 0 and is still tested against the range
            // and list below.
            try {
                uuid = Long.parseLong(DataCenter.getInstance().getSettings().uuid);
            } catch (Exception e) {
                VIULogger.water(Log.ERROR, TAG, "String2Int exception");
            }
            // The range is half-open: with uuidStart 100 and uuidEnd 200, uuid 199 is included and
            // 200 is not.
            if (uuid >= reportConfig.uuidStart && uuid < reportConfig.uuidEnd) {
                reportDetail = true;
            }
            if (!reportDetail && reportConfig.uuidLists != null) {
                // uuidLists元素为Integer，需按int比较
                reportDetail = uuid == (int) uuid && reportConfig.uuidLists.contains((int) uuid);
            }
        }
        probe = RttEstimator.getInstance();
        // The third argument comes from the config percentage, for example 95 becomes 0.95f; a
        // missing config or a non-positive percentage gives 0.99f.
        probe.init(500, 450, (null != reportConfig && reportConfig.rttMaxPercent > 0) ? reportConfig.rttMaxPercent / 100f : 0.99f);
        probe.start();

        VIULogger.water(Log.DEBUG, TAG, "IsReportDetail: " + reportDetail + ", reportPeriod: " + (reportConfig != null ? reportConfig.period : "null"));
        VIULogger.water(VIULogger.WATER, TAG, "reportUrl: " + (reportConfig == null ? "null url" : reportConfig.detailReportUrl));
        // Runs last, after this session's cache file name has been chosen, so the upload can tell
        // the newest file from older ones.
        uploadCachedDetails();
    }

    @Override
    public void stop() {
        VIULogger.water(Log.DEBUG, TAG, "onDestroy");
        // Interval 0 makes reportPeriod derive the period from elapsed time; this must run before
        // reportConfig is cleared, because reportPeriodically needs the URL.
        reportPeriod(0, VideoCapabilityUtil.currentTimeMs());
        if (null != monitorManager) {
            monitorManager.removeListener(this);
        }
        // Once this is null, later reports or detail uploads have no URL and post nothing.
        reportConfig = null;
        try {
            if (cacheWriter != null) {
                cacheWriter.close();
                cacheWriter = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (probe != null) {
            probe.stop();
            probe = null;
        }
    }

    /**
     * 上报周期数据，
     * 1、统计周期上报
     * 2、结束时上报
     *
     * @param interval  间隔
     * @param timeStamp 时间戳
     */
    private void reportPeriod(int interval, long timeStamp) {
        QosReportEntity QosReportEntity = new QosReportEntity();
        if (interval <= 0) {
            interval = (int) (timeStamp - lastReportTime) / 1000;
        }

        if (interval < 3) return;
        // 卡顿指标
        QosReportEntity.period = interval;
        // Index 0 to 3 holds the count for each lag level, giving four counts in all.
        QosReportEntity.countL0 = laggedStats.getLevelCounts()[0];
        QosReportEntity.countL1 = laggedStats.getLevelCounts()[1];
        QosReportEntity.countL2 = laggedStats.getLevelCounts()[2];
        QosReportEntity.countL3 = laggedStats.getLevelCounts()[3];
        QosReportEntity.laggedTotalTime = laggedStats.getTotalTime();
        QosReportEntity.maxLaggedTime = laggedStats.getMaxTime();
        QosReportEntity.aveLaggedTime = laggedStats.getAverageTime();

        // 链路指标
        if (probe != null) {
            RttEstimator.Estimate currentEstimate = probe.estimate();
            QosReportEntity.lossRate = currentEstimate.lossRate;
            QosReportEntity.rtt = currentEstimate.rttMs;
        }
        //实时码率
        QosReportEntity.RTBitrateKbps = bitrateStats.takeAverage();
        // 解码耗时
        QosReportEntity.decodeLatency = decodeLatencyStats.takeAverage();
        // 基本信息
        fillBaseInfo(QosReportEntity);
        reportPeriodically(QosReportEntity);
        // Only the lag data and lagCount are cleared here.
        lagCount = 0;
        laggedStats.reset();
        lastReportTime = timeStamp;
    }


    /**
     * 基本信息
     *
     * @param report 数据实体
     */
    private void fillBaseInfo(QosReportEntity report) {
        report.RTFps = DataCenter.getInstance().getStreamState().pacingValue;
        report.bitrateLevel = DataCenter.getInstance().getStreamState().bitRateLevel;
        report.streamWidth = DataCenter.getInstance().getStreamState().width;
        report.streamHeight = DataCenter.getInstance().getStreamState().height;
        report.publicIp = DataCenter.getInstance().getConnectionInfo().publicIp;
        report.brand = Build.BRAND;
        report.model = Build.MODEL;
        if (netType == null) {
            netType = getNetworkType(context);
        }
        report.netType = netType;
        report.codec = DataCenter.getInstance().getLsSession().useH265 ? "h265" : "h264";
        report.lsVersion = DataCenter.getInstance().getConnectionInfo().lsVersion;
    }

    /**
     * 发送Http请求
     *
     * @param reportUrl 上报地址
     * @param sms       上报的Json串
     */
    private static void postJson(String reportUrl, String sms) {
        if (TextUtils.isEmpty(reportUrl)) return;
        try {
            RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, sms);
            Request request = new Request.Builder()
                    .url(reportUrl)
                    .post(requestBody)
                    .build();
            HttpClientHolder.getInstance().getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    VIULogger.water(Log.DEBUG, TAG, "response onFailure: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    VIULogger.water(Log.DEBUG, TAG, "response: " + response.body().string());
                    // Closes the response after its body has been read into the log.
                    response.close();
                }
            });
        } catch (Exception e) {
            VIULogger.water(Log.ERROR, TAG, "exception");
        }
    }

    /**
     * 上报明细
     */
    private void reportDetail(JSONObject baseInfo, List<LaggedDetail> detail) {
        if (!reportDetail) return;
        JSONObject baseInfoJson = baseInfo.optJSONObject("baseInfo");
        if (baseInfoJson == null) {
            baseInfoJson = new JSONObject();
        }
        baseInfo.remove("baseInfo");
        JSONArray detailJson = new JSONArray();
        if (null != detail && detail.size() > 0) {
            for (LaggedDetail ld : detail) {
                JSONObject detailObj = new JSONObject();
                try {
                    detailObj.put("level", ld.mLevel);
                    detailObj.put("durationMs", ld.mDurationMs);
                    detailObj.put("laggedFrame", ld.mLaggedFrame);
                    detailObj.put("timeStamp", ld.mTimeStamp);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                // An item whose fields fail to serialize is still appended, possibly partly
                // filled.
                detailJson.put(detailObj);
            }
        }
        try {
            baseInfoJson.put("laggedDetail", detailJson);
            baseInfo.put("event", 4800001);
            baseInfo.put("desc",baseInfoJson.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sms = baseInfo.toString();
        VIULogger.water(Log.DEBUG, TAG, "httpReportDetail: " + sms);
        postJson(reportConfig == null ? "" : reportConfig.detailReportUrl, sms);
    }

    /**
     * 读取文件
     *
     * @param filePath 文件路径
     * @return 基础信息与卡顿明细
     */
    private Object[] readCacheFile(String filePath) {
        List<LaggedDetail> details = new ArrayList<>();
        JSONObject baseInfo = null;
        try {
            FileReader fileReader = new FileReader(filePath);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line;
            int i = 0;
            while ((line = bufferedReader.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    if (i > 0) {
                        try {
                            details.addAll((List<LaggedDetail>) new Gson().fromJson(line, new TypeToken<ArrayList<LaggedDetail>>() {
                            }.getType()));
                        } catch (Exception e) {
                            // A bad detail line is logged and skipped; parsing continues with the
                            // next line.
                            VIULogger.water(Log.ERROR, TAG, "reflect error");
                        }
                    } else {
                        baseInfo = new JSONObject(line);
                    }
                }
                i += 1;
            }
            bufferedReader.close();
            fileReader.close();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return new Object[]{baseInfo, details};
    }

    /**
     * 获取网络类型
     */
    private static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "4G";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return "ethernet";
            }
        }
        return "none";
    }

    /**
     * 周期数据上报
     *
     * @param QosReportEntity 数据实体
     */
    private void reportPeriodically(QosReportEntity QosReportEntity) {
        if (null != reportConfig && !TextUtils.isEmpty(reportConfig.periodReportUrl) && reportConfig.periodReportEnable) {
            String desc = new Gson().toJson(QosReportEntity, new com.google.gson.reflect.TypeToken<QosReportEntity>() {
            }.getType());
            JSONObject reportJson = new JSONObject();
            try {
                AppReportManager.getInstance().fillCommonFields(reportJson, 4800000, desc, 0, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String sms = reportJson.toString();
            VIULogger.water(Log.DEBUG, TAG, "httpReport: " + sms);
            postJson(reportConfig.periodReportUrl, sms);
        }
    }

    /**
     * Appends to this session's cache file on the disk executor, so writes keep the order they
     * were submitted in. An empty argument writes the base-info header, built from stream state,
     * connection info and device data; any other argument is written after a newline, so each
     * detail batch ends up on its own line. Every successful write is flushed at once, so the file
     * holds all details so far even if stop() is never called.
     */
    public void writeToCache(String detail) {
        AppExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (cacheWriter == null) {
                    try {
                        File cacheFile = new File(cacheDir + File.separator + cacheFileName);
                        // Creates the lagged_detail directory on first use.
                        if (!cacheFile.getParentFile().exists()) {
                            cacheFile.getParentFile().mkdirs();
                        }
                        cacheFile.createNewFile();
                        cacheWriter = new FileWriter(cacheFile, true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (!TextUtils.isEmpty(detail)) {
                    VIULogger.water(Log.DEBUG, TAG, "WRITE: " + detail);
                    try {
                        cacheWriter.write("\n" + detail);
                    } catch (IOException e) {
                        // On a failed write the task returns without flushing.
                        return;
                    }
                } else {
                    JSONObject baseInfo = new JSONObject();
                    try {
                        AppReportManager.getInstance().fillCommonFields(baseInfo, 0, "", 0, "");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("bitrateLevel", DataCenter.getInstance().getStreamState().bitRateLevel);
                        jsonObject.put("streamWidth", DataCenter.getInstance().getStreamState().width);
                        jsonObject.put("streamHeight", DataCenter.getInstance().getStreamState().height);
                        jsonObject.put("publicIp", DataCenter.getInstance().getConnectionInfo().publicIp);
                        jsonObject.put("brand", Build.BRAND);
                        jsonObject.put("model", Build.MODEL);
                        jsonObject.put("netType", getNetworkType(context));
                        jsonObject.put("codec", DataCenter.getInstance().getLsSession().useH265 ? "h265" : "h264");
                        jsonObject.put("lsVersion", DataCenter.getInstance().getConnectionInfo().lsVersion);
                        baseInfo.put("baseInfo", jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String writeString = baseInfo.toString();
                    VIULogger.water(Log.DEBUG, TAG, "Write baseInfo: " + writeString);
                    try {
                        cacheWriter.write(writeString);
                    } catch (IOException e) {
                        return;
                    }

                }

                try {
                    cacheWriter.flush();
                } catch (IOException e) {
                }
            }
        });

    }

    /**
     * Uploads the previous session's cached details and deletes old cache files, after a 200 ms
     * pause, on the network executor. Names are sorted as strings, which matches time order while
     * the millisecond suffixes have the same number of digits. The last name is taken as the
     * current session and the one before it as the previous session.
     */
    private void uploadCachedDetails() {
        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                File cacheLocation = new File(cacheDir);
                File[] files = cacheLocation.listFiles();
                if (files != null) {
                    List<String> cacheFiles = new ArrayList<>();
                    for (File file : files) {
                        if (file.getName().startsWith("detail_")) {
                            cacheFiles.add(file.getName());
                        }
                    }
                    Collections.sort(cacheFiles);
                    // 上报上一次会话的缓存文件
                    if (cacheFiles.size() > 1) {
                        Object[] objects = readCacheFile(cacheDir + File.separator + cacheFiles.get(cacheFiles.size() - 2));
                        JSONObject baseInfo = (JSONObject) objects[0];
                        List<LaggedDetail> detailList = (List<LaggedDetail>) objects[1];
                        reportDetail(baseInfo, detailList);
                    }
                    // 只保留当前会话的缓存文件
                    if (cacheFiles.size() > 1) {
                        // Deletes every file except the last in sorted order.
                        for (int i = 0; i < cacheFiles.size() - 1; i++) {
                            File file = new File(cacheDir + File.separator + cacheFiles.get(i));
                            if (file.exists()) file.delete();
                        }
                    }
                }
            }
        });
    }
}
