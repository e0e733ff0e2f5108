// Stand-in for the ICE candidate of the WebRTC-based media engine (org.webrtc): the candidate line with its m-line; not the real engine.
package org.webrtc;

public class IceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }

    /**
     * True for a host candidate, read from the candidate line.
     */
    public boolean isHostGenaration() {
        return sdp != null && sdp.contains(" typ host");
    }

    @Override
    public String toString() {
        return sdpMid + ":" + sdpMLineIndex + ":" + sdp;
    }
}
