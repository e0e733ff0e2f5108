package org.webrtc.privilin;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * The v1 signalling over socket.io. Messages go out as "message" events of the form
 * {to, type, ...}: join, answer (sdp), candidate (label, id, candidate) and remove-candidates; the
 * streamer answers on the same event with offer, candidate, remove-candidates or bye.
 */
public class SocketIORTCClient {
    private static final String TAG = "SocketIORTCClient";
    private static final String EVENT_MESSAGE = "message";

    private final AppRTCClient.SignalingEvents mEvents;
    private final HmSocketIOOptions mOptions;
    private AppRTCClient.RoomConnectionParameters mRoomParameters;
    private Socket mSocket;
    private String mRemoteId = "";
    private boolean mReleased;

    public static class HmSocketIOOptions {
        public int timeout;
        public int reconnectionDelayMax;
        public int reconnectionAttempts;
    }

    public SocketIORTCClient(AppRTCClient.SignalingEvents events, HmSocketIOOptions options) {
        mEvents = events;
        mOptions = options != null ? options : new HmSocketIOOptions();
    }

    /**
     * Any earlier socket loses its listeners before it is disconnected, so its own disconnect
     * never reaches mEvents as onChannelClose for the new session.
     */
    public synchronized void connectToRoom(AppRTCClient.RoomConnectionParameters parameters) throws Exception {
        mRoomParameters = parameters;
        mReleased = false;
        if (mSocket != null) {
            mSocket.off();
            mSocket.disconnect();
        }
        IO.Options ioOptions = new IO.Options();
        // forceNew gives each connect its own socket.io Manager instead of reusing the cached one
        // for the same URL.
        ioOptions.forceNew = true;
        // Values of zero or less keep the socket.io defaults.
        if (mOptions.timeout > 0) {
            ioOptions.timeout = mOptions.timeout;
        }
        if (mOptions.reconnectionDelayMax > 0) {
            ioOptions.reconnectionDelayMax = mOptions.reconnectionDelayMax;
        }
        if (mOptions.reconnectionAttempts > 0) {
            ioOptions.reconnectionAttempts = mOptions.reconnectionAttempts;
        }
        Logging.i(TAG, "connectToRoom " + parameters.roomUrl + " room " + parameters.roomId);
        final Socket socket = IO.socket(parameters.roomUrl, ioOptions);
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // A connect that arrives after preRelease is dropped, so no ICE servers are handed
                // on.
                if (mReleased) {
                    return;
                }
                // ICE servers are rebuilt from coturnServer each time EVENT_CONNECT fires.
                mEvents.onConnectedToRoom(buildIceServers(mRoomParameters.coturnServer));
                mEvents.onChannelConnected();
            }
        });
        socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (!mReleased) {
                    mEvents.onChannelError("connect_error");
                }
            }
        });
        socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (!mReleased) {
                    mEvents.onChannelClose();
                }
            }
        });
        socket.on(EVENT_MESSAGE, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Only the first argument is used; String.valueOf turns a JSONObject payload back
                // into text, which onMessage parses again.
                if (!mReleased && args.length > 0) {
                    onMessage(String.valueOf(args[0]));
                }
            }
        });
        mSocket = socket;
        mEvents.onChannelConnectStatus("RTC Signal socket.io connecting");
        // connect comes last, so every listener and mSocket are in place before the first event
        // can arrive.
        socket.connect();
    }

    public void sendJoinMsgToRoom() throws JSONException {
        JSONObject msg = new JSONObject();
        // Without a prior connectToRoom there is no socket either, so send logs and drops the
        // join.
        msg.put("roomId", mRoomParameters != null ? mRoomParameters.roomId : "");
        send("join", msg);
    }

    public void sendAnswerSdp(SessionDescription sdp) throws JSONException {
        JSONObject msg = new JSONObject();
        msg.put("sdp", sdp.description);
        send("answer", msg);
    }

    public void sendLocalIceCandidate(IceCandidate candidate) throws JSONException {
        send("candidate", toJsonCandidate(candidate));
    }

    public void sendLocalIceCandidateRemovals(IceCandidate[] candidates) throws JSONException {
        JSONArray array = new JSONArray();
        for (IceCandidate candidate : candidates) {
            array.put(toJsonCandidate(candidate));
        }
        JSONObject msg = new JSONObject();
        msg.put("candidates", array);
        send("remove-candidates", msg);
    }

    /**
     * Stops delivering events; the socket stays open until disconnectFromRoom.
     */
    public void preRelease() {
        // Not synchronized and does not touch the socket; only the listeners' delivery stops.
        mReleased = true;
    }

    public synchronized void disconnectFromRoom() {
        mReleased = true;
        if (mSocket != null) {
            mSocket.off();
            mSocket.disconnect();
            mSocket = null;
        }
    }

    /**
     * Writes "to" and "type" into the caller's msg, replacing any keys of the same name. Without a
     * socket the message is logged and dropped, never thrown.
     */
    private void send(String type, JSONObject msg) throws JSONException {
        // A local copy keeps a concurrent disconnectFromRoom from nulling the socket between the
        // check and emit.
        Socket socket = mSocket;
        if (socket == null) {
            Logging.e(TAG, "send " + type + " without a socket.");
            return;
        }
        msg.put("to", mRemoteId);
        msg.put("type", type);
        socket.emit(EVENT_MESSAGE, msg);
        mEvents.onChannelSendMessage(mRemoteId, type, msg);
    }

    void onMessage(String text) {
        try {
            JSONObject json = new JSONObject(text);
            String type = json.optString("type");
            // The reply target follows the latest message that carries "from"; others keep the
            // previous id.
            if (json.has("from")) {
                mRemoteId = json.optString("from");
            }
            switch (type) {
                case "offer":
                    mEvents.onRemoteDescription(new SessionDescription(
                            SessionDescription.Type.fromCanonicalForm(type), json.getString("sdp")));
                    break;
                case "candidate":
                    mEvents.onRemoteIceCandidate(toJavaCandidate(json));
                    break;
                case "remove-candidates":
                    // One malformed entry aborts the whole removal; none of the candidates are
                    // reported.
                    JSONArray array = json.getJSONArray("candidates");
                    IceCandidate[] candidates = new IceCandidate[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        candidates[i] = toJavaCandidate(array.getJSONObject(i));
                    }
                    mEvents.onRemoteIceCandidatesRemoved(candidates);
                    break;
                case "bye":
                    mEvents.forceDisconnectRTC(json.optString("reason"));
                    break;
                default:
                    Logging.w(TAG, "Unexpected message: " + text);
                    break;
            }
        } catch (JSONException e) {
            // Parse errors and missing fields are reported to mEvents, never thrown to the socket
            // thread.
            mEvents.onThrowSignalExceptionMsg("socket.io message-->" + e.toString());
        }
    }

    /**
     * Keeps the "turn:...transport=tcp@user:password" entries of the comma list; a leading
     * "stun:" counts as "turn:".
     */
    static List<PeerConnection.IceServer> buildIceServers(String coturnServer) {
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        if (coturnServer == null) {
            return iceServers;
        }
        for (String url : coturnServer.split(",")) {
            url = url.trim();
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            if (url.startsWith("stun:")) {
                url = url.replaceFirst("stun", "turn");
            }
            // UDP entries and other schemes are skipped.
            if (!url.startsWith("turn:") || !url.contains("transport=tcp")) {
                continue;
            }
            // Only the first two '@' parts and the first two ':' parts are used; text after a
            // further '@' or ':' is dropped.
            String[] pairs = url.split("@");
            if (pairs.length <= 1) {
                continue;
            }
            String[] userPws = pairs[1].trim().split(":");
            if (userPws.length <= 1) {
                continue;
            }
            iceServers.add(new PeerConnection.IceServer(pairs[0], userPws[0], userPws[1]));
        }
        return iceServers;
    }

    private static JSONObject toJsonCandidate(IceCandidate candidate) throws JSONException {
        JSONObject json = new JSONObject();
        // toJavaCandidate reads back the same keys: "label" is the m-line index, "id" the mid.
        json.put("label", candidate.sdpMLineIndex);
        json.put("id", candidate.sdpMid);
        json.put("candidate", candidate.sdp);
        return json;
    }

    private static IceCandidate toJavaCandidate(JSONObject json) throws JSONException {
        // A missing key or a non-integer "label" throws JSONException.
        return new IceCandidate(json.getString("id"), json.getInt("label"), json.getString("candidate"));
    }
}
