package com.privilin.hmcp.business;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.BaseResult;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.ContronResult;
import com.privilin.hmcp.beans.ControlInfo;
import com.privilin.hmcp.beans.GetCloudServiceResult2;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.JoinBattle;
import com.privilin.hmcp.beans.JoinBattleResult;
import com.privilin.hmcp.beans.PostJson;
import com.privilin.hmcp.beans.RemoteCaptureParameters;
import com.privilin.hmcp.beans.RequestPreCheck;
import com.privilin.hmcp.beans.StopServiceResult;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnForceKeepAliveListener;
import com.privilin.hmcp.listeners.OnGetControlResultListener;
import com.privilin.hmcp.listeners.OnJoinBattleListener;
import com.privilin.hmcp.listeners.OnVolleyListener;
import com.privilin.hmcp.listeners.RemoteCaptureListener;
import com.privilin.hmcp.utils.LogUtils;

import java.util.List;

/**
 * The SaaS actions of one session. Every action is a PostJson{action{actionId}, data} posted through
 * HmcpHttpManager; its answers go back to the {@link RequestCallback} (the video view).
 * <ul>
 * <li>211 get cloud service: applies for an instance and gives the cid and the access address</li>
 * <li>213 switch resolution, 214 stop cloud service, 221 request control, 223 x86 control info,
 * 224 x86 control distribute, 225 remote capture, 226/227 start/stop force keep alive</li>
 * <li>311 join battle: joins the battle on another session's instance</li>
 * </ul>
 */
public class HmcpRequest {
    private static final String TAG = HmcpRequest.class.getSimpleName();

    public static final int ACTION_GET_CLOUD_SERVICE = 211;
    public static final int ACTION_SWITCH_RESOLUTION = 213;
    public static final int ACTION_STOP_CLOUD_SERVICE = 214;
    public static final int ACTION_REQUEST_CONTROL = 221;
    public static final int ACTION_QUERY_X86_CONTROL = 223;
    public static final int ACTION_X86_CONTROL_DISTRIBUTE = 224;
    public static final int ACTION_REMOTE_CAPTURE = 225;
    public static final int ACTION_START_KEEP_ALIVE = 226;
    public static final int ACTION_STOP_KEEP_ALIVE = 227;
    public static final int ACTION_JOIN_BATTLE = 311;

    /**
     * What the request layer tells the video view.
     */
    public interface RequestCallback {
        void onGetCloudServiceSuccess(String cloudId, boolean isNeedShowToast, String resolutionID, int bestRateIndex, boolean isDefinition);

        void onRequestError(int actionId, String errorCode, String errorMsg);

        void onResponse(int op, String msg);
    }

    /**
     * Set only by stopCloudService. Once true, preCheck refuses every action and connect2Access
     * returns at once. Nothing shown here sets it back.
     */
    public boolean isStopPlay;
    protected final Context mContext;
    protected HmcpHttpManager mHttpManager;
    protected WebSocketManager mWebSocketManager;
    protected RequestCallback mCallback;
    protected CloudPlayInfo mCloudPlayInfo;
    protected UserInfo mUserInfo;
    /**
     * Never null, because setPlayParams swaps null for an empty Bundle, so getCloudService can
     * iterate its keys.
     */
    protected Bundle mPlayParams = new Bundle();
    protected String mConfigInfo;
    protected IntentExtraData mExtraData;
    protected String mCloudId;
    protected String mAccessUrl;
    protected String mResolutionId;
    private boolean isAllowConnect2Access = true;
    /**
     * True from the 211 post until either of its callbacks runs.
     */
    private boolean isGetCloudServiceRequesting;

    public HmcpRequest(Context context, WebSocketManager webSocketManager, RequestCallback callback) {
        mContext = context;
        mWebSocketManager = webSocketManager;
        mCallback = callback;
        mHttpManager = new HmcpHttpManager(context);
    }

