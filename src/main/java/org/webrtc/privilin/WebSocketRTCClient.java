/*
 * Carries a WebRTC session's signalling as JSON messages over a WebSocket. Every outgoing message
 * is built and sent on one dedicated HandlerThread that owns the socket client. Incoming messages
 * arrive through the connection-event callbacks, are dropped unless their cid matches this
 * client's cloud id, and are dispatched on head.type and head.method to the event listener.
 * Outgoing requests share one shape: a head with type "request", a method and the cid, plus an
 * optional body. The client must be constructed with a callback, then connect() is called; after
 * disconnect() the thread is gone and every send quietly does nothing.
 */
package org.webrtc.privilin;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own connection-event sink: it passes itself to onCreateWebSocketClient, so the
 * socket client reports connect, status, disconnect and received text back here.
 */
public class WebSocketRTCClient implements WebSocketSignalClient.IWebSocketConnectionEvent {
    private static final String TAG = "WebSocketRTCClient";

    private static final String TYPE_REQUEST = "request";
    private static final String TYPE_RESPONSE = "response";

    private static final String METHOD_HANDSHAKE = "handshake";
    private static final String METHOD_SETOFFER = "setoffer";
    private static final String METHOD_RECONNECT = "reconnect";
    private static final String METHOD_SETANSWER = "setanswer";
    private static final String METHOD_HEARTBEAT = "heartbeat";
    private static final String METHOD_CANDIDATE = "candidate";
    private static final String METHOD_EXTENSION = "extension";

    private WebSocketSignalClient mWSClient;
    /**
     * Guards the handler reference so that checking it and posting to it cannot interleave with
     * disconnect() setting it to null.
     */
    private final Object mWSClientThreadHandlerLock = new Object();
    /**
     * Null when no callback was given or after disconnect(); each sender checks it before posting,
     * so a null handler makes the call a no-op.
     */
    private Handler mWSClientThreadHandler;
    private WebSocketSignalClient.IWebSocketSignalClientCallback mCallback;
    private WebSocketSignalClient.IWebSocketSignalClientEvent mEvents;
    private String mStreamerVersion;
    private String mCoturnServer;
    private String mCloudId;
    private HmRtcEnvironment mRtcEnv;
    private String mSdkVersion;
    /**
     * An empty string means no offer has arrived yet; otherwise it holds the SDP of the most
     * recent offer, which is compared with later offers.
     */
    private String mOfferSdp;
    /**
     * Set true on each connect and cleared after the first successful handshake response, so
     * onWebSocketHandShakeSucceed fires once per connection even if the server asks for a
     * re-handshake.
     */
    private boolean mEnableHandShakeEvent;
    /**
     * Rebuilt from mCoturnServer on every connected event and handed to the listener.
     */
    private List<PeerConnection.IceServer> iceServers;

    /**
     * Without a callback no thread or socket client is created, and connect, the senders and
     * disconnect all skip their work.
     */
    public WebSocketRTCClient(final Context context, String coturnServer, String cloudId, String serverUrl, String sdkVersion, final WebSocketSignalClient.IWebSocketSignalClientEvent events, WebSocketSignalClient.IWebSocketSignalClientCallback callback, HmRtcEnvironment rtcEnv) {
        iceServers = new ArrayList<>();
        mCloudId = cloudId;
        mSdkVersion = sdkVersion;
        mStreamerVersion = "";
        mCoturnServer = coturnServer;
        mOfferSdp = "";
        mEvents = events;
        mEnableHandShakeEvent = false;
        mRtcEnv = rtcEnv;
        //返回外部层对应的客户端
        mCallback = callback;
        if (mCallback != null) {
            //开辟一个新的子线程
            HandlerThread mWSClientThread = new HandlerThread("WebSocketRTCClient");
            mWSClientThread.start();
            //new一个线程和这个线程的handle
            synchronized (mWSClientThreadHandlerLock) {
                mWSClientThreadHandler = new Handler(mWSClientThread.getLooper());
                // The client is created asynchronously on the worker thread; because that queue
                // runs in order, a connect() posted later always sees the created client.
                mWSClientThreadHandler.post(() -> mWSClient = mCallback.onCreateWebSocketClient(context, serverUrl, WebSocketRTCClient.this));
            }
        }
    }

