package org.webrtc.privilin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import org.zallenor.IceCandidate;
import org.zallenor.Logging;
import org.zallenor.SessionDescription;
import org.zallenor.ShareStreamingManager;
import org.json.JSONObject;
import org.webrtc.privilin.beans.GamePlatformType;
import org.webrtc.privilin.countly.RtcCountlyUtil;
import org.webrtc.privilin.util.ExceptionUtils;

public class HmRtcAdapterImpl implements AppRTCClient.SignalingEvents, PeerConnectionClient.PeerConnectionEvents, WebSocketSignalClient.IWebSocketSignalClientEvent, ShareStreamingManager.KeyFrameRequestCallBack {
    private static final String TAG = HmRtcAdapterImpl.class.getSimpleName();

    private Object mMainHandlerLock = new Object();
    private Object mStreamerCallbackLock = new Object();
    private Object mSignalHttpSwitchToSignalV1V2Lock = new Object();
    private String mRoomId;
    private SocketIORTCClient appRtcClient;
    private boolean mAlreadyRecvOfferSdp;
    private WeakReference<Context> mContextRef;
    private Handler mMainHandler;
    private HmStreamerCallback mStreamerCallback;
    private WebSocketRTCClient mWebSocketClient;
    private PeerConnectionClient peerConnectionClient;
    private GamePlatformType mGamePlatformType = GamePlatformType.ARM;
    private List<String> mAlreadyRecvRemoteCandidates = new ArrayList<>();

    private class SignalV2ReleaseRunnable implements Runnable {
        private WebSocketRTCClient wsSocket;
        SignalV2ReleaseRunnable(WebSocketRTCClient wsSocketClient) {
            wsSocket = wsSocketClient;
        }

        @Override
        public void run() {
            try {
                if (wsSocket != null) {
                    wsSocket.disconnect();
                    wsSocket = null;
                }
            } catch (Exception exception) {
                myself.throwExceptionMsg("Exception, call: SignalV2ReleaseRunnable, " + exception.toString());
            }
        }
    }

    // Callback fired once remote SDP is received.
    @Override
    public void onRemoteDescription(final SessionDescription sdp) {
        // The signalling kind is read under its lock, so the recorded label matches the platform
        // type at this moment: "signalhttp" for X86, otherwise "signalv1".
        synchronized (mSignalHttpSwitchToSignalV1V2Lock) {
            if (mGamePlatformType == GamePlatformType.X86) {
                RtcCountlyUtil.recordEvent(13595,"signalhttp");
            } else {
                RtcCountlyUtil.recordEvent(13595,"signalv1");
            }
        }

        RtcCountlyUtil.recordEvent(13222,sdp.description);

        Context context = mContextRef == null ? null : mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when onRemoteDescription.");
            RtcCountlyUtil.recordEvent(12200,"Context is null when onRemoteDescription");
            return;
        }

        boolean sucess = postRunnableToThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Repeated offers are ignored once one has been applied, so the SDP is only
                    // set once per session even if the same offer arrives over more than one
                    // signalling path.
                    if (mAlreadyRecvOfferSdp) {
                        Logging.e(TAG, "Already set remote description.");
                        return;
                    }

                    //断开socket v2
                    if (mWebSocketClient != null) {
                        // The v2 socket is disconnected on the UI thread by its own runnable, and
                        // the field is cleared right away, so later answers and candidates go
                        // through appRtcClient rather than the closed socket.
                        postRunnableToUiThread(new SignalV2ReleaseRunnable(mWebSocketClient));
                        mWebSocketClient = null;
                    }

                    try {
                        peerConnectionClient.setRemoteDescription(sdp);
                    } catch (Exception exception) {
                        throwExceptionMsg("onRemoteDescription-->" + ExceptionUtils.toString(exception));
                        return;
                    }