    public void setCloudPlayInfo(CloudPlayInfo cloudPlayInfo) {
        mCloudPlayInfo = cloudPlayInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public void setPlayParams(Bundle playParams) {
        mPlayParams = playParams == null ? new Bundle() : playParams;
    }

    public void setConfigInfo(String configInfo) {
        mConfigInfo = configInfo;
    }

    public void setExtraData(IntentExtraData extraData) {
        mExtraData = extraData;
    }

    public String getCloudId() {
        return mCloudId;
    }

    public String getAccessUrl() {
        return mAccessUrl;
    }

    public HmcpHttpManager getHttpManager() {
        return mHttpManager;
    }

    public void isAllowConnect2Access(boolean allow) {
        isAllowConnect2Access = allow;
    }

    public boolean isGetCloudServiceRequestV2Requesting() {
        return isGetCloudServiceRequesting;
    }

    /**
     * Every callback path checks mCallback, so answers arriving after this are dropped. The
     * listeners passed per call to 221, 225, 226, 227 and 311 are not affected.
     */
    public void resetListeners() {
        mCallback = null;
    }

    /**
     * passwordKey stays unset, so data holds the plain JSON text.
     */
    protected PostJson buildPostJson(int actionId, JSONObject data) {
        PostJson postJson = new PostJson();
        postJson.action = new PostJson.Action();
        postJson.action.actionId = actionId;
        postJson.data = data.toJSONString();
        return postJson;
    }

    /**
     * Fields every session action carries.
     */
    protected JSONObject commonData() {
        // Later puts replace these keys. The 223, 224, 226 and 227 builders overwrite "cid" with
        // the caller's value.
        JSONObject data = new JSONObject();
        data.put("accessKeyId", HmcpManager.getInstance().getAccessKeyId());
        data.put("channelId", HmcpManager.getInstance().getChannelId());
        data.put("sdkVersion", HmcpManager.getInstance().getSDKVersion());
        // Read at call time from CountlyUtil's static field.
        data.put("deviceId", CountlyUtil.mDeviceID);
        if (mUserInfo != null) {
            data.put("userId", mUserInfo.userId);
            data.put("userToken", mUserInfo.userToken);
        }
        // A 211 sent before any answer carries no cid.
        if (!TextUtils.isEmpty(mCloudId)) {
            data.put("cid", mCloudId);
        }
        return data;
    }

    /**
     * Tells whether an action may be sent now: nothing after stop, and nothing that needs a cid
     * before the cloud service gave one.
     */
    public RequestPreCheck preCheck(int actionId) {
        RequestPreCheck preCheck = new RequestPreCheck();
        preCheck.actionId = actionId;
        // Stop is checked first, so after stop even 211 is refused.
        if (isStopPlay) {
            preCheck.requestAllow = false;
            preCheck.reason = "stop play";
        } else if (actionId != ACTION_GET_CLOUD_SERVICE && TextUtils.isEmpty(mCloudId)) {
            preCheck.requestAllow = false;
            preCheck.reason = "cid is empty";
        } else {
            preCheck.requestAllow = true;
        }
        return preCheck;
    }

    /**
     * Action 211.
     *
     * @param switchResolution 1 when the request comes from a resolution change
     * @param type             0 first request, 1 request again (replay)
     * @param isNeedShowToast  handed on to onGetCloudServiceSuccess
     */
    public void getCloudService(int switchResolution, int type, final boolean isNeedShowToast) {
        if (!preCheck(ACTION_GET_CLOUD_SERVICE).requestAllow) {
            return;
        }
        JSONObject data = commonData();
        // Play params go in after the common fields, so a param with the same name replaces one of
        // them.
        for (String key : mPlayParams.keySet()) {
            Object value = mPlayParams.get(key);
            // An enum is sent as its ordinal, so reordering its constants changes what the server
            // receives.
            data.put(key, value instanceof Enum ? ((Enum<?>) value).ordinal() : value);
        }
        data.put("configInfo", mConfigInfo);
        if (mExtraData != null) {
            // Serialized to a string and nested inside the data JSON, so it is encoded twice.
            data.put("extraData", JSON.toJSONString(mExtraData));
        }
        // Set by switchResolution, so a replay asks for the last resolution switched to.
        if (!TextUtils.isEmpty(mResolutionId)) {
            data.put("resolutionId", mResolutionId);
        }
        data.put("switchResolution", switchResolution);
        data.put("requestType", type);
        data.put("clientISP", HmcpRequestManager.clientISP);
        data.put("clientProvince", HmcpRequestManager.clientProvince);
        data.put("clientCity", HmcpRequestManager.clientCity);
        // Raised before the post so that isGetCloudServiceRequestV2Requesting reports true while
        // the request is in flight.
        isGetCloudServiceRequesting = true;
        mHttpManager.postRequest("getCloudService", buildPostJson(ACTION_GET_CLOUD_SERVICE, data), GetCloudServiceResult2.class, new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult result) {
                // Cleared before the result is checked, so a failed answer also ends the in-flight
                // state.
                isGetCloudServiceRequesting = false;
                if (result == null || result.code != 0) {
                    reportError(ACTION_GET_CLOUD_SERVICE, result);
                    return;
                }
                GetCloudServiceResult2 cloudServiceResult = (GetCloudServiceResult2) result;
                // cid and access URL are stored before connect2Access, which reads mAccessUrl.
                // HmcpManager and CountlyUtil get the cid before the socket opens.
                mCloudId = cloudServiceResult.cid;
                mAccessUrl = cloudServiceResult.accessUrl;
                HmcpManager.getInstance().setCloudId(mCloudId);
                CountlyUtil.mCloudID = mCloudId;
                // The socket opening starts before the view hears of the success.
                connect2Access(0, false);
                if (mCallback != null) {
                    // The first grant: bestRateIndex 0 and isDefinition false.
                    mCallback.onGetCloudServiceSuccess(mCloudId, isNeedShowToast, cloudServiceResult.resolutionId, 0, false);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                isGetCloudServiceRequesting = false;
                if (mCallback != null) {
                    mCallback.onRequestError(ACTION_GET_CLOUD_SERVICE, String.valueOf(errorCode), errorMsg);
                }
            }
        });
    }