    /**
     * Only queues the connect; the connected event later arrives through onWebSocketConnected.
     */
    public void connect() {
        /**
         * 有lock 保证一次只能一个线程执行
         */
        synchronized (mWSClientThreadHandlerLock) {
            if (mWSClientThreadHandler != null) {
                //线程执行连接操作
                mWSClientThreadHandler.post(() -> {
                    if (mWSClient == null) return;
                    mWSClient.connect();
                });
            }
        }
    }

    public void disconnect() {
        synchronized (mWSClientThreadHandlerLock) {
            if (mWSClientThreadHandler != null) {
                // Teardown jumps ahead of any queued sends, so those sends run afterwards, find
                // mWSClient null and return without sending.
                mWSClientThreadHandler.postAtFrontOfQueue(() -> {
                    if (mWSClient == null) return;
                    /**
                     *  1.断开websocket
                     *  2.释放WebSocketClient资源，引用置为空
                     */
                    mWSClient.disconnect();
                    if (mWSClient != null) {
                        mCallback.onReleaseWebSocketClient(mWSClient);
                    }
                    mWSClient = null;
                });
                /**
                 * 获取该线程的消息队列
                 */
                Looper threadLooper = mWSClientThreadHandler.getLooper();
                /**
                 * 向该线程消息队列投递Runnable,队列将依次执行
                 */
                mWSClientThreadHandler.post(() -> {
                    Logging.d(TAG, "Quitting mWSClientThread thread.");
                    // 将消息队列取消
                    threadLooper.quit();
                });
                // From here on every sender finds no handler and posts nothing; a new connection
                // needs a new instance.
                mWSClientThreadHandler = null;
            }
        }
    }

    /**
     * Lets the next offer be treated as the first one and re-arms nothing else; mStreamerVersion
     * is kept.
     */
    public void reset() {
        mOfferSdp = "";
        mEnableHandShakeEvent = false;
    }

    /**
     * Sends
     * {"head":{type,method:"setanswer",cid},"body":{"media_description":{"type":"answer","sdp":...}}};
     * the SDP is read inside the task, on the worker thread.
     */
    public void sendAnswer(final SessionDescription sdp) {
        synchronized (mWSClientThreadHandlerLock) {
            if (mWSClientThreadHandler != null) {
                mWSClientThreadHandler.post(() -> {
                    if (mWSClient == null) {
                        return;
                    }
                    JSONObject json = new JSONObject();
                    JSONObject head = new JSONObject();
                    jsonPut(head, "type", TYPE_REQUEST);
                    jsonPut(head, "method", METHOD_SETANSWER);
                    jsonPut(head, "cid", mCloudId);
                    jsonPut(json, "head", head);
                    JSONObject body = new JSONObject();
                    JSONObject answer = new JSONObject();
                    jsonPut(answer, "type", "answer");
                    jsonPut(answer, "sdp", sdp.description);
                    jsonPut(body, "media_description", answer);
                    jsonPut(json, "body", body);
                    Logging.i(TAG, "rtcmessage sendAnswer " + json.toString());
                    mWSClient.sendMessage(json.toString());
                    // The listener gets the inner answer object only, not the whole envelope.
                    if (mEvents != null) {
                        mEvents.onWebSocketSendMessage("answer", answer);
                    }
                });
            }

        }
    }