                    // The flag is set only after setRemoteDescription returns; if that call
                    // throws, a later offer can still be applied.
                    mAlreadyRecvOfferSdp = true;
                    // Clearing the seen-candidate list after a new remote description lets the
                    // same candidate strings be added again for this description.
                    mAlreadyRecvRemoteCandidates.clear();
                } catch (Exception exception) {
                    throwExceptionMsg("onRemoteDescription-->" + ExceptionUtils.toString(exception));
                }
            }
        });
        // If the handler could not take the runnable, the UI notification is skipped too, so the
        // UI never sees an SDP that was not queued.
        if (!sucess) {
            Logging.e(TAG, "Fatal error: mMainHandler is null when onRemoteDescription.");
            RtcCountlyUtil.recordEvent(12200,"mMainHandler is null when onRemoteDescription");
            return;
        }

        // The numeric first argument picks which UI notification is sent: 3 remote SDP, 4 remote
        // candidate, 5 removals, 6 connect error, 7 status, 8 connected, 9 sent message, 10 local
        // SDP created, 11 local SDP set, 12 local candidate.
        processRunOnUiThread(3, sdp, null);
    }

    @Override
    public void onMessage(final byte[] payload, Object rtcInstance) {
        // Events from a PeerConnectionClient other than the current one are reported as expired
        // and dropped, so a replaced connection cannot reach the streamer callback.
        if (peerConnectionClient != rtcInstance) {
            RtcCountlyUtil.recordEvent(13586,
                    "onMessage,current:" + peerConnectionClient +
                            "expired:" + rtcInstance);
            return;
        }

        // The callback is read and called under mStreamerCallbackLock so it cannot be swapped or
        // cleared during delivery.
        synchronized (mStreamerCallbackLock) {
            if (mStreamerCallback != null) {
                mStreamerCallback.onMessage(payload);
            } else {
                Logging.e(TAG, "mStreamCallback is null");
            }
        }
    }

    @Override
    public void onDcJsonMessage(final byte[] payload, Object rtcInstance) {
        if (peerConnectionClient != rtcInstance) {
            RtcCountlyUtil.recordEvent(13586,
                    "onDcJsonMessage, current:" + peerConnectionClient +
                            "expired:" + rtcInstance);
            return;
        }

        synchronized (mStreamerCallbackLock) {
            if (mStreamerCallback != null) {
                HmStreamerCallback.MsgPayload pData = new HmStreamerCallback.MsgPayload();
                pData.bytes = payload;
                pData.reserve = null;
                // JSON data-channel payloads go out as a kGeneralJson common message with a
                // timestamp of 0 and no reserve data.
                mStreamerCallback.onCommonMessage(HmStreamerCallback.MsgId.kGeneralJson, 0L, pData);
            } else {
                Logging.e(TAG, "mStreamCallback is null");
            }
        }
    }

    @Override
    public void onThrowSignalExceptionMsg(String message) {
        throwExceptionMsg(message);
    }

    @Override
    public void onReportEvent(int id, String msg) {
        RtcCountlyUtil.recordEvent(id, msg);
    }

    public void onPeerErrorFromWebrtcCpp(String errorMsg) {
        internalThrowExceptionMsg(errorMsg, false);
    }

    @Override
    public void forceDisconnectRTC(String msg) {
        // The message argument is not passed on; the disconnect is always reported with an empty
        // string for the current peerConnectionClient.
        onDisconnected("", peerConnectionClient);
    }

    @Override
    public void onRemoteIceCandidate(final IceCandidate candidate) {
        RtcCountlyUtil.recordEvent(13225,candidate.sdp);

        Context context = mContextRef == null ? null : mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when onRemoteIceCandidate.");
            RtcCountlyUtil.recordEvent(12200,"context is null when onRemoteIceCandidate");
            return;
        }

        boolean sucess = postRunnableToThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (peerConnectionClient == null) {
                        Logging.e(
                                TAG, "Received ICE candidate for a non-initialized peer connection.");
                        throwExceptionMsg("onRemoteIceCandidate-->" + "peerConnectionClient is null");
                        return;
                    }

                    //去除重复candidate
                    if (mAlreadyRecvRemoteCandidates.contains(candidate.sdp)) {
                        Logging.e(TAG, "Already Received ICE candidate for peer connection.");
                        return;
                    }

                    // The string is recorded before the add call, so if addRemoteIceCandidate
                    // throws, a resend of the same candidate is still skipped.
                    mAlreadyRecvRemoteCandidates.add(candidate.sdp);
                    peerConnectionClient.addRemoteIceCandidate(candidate);
                } catch (Exception exception) {
                    throwExceptionMsg("onRemoteIceCandidate-->" + ExceptionUtils.toString(exception));
                }
            }
        });
        if (!sucess) {
            Logging.e(TAG, "Fatal error: mMainHandler is null when onRemoteIceCandidate.");
            RtcCountlyUtil.recordEvent(12200,"mMainHandler is null when onRemoteIceCandidate");
            return;
        }

        processRunOnUiThread(4, candidate, null);
    }

    @Override
    public void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates) {
        Context context = mContextRef == null ? null : mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when onRemoteIceCandidatesRemoved.");
            RtcCountlyUtil.recordEvent(12200,"context is null when onRemoteIceCandidatesRemoved");
            return;
        }

        boolean sucess = postRunnableToThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unlike remote candidates, removals for a missing peer connection are only
                    // logged and not raised as an exception.
                    if (peerConnectionClient == null) {
                        Logging.e(TAG,
                                "Received ICE candidate removals for a non-initialized peer connection.");
                        return;
                    }
                    peerConnectionClient.removeRemoteIceCandidates(candidates);
                } catch (Exception exception) {
                    throwExceptionMsg("onRemoteIceCandidateRemoved-->" + ExceptionUtils.toString(exception));
                }
            }
        });
        if (!sucess) {
            Logging.e(TAG, "Fatal error: mMainHandler is null when onRemoteIceCandidatesRemoved.");
            RtcCountlyUtil.recordEvent(12200,"mMainHandler is null when onRemoteIceCandidatesRemoved");
            return;
        }

        processRunOnUiThread(5, candidates, null);
    }

    @Override
    public void onChannelClose() {
        RtcCountlyUtil.recordEvent(13242);
        postRunnableToUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (mStreamerCallbackLock) {
                    if (mStreamerCallback != null) {
                        mStreamerCallback.onSignalDisconnected();
                    }
                }
            }
        });
    }

    @Override
    public void onChannelError(final String description) {
        // Only "connect_error" is passed to the UI path as code 6; every other description is
        // handled as an error through reportError.
        if ("connect_error".equals(description)) {
            RtcCountlyUtil.recordEvent(13217,description);

            Context context = mContextRef == null ? null : mContextRef.get();
            if (context == null) {
                Logging.e(TAG, "Fatal error: context is null when onChannelError.");
                return;
            }

            processRunOnUiThread(6, description, null);
        } else {
            reportError(description);
        }
    }


    @Override
    public void onCreatePeerConnectionSuccess(Object rtcInstance) {
        if (peerConnectionClient != rtcInstance) {
            RtcCountlyUtil.recordEvent(13586,
                    "onCreatePeerConnectionSuccess,current:" + peerConnectionClient +
                            "expired:" + rtcInstance);
            return;
        }

        // mMainHandler is checked and posted under mMainHandlerLock so it cannot become null
        // between the check and the post.
        synchronized (mMainHandlerLock) {
            if (mMainHandler == null) {
                Logging.e(TAG, "mMainHandler is empty");
                return;
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only on X86 does a newly created peer connection begin the remote SDP
                    // exchange itself, via remoteSdpOperate with no SDP.
                    if (mGamePlatformType == GamePlatformType.X86) {
                        remoteSdpOperate(null, true);
                    }
                }
            });
        }

    }

    @Override
    public void onChannelConnectStatus(final String status) {
        if (!TextUtils.isEmpty(status)) {
            RtcCountlyUtil.recordEvent(13245,status);
        }
        Context context = mContextRef == null ? null : mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when onChannelConnectStatus.");
            return;
        }

        processRunOnUiThread(7, status, null);
    }

    @Override
    public void onChannelConnected() {
        RtcCountlyUtil.recordEvent(13241);

        Context context = mContextRef == null ? null : mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when onChannelConnected.");
            return;
        }

        boolean sucess = postRunnableToThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (peerConnectionClient == null) {
                        onThrowPeerExceptionMsg("Fatal error: peerConnectionClient is null when send join msg.", peerConnectionClient);
                        return;
                    }
                    // Sending join after ICE is already connected is treated as a fatal error
                    // rather than joining the room again.
                    if (peerConnectionClient.isICEConnected()) {
                        onThrowPeerExceptionMsg("Fatal error: Send join on CONNECTED state.", peerConnectionClient);
                        return;
                    }

                    if (appRtcClient != null) {
                        appRtcClient.sendJoinMsgToRoom();
                    } else {
                        onThrowPeerExceptionMsg("Fatal error: appRtcClient is null when send join msg.", peerConnectionClient);
                    }
                } catch (Exception exception) {
                    throwExceptionMsg("onChannelConnected-->" + ExceptionUtils.toString(exception));
                }
            }
        });
        if (!sucess) {
            Logging.e(TAG, "Fatal error: mMainHandler is null when onChannelConnected.");
            return;
        }

        processRunOnUiThread(8, null, null);
    }

    @Override
    public void onChannelSendMessage(final String event, final String uniq, final JSONObject params) {
        Context context = mContextRef == null ? null : mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when onChannelSendMessage.");
            return;
        }

        reportSendMessage(event, uniq, params);

        // The event name and the uniq value travel in the Bundle as "to" and "type", next to the
        // JSON params.
        Bundle data = new Bundle();
        data.putString("to", event);
        data.putString("type", uniq);
        processRunOnUiThread(9, params, data);
    }

    // This method is called when the local description for peer has been created.
    @Override
    public void onLocalDescriptionCreated(final SessionDescription sdp, Object rtcInstance) {
        if (peerConnectionClient != rtcInstance) {
            RtcCountlyUtil.recordEvent(13586,
                    "onLocalDescriptionCreated,current:" + peerConnectionClient +
                            "expired:" + rtcInstance);
            return;
        }

        RtcCountlyUtil.recordEvent(13223);

        Context context = mContextRef == null ? null : mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when callbackCreateAnswer.");
            return;
        }

        processRunOnUiThread(10, sdp, null);
    }

    @Override
    public void onLocalDescriptionSet(final SessionDescription sdp, Object rtcInstance) {
        if (peerConnectionClient != rtcInstance) {
            RtcCountlyUtil.recordEvent(13586,
                    "onLocalDescriptionSet,current:" + peerConnectionClient +
                            "expired:" + rtcInstance);
            return;
        }

        Context context = mContextRef == null ? null : mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when onLocalDescription.");
            RtcCountlyUtil.recordEvent(12200,"context is null when onLocalDescriptionSet");
            return;
        }

        boolean success = postRunnableToThread(new Runnable() {
            @Override
            public void run() {
                // The answer goes out by only one route: X86 uses remoteSdpOperate, otherwise the
                // v2 socket if it is still open, otherwise appRtcClient. If none of these applies,
                // it is not sent.
                if (mGamePlatformType == GamePlatformType.X86) {
                    remoteSdpOperate(sdp, false);
                } else if (mWebSocketClient != null) {
                    mWebSocketClient.sendAnswer(sdp);
                } else if (appRtcClient != null) {
                    try {
                        appRtcClient.sendAnswerSdp(sdp);
                    } catch (Exception exception) {
                        throwExceptionMsg("sendAnswerSdp-->" + ExceptionUtils.toString(exception));
                    }
                }
            }
        });
        if (!success) {
            Logging.e(TAG, "Fatal error: mMainHandler is null when onLocalDescriptionSet.");
            RtcCountlyUtil.recordEvent(12200,"mMainHandler is null when onLocalDescriptionSet");
            return;
        }

        processRunOnUiThread(11, sdp, null);
    }

    // Send Ice candidate to the other participant.
    @Override
    public void onIceCandidate(final IceCandidate candidate, Object rtcInstance) {
        if (peerConnectionClient != rtcInstance) {
            RtcCountlyUtil.recordEvent(13586,
                    "onIceCandidate,current:" + peerConnectionClient +
                            "expired:" + rtcInstance);
            return;
        }

        Context context = mContextRef == null ? null : mContextRef.get();
        RtcCountlyUtil.recordEvent(13254,candidate.toString());
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when onIceCandidate.");
            RtcCountlyUtil.recordEvent(12200,"context is null when onIceCandidate");
            return;
        }

        boolean success = postRunnableToThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the room is marked by HmRtcGlobalConfig, local candidates are dropped. An
                    // exception in this check is reported but does not stop the candidate being
                    // sent.
                    if (HmRtcGlobalConfig.dropClientCandidate(mRoomId)) {
                        return;
                    }
                } catch (Exception exception) {
                    throwExceptionMsg("onIceCandidate-->" + ExceptionUtils.toString(exception));
                }

                //忽略host Candidate
                if (candidate.isHostGenaration()) {
                    Logging.i(TAG, "Ignore this Local Candidate, don't send to ROM.");
                    return;
                }

                // The same routing rule as for answers applies: the v2 socket is preferred while
                // open, then appRtcClient.
                if (mWebSocketClient != null) {
                    mWebSocketClient.sendIceCandidate(candidate);
                } else if (appRtcClient != null) {
                    try {
                        appRtcClient.sendLocalIceCandidate(candidate);
                    } catch (Exception exception) {
                        throwExceptionMsg("sendLocalIceCandidate-->" + ExceptionUtils.toString(exception));
                    }
                }
            }
        });
        if (!success) {
            Logging.e(TAG, "Fatal error: mMainHandler is null when onIceCandidate.");
            RtcCountlyUtil.recordEvent(12200,"mMainHandler is null when onIceCandidate");
            return;
        }

        processRunOnUiThread(12, candidate, null);
    }

}
