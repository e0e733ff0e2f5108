package org.webrtc.privilin;

import org.json.JSONObject;

/**
 * Session events delivered by the adapter to the player.
 */
public interface HmStreamerCallback {
    /**
     * Kind of event reported through onCommonMessage, together with a stream id and a payload.
     */
    enum MsgId {
        kGeneralJson,
        kStreamerBwe,
        AvailableBandWidth,
        kVideoFrameDelayFromCapToDec
    }

    /**
     * Plain holder for onCommonMessage; both fields are public and start out null.
     */
    class MsgPayload {
        public byte[] bytes;
        public Object reserve;
    }

    void onConnected();

    void onConnectFailed(String errorInfo);

    void onDisconnect(String reason);

    void onRtcError(String error);

    /**
     * Width and height are longs here, unlike the int sizes of onRemoteVideoEncodeAdaptation.
     */
    void onFrameResolution(long width, long height);

    void onRemoteVideoEncodeAdaptation(String codec, int fps, int width, int height);

    void onCommonMessage(MsgId code, long streamId, MsgPayload payload);

    void onCreateAnswer();

    void onX86InputOpen();

    void onX86InputClose();

    void onX86InputPong(String body, long timeStamp);

    void onSignalStatus(String status);

    void onSignalConnected();

    void onSignalDisconnected();

    void onSignalV2Status(String status);

    void onSignalV2Connected();

    void onSignalV2Disconnected();

    void onSignalV2RecvOffer();

    void onSignalSendMessage(String method, String data, JSONObject json);

    void onSignalReceiveMessage(String data, String msg);

    void onAccProxyConnectStateChange(int connectState);

    void onSwitchConnectionCallback(int connectType, int connectResult);

    void onCurrentIpAddress(JSONObject address);

    void onMessage(byte[] msg);

    void onCatchExceptionMsg(String msg, boolean reportOnly);

    void onRemoteInputTransportState(int state);

    void onRemoteBinMessage(byte[] data);

    void onRemoteTextMessage(String text);

    void onSwitchToRtmpStreaming();
}
