package org.webrtc.privilin;

import java.util.List;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * The v1 (room) signalling: its parameters and the events it delivers.
 */
public interface AppRTCClient {

    /**
     * All fields are final and fixed at construction. Any of them may be null, since nothing here
     * checks.
     */
    class RoomConnectionParameters {
        public final String roomUrl;
        public final String roomId;
        public final String coturnServer;

        public RoomConnectionParameters(String roomUrl, String roomId, String coturnServer) {
            this.roomUrl = roomUrl;
            this.roomId = roomId;
            this.coturnServer = coturnServer;
        }
    }

    /**
     * Everything the room signalling reports, from joining (with the ICE servers it supplies) to
     * channel state, errors and forced disconnects.
     */
    interface SignalingEvents {
        void onConnectedToRoom(List<PeerConnection.IceServer> iceServers);

        void onRemoteDescription(SessionDescription sdp);

        void onRemoteIceCandidate(IceCandidate candidate);

        void onRemoteIceCandidatesRemoved(IceCandidate[] candidates);

        void onChannelClose();

        void onChannelError(String description);

        void onChannelConnectStatus(String status);

        void onChannelConnected();

        void onChannelSendMessage(String event, String uniq, JSONObject params);

        void onThrowSignalExceptionMsg(String message);

        void onReportEvent(int id, String msg);

        void forceDisconnectRTC(String msg);
    }
}
