/*
 * Runs the WebSocket signalling side of an RTC session. connect creates a SignalWebSocket and
 * registers this object as its listener. The socket's open, message, close and failure events come
 * back through the SignalListener methods, and the send methods write offers, answers and ICE
 * candidates as JSON. Messages are keyed by a local uid built from DataCenter settings and session
 * ids, and incoming ones are dropped unless their uid matches it. The signalSocket field is null
 * before connect and after close, failure or disconnect; while it is null, sends are skipped and
 * incoming messages are ignored.
 */
package com.draletro.adapter.xrtc.base.signal;

import com.draletro.adapter.contract.RtcConfig;
import com.draletro.adapter.xrtc.base.util.XRtcLog;
import com.draletro.adapter.xrtc.full.VrtcConfigHelper;
import com.draletro.adapter.xrtc.net_checker.ReachableChecker;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.PlaySessionData;
import com.draletro.core.datacenter.StreamState;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

public class RtcSignalClient implements SignalTransport.SignalListener {

    /**
     * Receives connection events and remote SDP or ICE data; every use is null-checked, so a null
     * callback only silences notifications.
     */
    private SignalCallback callback;
    private SignalTransport signalSocket;
    /**
     * Picks the role: when false, onConnected sends a join message, and sendIceCandidate sends the
     * local uid plus a peer field instead of only the remote uid.
     */
    private boolean isCallee;
    /**
     * Built once per client and used only in onConnectFail, to probe the session host and port and
     * report under the signal net-check code.
     */
    private ReachableChecker netChecker;

    public RtcSignalClient(boolean ice, SignalCallback callback) {
        isCallee = ice;
        this.callback = callback;
        netChecker = ReachableChecker.Builder.create()
                .setLogPrefix("signal wss")
                .setAppReport(ReportCode.CODE_SIGNAL_WSS_NET_CHECK)
                .build();
    }


