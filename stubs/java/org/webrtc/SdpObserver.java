// Stand-in for the SDP observer of the WebRTC-based media engine (org.webrtc): results of SDP operations; not the real engine.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
