/*
 * Asks the cloud instance over the instance WebSocket which system keyboard it uses and reports
 * the answer to waiting callbacks. getCloudImeType queues the callback, sends a GetCloudIMEMessage
 * and starts the base-class timer. The reply arrives through parseGetCloudImeTypeMessage, which
 * stops the timer and maps the payload to a result. A reply, the timer task firing or
 * cancelGetCloudImeTypeTask ends the request, and each of them goes through
 * getCloudImeTypeCallback, which calls every queued callback once and empties the queue.
 */
package com.privilin.hmcp.business;

import android.content.Context;
import android.text.TextUtils;

import com.privilin.hmcp.beans.GetCloudIMEMessage;
import com.privilin.hmcp.beans.GetCloudImeCallbackResult;
import com.privilin.hmcp.beans.IMEConfig;
import com.privilin.hmcp.beans.ReportTimer;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.listeners.GetCloudIMECallback;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取系统ime类型
 */
public class GetCloudImeTransaction extends BaseTransaction {

    private final String TAG = "GetCloudImeTransaction";
    /**
     * Iteration in getCloudImeTypeCallback walks a snapshot, so removeCallback from another thread
     * cannot break delivery that is under way.
     */
    private final CopyOnWriteArrayList<GetCloudIMECallback> callbackList = new CopyOnWriteArrayList<>();

    public GetCloudImeTransaction(Context context) {
        super(context, "GetCloudImeTransaction");
    }

    /**
     * 获取虚拟设备系统键盘类型，包括本地键盘和云键盘
     */
    public void getCloudImeType(GetCloudIMECallback callback, IMEConfig imeConfig, IWebSocket webSocketManager){

        LogUtils.d(TAG, "start getCloudImeType");
        CountlyUtil.recordEvent("12709");
        // A null callback could receive nothing, so the request is abandoned after recording an
        // error event.
        if(callback==null){
            CountlyUtil.recordErrorEvent("getCloudImeType Parameter not valid");
            return;
        }

        // While a request is in flight, a new call fails at once with result 0, and that failure
        // is delivered only to the new caller; earlier callers keep waiting for the real result.
        if(isTaskOpen()){
            LogUtils.d(TAG, "getCloudImeType is running");
            GetCloudImeCallbackResult result = new GetCloudImeCallbackResult();
            result.result = 0;
            result.setMessage(new StringBuffer().append("getCloudImeType is running").toString());
            callback.getCloudImeResult(result.result, result.imeType);
            return;
        }

        LogUtils.d(TAG, "add "+callback);
        callbackList.add(callback);

        // These failures happen before the timer starts, so there is nothing to cancel; the
        // callback just queued gets result 0 with the reason.
        if(webSocketManager==null || imeConfig==null){
            GetCloudImeCallbackResult result = new GetCloudImeCallbackResult();
            result.result = 0;
            result.setMessage(new StringBuffer().append("webSocketManager is null: ").append(webSocketManager == null).append("; ").append("imeConfig is null: ").append(imeConfig == null).toString());
            getCloudImeTypeCallback(result);
            return;
        }

        // Stored in the base-class field that the timeout message and the timer report both read;
        // the report multiplies it by 1000 to give milliseconds.
        mTimeOutSeconds = imeConfig.getSwitchIMEAckTimeout();

        WebSocketManager.WebSocketType type = WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER;
        boolean isConnect = webSocketManager.isConnect(type);

        if(!isConnect){
            GetCloudImeCallbackResult result = new GetCloudImeCallbackResult();
            result.result = 0;
            result.setMessage(new StringBuffer().append("ws server is not active").append("ws server connected: ").append(isConnect).toString());
            getCloudImeTypeCallback(result);
            return;
        }

        GetCloudIMEMessage message = new GetCloudIMEMessage();
        webSocketManager.sendTextMessage(type,message.toString());

        // Started only after the send, so from here isTaskOpen treats this request as in flight
        // and new callers are turned away.
        startTimerTask();
    }

    /**
     * 删除callback
     */
    public void removeCallback(GetCloudIMECallback callback){
        if(!callbackList.isEmpty()){
            boolean isRemoved = callbackList.remove(callback);
            LogUtils.d(TAG, callback+" remove "+isRemoved);
        }
    }

