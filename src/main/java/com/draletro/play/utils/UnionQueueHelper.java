/*
 * Polls a queue server over HTTP until the client may play, then reports the outcome. init builds
 * the request URL and query parameters. start creates a dedicated handler thread and posts the
 * first poll, and handleMessage sends one asynchronous GET per message. Each response either
 * schedules the next poll or ends polling. Rank updates and a normal exit reach the QueueCallback
 * on the main thread. stop quits the thread and drops the callback, and every reschedule checks
 * the handler for null, so no further polls are queued after stop.
 */
package com.draletro.play.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.entity.UnionQueueInfo;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.lite.play.util.PluginInit;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionQueueHelper implements Handler.Callback {

    /**
     * Both methods run from tasks posted to the main thread, and only while a callback is set;
     * onRankUpdate gets rank, total and ewtime straight from the response body, and
     * onQueueFinished gets the body's flow_id and the session id given to init.
     */
    public interface QueueCallback {
        void onRankUpdate(int position, int total, int ewtime);

        void onQueueFinished(String data, String queueSessionId);
    }

    private Handler handler;
    private String uuid;
    private String queueSessionId;
    private String host;
    private String port;
    /**
     * Poll spacing in milliseconds, taken from the last waiting response's seg_interval; it
     * persists across polls so later failures reuse it, and while it is 0 the retry paths fall
     * back to 30000 ms.
     */
    private int intervalMs = 0;

    private QueueCallback callback;

    HttpClient httpClient = new HttpClient.HttpRequestBuilder().build();
    String requestUrl = "";
    /**
     * Shared by every poll: init fills these once and handleMessage replaces only request_id
     * before each request.
     */
    HashMap<String, String> params = new HashMap<>();
    private int failureCount;

    /**
     * If a put throws, the returned string holds whatever was added before the failure.
     */
    private String buildExitJson(int exitCode, String exitMsg) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("exit_code", exitCode);
            obj.put("service_msg", exitMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * The callback is read when the posted task runs, not when it is queued, so an update queued
     * just before stop is dropped.
     */
    private void notifyRank(int rank, int total, int ewtime) {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onRankUpdate(rank, total, ewtime);
                }
            }
        });
    }


    /**
     * Delivers the flow_id and then calls stop in the same main-thread task, so the handler thread
     * ends right after a normal exit; queueSessionId is read when the task runs.
     */
    private void notifyExit(String data) {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onQueueFinished(data, queueSessionId);
                }
                stop();
            }
        });
    }

    /**
     * Sends one success report carrying rank, total and ewtime as JSON, then passes rank and total
     * to play-status listeners with that code's values; a JSON failure is logged and the report
     * still goes out.
     */
    public static void reportRankInfo(int currentRank, int totalUser, int euwTime) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("rank", currentRank);
            obj.put("total", totalUser);
            obj.put("ewtime", euwTime);
        } catch (JSONException e) {
            VIULogger.water(Log.ERROR, "UnionQueueHelper", "reportRankInfo, Exception: " + e.getMessage());
        }
        AppReportDispatcher.getInstance().postReportWithExParams(ReportCode.CODE_QUEUE_INFO_SUCC, "请求排队信息成功", obj.toString());
        // 用于通知上层
        APPListenerHelper.getInstance().dispatchOnPlayStatusListener(ReportCode.CODE_QUEUE_INFO_SUCC.errCode(), currentRank, totalUser, ReportCode.CODE_QUEUE_INFO_SUCC.reportCode(), ReportCode.CODE_QUEUE_INFO_SUCC.errCodeMsg());
    }

    /**
     * Quitting the looper discards pending polls, nulling handler makes in-flight responses skip
     * rescheduling, and a later start builds a new thread.
     */
    public void stop() {
        VIULogger.water(Log.DEBUG, "UnionQueueHelper", "stop..");
        if (handler != null) {
            handler.getLooper().quit();
            handler = null;
        }
        callback = null;
    }

    /**
     * A delay of 0 becomes 2000 ms, so start(0) polls after 2 s and start(500) after 500 ms; every
     * call posts another poll message, even when the thread already exists.
     */
    public void start(int delay) {
        VIULogger.water(Log.DEBUG, "UnionQueueHelper", "start() delayMillis: " + delay);
        if (handler == null) {
            HandlerThread thread = new HandlerThread("union-queue");
            thread.start();
            handler = new Handler(thread.getLooper(), this);
        }
        handler.sendEmptyMessageDelayed(1, delay == 0 ? 2000 : delay);
    }

    public void setCallback(QueueCallback callback) {
        this.callback = callback;
    }

    /**
     * Must run before start, because the URL and parameters are built here; a null uuid is sent as
     * an empty value, while queueSessionId is put as given.
     */
    public void init(String uuid, String queueSessionId, String host, String port) {
        this.uuid = uuid;
        this.queueSessionId = queueSessionId;
        this.host = host;
        this.port = port;
        this.requestUrl = "http://" + this.host + ":" + this.port + "/v1/uqueue/get_rank_info";
        params.put("uuid", uuid == null ? "" : uuid);
        params.put("queue_session_id", queueSessionId);
        params.put("dev_id", DataCenter.getInstance().getConnectionInfo().deviceId);
        params.put("request_id", PluginInit.randomString(8));
    }

    /**
     * Only what 1 triggers a poll; any other message is ignored but still reported as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                params.put("request_id", PluginInit.randomString(8));
                httpClient.getAsync(requestUrl, params, new HttpCallback() {

                    @Override
                    public HttpEventListener getEventListener() {
                        return null;
                    }

                    @Override
                    public void onFailure(int ret, String data) {
                        VIULogger.water(Log.DEBUG, "UnionQueueHelper", data);
                        AppReportDispatcher.getInstance().postReport(ReportCode.CODE_QUEUE_INFO_REQ_FAILED, data);
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(1, intervalMs == 0? 30000 : intervalMs);
                        }
                    }

                    @Override
                    public void onSuccess(String data, long hostTime) {
                        VIULogger.water(VIULogger.WATER, "UnionQueueHelper", "response: " + data);
                        // loop stays true, and so retries at the fallback spacing, for an empty
                        // body, an unparsable body, a ret code other than 0 or 4900000, a missing
                        // body, or a queue_flag other than 0 and 1.
                        boolean loop = true;
                        if (!TextUtils.isEmpty(data)) {
                            failureCount = 0;
                            UnionQueueInfo unionQueueInfo = null;
                            try {
                                // A parse exception is swallowed and leaves unionQueueInfo null,
                                // so it falls into the malformed-data report below.
                                unionQueueInfo = new Gson().fromJson(data, new TypeToken<UnionQueueInfo>() {
                                }.getType());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            if (unionQueueInfo == null || unionQueueInfo.getRet() == null) {
                                AppReportDispatcher.getInstance().postReport(ReportCode.CODE_QUEUE_INFO_REQ_FAILED, "服务器返回数据异常：" + data);
                            } else {
                                if (unionQueueInfo.getRet().getCode() == 0 || unionQueueInfo.getRet().getCode() == 4900000) {
                                    if (unionQueueInfo.getBody() != null && unionQueueInfo.getBody().getQueue_flag() == 0) {// 排队
                                        loop = false;
                                        // seg_interval is in seconds, e.g. 5 becomes 5000 ms; this
                                        // branch schedules with the value as is, so a seg_interval
                                        // of 0 posts the next poll with no delay.
                                        intervalMs = unionQueueInfo.getBody().getSeg_interval() * 1000;
                                        notifyRank(unionQueueInfo.getBody().getRank(), unionQueueInfo.getBody().getTotal(), unionQueueInfo.getBody().getEwtime());
                                        if (handler != null) {
                                            handler.sendEmptyMessageDelayed(1, intervalMs);
                                        }
                                    } else if (unionQueueInfo.getBody() != null && unionQueueInfo.getBody().getQueue_flag() == 1) {// 可以游玩
                                        // With queue_flag 1 polling stops for every exit_code.
                                        // Only exit_code 0 notifies the callback and calls stop.
                                        // The other codes only report, then call stop so the
                                        // thread is released.
                                        loop = false;
                                        // Only a normal exit passes data on; codes 1 to 4 and any
                                        // other value each map to their own report code, with the
                                        // exit JSON as both message and extra parameters.
                                        if (unionQueueInfo.getBody().getExit_code() == 0) {// 正常出队
                                            notifyExit(unionQueueInfo.getBody().getFlow_id());
                                        } else if (unionQueueInfo.getBody().getExit_code() == 1) {// 异常出队
                                            String errorJson = buildExitJson(unionQueueInfo.getBody().getExit_code(), unionQueueInfo.getRet().getMsg());
                                            AppReportDispatcher.getInstance().postReportWithExParams(ReportCode.CODE_QUEUE_INFO_ABNORMAL_EXIT, errorJson, errorJson);
                                        } else if (unionQueueInfo.getBody().getExit_code() == 2) {// 其他设备已经领取了排队ID
                                            String errorJson = buildExitJson(unionQueueInfo.getBody().getExit_code(), unionQueueInfo.getRet().getMsg());
                                            AppReportDispatcher.getInstance().postReportWithExParams(ReportCode.CODE_QUEUE_INFO_OTHER_DEVICES_ALREADY, errorJson, errorJson);
                                        } else if (unionQueueInfo.getBody().getExit_code() == 3) {// 机房正在维护中
                                            String errorJson = buildExitJson(unionQueueInfo.getBody().getExit_code(), unionQueueInfo.getRet().getMsg());
                                            AppReportDispatcher.getInstance().postReportWithExParams(ReportCode.CODE_QUEUE_INFO_MAINTENANCE, errorJson, errorJson);
                                        } else if (unionQueueInfo.getBody().getExit_code() == 4) {// 心跳超时
                                            String errorJson = buildExitJson(unionQueueInfo.getBody().getExit_code(), unionQueueInfo.getRet().getMsg());
                                            AppReportDispatcher.getInstance().postReportWithExParams(ReportCode.CODE_QUEUE_INFO_HEARTBEAT_TIMEOUT, errorJson, errorJson);
                                        } else {// 其他异常
                                            String errorJson = buildExitJson(unionQueueInfo.getBody().getExit_code(), unionQueueInfo.getRet().getMsg());
                                            AppReportDispatcher.getInstance().postReportWithExParams(ReportCode.CODE_QUEUE_INFO_OTHER_CASES, errorJson, errorJson);
                                        }
                                        if (unionQueueInfo.getBody().getExit_code() != 0) {
                                            AppExecutors.mainThread().execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    stop();
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    AppReportDispatcher.getInstance().postReport(ReportCode.CODE_QUEUE_INFO_REQ_FAILED, "服务器处理错误：RetCode=" + unionQueueInfo.getRet().getCode());
                                }
                            }
                        }
                        // A waiting response has already scheduled its own poll and set loop
                        // false, so only one message is queued per response.
                        if (loop && handler != null) {
                            handler.sendEmptyMessageDelayed(1, intervalMs == 0 ? 30000 : intervalMs);
                        }
                    }
                });
        }


        return true;
    }
}
