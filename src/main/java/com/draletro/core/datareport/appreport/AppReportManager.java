/*
 * Builds JSON event reports that carry session, device and network fields read from DataCenter,
 * and posts them to the configured report URL. reportEvent stamps a report and adds it to
 * pendingRequests, and a background thread drains that map through sendRequest, backing off while
 * sends fail. init must run before start: it creates the queue, opens the SharedPreferences that
 * start's resend task reads, and launches the thread. start then picks the URL and HTTP client and
 * replays reports that cacheReport stored earlier. The static threadId counter works as a
 * generation number, so only the newest report thread keeps looping.
 */
package com.draletro.core.datareport.appreport;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.draletro.adapter.contract.RtcConfig;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.GlobalData;
import com.draletro.core.datareport.qualityReport.QualityReportSender;
import com.draletro.core.utils.SignUtils;
import com.draletro.core.utils.SystemUtils;
import com.draletro.core.utils.TrafficStatsUtils;
import com.draletro.play.config.NetApiConfig;
import com.draletro.play.utils.AppExecutors;
import com.draletro.play.utils.HttpClientHolder;
import com.draletro.play.utils.NetWorkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AppReportManager {
    public static String reportWaterTag = "ReportWater";
    public static final MediaType jsonMediaType = MediaType.parse(
            "application/json; charset=utf-8");
    private OkHttpClient httpClient = null;
    private static String logTag = "LogReportManager";
    /**
     * Queued bodies keyed by requestIndex. An entry leaves only after a successful send, by
     * eviction in enqueueRequest (which keeps at most 100), or when init clears more than 20
     * leftovers.
     */
    ConcurrentHashMap<Integer, RequestBody> pendingRequests;
    /**
     * Set only by start when no URL is configured; sendRequest then refuses every send, so queued
     * bodies stay queued.
     */
    private boolean reportDisabled;
    private String reportUrl;
    private int eventCounter = 0;
    /**
     * Generation counter shared by all report threads. Each startReportThread bumps it, and each
     * loop runs only while its captured id is still the current value.
     */
    private static int threadId = 0;
    /**
     * Live report threads keyed by generation id; enqueueRequest uses the count to decide whether
     * to start, keep or restart a thread.
     */
    ConcurrentHashMap<Integer, Thread> reportThreads;
    private static AppReportManager instance;
    private SharedPreferences preferences;
    private static String osVersion;

    /**
     * Creates a new SimpleDateFormat per call in the default locale and time zone, so no formatter
     * instance is shared between the report thread and callers.
     */
    private String formatDate(long date) {
        Date dt = new Date(date);
        String format = "yyyy-MM-dd hh:mm:ss.SSS ZZZZ";
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return dateFormat.format(dt);
    }

    /**
     * Runs on the network executor. Every preference whose key carries the cacheReport prefix is
     * parsed and passed back through reportEvent. Because fillCommonFields runs again at resend
     * time, the requeued report gets the current time, session fields and counter rather than
     * those from when it was cached. An entry that fails to parse is only printed and stays
     * stored.
     */
    private void resendCachedReports() {
        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {

                int reportCnt = 0;

                Map<String, ?> keyValues = preferences.getAll();
                if (keyValues != null) {
                    for (Map.Entry<String, ?> entry : keyValues.entrySet()) {
                        if (entry.getKey().startsWith("vrvir_waterlog_item_")) {
                            reportCnt++;
                            try {
                                JSONObject jsonObject = new JSONObject((String) entry.getValue());
                                int reportCode = jsonObject.optInt("reportCode");
                                String reportCodeMsg = jsonObject.optString("reportCodeMsg");
                                int errCode = jsonObject.optInt("errCode");
                                String reportCodeParams = jsonObject.optString("reportCodeParams");

                                reportEvent(reportCode, reportCodeMsg, errCode, reportCodeParams);
                                // The key is deleted only after reportEvent has queued the report;
                                // apply() writes in the background.
                                preferences.edit().remove(entry.getKey()).apply();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    VIULogger.water(VIULogger.DEBUG, logTag, "checkAndSupplementReport() SUM: " + reportCnt);
                }
            }
        });
    }

    //获取单例服务
    public static AppReportManager getInstance() {
        // Created lazily; the second null check inside the class lock stops two racing callers
        // from each building an instance.
        if (instance == null) {
            synchronized (AppReportManager.class) {
                if (instance == null)
                    instance = new AppReportManager();
            }
        }
        return instance;
    }

    /**
     * Built once and cached in the static field, as "Android-" followed by what SystemUtils
     * returns.
     */
    private static String getOsVersion() {
        if (osVersion == null) {
            osVersion = "Android-" + SystemUtils.getAndroidVersion();
        }
        return osVersion;
    }

    private long getCurrentTime() {
        return System.currentTimeMillis();
    }

    private int getSdkBuildNo() {
        return DataCenter.getInstance().getConnectionInfo().sdkBuildNo;
    }

    /**
     * Resets the description counter, so numbering restarts at (0). Leftover bodies from an
     * earlier session are kept when there are 20 or fewer (15 stay and the new thread sends them)
     * and dropped above that (25 are cleared). Preferences open here, so cacheReport stores
     * nothing before init.
     */
    public void init() {
        eventCounter = 0;
        VIULogger.water(VIULogger.INFO, logTag, "report init");
        if (pendingRequests == null)
            pendingRequests = new ConcurrentHashMap<>();
        else if (pendingRequests.size() > 0) {
            VIULogger.water(VIULogger.WARN, logTag, "last request list left:"
                    + pendingRequests.size());
            if (pendingRequests.size() > 20) {
                pendingRequests.clear();
            }
        }
        preferences = GlobalData.getAppContext().getSharedPreferences("vrviu_waterlog_report", Context.MODE_PRIVATE);
        startReportThread();
    }

    /**
     * An empty URL disables sending and leaves httpClient null; sendRequest returns on
     * reportDisabled before it touches httpClient. A URL starting with "https" gets the HTTPS
     * client. The resend task reads preferences, so init must already have run.
     */
    public void start() {

        reportUrl = NetApiConfig.getInstance().getWaterUrl();
        if (TextUtils.isEmpty(reportUrl)) {
            reportDisabled = true;
            return;
        }

        httpClient = reportUrl.startsWith("https") ? HttpClientHolder.getInstance().getHttpsClient() : HttpClientHolder.getInstance().getHttpClient();
        resendCachedReports();
    }

    /**
     * Earlier threads are interrupted before the counter moves on, so only the new generation
     * passes the loop check.
     */
    void startReportThread() {
        if (reportThreads == null) {
            reportThreads = new ConcurrentHashMap<>();
        } else {
            interruptReportThreads();
        }
        int id = ++threadId;
        VIULogger.water(VIULogger.INFO, logTag, "report thread start,id:" + id);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                TrafficStatsUtils.setThreadStats(DataCenter.getInstance().getMonitor().getTrafficStatsTag());
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // Delay starts at 100 ms. A full flush resets it to 100, and the first failed
                // flush jumps it to 1000. Each further failure adds 100 (1100, 1200, ...) up to
                // 5000, where it stays. An empty queue leaves the delay as it was.
                int delay = 100;
                try {
                    while (id == threadId) {
                        if (pendingRequests.size() > 0) {
                            boolean send = flushPendingRequests();
                            if (send) {
                                if (delay != 100)
                                    delay = 100;
                            } else {
                                if (delay < 1000)
                                    delay = 1000;
                                else if (delay < 5000)
                                    delay += 100;
                            }
                        }
                        // The clamp keeps each sleep between 100 and 5000 ms, whatever the
                        // branches above produced.
                        delay = Math.max(100, Math.min(delay, 5000));
                        Thread.sleep(delay);
                    }
                } catch (InterruptedException ex) {
                    VIULogger.water(VIULogger.INFO, logTag, "report thread be interrupted,id:" +
                            id);
                } catch (Exception ex) {
                    VIULogger.water(VIULogger.ERROR, logTag, "report thread exception:" + ex.toString());
                } finally {
                    // A thread that ends for any reason drops out of reportThreads here, so a
                    // later enqueueRequest sees no live thread and starts a fresh one.
                    reportThreads.remove(id);
                    TrafficStatsUtils.clearThreadStats();
                }
            }
        }, "logReport");

        thread.start();
        reportThreads.put(id, thread);
    }

    /**
     * Encodes true as 1 and false as 2, the same as getPriorUseIpv6.
     */
    int getNetSupportIpv6() {
        return DataCenter.getInstance().getLsSession().isNetSupportIpv6() ? 1 : 2;
    }

    int getPriorUseIpv6() {
        return DataCenter.getInstance().getSettings().isIpV6Priority ? 1 : 2;
    }

    /**
     * Sends entries one at a time on the report thread and removes each only after success. The
     * first failure stops the pass and returns false, leaving that entry and the rest queued. The
     * ConcurrentHashMap iterator tolerates entries added or removed meanwhile, and an empty map
     * gives true.
     */
    boolean flushPendingRequests() {

        for (Map.Entry<Integer, RequestBody> item : pendingRequests.entrySet()) {
            boolean send = sendRequest(item.getKey(), item.getValue());
            if (send) {
                pendingRequests.remove(item.getKey());
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * A zero timestamp and null ids make buildReport skip all of its overrides, so only the common
     * fields apply.
     */
    public String buildSimpleReport(int eventCode, String desc, int reportCode, String eventParam) {
        return buildReport(eventCode, desc, reportCode, eventParam, 0, null, null, null);
    }

    /**
     * Returns the report text without queuing it. An eventCode of 0 or less gives null and leaves
     * the counter unchanged. It shares eventCounter with reportEvent, so desc "start" at counter 3
     * becomes "(3)start". A non-empty flowId or userId, or a positive timestamp, overwrites the
     * value fillCommonFields wrote, and the timestamp also rewrites date. A JSONException gives
     * null.
     */
    public String buildReport(int eventCode, String desc, int reportCode, String eventParam,
                              long timestamp, String flowId, String userId,
                              String uuid) {
        if (eventCode <= 0) {
            return null;
        }
        desc = "(" + eventCounter + ")" + desc;
        ++eventCounter;
        JSONObject json = new JSONObject();
        try {
            fillCommonFields(json, eventCode, desc, reportCode, eventParam);
            if (!TextUtils.isEmpty(flowId)) {
                json.put("flow_id", flowId);
            }
            if (timestamp > 0) {
                json.put("timestamp", timestamp);
                json.put("date", formatDate(timestamp));
            }
            if (!TextUtils.isEmpty(userId)) {
                json.put("user_id", userId);
            }
            if (!TextUtils.isEmpty(uuid)) {
                json.put("uuid", getUuid());
            }
            String data=json.toString();
            VIULogger.water(VIULogger.DEBUG,logTag,reportCode,
                    "buildReportData water:"+data);
            return data;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Stores the four ReportCode values under the prefix that resendCachedReports scans for, plus
     * an MD5 of the JSON, so identical reports share one key and are kept once. commit() writes
     * synchronously.
     */
    public void cacheReport(ReportCode report) {
        if (preferences != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("reportCode", report.reportCode());
                jsonObject.put("reportCodeMsg", report.reportCodeMsg());
                jsonObject.put("errCode", report.errCode());
                jsonObject.put("reportCodeParams", report.mReportCodeParams);
                String json = jsonObject.toString();
                preferences.edit().putString("vrvir_waterlog_item_" + SignUtils.md5(json), json).commit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Keys come from requestIndex, which advances on every call.
     */
    void enqueueRequest(RequestBody request) {
        if (pendingRequests == null) {
            pendingRequests = new ConcurrentHashMap<>();
        }
        pendingRequests.put(requestIndex++, request);
        // Past 100 entries one entry is dropped: whichever the iterator yields first, which need
        // not be the oldest because ConcurrentHashMap keeps no insertion order.
        if (pendingRequests.size() > 100) {
            Iterator<Map.Entry<Integer, RequestBody>> iterator =
                    pendingRequests.entrySet().iterator();
            if (iterator.hasNext()) {
                int id = iterator.next().getKey();
                pendingRequests.remove(id);
            }
        }

        // With no live thread one is started; with exactly one nothing more happens; with two or
        // more all are interrupted and replaced by a single new thread.
        if (reportThreads == null || reportThreads.size() == 0) {
            startReportThread();
        } else {
            if (reportThreads.size() < 2) {
                return;
            }
            VIULogger.water(VIULogger.ERROR, logTag, "thread count is " +
                    reportThreads.size());
            interruptReportThreads();
            startReportThread();
        }
    }

    /**
     * Writes the fields shared by every report into json, reading DataCenter and the getters below
     * at call time; timestamp and date are the current time. A null desc is left out, and
     * org.json's put with a null value, as for a null eventParam, removes the key instead of
     * storing null.
     */
    public void fillCommonFields(JSONObject json, int eventCode, String desc, int reportCode, String eventParam) throws JSONException {
        json.put("event", eventCode);
        if (desc != null)
            json.put("desc", desc);
        json.put("event_param", eventParam);
        json.put("flow_id", getFlowId());
        json.put("sdk_flow_id", DataCenter.getInstance().getLsSession().sessionKey);
        json.put("user_id", getUserId());
        json.put("game_id", getGameId());
        json.put("uuid", getUuid());
        json.put("ugid", getUgid());
        json.put("vmid", getVmid());
        json.put("sdk_type", "Android");
        json.put("sdk_version", getSdkVersion());
        json.put("sdk_build_no", getSdkBuildNo());
        json.put("os_version", getOsVersion());
        json.put("appid", getAppId());
        json.put("bizid", getBizId());
        json.put("appcode", reportCode);
        long time = getCurrentTime();
        json.put("timestamp", time);
        json.put("date", formatDate(time));
        json.put("area_type", getAreaType());
        json.put("client_self_address", getClientSelfAddress());
        json.put("area_access_address", getAreaAccessAddress());
        json.put("area_access_port", getAreaAccessPort());
        json.put("join_method", DataCenter.getInstance().getSettings().getJoinModeMask());
        json.put("dev_id", DataCenter.getInstance().getConnectionInfo().getDevId());
        json.put("target_uuid", DataCenter.getInstance().getSettings().getTargetUuid());
        json.put("net_support_ipv6", getNetSupportIpv6());
        json.put("prior_use_ipv6", getPriorUseIpv6());
        json.put("backend_use_ipv6", getBackendUseIpv6());
        json.put("engine_use_ipv6", getEngineUseIpv6());
        json.put("roomid", getRoomId());
        json.put("session_id", DataCenter.getInstance().getSettings().sessionId);
        json.put("user_ip", getUserIp());
        json.put("mac", getMac());

        json.put("model", DataCenter.getInstance().getSettings().deviceModel)
                .put("resolution", (DataCenter.getInstance().getStreamState().width + "x" + DataCenter.getInstance().getStreamState().height))
                .put("ls_version", DataCenter.getInstance().getConnectionInfo().lsVersion)
                .put("brand", Build.BRAND)
                .put("net_type", NetWorkUtils.getNetWorkTypeName(DataCenter.getInstance().getSettings().netType))
                .put("streamType", (RtcConfig.getProtocolType() == 2 ? 1:2))
                .put("isp", DataCenter.getInstance().getSettings().clientIsp)
                .put("realResolution", (DataCenter.getInstance().getStreamState().realWidth + "x" + DataCenter.getInstance().getStreamState().realHeight));
        json.put("gameType", DataCenter.getInstance().getSettings().getGameType());

        json.put("in_beta",  DataCenter.getInstance().getDebugSettings().inBeta ? 1 : 0);

        // Protocol type 2 gives connectionType 0 and streamType 1 above; any other type gives 1
        // and 2.
        json.put("connectionType", RtcConfig.getProtocolType() == 2 ? 0 :1);
        json.put("sdk_lite_version ", DataCenter.getInstance().getConnectionInfo().sdkLiteVersion);

        //补充字段
        json.put("device_mark",DataCenter.getInstance().getConnectionInfo().deviceMark);

        // Needs QualityReportSender to be usable at this point, because every report calls into
        // it.
        json.put("random_delay",QualityReportSender.getInstance().getRandomDelay());
    }

    /**
     * Unlike net_support_ipv6 and prior_use_ipv6, true maps to 2 and false to 1 here and in
     * getEngineUseIpv6.
     */
    int getBackendUseIpv6() {
        return DataCenter.getInstance().getLsSession().hasIpv6InBeAddress() ? 2 : 1;
    }

    int getEngineUseIpv6() {
        return DataCenter.getInstance().getLsSession().hasIpv6InLsEntities() ? 2 : 1;
    }

    int getUgid() {
        return DataCenter.getInstance().getLsSession().getUGameId();
    }

    String getAppId() {
        return DataCenter.getInstance().getSettings().appId;
    }

    int getGameId() {
        return DataCenter.getInstance().getLsSession().getGameId();
    }

    int getAreaType() {
        return DataCenter.getInstance().getLsSession().areaType;
    }

    int getAreaAccessPort() {
        return DataCenter.getInstance().getConnectionInfo().areaAccessPort;
    }

    String getAreaAccessAddress() {
        return DataCenter.getInstance().getLsSession().getBeHostIp();
    }

    String getBizId() {
        return DataCenter.getInstance().getSettings().bizId;
    }

    String getClientSelfAddress() {
        return DataCenter.getInstance().getConnectionInfo().clientSelfAddress;
    }

    String getFlowId() {
        return DataCenter.getInstance().getLsSession().getFlowId();
    }

    String getMac() {
        return DataCenter.getInstance().getConnectionInfo().mac;
    }

    int getRoomId() {
        return DataCenter.getInstance().getLsSession().roomId;
    }

    String getUserId() {
        return DataCenter.getInstance().getLsSession().uid;
    }

    String getUserIp() {
        return DataCenter.getInstance().getConnectionInfo().userIp;
    }

    /**
     * Parses the settings uuid as a number: "12345" gives 12345, while a null or non-numeric value
     * such as "abc" gives 0.
     */
    long getUuid() {
        long uuid = 0;
        try {
            uuid = Long.parseLong(DataCenter.getInstance().getSettings().uuid);
        } catch (Exception ignored) {
        }
        return uuid;
    }

    String getSdkVersion() {
        return DataCenter.getInstance().getConnectionInfo().sdkVersion;
    }

    long getVmid() {
        return DataCenter.getInstance().getLsSession().vimId;
    }

    /**
     * Posts synchronously on the calling thread and blocks for the whole exchange. Returns true
     * only for a successful HTTP status; a failed status, any Throwable, or reportDisabled gives
     * false. The response is closed on both paths, and index appears only in log lines.
     */
    boolean sendRequest(int index, RequestBody request) {
        try {
            if (reportDisabled)
                return false;
            Request r = new Request.Builder().url(reportUrl).post(request).build();
            Response response = httpClient
                    .newCall(r)
                    .execute();
            if (response == null || !response.isSuccessful()) {
                VIULogger.water(VIULogger.ERROR, logTag, "send water fail,index:" + index);
                if (response != null) {
                    response.close();
                }
                return false;
            }
            VIULogger.water(VIULogger.DEBUG, logTag, "send water success,index:" + index);
            response.close();
            return true;
        } catch (Throwable ex) {
            VIULogger.water(VIULogger.DEBUG,
                    logTag, "send water error:" + ex.toString() + ",index:" + index);
        }
        return false;
    }

    /**
     * Next queue key; only enqueueRequest advances it.
     */
    int requestIndex = 0;

    /**
     * Skips the queue and retries: one blocking post with index 0, and its result goes straight to
     * the caller.
     */
    public boolean sendJson(String json) {
        return sendRequest(0, RequestBody.create(jsonMediaType, json));
    }

    /**
     * Adds the same counter prefix and common fields as buildReport, without overrides, then
     * queues the report for the thread. An eventCode of 0 or less is ignored, and a JSONException
     * drops the report after printing it.
     */
    public void reportEvent(int eventCode, String desc, int reportCode, String eventParam) {
        if (eventCode <= 0)
            return;
        desc = "(" + eventCounter + ")" + desc;
        ++eventCounter;
        JSONObject json = new JSONObject();
        try {
            fillCommonFields(json, eventCode, desc, reportCode, eventParam);
            String data=json.toString();
            VIULogger.water(VIULogger.DEBUG,logTag,reportCode,"ready send water:"+data);
            enqueueRequest(RequestBody.create(jsonMediaType, json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Interrupts every registered thread and empties the map. A thread interrupted in its sleep
     * exits through InterruptedException, and any older loop also stops once startReportThread
     * moves threadId on.
     */
    void interruptReportThreads() {
        if (reportThreads != null && reportThreads.size() > 0) {
            VIULogger.water(VIULogger.INFO, logTag, "report thread clear");
            try {
                for (Map.Entry<Integer, Thread> kv : reportThreads.entrySet()) {
                    kv.getValue().interrupt();
                }
            } catch (Exception e) {
                VIULogger.water(VIULogger.ERROR, logTag, "clear thread exception:" + e.toString());
            }
            reportThreads.clear();
        }
    }
}
