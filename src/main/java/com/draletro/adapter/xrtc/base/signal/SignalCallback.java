package com.draletro.adapter.xrtc.base.signal;

/**
 * Signaling events that RtcSignalClient hands to the session.
 */
public interface SignalCallback {

    /**
     * @param isCallee true when this side waits for the offer
     */
    void onSignalConnected(boolean isCallee);

    /**
     * peer tells which side sent the SDP; type is the SDP type.
     */
    void onRemoteSdp(String peer, String sdp, String type);

    /**
     * sdpMid and sdpMLineIndex name the media line the candidate belongs to, as in WebRTC.
     */
    void onRemoteIceCandidate(String peer, String sdpMid, int sdpMLineIndex, String candidate);

    void onSignalClosed();

    /**
     * onSignalClosed is a close; onSignalError carries a message for a failure.
     */
    void onSignalError(String message);
}