    /**
     * Rethrows any JSONException from put as unchecked, so the message builders need no try
     * blocks, and a failed put stops the build instead of sending a message with a field missing.
     */
    private static void putJsonField(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // Returns the configured max fps when set, otherwise 1/0 depending on H.265 use
    private int getHevcSupport() {
        int hevcsupport = DataCenter.getInstance().getLsSession().useH265 ? 1 : 0;
        int maxfps = DataCenter.getInstance().getLsSession().getMaxFps();
        // Any negative max fps counts as unset: max fps -1 with H.265 on returns 1, max fps 60
        // returns 60 whatever the codec flag, and 0 returns 0.
        if (maxfps < 0) {
            return hevcsupport;
        }
        return maxfps;
    }

    @Override
    public void onConnected() {
        XRtcLog.logWarn("VRTCSignalClient", "RTCWebSocket connected");
        AppReportDispatcher.getInstance().postReport(ReportCode.CODE_RTC_WSS_CONNECT_SUCCESS, "RTC wss onConnected..");

        // Only the caller role announces itself, and its join field holds the text {} rather than
        // a nested object as in sendOfferSdp; when this runs from SignalWebSocket's open event the
        // socket state is already Connected, so the send goes out.
        if (!isCallee) {
            JSONObject joinJson = new JSONObject();
            putJsonField(joinJson, "uid", getLocalUid());
            putJsonField(joinJson, "join", new JSONObject().toString());
            putJsonField(joinJson, "aSessionId", DataCenter.getInstance().getLsSession().getASessionId());
            putJsonField(joinJson, "vSessionId", DataCenter.getInstance().getLsSession().getVSessionId());
            putJsonField(joinJson, "cSessionId", DataCenter.getInstance().getLsSession().getControlSessionId());
            putJsonField(joinJson, "token", "");
            putJsonField(joinJson, "disableEncryption", RtcConfig.isEnabled());
            putJsonField(joinJson, "clientSupportHevc", getHevcSupport());
            XRtcLog.logDebug("VRTCSignalClient", "join： " + joinJson.toString());
            if (signalSocket != null) {
                signalSocket.send(joinJson.toString());
            }
        }
        if (callback != null) {
            callback.onSignalConnected(isCallee);
        }
        // Set after the join is sent and the callback has run; sendIceCandidate later moves it on
        // to webrtc_p2p_connect.
        DataCenter.getInstance().getStreamState().setConnectStatus(StreamState.ConnectStatus.webrtc_consult);
    }

    @Override
    public void onMessage(String message) {
        // A null socket means onClose, onConnectFail or disconnect has already run, so late frames
        // are dropped.
        if (signalSocket == null) {
            XRtcLog.logWarn("VRTCSignalClient", "VRTCSignalClient onMessage, RTC WSS may be disconnected. this is invalid");
            return;
        }
        try {
            JSONObject json = new JSONObject(message);
            // Messages for other clients share the socket and are skipped: uid must equal
            // getLocalUid ignoring case, and a missing uid reads as empty, which never matches
            // because the local uid always contains underscores.
            if (!getLocalUid().equalsIgnoreCase(json.optString("uid"))) {
                return;
            }
            String sdp, sdpMid, type, peer;
            int sdpMLineIndex;
            // Keys are tested in the order offer, answer, candidate, event, and each branch
            // returns, so a message with more than one of these keys is handled only by the first
            // match.
            if (json.has("offer")) {
                JSONObject offer = json.optJSONObject("offer");
                peer = json.optString("peer");
                type = offer.optString("type");
                // getString throws if sdp is missing, which skips the report and the callback and
                // goes to the catch below; offers and answers both reach onRemoteSdp and differ
                // only by their type string.
                sdp = offer.getString("sdp");
                AppReportDispatcher.getInstance().postReport(ReportCode.CODE_RTC_WSS_SDP_EXCHANGE, "PeerConnection receive offer SDP");
                if (callback == null) return;
                this.callback.onRemoteSdp(peer, sdp, type);
                return;
            }
            if (json.has("answer")) {
                JSONObject answer = json.optJSONObject("answer");
                peer = json.optString("peer");
                type = answer.optString("type");
                sdp = answer.getString("sdp");
                AppReportDispatcher.getInstance().postReport(ReportCode.CODE_RTC_WSS_SDP_EXCHANGE, "PeerConnection receive answer SDP");
                if (callback == null) return;
                callback.onRemoteSdp(peer, sdp, type);
                return;
            }
            if (json.has("candidate")) {
                JSONObject candidate = json.optJSONObject("candidate");
                peer = json.optString("peer");
                sdpMid = candidate.optString("sdpMid");
                sdp = candidate.optString("candidate");
                // Candidate fields use opt getters, so missing values arrive as an empty string or
                // index 0 instead of failing.
                sdpMLineIndex = candidate.optInt("sdpMLineIndex");
                AppReportDispatcher.getInstance().postReport(ReportCode.CODE_RTC_WSS_SDP_EXCHANGE, "PeerConnection receive IceCandidate");
                if (callback != null) {
                    callback.onRemoteIceCandidate(peer, sdpMid, sdpMLineIndex, sdp);
                }
                return;
            }
            if (json.has("event")) {
                XRtcLog.logDebug("VRTCSignalClient", "onMessage Event： " + json.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClose() {
        XRtcLog.logWarn("VRTCSignalClient", "onClose..");
        if (callback != null) {
            callback.onSignalClosed();
        }
        // Cleared after the callback so that a later connect builds a fresh SignalWebSocket
        // instead of being ignored.
        this.signalSocket = null;
    }

    @Override
    public void onConnectFail(String msg) {
        PlaySessionData session = DataCenter.getInstance().getLsSession();
        if (session != null && netChecker != null) {
            // Probes the session's host IP and capture port so reachability shows up in the
            // reports; this runs before the failure report is posted.
            netChecker.check(session.getLsHostIp(), session.getCapturePort());
        }
        AppReportDispatcher.getInstance().postReport(ReportCode.CODE_RTC_WSS_CONNECT_FAIL, "RTC wss connect fail, errorMsg: " + msg);
        if (callback != null) {
            // The failure text goes only into the app report; the callback receives none of it.
            callback.onSignalError("");
        }
        this.signalSocket = null;
    }


    public void sendOfferSdp(String peer, String sdp, String type) {
        JSONObject joinJson = new JSONObject();
        // Unlike the other messages, uid here is the peer argument, and the offer sits under
        // join.offer beside the session ids.
        putJsonField(joinJson, "uid", peer);
        putJsonField(joinJson, "aSessionId", DataCenter.getInstance().getLsSession().getASessionId());
        putJsonField(joinJson, "vSessionId", DataCenter.getInstance().getLsSession().getVSessionId());
        putJsonField(joinJson, "cSessionId", DataCenter.getInstance().getLsSession().getControlSessionId());
        putJsonField(joinJson, "token", "");
        putJsonField(joinJson, "disableEncryption", RtcConfig.isEnabled());
        putJsonField(joinJson, "clientSupportHevc", getHevcSupport());

        JSONObject jo = new JSONObject();
        JSONObject offerJo = new JSONObject();
        putJsonField(offerJo, "sdp", sdp);
        putJsonField(offerJo, "type", type);

        putJsonField(jo, "offer", offerJo);
        // True only if the config helper enables upbound and the session processes audio or video
        // downlink: enabled with audio false and video true gives true, while enabled with both
        // false gives false.
        putJsonField(joinJson, "enableAvUpbound", VrtcConfigHelper.isAvUpboundEnabled()
                && (DataCenter.getInstance().getLsSession().isAudioDownlinkProcess() || DataCenter.getInstance().getLsSession().isVideoDownlinkProcess()));
        putJsonField(joinJson, "join", jo);
        // Only the offer part is logged and reported, not the session fields around it.
        String sdpStr = offerJo.toString();
        XRtcLog.logDebug("VRTCSignalClient", "sendLocalSdp: " + sdpStr);
        if (signalSocket != null) {
            signalSocket.send(joinJson.toString());
        }
        // Posted even when the socket is null and nothing was sent.
        AppReportDispatcher.getInstance().postReport(ReportCode.CODE_RTC_WSS_SDP_EXCHANGE, "send Local offer SDP: " + sdpStr);
    }


    public void sendIceCandidate(String callUid, String sdpMid, int sdpLineIndex, String sdp) {
        JSONObject candidateJson = new JSONObject();
        putJsonField(candidateJson, "sdpMLineIndex", sdpLineIndex);
        putJsonField(candidateJson, "sdpMid", sdpMid);
        putJsonField(candidateJson, "candidate", sdp);
        JSONObject jo = new JSONObject();
        putJsonField(jo, "candidate", candidateJson);
        // The callee addresses the remote side by its uid alone, while the caller sends its own
        // uid and names the remote side in peer.
        if (isCallee) {
            putJsonField(jo, "uid", callUid);
        } else {
            putJsonField(jo, "uid", getLocalUid());
            putJsonField(jo, "peer", callUid);
        }
        putJsonField(jo, "token", "");
        String cand = jo.toString();
        XRtcLog.logDebug("VRTCSignalClient", "sendLocalIceCandidate: " + cand);
        if (signalSocket != null) {
            signalSocket.send(cand);
        }
        AppReportDispatcher.getInstance().postReport(ReportCode.CODE_RTC_WSS_SDP_EXCHANGE, "send Local Ice: " + cand);
        // Set on every call, whether or not the candidate was actually sent.
        DataCenter.getInstance().getStreamState().setConnectStatus(StreamState.ConnectStatus.webrtc_p2p_connect);
    }

    public void sendAnswerSdp(String callUid, String sdp, String type) {
        JSONObject joinJson = new JSONObject();
        JSONObject answerJo = new JSONObject();
        putJsonField(answerJo, "sdp", sdp);
        putJsonField(answerJo, "type", type);
        putJsonField(joinJson, "answer", answerJo);
        // Answers always carry the local uid, with the remote uid as peer, whatever the role.
        putJsonField(joinJson, "uid", getLocalUid());
        putJsonField(joinJson, "peer", callUid);
        putJsonField(joinJson, "token", "");
        String sdpStr = joinJson.toString();
        XRtcLog.logDebug("VRTCSignalClient", "sendAnswerSdp: " + sdpStr);
        if (signalSocket != null) {
            signalSocket.send(sdpStr);
        }
        AppReportDispatcher.getInstance().postReport(ReportCode.CODE_RTC_WSS_SDP_EXCHANGE, "send Local answer SDP: " + sdpStr);
    }

    public void connect(URI url) {
        XRtcLog.logWarn("VRTCSignalClient", "webrtc wss start connect, url->" + url);
        VIULogger.d("ReachableChecker", "webrtc wss start connect, url->" + url );
        // The status and the start report come before the url check, so a null url still records
        // an attempt before onSignalError.
        DataCenter.getInstance().getStreamState().setConnectStatus(StreamState.ConnectStatus.webrtc_signal_connect);
        AppReportDispatcher.getInstance().postReport(ReportCode.CODE_RTC_WSS_CONNECT_START, "URL-> " + url);
        if (url != null) {
            // An existing socket makes connect a no-op; onClose, onConnectFail or disconnect must
            // clear it before a new connection can start.
            if (signalSocket == null) {
                signalSocket = new SignalWebSocket(url);
                signalSocket.setListener(this);
                signalSocket.connect();
            }
        } else {
            if (callback != null) {
                callback.onSignalError("url is null");
            }
        }
    }

    public void disconnect() {
        XRtcLog.logWarn("VRTCSignalClient", "disconnectFromRoom");
        if (signalSocket != null) {
            // Detaching the listener first means the socket's own close events no longer reach
            // onClose, so a local disconnect does not fire onSignalClosed.
            signalSocket.setListener(null);
            signalSocket.disconnect();
            signalSocket = null;
        }
    }

    public String getLocalUid() {
        // Joins the settings uuid and the audio, video and control session ids with underscores,
        // so uuid d1 with ids 3, 4, 5 gives d1_3_4_5; it is rebuilt on each call, so it follows
        // session changes.
        String uid = DataCenter.getInstance().getSettings().uuid + "_" + DataCenter.getInstance().getLsSession().getASessionId() + "_" + DataCenter.getInstance().getLsSession().getVSessionId() + "_" + DataCenter.getInstance().getLsSession().getControlSessionId();
        return uid;
    }
}
