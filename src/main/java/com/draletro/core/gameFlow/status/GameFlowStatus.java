/*
 * Runs the "prepare area" step of a game flow: it loads cloud config, picks a signing scheme,
 * optionally authenticates, then posts an area-apply request to the union service and acts on the
 * reply. onCreate builds the shared apply and release HTTP callbacks, and onStart gets config
 * before calling startFlow, which goes to authenticate or straight to sendApplyArea. The apply
 * callback either handles an error reply through handleApplyResponse or stores the returned
 * session data in DataCenter and switches to allocResource. An error reply may release the held
 * area and re-apply, or join a union queue whose finish sends the apply again with the queue's
 * flow and session ids. onStop clears the callbacks and needApplyArea, and the callbacks check
 * these fields so that late replies start nothing new.
 */
package com.draletro.core.gameFlow.status;

import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.nano.MessageNano;
import com.draletro.adapter.xrtc.net_checker.ReachableChecker;
import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.common.log.TimelineLogger;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.AppData;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.ConnectionInfo;
import com.draletro.core.datacenter.GlobalData;
import com.draletro.core.datacenter.entity.AreaAccessInfo;
import com.draletro.core.datacenter.entity.AreaAccessInfo.BodyBean;
import com.draletro.core.datacenter.entity.AuthEntity;
import com.draletro.core.datacenter.entity.CacheIpRttBean;
import com.draletro.core.datareport.appreport.AppReportManager;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.netwrokreport.NetworkDelayReporter;
import com.draletro.core.dns.CommonDns;
import com.draletro.core.exception.NativeCrashReporter;
import com.draletro.core.gameFlow.AbstractGameStatus;
import com.draletro.core.gameFlow.GameFlowManager;
import com.draletro.core.gameFlow.GameStatus;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.helper.ConfigReader;
import com.draletro.core.helper.MessageBuilder;
import com.draletro.core.helper.StartOverTimer;
import com.draletro.core.network.http.HttpInterceptors;
import com.draletro.core.network.http.NetworkInterceptors;
import com.draletro.core.utils.SignUtils;
import com.draletro.core.utils.SystemUtils;
import com.draletro.play.api.AreaSpecInfo;
import com.draletro.play.areaping_socket.AreaRttSocketPing;
import com.draletro.play.binding.monitor.NetworkQualityMonitor;
import com.draletro.play.config.NetApiConfig;
import com.draletro.play.utils.AppExecutors;
import com.draletro.play.utils.DomainRetry;
import com.draletro.play.utils.FileUtils;
import com.draletro.play.utils.HttpCallback;
import com.draletro.play.utils.HttpClient;
import com.draletro.play.utils.HttpEventLogger;
import com.draletro.play.utils.HttpEventListener;
import com.draletro.play.utils.NetWorkUtils;
import com.draletro.play.utils.StartupTimer;
import com.draletro.play.utils.UnionQueueHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameFlowStatus extends AbstractGameStatus {

    /**
     * Created anew in each startFlow and left null until then. On apply failure it supplies the
     * next union domain to try, and on apply success it is reset; while it is null, failures skip
     * domain switching.
     */
    private DomainRetry domainSwitcher;
    /**
     * Created for each union-queue reply in startUnionQueue and stopped in onStop; it reports back
     * through unionQueueListener.
     */
    private UnionQueueHelper unionQueue;
    /**
     * Set only when a union queue finishes and then sent as flow_id in the next apply; while it is
     * null or empty, the key is left out of the request.
     */
    private String flowId;
    /**
     * Filled together with flowId when the queue finishes and sent as queue_session_id; it is
     * omitted while empty.
     */
    private String queueSessionId;
    /**
     * Written by sendReleaseArea and read by both release callbacks to decide whether a new apply
     * follows the release; onStop sets it false so that a late release reply does not re-apply.
     */
    boolean needApplyArea = false;
    boolean applySucceeded = false;
    /**
     * Built in onCreate and handed to every apply post; onStop nulls it, and onSuccess and
     * onFailure check this field to drop replies that arrive after the stop.
     */
    HttpCallback applyCallback = null;
    /**
     * Built in onCreate and passed to every release post; nulled in onStop.
     */
    HttpCallback releaseCallback = null;
    /**
     * Holds the last apply URL posted, including any signed query string; getReportInfo appends it
     * to reports, and onFailure parses its host and port for the reachability check.
     */
    String applyUrl = "";
    /**
     * Holds the last OkHttp event stage the apply call reached. onFailure uses it as the report
     * code, so a failure is filed under the stage where it happened; while it is still NONE,
     * reportAndFail skips the first report.
     */
    ReportCode httpEventStatus = ReportCode.NONE;
    /**
     * Detail text for the current stage: the DNS address list after dnsEnd, or the exception
     * message after connectFailed.
     */
    String httpEventMessage = "";
    /**
     * Stamped just before the apply is posted; onSuccess logs the elapsed time from this value.
     */
    long applyStartTime = 0;
    /**
     * Set to the invalid-input code when building the apply body throws.
     */
    int applyErrorCode = 0;

    /**
     * Records the start time of the prepare-area step and builds both callbacks. This has to
     * happen before sendApplyArea or sendReleaseArea run, because those methods pass the callback
     * fields straight to the HTTP client.
     */
    @Override
    public void onCreate() {
        long time = System.currentTimeMillis();

        StartupTimer.getInstance().setPrepareAreaStart(System.currentTimeMillis());
        initApplyCallback();
        initReleaseCallback();
        StartupTimer.getInstance().appendLog("GameStatus_prepareArea onCreated:" +
                (System.currentTimeMillis() - time));
    }

    /**
     * No per-tick work: this step advances only through HTTP and queue callbacks.
     */
    @Override
    public void onTick(long tickCounter) {

    }

    /**
     * Picks how config is loaded, depending on whether the new interface is in use; both paths end
     * in startFlow once a result is known.
     */
    @Override
    public void onStart() {
        long time = System.currentTimeMillis();

        // 初始化获取配置信息
        if (!DataCenter.getInstance().getSettings().isCallOnNewInterface()) {
            // Old interface: waits for a remote config fetch with a timeout argument of 1000, and
            // startFlow runs whatever the result, since the callback ignores both result and
            // errorMsg.
            CloudConfigCenter.getInstance().fetchConfigWithTimeout(new CloudConfigCenter.ResultCallback() {
                @Override
                public void onResult(boolean result, String errorMsg) {
                    startFlow();
                }
            }, 1000);
        } else {
            // New interface: uses cached config so that startFlow does not wait on the network,
            // then asks for a fresh fetch with no callback, so the refreshed values only affect
            // later reads.
            CloudConfigCenter.getInstance().loadFromCache(new CloudConfigCenter.ResultCallback() {
                @Override
                public void onResult(boolean result, String errorMsg) {
                    VIULogger.water(VIULogger.WATER, "GameStatus_prepareArea", "load serverConfig data " + result);
                    startFlow();
                    CloudConfigCenter.getInstance().fetchConfigWithoutCallback();
                }
            });
        }
        // Logs the time spent inside onStart only; the config callbacks may finish later.
        StartupTimer.getInstance().appendLog("onStart:" + (System.currentTimeMillis() - time));
    }

    /**
     * Returns true when the reply has been consumed as an error, and false only when ret is
     * present with code 0, so the caller can go on to read the body. A null reply or a null ret
     * counts as a null-body failure. Every non-zero code returns true after its case has been
     * reported or acted on.
     */
    private boolean handleApplyResponse(AreaAccessInfo areaAccessData) {
        if (areaAccessData != null && areaAccessData.getRet() != null) {
            if (areaAccessData.getRet().getCode() != 0) {
                int ret_code = areaAccessData.getRet().getCode();
                String msg = areaAccessData.getRet().getMsg();
                // Another game is still running: the held ugid is released with
                // needNotifyApplyArea set to true, so the release callback sends the apply again,
                // and with type set to true, so the release request carries "type":1.
                if (ret_code == ReportCode.CODE_APLY_AREA_OTHERGAME_RUNNING.reportCode()) {
                    //释放区域
                    AppReportDispatcher.getInstance().postReport(ReportCode.CODE_APLY_AREA_OTHERGAME_RUNNING, msg + getReportInfo());
                    sendReleaseArea(areaAccessData.getBody().getUgid(), true, true);
                } else if (ret_code == ReportCode.CODE_APLY_AREA_UNION_QUEUE.reportCode()) {
                    //开始union排队
                    startUnionQueue(areaAccessData);
                    // Even while queued, a body whose rset_source is the fail type still notifies
                    // the play-status listener with event 8002.
                    if (areaAccessData.getBody() != null && areaAccessData.getBody().getRset_source() ==
                            AreaAccessInfo.BodyBean.TYPE_RSET_FAIL) {
                        APPListenerHelper.getInstance().dispatchOnPlayStatusListener(8002, 0, 0, 0,
                                "获取vip排队信息失败");
                    }
                } else if (ret_code == ReportCode.CODE_USER_FLOW_RESTRICTION.reportCode()) {
                    // A user flow-restriction code is filed under the game-updating report code,
                    // not under its own value.
                    AppReportDispatcher.getInstance().postReport(ReportCode.CODE_REQ_GAME_UPDATING, msg + getReportInfo());
                } else {
                    // Known codes are only reported, with no connect-fail follow-up. Codes with no
                    // matching enum go through reportAndFail with the mapped enum from getEnum,
                    // which can add the connect-fail report.
                    ReportCode reportCode = ReportCode.isExist(ret_code);
                    if (reportCode != null) {
                        AppReportDispatcher.getInstance().postReport(reportCode, msg + getReportInfo());
                    } else {
                        reportAndFail(ReportCode.getEnum(ret_code, 1001, true, "union apply response error"), msg + getReportInfo());
                    }
                }
                return true;
            }
        } else {
            // Covers both a null reply (for example, Gson gives null for an empty body) and a
            // reply with no ret object.
            reportAndFail(ReportCode.CODE_APLY_AREA_NULL_BODY, getReportInfo());
            return true;
        }

        return false;
    }

    /**
     * Joins the union queue described in the reply body. The queue identity is uuid when it is
     * set, and appUserId otherwise. If the body or its queue_info is null, nothing is started
     * here, and no further apply comes from this path.
     */
    private void startUnionQueue(AreaAccessInfo areaAccessData) {
        VIULogger.water(VIULogger.WATER, "GameStatus_prepareArea", "startUnionQueue..");
        if (areaAccessData.getBody() != null && areaAccessData.getBody().getQueue_info() != null) {
            BodyBean.QueueInfo queueInfo = areaAccessData.getBody().getQueue_info();
            unionQueue = new UnionQueueHelper();
            // The port is passed as a string, and the queue is polled with the interval given by
            // seg_interval.
            unionQueue.init(TextUtils.isEmpty(DataCenter.getInstance().getSettings().uuid) ?
                    DataCenter.getInstance().getSettings().appUserId :
                    DataCenter.getInstance().getSettings().uuid, queueInfo.getSession_id(), queueInfo.getAddress(), String.valueOf(queueInfo.getPort()));
            unionQueue.setCallback(unionQueueListener);
            unionQueue.start(queueInfo.getSeg_interval());
            // The monitor flag makes the start-over timer release and the queuing report happen
            // only once, even if the server answers with the queue code several times.
            if (!DataCenter.getInstance().getMonitor().queuingReported) {
                DataCenter.getInstance().getMonitor().queuingReported = true;
                //start定时器释放
                StartOverTimer.getInstance().release("GameStatus_prepareArea");
                //数据上报
                AppReportDispatcher.getInstance().postReportWithValues(ReportCode.CODE_NOTIFY_GAME_STATUS_QUEUING,
                        "union queue",
                        queueInfo.getRank(), queueInfo.getTotal(), "", 0);
            }
            // Rank, total and ewtime are reported on every queue reply, unlike the one-time
            // queuing report above.
            UnionQueueHelper.reportRankInfo(queueInfo.getRank(), queueInfo.getTotal(), queueInfo.getEwtime());
        }
    }

    /**
     * Bridges queue events back into this step: rank updates are only reported, while the finish
     * event stores the queue's ids and sends a new apply carrying them.
     */
    private UnionQueueHelper.QueueCallback unionQueueListener = new UnionQueueHelper.QueueCallback() {
        @Override
        public void onRankUpdate(int rank, int total, int ewt) {
            UnionQueueHelper.reportRankInfo(rank, total, ewt);
        }

        @Override
        public void onQueueFinished(String flowId, String sessionId) {
            VIULogger.water(VIULogger.WATER, "GameStatus_prepareArea", "Union排队结束: flow_id=" + flowId + ", sessionId=" + sessionId);
            // Both ids must be stored before sendApplyArea, because that method reads these fields
            // to add flow_id and queue_session_id.
            GameFlowStatus.this.flowId = flowId;
            GameFlowStatus.this.queueSessionId = sessionId;
            sendApplyArea();
        }
    };

    /**
     * Clearing needApplyArea stops release replies from re-applying. A null applyCallback makes
     * the apply onSuccess return at once and makes onFailure stop before switching domain. The
     * queue is stopped so that no finish event re-sends an apply.
     */
    @Override
    public void onStop() {
        needApplyArea = false;
        applyCallback = null;
        releaseCallback = null;
        if (unionQueue != null) {
            unionQueue.stop();
        }
    }

    /**
     * Builds the suffix added to most reports: launch count, full version, appId, the current
     * applyUrl and, when present, the lite version. The text starts with a separator, so callers
     * can concatenate it directly after a message.
     */
    String getReportInfo() {
        DataCenter.getInstance().getConnectionInfo();
        return " ,游戏启动次数:" + ConnectionInfo.launchCount + " ,版本号:" + DataCenter.getInstance().getConnectionInfo().getFullVersion() + " ,appID:" + DataCenter.getInstance().getSettings().appId + " ," + "URL:" + applyUrl
                + getLiteVersionSuffix();
    }

    /**
     * Returns an empty string when the lite version is null or empty, so reports then carry no
     * LiteVersion part.
     */
    private static String getLiteVersionSuffix() {
        String liteVersionWithBuild = DataCenter.getInstance().getConnectionInfo().liteVersionWithBuild;
        return TextUtils.isEmpty(liteVersionWithBuild) ? "" : ", LiteVersion:" + liteVersionWithBuild;
    }

    /**
     * Builds the JSON apply body from settings, the session and queue state, chooses and may sign
     * the URL, then posts it asynchronously with applyCallback. With no network it reports and
     * stops before building anything. It is re-entered after a release, a queue finish, a
     * successful or failed auth, and a domain switch.
     */
    private void sendApplyArea() {
        long time = System.currentTimeMillis();
        if (!NetWorkUtils.isNetworkAvailable()) {
            reportAndFail(ReportCode.CODE_STREAM_END_NO_NETWORK, "union apply fail");
            return;
        }

        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            /** 用户登录信息，uuid编号 和 token 字符串 */
            if (!TextUtils.isEmpty(DataCenter.getInstance().getSettings().uuid)) {
                // Presence is tested on the string uuid, while the numeric nUuid is what is sent.
                jsonObject.put("uuid", DataCenter.getInstance().getSettings().nUuid);
            }
            if (!TextUtils.isEmpty(DataCenter.getInstance().getSettings().getAppUserId())) {
                jsonObject.put("app_user_id", DataCenter.getInstance().getSettings().getAppUserId());
            }
            jsonObject.put("account_auth_type", GlobalData.initFlags);
            jsonObject.put("ugid", DataCenter.getInstance().getLsSession().getGameId());//用户id
            jsonObject.put("utoken", DataCenter.getInstance().getSettings().appToken);
            jsonObject.put("opaque", DataCenter.getInstance().getSettings().beLaunchExternalParams);

            /** 设备类型 和 设备id */
            jsonObject.put("dev_type", DataCenter.getInstance().getSettings().getDevMode().getDevType());
            jsonObject.put("dev_id", DataCenter.getInstance().getSettings().getSdkInfo());

            // area_type comes from the debug settings, while try_area_type comes from the live
            // session.
            jsonObject.put("area_type", DataCenter.getInstance().getDebugSettings().areaType);
            jsonObject.put("try_area_type", DataCenter.getInstance().getLsSession().areaType);
            /*房间号*/
            jsonObject.put("roomid", DataCenter.getInstance().getSettings().roomPriority);
            jsonObject.put("sdk_version", DataCenter.getInstance().getConnectionInfo().getVersionCode());// SDK程序版本
            jsonObject.put("os_type", 1);// 1: Android
            jsonObject.put("host_method", DataCenter.getInstance().getSettings().getSupportModeMask());
            jsonObject.put("join_method", DataCenter.getInstance().getSettings().getJoinModeMask());
            jsonObject.put("target_uuid", DataCenter.getInstance().getSettings().getTargetUuid());
            jsonObject.put("session_id", DataCenter.getInstance().getSettings().sessionId);

            // Both keys exist only after a union queue has finished; a first apply sends neither.
            if (!TextUtils.isEmpty(flowId))
                jsonObject.put("flow_id", flowId);
            //接口排队 申请的 sessionId
            if (!TextUtils.isEmpty(queueSessionId))
                jsonObject.put("queue_session_id", queueSessionId);

            jsonObject.put("entry_archive_name", DataCenter.getInstance().getSettings().getArchiveName());
            jsonObject.put("entry_uuid", DataCenter.getInstance().getSettings().getEntryUuid());

            // For any join mode mask other than 16, a relaunch request is built with a random id
            // and the stream info JSON, serialized as protobuf bytes, and sent Base64 encoded with
            // DEFAULT flags, which insert line breaks into long output.
            if (DataCenter.getInstance().getSettings().getJoinModeMask() != 16) {
                String reLaunchInfo = MessageBuilder.buildStreamInfoJson(false);
                jsonObject.put("prelaunch_param", Base64.encodeToString(MessageNano.toByteArray(
                        MessageBuilder.buildReLaunchGameRequest(SystemUtils.randomId(), reLaunchInfo)), Base64.DEFAULT));
            }

            jsonObject.put("wall_paper_id", DataCenter.getInstance().getSettings().getWallPaperId());
            jsonObject.put("meeting_id", DataCenter.getInstance().getSettings().getMeetingId());

            // These four optional numbers are sent only when positive; zero or negative values
            // leave the key out.
            if (DataCenter.getInstance().getSettings().getKickedUuid() > 0) {
                jsonObject.put("kick_uuid", DataCenter.getInstance().getSettings().getKickedUuid());
            }
            if (DataCenter.getInstance().getSettings().getLeftDuration() > 0) {
                jsonObject.put("left_duration", DataCenter.getInstance().getSettings().getLeftDuration());
            }
            if (DataCenter.getInstance().getSettings().getQueueLevel() > 0) {
                jsonObject.put("queue_level", DataCenter.getInstance().getSettings().getQueueLevel());
            }
            if (DataCenter.getInstance().getSettings().getRSetId() > 0) {
                jsonObject.put("rset_id", DataCenter.getInstance().getSettings().getRSetId());
            }
            // A null result means no RTT cache exists and the key is left out; an empty cache
            // still sends an empty array.
            JSONArray dialTestHistory = buildDialtestHistory();
            if (dialTestHistory != null) {
                jsonObject.put("dialtest_history_data", dialTestHistory);
            }
            jsonObject.put("archive_owner_uuid", DataCenter.getInstance().getSettings().getArchiveId());
            jsonObject.put("user_policy", DataCenter.getInstance().getSettings().getUserPolicy());
            if (!TextUtils.isEmpty(DataCenter.getInstance().getSettings().udid)) {
                jsonObject.put("udid", DataCenter.getInstance().getSettings().udid);
                VIULogger.water(VIULogger.WATER, "GameStatus_prepareArea", "udid:" + DataCenter.getInstance().getSettings().udid);
            }
            if (!TextUtils.isEmpty(DataCenter.getInstance().getSettings().oaid)) {
                jsonObject.put("oaid", DataCenter.getInstance().getSettings().oaid);
                VIULogger.water(VIULogger.WATER, "GameStatus_prepareArea", "oaid:" + DataCenter.getInstance().getSettings().oaid);
            }
            jsonObject.put("ignore_force_lock", DataCenter.getInstance().getDebugSettings().isIgnoreForceLock());
            jsonObject.put("decoder_ability_level", DataCenter.getInstance().getConnectionInfo().decoderAbilityLevel);

            // The longer side is always sent as width and the shorter as height, so the values do
            // not depend on orientation. For example, a 1080x2400 portrait screen is sent as 2400
            // wide and 1080 high.
            DisplayMetrics dm = SystemUtils.getGlobalDisplayMetrics();
            int width = Math.max(dm.widthPixels, dm.heightPixels);
            int height = Math.min(dm.widthPixels, dm.heightPixels);
            jsonObject.put("clientDisplayWidth", width);
            jsonObject.put("clientDisplayHeight", height);
            jsonObject.put("lsNativeFullScreen", DataCenter.getInstance().getSettings().isNativeFullScreen());
            jsonObject.put("apply_mode", DataCenter.getInstance().getLsSession().applyMode);
            jsonObject.put("vmid", DataCenter.getInstance().getLsSession().vimId);

            //自选地区
            List<AreaSpecInfo> areaSpecInfoArray = DataCenter.getInstance().getLsSession().areaSpecList;
            // The list is turned into JSON text with Gson and parsed back into a JSONArray. A
            // parse failure is only logged, and the request goes out without area_spec_list.
            if (null != areaSpecInfoArray && areaSpecInfoArray.size() != 0) {
                try {
                    jsonObject.put("area_spec_list", new JSONArray(new Gson().toJson(areaSpecInfoArray)));
                } catch (JSONException e) {
                    VIULogger.water(VIULogger.WATER, getLogTag(), String.format("request union apply, " +
                            "error! url:%s, area_spec_list:%s", applyUrl, new Gson().toJson(areaSpecInfoArray)));
                }
            }
            // Sent on every apply, unconditionally.
            jsonObject.put("check_game_state", true);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while filling the body is reported as invalid input and ends the
            // method before any request, so no callback follows and the flow waits here.
            applyErrorCode = ReportCode.CODE_APLY_AREA_INVALID_INPUT_PARAM.reportCode();
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_APLY_AREA_INVALID_INPUT_PARAM, "jsonObject put fail:" + e.getMessage() + getReportInfo());
            return;
        }

        String json = jsonObject.toString();
        // Re-read on every call, so an apply re-sent after a domain switch uses the newly set
        // union URL.
        applyUrl = NetApiConfig.getInstance().getApplyUrl();
        //是否走union v3签名流程
        if (NetApiConfig.getInstance().usesUnionV3()) {
            // 1. 准备请求参数和密钥,构建带签名查询参数
            Map<String, String> queryParams = NetApiConfig.getInstance().buildSignParams();
            // In the V3 scheme the signature covers the query params, the exact JSON body text,
            // the secret and the apply path; the body sent later must be this same json string.
            String accessSecret = NetApiConfig.getInstance().getAccessSecret2();
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                VIULogger.water(VIULogger.DEBUG, "GameStatus_prepareArea", "key :" + entry.getKey() + ",value:" + entry.getValue());
            }
            // Only whether a secret exists is logged; its value is masked.
            VIULogger.water(VIULogger.DEBUG, "GameStatus_prepareArea", "secret :" + (TextUtils.isEmpty(accessSecret) ? "" : "******"));
            // If signing throws, the exception is only printed and the request goes out to the
            // unsigned URL.
            try {
                String signQuery = SignUtils.buildSignedQuery(queryParams, json, accessSecret, NetApiConfig.getInstance().getApplyPath());
                applyUrl = applyUrl + "?" + signQuery;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        VIULogger.water(VIULogger.WATER, getLogTag(), String.format("request union apply," + "url:%s, json:%s", applyUrl, json));
        // Apply client: up to 2 retries, connect timeout 5, the shared CommonDns resolver, and
        // application and network interceptors that both report under the union-apply step code.
        HttpClient httpClient = new HttpClient.HttpRequestBuilder()
                .setMaxRetries(2)
                .setConnectTimeout(5)
                .setDns(new CommonDns())
                .setAppInterceptor(NetworkInterceptors.create("union apply", ReportCode.CODE_UNION_APPLY_STEP))
                .setNetworkInterceptor(HttpInterceptors.create("union apply", ReportCode.CODE_UNION_APPLY_STEP))
                .build();

        TimelineLogger.logStep("UNION: send apply area");
        // Stamped right before the post, so the onSuccess log measures request time only.
        applyStartTime = System.currentTimeMillis();
        // The reply arrives in applyCallback; this method returns without waiting.
        httpClient.postAsync(applyUrl, json, applyCallback);
        StartupTimer.getInstance().appendLog("getAreaAccess:" + (System.currentTimeMillis() - time));
    }

    /**
     * Turns the cached RTT entries into a JSON array, one object per entry, in the LinkedHashMap's
     * iteration order. It returns null only when no cache loads. A JSONException on a field leaves
     * that object partly filled, but it is still added.
     */
    private JSONArray buildDialtestHistory() {
        LinkedHashMap<String, CacheIpRttBean> cacheIpRttBeans = FileUtils.loadRttCache();
        if (cacheIpRttBeans == null)
            return null;

        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<String, CacheIpRttBean> entry : cacheIpRttBeans.entrySet()) {
            JSONObject jsonObject = new JSONObject();
            // A null entry still adds an empty object to the array.
            if (entry != null) {
                CacheIpRttBean cacheIpRttBean = entry.getValue();
                try {
                    jsonObject.put("ts", cacheIpRttBean.ts);
                    jsonObject.put("ip", cacheIpRttBean.ip);
                    jsonObject.put("isp", cacheIpRttBean.isp);
                    jsonObject.put("country", cacheIpRttBean.country);
                    jsonObject.put("province", cacheIpRttBean.province);
                    jsonObject.put("city", cacheIpRttBean.city);
                    jsonObject.put("area_type", cacheIpRttBean.area_type);
                    jsonObject.put("idc", cacheIpRttBean.idc);
                    jsonObject.put("rtt_95", cacheIpRttBean.rtt_95);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            jsonArray.put(jsonObject);
        }

        return jsonArray;
    }


    /**
     * Posts the app credentials from settings to the auth URL taken from cloud config. Code 0 goes
     * on to apply. A non-zero code or an unparsable body is only reported, which ends the flow. A
     * transport failure is reported and still goes on to apply. With no address bean it returns
     * without sending anything.
     */
    private void authenticate() {
        // Auth client: 1 retry and connect timeout 1, with the default resolver, unlike the apply
        // client.
        HttpClient client = new HttpClient.HttpRequestBuilder()
                .setMaxRetries(1)
                .setConnectTimeout(1)
                .build();

        Map<String, String> params = new HashMap<>();
        params.put("appid", DataCenter.getInstance().getSettings().appId);
        params.put("bizid", DataCenter.getInstance().getSettings().bizId);
        params.put("accesskey", DataCenter.getInstance().getSettings().accessKey);
        // The timestamp is sent as a string built from the stored value.
        params.put("timestamp", "" + DataCenter.getInstance().getSettings().timeStamp);
        params.put("signature", DataCenter.getInstance().getSettings().sign);
        params.put("nonce", DataCenter.getInstance().getSettings().nonce);
        if (CloudConfigCenter.getInstance().getAddressBean() == null) {
            return;
        }
        String url = CloudConfigCenter.getInstance().getAddressBean().getAuthUrl();
        client.postParams(url, params, new HttpCallback() {

            @Override
            public HttpEventListener getEventListener() {
                return null;
            }

            @Override
            public void onSuccess(String response, long requestDuration) {
                VIULogger.water(VIULogger.WATER, "GameStatus_prepareArea", "auth response:" + response);
                Gson gson = new Gson();
                AuthEntity authEntity = null;
                try {
                    authEntity = gson.fromJson(response, new TypeToken<AuthEntity>() {
                    }.getType());
                } catch (Exception e) {
                    VIULogger.water(VIULogger.ERROR, "GameStatus_prepareArea", "reflect auth entity error: " + e.getMessage());
                }
                if (null == authEntity) {
                    AppReportDispatcher.getInstance().postReport(ReportCode.CODE_AUTH_FAILED_CONTENT, "auth content error" + response);

                } else {
                    if (authEntity.getRet().getCode() == 0) {
                        AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_AUTH_SUCCESS);
                        sendApplyArea();
                    } else {
                        // A rejected auth is reported under the enum mapped from its code, and no
                        // apply is sent after it.
                        AppReportDispatcher.getInstance().postReport(ReportCode.getEnum(authEntity.getRet().getCode(), 1018, true, authEntity.getRet().getMsg()), authEntity.getRet().getMsg());
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                VIULogger.water(VIULogger.WATER, "GameStatus_prepareArea", "auth error:" + errorMsg);
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_AUTH_FAILED);
                // Unlike a rejected auth, a network failure of the auth call still lets the apply
                // go ahead.
                sendApplyArea();
            }
        });
    }

    /**
     * Asks the union service to release the area held under ugid. needApplyArea is set first
     * because the release callbacks read it to decide whether to re-apply. type true is sent as 1
     * and false as 0.
     */
    void sendReleaseArea(int ugid, boolean needNotifyApplyArea, boolean type) {
        needApplyArea = needNotifyApplyArea; // 是否需要申请区域

        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            jsonObject.put("uuid", DataCenter.getInstance().getSettings().nUuid);
            jsonObject.put("ugid", ugid);
            jsonObject.put("utoken", DataCenter.getInstance().getSettings().appToken);
            // The flow id comes from the session, which holds the previous area's id, not the
            // queue flowId field.
            jsonObject.put("flow_id", DataCenter.getInstance().getLsSession().getFlowId());
            jsonObject.put("dev_id", DataCenter.getInstance().getSettings().getSdkInfo());
            jsonObject.put("type", type ? 1 : 0);
            jsonObject.put("session_id", DataCenter.getInstance().getSettings().sessionId);
        } catch (JSONException e) {
            // A JSONException is only printed, and the request is still sent with whatever keys
            // were added before it.
            e.printStackTrace();
        }
        // Release client: builder defaults plus CommonDns.
        HttpClient httpClient = new HttpClient.HttpRequestBuilder().setDns(new CommonDns()).build();
        String releaseUrl = NetApiConfig.getInstance().getReleaseUrl();
        //是否走union v3签名流程
        if (NetApiConfig.getInstance().usesUnionV3()) {
            // 1. 准备请求参数和密钥,构建带签名查询参数
            try {
                Map<String, String> queryParams = NetApiConfig.getInstance().buildSignParams();
                String accessSecret2 = NetApiConfig.getInstance().getAccessSecret2();
                // Signed in the same way as the apply but over the release path; on any exception
                // the unsigned release URL is used.
                String signQuery = SignUtils.buildSignedQuery(queryParams, jsonObject.toString(), accessSecret2, NetApiConfig.getInstance().getReleasePath());
                releaseUrl = releaseUrl + "?" + signQuery;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        VIULogger.water(VIULogger.SERVER, getLogTag(), "request union release，url:" + releaseUrl + ",isNeedToAplyArea:" + needNotifyApplyArea + ",isKickOffCurGame:" + type);
        httpClient.postAsync(releaseUrl, jsonObject.toString(), releaseCallback);
    }

    /**
     * Posts code unless its numeric value equals NONE's, then posts a connect-fail report as well
     * unless code is marked exit-app. So a failure with httpEventStatus still at NONE produces
     * only the connect-fail report, provided NONE is not marked exit-app.
     */
    void reportAndFail(ReportCode code, String additionInfo) {
        if (code.reportCode() != ReportCode.NONE.reportCode()) {
            AppReportDispatcher.getInstance().postReport(code, additionInfo);
        }

        if (!code.bExitApp()) {
            AppReportDispatcher.getInstance()
                    .postReport(ReportCode.CODE_APLY_AREA_CONNECT_FAIL, additionInfo);
        }
    }

    /**
     * The event listener records the latest stage in httpEventStatus after letting HttpEventLogger
     * log it. callEnd, callFailed and connectionReleased only delegate, so a failing call keeps
     * the stage it last reached. For example, if DNS resolves and then the connect throws, the
     * status ends at CONNECT_FAIL with the exception message stored.
     */
    void initApplyCallback() {
        applyCallback = new HttpCallback() {
            @Override
            public HttpEventListener getEventListener() {
                // A new logger is returned on each call, but every instance writes to the same two
                // fields of this object.
                return new HttpEventLogger("union apply", ReportCode.CODE_UNION_APPLY_STEP) {

                    @Override
                    public void callStart(Call call) {
                        super.callStart(call);
                        httpEventStatus = ReportCode.CODE_APLY_AREA_HTTP_EVENT_CALLSTART;
                    }

                    @Override
                    public void callEnd(Call call) {
                        super.callEnd(call);
                    }

                    @Override
                    public void callFailed(Call call, IOException e) {
                        super.callFailed(call, e);
                    }

                    @Override
                    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
                        super.connectStart(call, inetSocketAddress, proxy);
                        httpEventStatus = ReportCode.CODE_APLY_AREA_HTTP_EVENT_CONNECT_START;
                    }

                    @Override
                    public void secureConnectStart(Call call) {
                        super.secureConnectStart(call);
                        httpEventStatus = ReportCode.CODE_APLY_AREA_HTTP_EVENT_SECURE_CONNECT_START;
                    }

                    @Override
                    public void secureConnectEnd(Call call, Handshake handshake) {
                        super.secureConnectEnd(call, handshake);
                        httpEventStatus = ReportCode.CODE_APLY_AREA_HTTP_EVENT_SECURE_CONNECT_END;
                    }

                    @Override
                    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
                        super.connectEnd(call, inetSocketAddress, proxy, protocol);
                        httpEventStatus = ReportCode.CODE_APLY_AREA_HTTP_EVENT_CONNECT_END;
                    }

                    @Override
                    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException e) {
                        super.connectFailed(call, inetSocketAddress, proxy, protocol, e);
                        httpEventStatus = ReportCode.CODE_APLY_AREA_HTTP_EVENT_CONNECT_FAIL;
                        httpEventMessage = e.getMessage();
                    }

                    @Override
                    public void connectionAcquired(Call call, Connection connection) {
                        super.connectionAcquired(call, connection);
                        httpEventStatus = ReportCode.CODE_APLY_AREA_HTTP_EVENT_CONNECT_ACQUIRED;
                    }

                    @Override
                    public void connectionReleased(Call call, Connection connection) {
                        super.connectionReleased(call, connection);
                    }

                    @Override
                    public void dnsStart(Call call, String domainName) {
                        super.dnsStart(call, domainName);
                        httpEventStatus = ReportCode.CODE_APLY_AREA_HTTP_EVENT_DNSSTART;
                    }

                    @Override
                    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
                        super.dnsEnd(call, domainName, inetAddressList);
                        // The message is rebuilt from scratch on each dnsEnd, with each resolved
                        // address wrapped in brackets.
                        httpEventStatus = ReportCode.CODE_APLY_AREA_HTTP_EVENT_DNSEND;
                        httpEventMessage = "dns result ";
                        for (InetAddress address : inetAddressList) {
                            httpEventMessage += String.format("[%s]", address.toString());
                        }
                    }

                    @Override
                    public void requestBodyStart(Call call) {
                        super.requestBodyStart(call);
                        httpEventStatus = ReportCode.CODE_APLY_AREA_HTTP_EVENT_REQ_BODY_START;
                    }

                    @Override
                    public void requestBodyEnd(Call call, long byteCount) {
                        super.requestBodyEnd(call, byteCount);
                        httpEventStatus = ReportCode.CODE_APLY_AREA_HTTP_EVENT_REQ_BODY_END;
                    }

                    @Override
                    public void requestHeadersStart(Call call) {
                        super.requestHeadersStart(call);
                        httpEventStatus = ReportCode.CODE_APLY_AREA_HTTP_EVENT_REQ_HEADER_START;
                    }

                    @Override
                    public void requestHeadersEnd(Call call, Request request) {
                        super.requestHeadersEnd(call, request);
                        httpEventStatus = ReportCode.CODE_APLY_AREA_HTTP_EVENT_REQ_HEADER_END;
                    }

                    @Override
                    public void responseBodyStart(Call call) {
                        super.responseBodyStart(call);
                        httpEventStatus = ReportCode.CODE_APLY_AREA_HTTP_EVENT_RSP_BODY_START;
                    }

                    @Override
                    public void responseBodyEnd(Call call, long byteCount) {
                        super.responseBodyEnd(call, byteCount);
                        httpEventStatus = ReportCode.CODE_APLY_AREA_HTTP_EVENT_RSP_BODY_END;
                    }

                    @Override
                    public void responseHeadersStart(Call call) {
                        super.responseHeadersStart(call);
                        httpEventStatus = ReportCode.CODE_APLY_AREA_HTTP_EVENT_RSP_HEADER_START;
                    }

                    @Override
                    public void responseHeadersEnd(Call call, Response response) {
                        super.responseHeadersEnd(call, response);
                        httpEventStatus = ReportCode.CODE_APLY_AREA_HTTP_EVENT_RSP_HEADER_END;
                    }
                };
            }

            @Override
            public void onSuccess(String response, long duration) {
                long time = System.currentTimeMillis();
                StartupTimer.getInstance().appendLog("ApplyAreaHttpPostAsync:" + (time - applyStartTime));
                VIULogger.water(VIULogger.SERVER, getLogTag(), "response union apply:" + response);
                // A null field means onStop already ran, so the reply is dropped before parsing.
                if (applyCallback == null)
                    return;

                Gson gson = new Gson();
                AreaAccessInfo areaAccessData;

                try {
                    areaAccessData = gson.fromJson(response, new TypeToken<AreaAccessInfo>() {
                    }.getType());
                } catch (Exception e) {
                    // A body that Gson cannot parse is treated as a null-body failure.
                    reportAndFail(ReportCode.CODE_APLY_AREA_NULL_BODY, e.getMessage() + getReportInfo());
                    return;
                }

                GameStatus curStatusType = GameFlowManager.getInstance().getState();
                // The reply is ignored if the flow has already left prepareArea, for example after
                // a stop or a timeout elsewhere.
                if (curStatusType != GameStatus.prepareArea) {
                    VIULogger.water(VIULogger.ERROR, "GameStatus_prepareArea", "ERROR prepareArea curStatusType=" + curStatusType);
                    return;
                }

                if (handleApplyResponse(areaAccessData)) {
                    VIULogger.water(VIULogger.DEBUG, getLogTag(), "appear invalidErrorCode");
                    return;
                }

                // From here on, body, access_info and game_info are read without null checks; only
                // client_info and rtc are tested.
                BodyBean body = areaAccessData.getBody();
                applySucceeded = true;
                // uuid is stored both as a string and as a number, so later applies send nUuid,
                // and the queue identity in startUnionQueue uses the string form.
                DataCenter.getInstance().getSettings().uuid = "" + body.getUuid();
                DataCenter.getInstance().getSettings().nUuid = body.getUuid();
                DataCenter.getInstance().getLsSession().setUid("" + body.getUid());
                DataCenter.getInstance().getLsSession().setGid(body.getGid());
                DataCenter.getInstance().getLsSession().setFlowId(body.getFlow_id());
                DataCenter.getInstance().getSettings().setAreaToken(body.getToken());
                DataCenter.getInstance().getLsSession().setLeftDuration((long) areaAccessData.getBody().getLeft_duration());
                DataCenter.getInstance().getSettings().setGameDataLogAddress(body.getGameDataLogAddress());
                DataCenter.getInstance().getLsSession().setAreaType(body.getAccess_info().getArea_type());
                DataCenter.getInstance().getLsSession().setIdc(body.getAccess_info().getIdc());


                DataCenter.getInstance().getLsSession().setRoomId(body.getGame_info().getRoomid());
                DataCenter.getInstance().getLsSession().setBizType(body.getBiz_type());

                // The access address, spare addresses and port go into NetApiConfig, where later
                // steps read connection targets.
                NetApiConfig.getInstance().setRegion(body.getAccess_info().getAccess_ipv4_address());
                NetApiConfig.getInstance().setSpareAddresses(body.getAccess_info().getSpare_address());
                NetApiConfig.getInstance().setPort(body.getAccess_info().getAccess_ipv4_port());
                AppData settings = DataCenter.getInstance().getSettings();
                BodyBean.ClientInfo client_info = body.getClient_info();
                if (client_info != null) {
                    settings.clientIsp = client_info.getIsp();
                    settings.clientCity = client_info.getCity();
                    settings.clientCountry = client_info.getCountry();
                    settings.clientProvince = client_info.getProvince();
                    settings.clientAddress = client_info.getAddress();
                }

                // In this NetApiConfig mode, the body's start overtime is multiplied by 1000 (for
                // example, 30 becomes 30000) and stored both in settings and through ConfigReader
                // under a fixed key.
                if (NetApiConfig.getInstance().isMigu()) {
                    int miguStartOvertime = body.getMiguStartOvertime() * 1000;
                    DataCenter.getInstance().getSettings().setMiguStartOvertime(miguStartOvertime);
                    ConfigReader.putInt(GlobalData.getAppContext(), "key_miguStartOvertime", miguStartOvertime);
                    VIULogger.water(VIULogger.WATER, "MiguStartOverTimeHelper", "GameStatus_prepareArea union/apply: timeout = " + miguStartOvertime);
                }
                BodyBean.RtcInfo rtcInfo = body.getRtc();
                // The delay reporter is created only when rtc info exists and its value, count and
                // depth are all positive.
                if (null != rtcInfo && rtcInfo.getValue() > 0 && rtcInfo.getCount() > 0 && rtcInfo.getDepth() > 0) {
                    NetworkDelayReporter.createInstance(rtcInfo.getValue(), rtcInfo.getCount(), rtcInfo.getDepth());
                }
                DataCenter.getInstance().getLsSession().setDialPoint(body.getDialpoint());

                // A small summary for the play-status listener; a JSONException only drops the
                // keys after the failing one.
                org.json.JSONObject json = new org.json.JSONObject();
                try {
                    json.put("uuid", DataCenter.getInstance().getSettings().uuid);
                    json.put("flowid", DataCenter.getInstance().getLsSession().getFlowId());
                    json.put("areaType", DataCenter.getInstance().getLsSession().areaType);
                    json.put("leftDuration", DataCenter.getInstance().getLsSession().getLeftDuration());
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
                // The success report carries the raw response and the request duration passed in
                // by the client.
                AppReportDispatcher.getInstance().postReportWithValues(ReportCode.CODE_APLY_AREA_SUCCESS, response + getReportInfo(), 0, 0, "", duration);
                APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2058, 0, 0, 0, json.toString());
                TimelineLogger.logStep("UNION: receive apply area:" + ReportCode.CODE_APLY_AREA_SUCCESS.reportCode());
                TimelineLogger.logSpend();
                // The area RTT socket ping starts only when its state flag is enabled.
                if (AreaRttSocketPing.PingState.enabled) {
                    AreaRttSocketPing.getInstance().onStart();
                }
                AppReportDispatcher.getInstance().flushPendingReports();

                // The crash reporter is pointed at the water URL from cloud config together with
                // the new uuid, flow id and gid, but only if the address bean still exists.
                if (CloudConfigCenter.getInstance().getAddressBean() != null) {
                    NativeCrashReporter.getInstance().updateReportConfig(DataCenter.getInstance().getSettings().appId, DataCenter.getInstance().getSettings().uuid, DataCenter.getInstance().getLsSession().getFlowId(),
                            CloudConfigCenter.getInstance().getAddressBean().getWater_url(), DataCenter.getInstance().getConnectionInfo().version,
                            DataCenter.getInstance().getLsSession().getGid());
                }
                // The rset fail notice is also sent on success, in the same way as in the queue
                // branch of handleApplyResponse.
                if (areaAccessData.getBody().getRset_source() == BodyBean.TYPE_RSET_FAIL) {
                    APPListenerHelper.getInstance().dispatchOnPlayStatusListener(8002, 0, 0, 0,
                            "获取vip排队信息失败");
                }
                //end定时器
                StartupTimer.getInstance().appendLog("ApplyAreaCallBack:" + (System.currentTimeMillis() - time));

                // After a success, the domain list is reset so that a later failure starts again
                // from the beginning, and the domain that worked is reported.
                if (GameFlowStatus.this.domainSwitcher != null) {
                    String curUnionDomain = NetApiConfig.getInstance().getUnionAddress();
                    GameFlowStatus.this.domainSwitcher.reset();
                    if (!TextUtils.isEmpty(curUnionDomain)) {
                        AppReportDispatcher.getInstance()
                                .postReport(ReportCode.CODE_APLY_AREA_HTTP_EVENT_CHANGE_DOMAIN_SUC, curUnionDomain);
                    }
                }

                // The switch comes last, so the next state sees all the session data stored above.
                switchTo(GameStatus.allocResource);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                VIULogger.water(VIULogger.SERVER, getLogTag(), "retCode:" + errorCode + ", response union apply error:" + msg);
                // Whatever SystemUtils.extractVersionNumber pulls from msg is stored as the area
                // access address, together with the configured union port.
                String ip = SystemUtils.extractVersionNumber(msg);
                DataCenter.getInstance().getConnectionInfo().setAreaAccessAddress(ip);
                DataCenter.getInstance().getConnectionInfo().setAreaAccessPort(NetApiConfig.getInstance().getUnionPort());

                if (GameFlowStatus.this.domainSwitcher != null) {
                    String curUnionDomain = NetApiConfig.getInstance().getUnionAddress();
                    if (!TextUtils.isEmpty(curUnionDomain)) {
                        AppReportDispatcher.getInstance()
                                .postReport(ReportCode.CODE_APLY_AREA_HTTP_EVENT_CHANGE_DOMAIN_FAILED, curUnionDomain);
                    }

                    // After onStop the failure is reported but no new domain is tried.
                    if (applyCallback ==null) {
                        return;
                    }
                    // An empty next domain means the list is used up; control then falls through
                    // to the reachability check and the final report.
                    String nextDomain = GameFlowStatus.this.domainSwitcher.nextDomain();
                    if (!TextUtils.isEmpty(nextDomain)) {
                        // The union URL is switched and the debug override is cleared before
                        // re-sending, so the new apply builds its URL from the new domain.
                        NetApiConfig.getInstance().setUnionUrl(nextDomain);
                        NetApiConfig.getInstance().setDebugUnionUrl(null);
                        sendApplyArea();
                        return;
                    }
                }

                ReachableChecker serverConnectionChecker = ReachableChecker.Builder.create()
                        .setLogPrefix("union apply")
                        .setAppReport(ReportCode.CODE_UNION_APPLY_NET_CHECK)
                        .build();

                try {
                    URL url = new URL(applyUrl);
                    // URL.getPort returns -1 when the URL has no explicit port, and that value is
                    // passed on unchanged. A malformed applyUrl is only logged.
                    serverConnectionChecker.check(url.getHost(), url.getPort());
                } catch (Exception ex) {
                    VIULogger.water(VIULogger.WATER, getLogTag(), "serverConnectionChecker exception: " + ex);
                }
                // A 404 has its own code; any other error is filed under the last HTTP stage the
                // apply call reached.
                if (errorCode != 404)
                    reportAndFail(httpEventStatus, "retCode:" + errorCode + ", msg:" + msg);
                else
                    reportAndFail(ReportCode.CODE_APLY_AREA_HTTP_EVENT_404, "retCode:" + errorCode + ", msg:" + msg);
            }
        };
    }

    void initReleaseCallback() {
        // A release reply never blocks the flow: on success, server error, parse error or
        // transport failure, a pending re-apply is always posted to the main thread while
        // needApplyArea is true.
        releaseCallback = new HttpCallback() {
            @Override
            public HttpEventListener getEventListener() {
                return null;
            }

            @Override
            public void onSuccess(String response, long requestDuration) {
                VIULogger.water(VIULogger.SERVER, getLogTag(), String.format("response union release:%s", response));
                Gson gson = new Gson();
                try {
                    AreaAccessInfo areaAccessData = gson.fromJson(response, new TypeToken<AreaAccessInfo>() {
                    }.getType());
                    // A null reply, a reply with no ret, or code 0 all count as success; only then
                    // is the session flow id cleared.
                    if (areaAccessData == null || areaAccessData.getRet() == null || areaAccessData.getRet().getCode() == 0) {
                        AppReportDispatcher.getInstance().postReportWithValues(ReportCode.CODE_RELEASE_AREA_SUCCESS, response + getReportInfo(), 0, 0, "", requestDuration);
                        DataCenter.getInstance().getLsSession().setFlowId("");//清空flow_id
                    } else {
                        // A non-zero release code is reported under the enum mapped from it, and
                        // the session flow id is kept.
                        AppReportDispatcher.getInstance().postReport(ReportCode.getEnum(areaAccessData.getRet().getCode(), 0, false, "释放区域失败"), response + getReportInfo());
                    }
                } catch (Exception e) {
                    AppReportDispatcher.getInstance().postReport(ReportCode.CODE_RELEASE_AREA_FAIL, e.getMessage() + "," + response + getReportInfo());
                }

                if (needApplyArea) {
                    // The re-apply runs on the main thread instead of the HTTP callback thread.
                    AppExecutors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            sendApplyArea();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                AppReportDispatcher.getInstance().postReport(ReportCode.CODE_RELEASE_AREA_FAIL, errorMsg + getReportInfo());
                if (needApplyArea) {
                    AppExecutors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            sendApplyArea();
                        }
                    });
                }
            }
        };
    }


    /**
     * Prepares the flow once config is ready, then starts auth or the apply. Without an address
     * bean it reports an access-key error and stops. It creates a new DomainRetry on each call, so
     * domain switching restarts for each flow.
     */
    public void startFlow() {
        long time = System.currentTimeMillis();
        // 去除订阅
        CloudConfigCenter.getInstance().setCallback(null);
        if (CloudConfigCenter.getInstance().getAddressBean() == null) {
            AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_ACCESSKEY_ERROR);
            return;
        }
        // 初始化数据上报
        AppReportManager.getInstance().start();
        // 更新签名版本，v1, v3
        AppData.SignType signType;
        DataCenter.getInstance().getSettings().authVer = CloudConfigCenter.getInstance().getAddressBean().getAuthVer();
        NetApiConfig.getInstance().setUnionUrl(CloudConfigCenter.getInstance().getAddressBean().getUnion_url());
        this.domainSwitcher = new DomainRetry();

        // 网络质量监控
        NetworkQualityMonitor.getInstance().refreshStatus();

        // Sign type: on the new interface, ticket signing gives v32 and otherwise v31; on the old
        // interface, authVer 3 gives v31 and any other value gives v1. For example, an
        // old-interface config with authVer 1 ends as v1.
        if (DataCenter.getInstance().getSettings().isCallOnNewInterface()) {
            if (DataCenter.getInstance().getSettings().isSignWithTicket()) {
                signType = AppData.SignType.v32;
            } else {
                signType = AppData.SignType.v31;
            }
        } else if (DataCenter.getInstance().getSettings().authVer != 3) {
            signType = AppData.SignType.v1;
        } else {
            signType = AppData.SignType.v31;
        }

        DataCenter.getInstance().getSettings().signType = signType;

        // 依赖项:  CloudConfigCenter.getInstance().getAddressBean() notnull
        VIULogger.water(VIULogger.WATER, "GameStatus_prepareArea", CloudConfigCenter.getInstance().getAddressBean().toString());
        //end定时器
        StartupTimer.getInstance().appendLog("startFlow:" + (System.currentTimeMillis() - time));

        // The bean is read again before being used to choose auth.
        if (CloudConfigCenter.getInstance().getAddressBean() == null) {
            return;
        }
        //进入鉴权
        if (CloudConfigCenter.getInstance().getAddressBean().isAuth()) {
            // When auth is enabled, the apply is sent from the auth callback; otherwise it is sent
            // at once.
            authenticate();
        } else {
            sendApplyArea();
        }
    }

}
