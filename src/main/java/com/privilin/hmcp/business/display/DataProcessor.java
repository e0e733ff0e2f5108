/*
 * Turns a display rotation into a JSON screen-orientation message, sends it over the instance
 * WebSocket server channel, and parses the server's reply. The public entry points post their work
 * to a private HandlerThread, so building, sending and parsing run one after another on that one
 * looper. After each send a TimeoutTrigger is posted with the message as its data. A matching
 * reply cancels it; otherwise it reaches onTimeout, which resends and reposts it until the
 * config's timeout returns -1. After release(), sendData and receivePayload only log and return.
 */
package com.privilin.hmcp.business.display;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.Surface;

import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.business.display.ws.HmScreenOrientation;
import com.privilin.hmcp.business.display.ws.HmScreenOrientationBaseMsg;
import com.privilin.hmcp.business.display.ws.HmScreenOrientationResult;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DataProcessor implements TimeoutListener<String> {
    private static final String TAG = HmScreenMonitor.TAG;
    private static final String TYPE_SCREEN_ORIENTATION = "type_screen_orientation";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CODE = "code";
    private static final String KEY_MESSAGE = "message";
    /**
     * These two side codes are sent as data.orientation, and the reply's code is compared against
     * the same two values to judge success.
     */
    private static final int ROM_SIDE_LANDSCAPE = 0;// 横屏
    private static final int ROM_SIDE_PORTRAIT = 3;// 竖屏
    /**
     * Sentinel compared with config.getTimeout(): when that value comes back, no timeout is armed
     * and no retry is made.
     */
    private static final int TIME_OUT_COUNTS_LIMIT = -1;// 超时计数限制，超出时，不进行触发

    private HandlerThread handlerThread;
    private Handler handler;
    private IWebSocket webSocket;
    private HmScreenMonitorConfig config;
    /**
     * Posted on handler as a delayed Runnable; it holds the last sent message so onTimeout
     * receives it for resending.
     */
    private TimeoutTrigger<String> timeoutTrigger;

    /**
     * The looper thread starts at once, so each instance owns a live thread until release() quits
     * it, and the trigger reports back to this object.
     */
    public DataProcessor(IWebSocket webSocket) {
        handlerThread = new HandlerThread("ScreenMonitorHandler");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        this.webSocket = webSocket;

        timeoutTrigger = new TimeoutTrigger<>();
        timeoutTrigger.setTimeoutListener(this);
    }

    /**
     * A timeout is only armed while this is non-null, which is what lets onTimeout read it without
     * checking.
     */
    public void setConfig(HmScreenMonitorConfig config) {
        this.config = config;
    }

    /**
     * orientation is a Surface.ROTATION_* value; the call returns at once, and the message is
     * built and sent later on the handler thread in post order.
     */
    public void sendData(final int orientation) {
        if (handler == null) {
            LogUtils.e(TAG, "is already release, need to new class");
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                DataProcessor.this.internalProcessData(orientation);
            }
        });
    }

    /**
     * Replies are parsed on the same thread as sends, so a reply cannot interleave with a
     * half-finished send or timeout scheduling.
     */
    public void receivePayload(final String payload) {
        if (handler == null) {
            LogUtils.d(TAG, "can`t parse payload, cause handler is null");
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                DataProcessor.this.internalParsePayload(payload);
            }
        });
    }

    /**
     * Cancels only the pending timeout; the thread stays alive and later sendData calls still
     * work.
     */
    public void stop() {
        LogUtils.d(TAG, "data processor is stop");
        cancelTimeout();
    }

    /**
     * Queued sends, parses and the pending trigger are dropped before the looper quits, and
     * nulling handler makes every later public call and retry bail out.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (handlerThread != null) {
            handlerThread.getLooper().quit();
            handlerThread = null;
        }

        if (timeoutTrigger != null) {
            timeoutTrigger.setData(null);
            timeoutTrigger.setTimeoutListener(null);
            timeoutTrigger = null;
        }

        webSocket = null;
    }

    /**
     * Listener callback from the trigger. With a config timeout of, say, 3000, the message is
     * resent and the trigger is re-armed for another 3000 ms with the same data; a value of -1
     * ends the retry chain.
     */
    @Override
    public void onTimeout(String data) {
        int timeoutCount = config.getTimeout();

        if (timeoutCount == TIME_OUT_COUNTS_LIMIT) {
            LogUtils.d(TAG, "timeout counts is out of limit");
            CountlyUtil.recordEvent("12726");
            return;
        }

        if (handler == null) {
            LogUtils.d(TAG, "handler is null and can`t retry when timeout");
            return;
        }

        LogUtils.d(TAG, "send data timeout and retry");
        CountlyUtil.recordEvent("12725");
        // The resend is posted rather than run inline, so it goes through the handler thread's
        // queue like every other send.
        handler.post(new Runnable() {
            @Override
            public void run() {
                DataProcessor.this.internalSendMessage(DataProcessor.this.webSocket, data);
            }
        });

        // Re-arming reuses the same string, so each retry sends identical JSON, including the
        // original mid.
        timeoutTrigger.setData(data);
        handler.postDelayed(timeoutTrigger, timeoutCount);
    }

    /**
     * msg is null when the rotation is not a Surface value or a field fails validation; then
     * nothing is sent and no timeout starts.
     */
    private void internalProcessData(int orientation) {
        String msg = getSendScreenOrientationData(orientation);

        if (msg == null) {
            LogUtils.e(TAG, "not send screen orientation, cause sendMsg is null");
            return;
        }

        // The timeout is armed whether or not this send went out, so a skipped send on a
        // disconnected socket can still be retried.
        internalSendMessage(webSocket, msg);

        if (config == null) {
            LogUtils.d(TAG, "config is null, do not start timeout");
            return;
        }

        // reset() is called before the timeout is read for each new message; retries in onTimeout
        // read getTimeout() without it.
        config.reset();

        int timeoutCount = config.getTimeout();
        if (timeoutCount == TIME_OUT_COUNTS_LIMIT) {
            LogUtils.d(TAG, "timeout counts is out of limit");
            return;
        }

        startTimeout(timeoutCount, msg);
    }

    /**
     * Returns true only when the message was handed to the WebSocket; false covers a null message,
     * a null socket or a server channel that is not connected.
     */
    private boolean internalSendMessage(IWebSocket webSocket, String msg) {
        LogUtils.d(TAG, "ready to send data");
        if (msg == null) {
            LogUtils.e(TAG, "not send screen orientation data to ws, cause msg is null");
            return false;
        }

        if (webSocket == null) {
            LogUtils.e(TAG, "not send screen orientation data to ws, cause IWebSocket is null");
            return false;
        }

        if (!webSocket.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER)) {
            LogUtils.e(TAG, "not send screen orientation data to ws, cause ws server is not connect");
            return false;
        }

        webSocket.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, msg);//发送数据

        return true;
    }

    /**
     * Example: ROTATION_90 maps to ROM_SIDE_LANDSCAPE, giving data {orientation:0, rotation:1}
     * with type type_screen_orientation and a mid of "A" plus the current millisecond clock.
     */
    private String getSendScreenOrientationData(int orientation) {
        int romOrientation = convertToRomOrientation(orientation);

        if (romOrientation == -1) {
            String tips = "get screen orientation data, unknown orientation = " + romOrientation;
            CountlyUtil.recordErrorEvent(tips);
            LogUtils.e(TAG, tips);
            return null;
        }

        LogUtils.d(TAG, "get screen orientation data, orientation = " + romOrientation);

        HmScreenOrientation screenOrientation = new HmScreenOrientation(romOrientation, orientation);

        HmScreenOrientationBaseMsg<HmScreenOrientation> msg = getBaseMsg();
        msg.data = screenOrientation;
        // The prefix plus wall-clock milliseconds makes mid non-empty, which convertToJsonData
        // requires.
        msg.mid = "A" + getSystemTimeMs();

        return convertToJsonData(msg);
    }

    /**
     * Only a reply whose type is type_screen_orientation stops the timeout; an unparsable or
     * foreign payload leaves it running, so retries continue.
     */
    private void internalParsePayload(String payload) {
        HmScreenOrientationResult result = convertToBean(payload);

        if (result == null) {
            LogUtils.e(TAG, "parse payload is error");
            return;
        }

        if (!TextUtils.equals(result.type, TYPE_SCREEN_ORIENTATION)) {
            LogUtils.e(TAG, "payload type is not match: " + result.type);
            return;
        }

        // The timeout is cancelled before the code is checked, so a failure reply also ends
        // retries.
        cancelTimeout();

        LogUtils.d(TAG, "payload code: " + result.code);

        // -999 is the fallback convertToBean uses when code is missing or not an integer, so this
        // branch means the reply had no usable code.
        if (result.code == -999) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("code:").append(result.code).append("; ");
            stringBuffer.append("message:").append(result.message);
            CountlyUtil.recordEvent("12724", stringBuffer.toString());
            LogUtils.e(TAG, "payload code is not validate");
            return;
        }

        // A reply code of 0 or 3 counts as success; any other code is logged with its message as a
        // failed change.
        if (result.code == ROM_SIDE_LANDSCAPE || result.code == ROM_SIDE_PORTRAIT) {
            LogUtils.d(TAG, "screen orientation change success");
            CountlyUtil.recordEvent("12723");
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("code:").append(result.code).append("; ");
            stringBuffer.append("message:").append(result.message);
            LogUtils.d(TAG, "screen orientation change fail: " + stringBuffer);
            CountlyUtil.recordEvent("12724", stringBuffer.toString());
        }
    }

    /**
     * The message gets the type plus CountlyUtil's static cloud ID and access key; the caller
     * fills data and mid.
     */
    private HmScreenOrientationBaseMsg<HmScreenOrientation> getBaseMsg() {
        HmScreenOrientationBaseMsg<HmScreenOrientation> msg = new HmScreenOrientationBaseMsg<>(
                TYPE_SCREEN_ORIENTATION, CountlyUtil.mCloudID, CountlyUtil.mAccessKey);
        return msg;
    }

    /**
     * Every field is checked before the JSON is built, so a bad message yields null; the output
     * shape is {bid, cid, mid, type, data:{orientation, rotation}}.
     */
    private String convertToJsonData(HmScreenOrientationBaseMsg<HmScreenOrientation> msg) {
        if (msg == null || msg.data == null) {
            LogUtils.e(TAG, "can`t convert order data, cause data is null");
            return null;
        }

        if (TextUtils.isEmpty(msg.bid)) {
            LogUtils.e(TAG, "can`t convert order data, cause bid is empty");
            return null;
        }

        if (TextUtils.isEmpty(msg.cid)) {
            LogUtils.e(TAG, "can`t convert order data, cause cid is empty");
            return null;
        }

        if (TextUtils.isEmpty(msg.mid)) {
            LogUtils.e(TAG, "can`t convert order data, cause mid is empty");
            return null;
        }

        if (TextUtils.isEmpty(msg.type)) {
            LogUtils.e(TAG, "can`t convert order data, cause type is empty");
            return null;
        }

        if (!(msg.data.orientation == ROM_SIDE_LANDSCAPE || msg.data.orientation == ROM_SIDE_PORTRAIT)) {
            LogUtils.e(TAG, "can`t convert order data, cause orientation is validate");
            return null;
        }

        // Surface rotations run from 0 to 3; data.rotation carries the raw Surface value, not the
        // mapped side.
        if (!(msg.data.rotation >= Surface.ROTATION_0 && msg.data.rotation <= Surface.ROTATION_270)) {
            LogUtils.e(TAG, "can`t convert order data, cause rotation is out of range");
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bid", msg.bid);
            jsonObject.put("cid", msg.cid);
            jsonObject.put("mid", msg.mid);
            jsonObject.put(KEY_TYPE, msg.type);
            JSONObject dataObject = new JSONObject();
            dataObject.put("orientation", msg.data.orientation);
            dataObject.put("rotation", msg.data.rotation);
            jsonObject.put("data", dataObject);
        } catch (JSONException e) {
            LogUtils.e(TAG, "convert to json data error");
        }

        return jsonObject.toString();
    }

    /**
     * An empty payload or invalid JSON returns null; a missing type or message becomes null, and a
     * missing or non-integer code becomes -999.
     */
    private HmScreenOrientationResult convertToBean(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return null;
        }

        HmScreenOrientationResult bean = new HmScreenOrientationResult();
        try {
            JSONObject jsonObject = new JSONObject(payload);
            bean.type = jsonObject.optString(KEY_TYPE, null);
            bean.code = jsonObject.optInt(KEY_CODE, -999);
            bean.message = jsonObject.optString(KEY_MESSAGE, null);
        } catch (JSONException e) {
            bean = null;
        }
        return bean;
    }

    private long getSystemTimeMs() {
        return System.currentTimeMillis();
    }

    /**
     * Any pending trigger is cancelled before posting, so at most one timeout is outstanding;
     * timeoutCount is the delay in milliseconds.
     */
    private void startTimeout(long timeoutCount, String data) {
        if (timeoutTrigger == null) {
            LogUtils.d(TAG, "can`t start timeout, cause trigger is null");
            return;
        }

        if (handler == null) {
            LogUtils.d(TAG, "can`t start timeout, cause handler is null");
            return;
        }

        cancelTimeout();

        timeoutTrigger.setData(data);
        handler.postDelayed(timeoutTrigger, timeoutCount);
    }

    private void cancelTimeout() {
        if (timeoutTrigger == null) {
            LogUtils.d(TAG, "can`t cancel timeout, cause trigger is null");
            return;
        }

        if (handler == null) {
            LogUtils.d(TAG, "can`t cancel timeout, cause handler is null");
            return;
        }

        LogUtils.d(TAG, "cancel timeout");
        handler.removeCallbacks(timeoutTrigger);
    }

    /**
     * ROTATION_0 and ROTATION_180 map to 3 (portrait), ROTATION_90 and ROTATION_270 map to 0
     * (landscape), and any other value, such as -1, stays -1.
     */
    private int convertToRomOrientation(int orientation) {
        int result = -1;
        switch (orientation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                result = ROM_SIDE_PORTRAIT;
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                result = ROM_SIDE_LANDSCAPE;
                break;
        }
        return result;
    }
}