    public void getReCloudServiceRequestV2() {
        // A replay: not from a resolution switch, requestType 1, no toast.
        getCloudService(0, 1, false);
    }

    private void reportError(int actionId, BaseResult result) {
        // A missing answer is reported as -1001 "data empty".
        String errorCode = result == null ? "-1001" : result.errorCode;
        String errorMsg = result == null ? "data empty" : result.msg;
        LogUtils.e(TAG, "action " + actionId + " error " + errorCode + " " + errorMsg);
        if (mCallback != null) {
            mCallback.onRequestError(actionId, errorCode, errorMsg);
        }
    }

    /**
     * Opens the access socket of the cloud service.
     *
     * @param type      0 after the cloud service answered, 1 when reconnecting
     * @param isRefresh reported back as onResponse(0) instead of onResponse(1) once open
     */
    public void connect2Access(int type, boolean isRefresh) {
        // type is only logged, and only isRefresh reaches the socket manager.
        if (!isAllowConnect2Access || isStopPlay) {
            LogUtils.d(TAG, "connect2Access not allowed");
            return;
        }
        // The access URL is empty until 211, 221 or 311 has answered with one.
        if (TextUtils.isEmpty(mAccessUrl) || mWebSocketManager == null) {
            LogUtils.e(TAG, "connect2Access without access url");
            return;
        }
        LogUtils.d(TAG, "connect2Access type " + type);
        mWebSocketManager.connect2Access(mAccessUrl, isRefresh);
    }