    public void sendIceCandidate(final IceCandidate candidate) {
        synchronized (mWSClientThreadHandlerLock) {
            if (mWSClientThreadHandler != null) {
                mWSClientThreadHandler.post(() -> {
                    if (mWSClient == null) {
                        return;
                    }
                    JSONObject json = new JSONObject();
                    JSONObject head = new JSONObject();
                    jsonPut(head, "type", TYPE_REQUEST);
                    jsonPut(head, "method", METHOD_CANDIDATE);
                    jsonPut(head, "cid", mCloudId);
                    jsonPut(json, "head", head);
                    JSONObject body = new JSONObject();
                    JSONObject candidateInfoObj = new JSONObject();
                    // Uses the keys label, id and candidate, the same ones toJavaCandidate reads
                    // from incoming candidates.
                    jsonPut(candidateInfoObj, "label", candidate.sdpMLineIndex);
                    jsonPut(candidateInfoObj, "id", candidate.sdpMid);
                    jsonPut(candidateInfoObj, "candidate", candidate.sdp);
                    jsonPut(body, "candidate_info", candidateInfoObj);
                    jsonPut(json, "body", body);
                    Logging.i(TAG, "rtcmessage sendIceCandidate " + json.toString());
                    mWSClient.sendMessage(json.toString());
                    if (mEvents != null) {
                        mEvents.onWebSocketSendMessage("candidate", candidateInfoObj);
                    }
                });
            }
        }
    }

    /**
     * True once any offer has been stored by onWebSocketRecvMessage, until reset() clears it.
     */
    public boolean offerReceived() {
        return !mOfferSdp.isEmpty();
    }

    public String getStreamrVersion() {
        return mStreamerVersion;
    }

    /**
     * The payload is sent as a JSON string value under body.payload; unlike answers and
     * candidates, nothing is echoed to the listener.
     */
    public void sendExtMessage(final String payload) {
        synchronized (mWSClientThreadHandlerLock) {
            if (mWSClientThreadHandler != null) {
                mWSClientThreadHandler.post(() -> {
                    if (mWSClient == null) {
                        return;
                    }
                    JSONObject json = new JSONObject();
                    JSONObject head = new JSONObject();
                    jsonPut(head, "type", TYPE_REQUEST);
                    jsonPut(head, "method", METHOD_EXTENSION);
                    jsonPut(head, "cid", mCloudId);
                    jsonPut(json, "head", head);
                    JSONObject body = new JSONObject();
                    jsonPut(body, "payload", payload);
                    jsonPut(json, "body", body);
                    Logging.i(TAG, "rtcmessage sendExtMessage");
                    mWSClient.sendMessage(json.toString());
                });
            }
        }
    }

    /**
     * Expects "url@user:password", for example "turn:h:3478?transport=tcp@u:p" gives url
     * "turn:h:3478?transport=tcp", user "u", password "p"; only the first two colon-separated
     * fields after "@" are used.
     */
    private PeerConnection.IceServer createIceServer(String iceServerUrl) {
        String[] userCredentialArray = iceServerUrl.split("@");
        // Returns null, after logging, when there is no "@" or no ":" in the credentials; the
        // caller skips null results.
        if (userCredentialArray.length <= 1) {
            Logging.e(TAG, "Fatal error, coturn server url is error: "
                    + iceServerUrl);
            return null;
        }

        String url = userCredentialArray[0];
        String[] credentialArray = userCredentialArray[1].trim().split(":");
        if (credentialArray.length <= 1) {
            Logging.e(TAG, "Fatal error, coturn server auth is error: "
                    + iceServerUrl);
            return null;
        }
        String username = credentialArray[0];
        String password = credentialArray[1];

        PeerConnection.IceServer turnServer = new PeerConnection.IceServer(url, username, password);
        return turnServer;
    }


    //region IWebSocketConnectionEvent 方法
    //webSocket连接成功http 升级成功
    @Override
    public void onWebSocketConnected() {
        /**
         * 1. 允许握手成功后回调onWebSocketHandShakeSucceed
         */
        mEnableHandShakeEvent = true;
        //消息第一次握手 时机
        sendHandShake();
        // The ICE list is built only when a listener exists, since it is delivered only to that
        // listener.
        if (mEvents != null) {
            iceServers.clear();
            // mCoturnServer is comma-separated; a "stun:" entry is rewritten to "turn:", and only
            // entries with "@", a "turn:" prefix and "transport=tcp" are kept. Prefix checks use
            // the untrimmed entry, so one with a leading space is skipped.
            String[] turnServerArray = mCoturnServer.split(",");
            for (String conturnServerUrl : turnServerArray) {
                if (!TextUtils.isEmpty(conturnServerUrl.trim())) {
                    if (conturnServerUrl.startsWith("stun:")) {
                        // replaceFirst hits the prefix, since the entry was just checked to start
                        // with "stun:".
                        conturnServerUrl = conturnServerUrl.replaceFirst("stun", "turn");
                    }
                    if (conturnServerUrl.contains("@")
                            && conturnServerUrl.startsWith("turn:")
                            && conturnServerUrl.contains("transport=tcp")) {
                        PeerConnection.IceServer turnServer = createIceServer(conturnServerUrl.trim());
                        if (turnServer != null) {
                            iceServers.add(turnServer);
                            Logging.i(TAG, "add conturnServerUrl = " + conturnServerUrl);
                        }
                    }
                }
            }
            // The list may be empty when no entry passed the filter.
            mEvents.onWebSocketConnected(iceServers);
        }
    }