    protected void getCloudImeTypeCallback(GetCloudImeCallbackResult result){

        LogUtils.d(TAG, "end getCloudImeType result: "+result.getMessage());
        CountlyUtil.recordEvent("12710", result.getMessage());
        // Every queued callback gets the same result, and clearing afterwards means each caller
        // hears once per request.
        for(GetCloudIMECallback callback: callbackList){
            callback.getCloudImeResult(result.result, result.imeType);
        }
        callbackList.clear();
    }

    @Override
    public BaseTimerTask createTask() {
        return new GetCloudImeTimerTask();
    }

    private void getCloudIMETypeTimeout(){

        LogUtils.d(TAG, "getCloudImeType timeout");
        GetCloudImeCallbackResult result = new GetCloudImeCallbackResult();
        result.result = 0;
        result.setMessage(new StringBuffer().append("getCloudImeType TimeOut: ").append(mTimeOutSeconds).toString());
        getCloudImeTypeCallback(result);
        // Clearing mTask after the callbacks have run ends the request that the timer owned.
        mTask = null;
    }

    public void parseGetCloudImeTypeMessage(String payload){

        LogUtils.d(TAG, "parse getCloudImeType message: "+ payload);
        // Cancelling first keeps the timer from reporting a second result after this one.
        cancelTimerTask();
        if(TextUtils.isEmpty(payload)){
            GetCloudImeCallbackResult result = new GetCloudImeCallbackResult();
            result.result = 0;
            result.setMessage(new StringBuffer().append("payload null cannot parse").toString());
            getCloudImeTypeCallback(result);
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(payload);
        } catch (JSONException e) {
            GetCloudImeCallbackResult result = new GetCloudImeCallbackResult();
            result.result = 0;
            result.setMessage(new StringBuffer().append("ack parse error; ").append("payload: ").append(payload).toString());
            getCloudImeTypeCallback(result);
            return;
        }

        // A missing imeType gives null, which matches none of the known values and ends in the
        // unknown-result branch below.
        String imeType = jsonObject.optString("imeType", null);
        if(TextUtils.equals(imeType, "error")){
            GetCloudImeCallbackResult result = new GetCloudImeCallbackResult();
            result.result = 0;
            result.setMessage(new StringBuffer().append("rom getCloudImeType error").toString());
            getCloudImeTypeCallback(result);
            return;
        }

        // Example: a payload of {"imeType":"local_ime"} yields result 1 with imeType 1, and
        // "cloud_ime" yields result 1 with imeType 0.
        if(TextUtils.equals(imeType, "cloud_ime")
        || TextUtils.equals(imeType, "local_ime")){
            GetCloudImeCallbackResult result = new GetCloudImeCallbackResult();
            result.result = 1;
            // 0 = cloud ime, 1 = local ime
            result.imeType = !TextUtils.equals(imeType, "cloud_ime")? 1 : 0;
            result.setMessage(new StringBuffer().append("rom getCloudImeType success,").append("type:").append(imeType).toString());

            getCloudImeTypeCallback(result);
            return;
        }

        GetCloudImeCallbackResult result = new GetCloudImeCallbackResult();
        result.result = 0;
        result.setMessage(new StringBuffer().append("rom getCloudImeType unknown result").toString());
        getCloudImeTypeCallback(result);
    }

    public void cancelGetCloudImeTypeTask(String reason){
        // With no request in flight the reason is dropped and no callback is called.
        if(isTaskOpen()) {
            cancelTimerTask();
            GetCloudImeCallbackResult result = new GetCloudImeCallbackResult();
            result.result = 0;
            result.setMessage(reason);
            getCloudImeTypeCallback(result);
        }
    }

    public class GetCloudImeTimerTask extends BaseTimerTask {

        @Override
        public void run() {

            // A task that was cancelled after being scheduled returns here without reporting a
            // timeout.
            if(cancel) {
                return;
            }
            CountlyUtil.recordErrorEventRaw(JsonUtil.toJsonString(new ReportTimer("GetCloudImeTransaction", "" + hashCode(), 1000L * mTimeOutSeconds, false, ReportTimer.Action.EXECUTE)));
            getCloudIMETypeTimeout();
        }
    }
}