    /**
     * Action 213; a failure is reported as onResponse(201), a success reopens the access socket and
     * reports the service ready again (onGetCloudServiceSuccess, isDefinition). Its
     * answer has no data the SDK decrypts, so a success arrives as a null result.
     */
    public void switchResolution(String resolutionId, int switchResolutionFrom, int viewFrameRate) {
        if (!preCheck(ACTION_SWITCH_RESOLUTION).requestAllow) {
            return;
        }
        // Kept before the answer arrives, so a later 211 replay asks for it whatever this switch's
        // outcome.
        mResolutionId = resolutionId;
        JSONObject data = commonData();
        data.put("resolutionId", resolutionId);
        data.put("switchFrom", switchResolutionFrom);
        data.put("viewFrameRate", viewFrameRate);
        mHttpManager.postRequest("switchResolution", buildPostJson(ACTION_SWITCH_RESOLUTION, data), BaseResult.class, new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult result) {
                // A null result and a result with code 0 both count as success.
                if (result != null && result.code != 0) {
                    if (mCallback != null) {
                        // A failed answer passes its errorCode, and a transport error below passes
                        // errorMsg.
                        mCallback.onResponse(201, result.errorCode);
                    }
                    return;
                }
                // the view closed the access socket for the switch: the stream of the new resolution comes on a new one
                connect2Access(1, false);
                // the service serves again, at the switched resolution (isDefinition)
                if (mCallback != null) {
                    mCallback.onGetCloudServiceSuccess(mCloudId, false, resolutionId, 0, true);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (mCallback != null) {
                    mCallback.onResponse(201, errorMsg);
                }
            }
        });
    }

    /**
     * Action 214. Ends the session: no further action is sent after it.
     */
    public void stopCloudService() {
        if (isStopPlay) {
            return;
        }
        // Built before the stop flag is set. The 214 post itself skips preCheck, so it still goes
        // out after the flag.
        JSONObject data = commonData();
        isStopPlay = true;
        mHttpManager.setIsStop(true);
        // With no cid there is no instance to release: the session is marked stopped, but no 214
        // is sent.
        if (TextUtils.isEmpty(mCloudId)) {
            return;
        }
        mHttpManager.postRequest("", buildPostJson(ACTION_STOP_CLOUD_SERVICE, data), StopServiceResult.class, new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult result) {
                LogUtils.i(TAG, "stopCloudService success");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtils.e(TAG, "stopCloudService error " + errorCode + " " + errorMsg);
            }
        });
        if (mWebSocketManager != null) {
            // The sockets close right after posting, without waiting for the 214 answer.
            mWebSocketManager.disconnectAll();
        }
    }

    public void setResultNetData(String type, String result, String errorCode, long startTime) {
        // The value is "type;result;errorCode;elapsed ms", e.g. "a;ok;0;350" for a request started
        // 350 ms ago.
        CountlyUtil.recordEvent("12080", type + ";" + result + ";" + errorCode + ";" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Action 221: takes over the control of a running instance.
     */
    public void requestControl(String appName, String gid, String userId, boolean isForceAction, boolean isRestore,
                               final OnContronListener listener, final OnGetControlResultListener resultListener, String pinCode) {
        JSONObject data = commonData();
        data.put("appName", appName);
        data.put("gid", gid);
        data.put("controlUserId", userId);
        data.put("isForce", isForceAction);
        data.put("isRestore", isRestore);
        data.put("pinCode", pinCode);
        mHttpManager.postRequest("requestControl", buildPostJson(ACTION_REQUEST_CONTROL, data), ContronResult.class, new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult result) {
                // Unlike 225 and 227, a null answer counts as failure here.
                boolean success = result != null && result.code == 0;
                if (success) {
                    ContronResult contronResult = (ContronResult) result;
                    // The session moves to the controlled instance. resultListener hears of it
                    // before the socket opens.
                    mCloudId = contronResult.cid;
                    mAccessUrl = contronResult.accessUrl;
                    if (resultListener != null) {
                        resultListener.getControlResult(contronResult);
                    }
                    connect2Access(0, false);
                }
                if (listener != null) {
                    // An empty string on success or on a null answer, otherwise the answer's
                    // errorCode.
                    listener.contronResult(success, success ? "" : (result == null ? "" : result.errorCode));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.contronResult(false, String.valueOf(errorCode));
                }
            }
        });
    }

    /**
     * Action 311: the instance of the battle to join; this session then plays on it.
     */
    public void joinBattle(JoinBattle joinBattle, final OnJoinBattleListener listener) {
        JSONObject data = commonData();
        // The battle's instance goes as battleCid, while "cid" keeps this session's own.
        data.put("battleCid", joinBattle.cid);
        data.put("gamePad", joinBattle.gamePad);
        mHttpManager.postRequest("joinBattle", buildPostJson(ACTION_JOIN_BATTLE, data), JoinBattleResult.class, new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult result) {
                boolean success = result != null && result.code == 0;
                if (success) {
                    // From here on, this session's actions and socket target the battle's
                    // instance.
                    mCloudId = ((JoinBattleResult) result).cid;
                    mAccessUrl = ((JoinBattleResult) result).accessUrl;
                    connect2Access(0, false);
                }
                listener.onJoinBattle(success, success ? "" : (result == null ? "" : result.errorCode));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                listener.onJoinBattle(false, String.valueOf(errorCode));
            }
        });
    }

    public void queryX86ControlInfo(String cloudId, final OnContronListener listener) {
        JSONObject data = commonData();
        // The caller's cid replaces the session's cid from commonData.
        data.put("cid", cloudId);
        postControl(ACTION_QUERY_X86_CONTROL, data, listener);
    }

    public void requestX86ControlDistribute(String cloudId, List<ControlInfo> controlInfos, final OnContronListener listener) {
        JSONObject data = commonData();
        data.put("cid", cloudId);
        // Sent as a JSON string nested in the data.
        data.put("controlInfos", JSON.toJSONString(controlInfos));
        postControl(ACTION_X86_CONTROL_DISTRIBUTE, data, listener);
    }

    private void postControl(final int actionId, JSONObject data, final OnContronListener listener) {
        mHttpManager.postRequest("", buildPostJson(actionId, data), BaseResult.class, new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult result) {
                if (listener != null) {
                    // 224 answers without data (parseResponse has no key for it): a null result is its success
                    listener.contronResult(result == null ? actionId == ACTION_X86_CONTROL_DISTRIBUTE : result.code == 0,
                            result == null ? "" : JSON.toJSONString(result));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    // A transport failure passes the message rather than the code.
                    listener.contronResult(false, errorMsg);
                }
            }
        });
    }

    public void remoteCapture(RemoteCaptureParameters params, final RemoteCaptureListener listener) {
        JSONObject data = commonData();
        // Sent as a JSON string nested in the data.
        data.put("params", JSON.toJSONString(params));
        mHttpManager.postRequest("", buildPostJson(ACTION_REMOTE_CAPTURE, data), BaseResult.class, new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult result) {
                if (listener != null) {
                    // 225 answers without data: a null result is its success
                    listener.onResult(result == null || result.code == 0, result == null ? "" : result.errorCode);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onResult(false, errorMsg);
                }
            }
        });
    }

    public void requestStartForceKeepAlive(String cid, long time, OnForceKeepAliveListener listener) {
        JSONObject data = commonData();
        data.put("cid", cid);
        data.put("time", time);
        postKeepAlive(ACTION_START_KEEP_ALIVE, data, listener);
    }

    public void requestStopForceKeepAlive(String cid, OnForceKeepAliveListener listener) {
        JSONObject data = commonData();
        data.put("cid", cid);
        postKeepAlive(ACTION_STOP_KEEP_ALIVE, data, listener);
    }

    private void postKeepAlive(final int actionId, JSONObject data, final OnForceKeepAliveListener listener) {
        mHttpManager.postRequest("", buildPostJson(actionId, data), BaseResult.class, new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult result) {
                if (listener != null) {
                    // 227 answers without data (226 with data under its random key): a null 227 is its success
                    listener.onKeepAlive(result == null ? actionId == ACTION_STOP_KEEP_ALIVE : result.code == 0, result == null ? "" : result.errorCode);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onKeepAlive(false, errorMsg);
                }
            }
        });
    }
}