    //ws 连接状态
    @Override
    public void onWebSocketConnectStatus(String status) {
        // Plain forwarding; nothing here changes state.
        if (mEvents != null) {
            mEvents.onWebSocketConnectStatus(status);
        }
    }

    //webSocket 已断开
    @Override
    public void onWebSocketDisconnected(int code) {
        // Plain forwarding; mOfferSdp and the handshake flag are left as they are, so reset() is
        // needed to accept a fresh offer.
        if (mEvents != null) {
            mEvents.onWebSocketDisconnected(code);
        }
    }

    //接收webSocket
    @Override
    public void onWebSocketRecvMessage(String msg) {
        // A message that is not JSON, or an offer missing type or sdp, throws JSONException and is
        // logged at the end without touching state.
        try {
            JSONObject json = new JSONObject(msg);
            JSONObject head = json.optJSONObject("head");
            if (head == null) {
                Logging.i(TAG, "rtcmessage parseMessage not legal msg:" + msg);
                return;
            }
            Logging.i(TAG, "parseMessage message:" + msg);
            JSONObject body = json.optJSONObject("body");
            String type = head.optString("type", "");
            String cid = head.optString("cid", "");
            // 验证是否传输的是想要的数据
            if (!mCloudId.equals(cid)) {
                Logging.i(TAG, "rtcmessage parseMessage error cid");
                return;
            }
            if (type.equals(TYPE_REQUEST)) {
                String method = head.optString("method");
                // 65535 matches no case below, so unknown request methods, including handshake and
                // heartbeat requests, fall through silently.
                char methodIndex = 65535;
                switch (method) {
                    case METHOD_CANDIDATE:
                        methodIndex = 1;
                        break;
                    case METHOD_SETOFFER:
                        methodIndex = 0;
                        break;
                    case METHOD_RECONNECT:
                        methodIndex = 3;
                        break;
                    case METHOD_EXTENSION:
                        methodIndex = 2;
                        break;
                }
                switch (methodIndex) {
                    case 0:
                        if (body != null) {
                            JSONObject mediaDescription = body
                                    .optJSONObject("media_description");
                            if (mediaDescription != null) {
                                // getString throws when either field is missing, which abandons
                                // the whole message before mOfferSdp changes.
                                String offerType = mediaDescription.getString("type");
                                String offerSdp = mediaDescription.getString("sdp");
                                // offer sdp可能接收重复的
                                if (mOfferSdp.isEmpty()) {
                                    SessionDescription sdp = new SessionDescription(
                                            SessionDescription.Type.fromCanonicalForm(offerType), offerSdp);
                                    try {
                                        if (mEvents != null) {
                                            mEvents.onWebSocketRemoteDescription(sdp);
                                        }
                                        Logging.i(TAG, "mEvents.onWebSocketRemoteDescription");
                                    } catch (Exception e) {
                                        Logging.e(TAG,
                                                "onRemoteDescription exception: "
                                                        + e.toString());
                                    }
                                } else if (!mOfferSdp.equals(offerSdp)) {
                                    try {
                                        if (mEvents != null) {
                                            mEvents.onWebSocketForceDisconnectRTC(
                                                    "recved different OFFER sdp");
                                        }
                                        Logging.i(TAG,
                                                "mEvents.onWebSocketForceDisconnectRTC");
                                    } catch (Exception e) {
                                        Logging.e(TAG,
                                                "onRemoteDescription exception: "
                                                        + e.toString());
                                    }
                                }
                                // Stored in every case, so after a differing offer the newer SDP
                                // becomes the one compared against.
                                mOfferSdp = offerSdp;
                            }
                        }
                        break;
                    case 1:
                        if (body != null) {
                            JSONObject candidateInfo = body
                                    .optJSONObject("candidate_info");
                            if (candidateInfo != null) {
                                try {
                                    if (mEvents != null) {
                                        // A candidate with missing keys throws from
                                        // toJavaCandidate and is caught below, so it is logged and
                                        // not passed on; turnserver defaults to "".
                                        mEvents.onWebSocketRemoteIceCandidate(
                                                toJavaCandidate(candidateInfo),
                                                candidateInfo.optString("turnserver"));
                                    }
                                    Logging.i(TAG, "mEvents.onWebSocketRemoteIceCandidate");
                                } catch (Exception e) {
                                    Logging.e(TAG, "onWebSocketRemoteIceCandidate exception: "
                                            + e.toString());
                                }
                            }
                        }
                        break;
                    case 2:
                        if (body != null) {
                            String payload = body.optString("payload");
                            // optString returns "" for a missing payload, so such messages are
                            // ignored.
                            if (!payload.isEmpty()) {
                                try {
                                    if (mEvents != null) {
                                        mEvents.onWebSocketRecvExtMessage(payload);
                                    }
                                    Logging.i(TAG, "mEvents.onWebSocketRecvExtMessage");
                                } catch (Exception e) {
                                    Logging.e(TAG, "onWebSocketRecvExtMessage exception: "
                                            + e.toString());
                                }

                            }
                        }
                        break;
                    case 3:
                        // 重新握手
                        sendHandShake();
                        break;
                }
            } else if (type.equals(TYPE_RESPONSE)) {
                String method = head.optString("method");
                // Only handshake responses are acted on; any other response is just logged.
                char methodIndex = 65535;
                if (method.equals(METHOD_HANDSHAKE)) {
                    methodIndex = 0;
                }
                if (methodIndex != 0) {
                    Logging.i(TAG, "rtcmessage response method:" + method
                            + " errcode:" + head.optInt("errcode"));
                } else {
                    int errorCode = head.optInt("errcode");
                    Logging.i(TAG, "rtcmessage response method:" + method
                            + " errcode:" + errorCode);
                    // optInt returns 0 when errcode is absent, so a response without it counts as
                    // success.
                    if (errorCode != 0) {
                        if (mEvents != null) {
                            mEvents.onWebSocketConnectStatus(
                                    "RTC WebSocket handshake error:" + errorCode);
                        }
                    } else {
                        /*
                         * 握手信息，body 中的 streamer_info 带有服务器版本号
                         **/
                        if (body != null) {
                            /* 1、先收到服务器回复的版本号 */
                            JSONObject streamerInfo = body
                                    .optJSONObject("streamer_info");
                            if (streamerInfo != null) {
                                // Only the first reported version is kept; later handshakes on
                                // this instance do not overwrite it, and reset() does not clear
                                // it.
                                if (mStreamerVersion.isEmpty()) {
                                    mStreamerVersion = streamerInfo
                                            .optString("version");
                                    Logging.i(TAG,
                                            "rtcmessage handshake succeed streamer version:"
                                                    + mStreamerVersion);
                                }
                            }
                        }
                        // Fires once per connect; the flag is cleared immediately so re-handshakes
                        // stay silent.
                        if (mEvents != null && mEnableHandShakeEvent) {
                            /* 连接成功后所触发的地方 */
                            mEvents.onWebSocketHandShakeSucceed();
                            mEnableHandShakeEvent = false;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Catches parse failures only; exceptions from listener calls are caught in the
            // branches above.
            Logging.e(TAG, "string to json exception: " + e.toString());
        }
    }
    //endregion

    private void addDeviceInfo(JSONObject dev_info) {
        // Adds only non-empty values from the environment; any exception leaves the fields added
        // so far and the handshake is still sent.
        try {
            if (!TextUtils.isEmpty(mSdkVersion)) {
                jsonPut(dev_info, "lib_rtc_ver", mSdkVersion);
            }
            // Without an environment only lib_rtc_ver, when set, is added.
            if (mRtcEnv == null) return;
            String os = mRtcEnv.getStringValue("dev_os", null);
            if (!TextUtils.isEmpty(os)) {
                // dev_os is always written once an environment exists, for example "12" becomes
                // "andr12" and a missing value gives "andr".
                jsonPut(dev_info, "dev_os", "andr" + os);
            } else {
                jsonPut(dev_info, "dev_os", "andr");
            }
            String model = mRtcEnv.getStringValue("dev_model", null);
            if (!TextUtils.isEmpty(model)) {
                jsonPut(dev_info, "dev_model", model);
            }
            String brand = mRtcEnv.getStringValue("dev_brand", null);
            if (!TextUtils.isEmpty(brand)) {
                jsonPut(dev_info, "dev_brand", brand);
            }
            String resolution = mRtcEnv.getStringValue("dev_resolution", null);
            if (!TextUtils.isEmpty(resolution)) {
                jsonPut(dev_info, "dev_resolution", resolution);
            }
            String uid = mRtcEnv.getStringValue("user_id", null);
            if (!TextUtils.isEmpty(uid)) {
                jsonPut(dev_info, "uid", uid);
            }
            String did = mRtcEnv.getStringValue("dev_id", null);
            if (!TextUtils.isEmpty(did)) {
                jsonPut(dev_info, "did", did);
            }
        } catch (Exception e) {
            Logging.e(TAG, "addDeviceInfo failed! " + e.toString());
        }
    }

    /**
     * 发送握手信息
     */
    private void sendHandShake() {
        /**
         * 采用锁限制发送握手信息的线程
         */
        synchronized (mWSClientThreadHandlerLock) {
            if (mWSClientThreadHandler != null) {
                // The message and device info are built on the worker thread, so calls from the
                // socket's callback thread still go out in queue order with the other sends.
                mWSClientThreadHandler.post(() -> {
                    if (mWSClient == null) {
                        return;
                    }
                    JSONObject json = new JSONObject();
                    JSONObject head = new JSONObject();
                    jsonPut(head, "type", TYPE_REQUEST);
                    jsonPut(head, "method", METHOD_HANDSHAKE);
                    jsonPut(head, "cid", mCloudId);
                    jsonPut(json, "head", head);
                    JSONObject body = new JSONObject();
                    JSONObject sdk_info = new JSONObject();
                    jsonPut(sdk_info, "version", mSdkVersion);
                    addDeviceInfo(sdk_info);
                    jsonPut(body, "sdk_info", sdk_info);
                    jsonPut(json, "body", body);
                    Logging.i(TAG, "rtcmessage sendHandShake " + json.toString());
                    mWSClient.sendMessage(json.toString());
                });
            }
        }
    }

    //心跳包目前没有调用
    @SuppressWarnings("unused")
    private void sendHeartBeat() {
        // Sends a head with no body; it follows the same posting and null checks as the other
        // senders.
        synchronized (mWSClientThreadHandlerLock) {
            if (mWSClientThreadHandler != null) {
                mWSClientThreadHandler.post(() -> {
                    if (mWSClient == null) {
                        return;
                    }
                    JSONObject json = new JSONObject();
                    JSONObject head = new JSONObject();
                    jsonPut(head, "type", TYPE_REQUEST);
                    jsonPut(head, "method", METHOD_HEARTBEAT);
                    jsonPut(head, "cid", mCloudId);
                    jsonPut(json, "head", head);
                    Logging.i(TAG, "rtcmessage sendHeartBeat");
                    mWSClient.sendMessage(json.toString());
                });
            }
        }
    }

    /**
     * getString and getInt throw JSONException when id, label or candidate is missing, which the
     * caller catches.
     */
    private IceCandidate toJavaCandidate(JSONObject json) throws JSONException {
        return new IceCandidate(
                json.getString("id"), json.getInt("label"), json.getString("candidate"));
    }

    /**
     * Turns the checked JSONException into an unchecked one so the message builders inside lambdas
     * need no try blocks; such a failure escapes the posted task.
     */
    private static void jsonPut(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
