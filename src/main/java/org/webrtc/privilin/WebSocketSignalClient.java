package org.webrtc.privilin;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * Transport of the v2 signalling. The socket itself is made by the host app through
 * {@link IWebSocketSignalClientCallback}.
 */
public interface WebSocketSignalClient {
    void connect();

    void disconnect();

    void sendMessage(String message);

    /**
     * Events of the socket, delivered to the signalling client.
     */
    interface IWebSocketConnectionEvent {
        void onWebSocketConnected();

        void onWebSocketConnectStatus(String status);

        void onWebSocketDisconnected(int code);

        void onWebSocketRecvMessage(String msg);
    }

    /**
     * Events of the v2 signalling, delivered to the adapter.
     */
    interface IWebSocketSignalClientEvent {
        /**
         * Comes with the ICE servers to use for the peer connection.
         */
        void onWebSocketConnected(List<PeerConnection.IceServer> iceServers);

        void onWebSocketConnectStatus(String desc);

        void onWebSocketHandShakeSucceed();

        void onWebSocketDisconnected(int state);

        void onWebSocketRemoteDescription(SessionDescription sdp);

        void onWebSocketRemoteIceCandidate(IceCandidate candidate, String extra);

        void onWebSocketSendMessage(String msgType, JSONObject msgObj);

        void onWebSocketRecvExtMessage(String streamId);

        void onWebSocketForceDisconnectRTC(String streamId);
    }

    /**
     * Lets the host app make and release the socket.
     */
    interface IWebSocketSignalClientCallback {
        /**
         * The host app builds the socket for the v2 server address and reports its events to
         * event.
         */
        WebSocketSignalClient onCreateWebSocketClient(Context context, String signalV2Server, IWebSocketConnectionEvent event);

        /**
         * Gives a client made by onCreateWebSocketClient back to the host app to free.
         */
        void onReleaseWebSocketClient(WebSocketSignalClient webSocketClient);
    }
}
