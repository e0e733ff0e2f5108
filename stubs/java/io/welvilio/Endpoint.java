// Stand-in for the VRtc engine's native endpoint (one peer session): no media transport; it keeps
// what it is given so the caller's flow can run. Not the real engine.
package io.welvilio;

import java.nio.ByteBuffer;

public class Endpoint {
    private final String id;
    private final EndpointObserver observer;
    private CallProfile callProfile;
    private int[] audioCodecs;
    private int[] videoCodecs;
    private boolean hungUp;

    public Endpoint(String id, EndpointObserver observer) {
        this.id = id;
        this.observer = observer;
    }

    public String getId() {
        return id;
    }

    public void setSupportAudioCodecs(int[] codecs) {
        audioCodecs = codecs;
    }

    public void setSupportVideoCodecs(int[] codecs) {
        videoCodecs = codecs;
    }

    /** With no remote sdp this offers; with one it answers. */
    public void callOrAnswer(CallProfile profile, String type, String sdp) {
        callProfile = profile;
    }

    public void addRemoteDescription(String type, String sdp) {
    }

    public void addRemoteIceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
    }

    public boolean deliverData(String label, ByteBuffer data, long timestamp, long sendTime) {
        return !hungUp;
    }

    public void hangup() {
        hungUp = true;
    }

    static void nativeOnDecodedFrame(long nativeAndroidEndpoint, VideoFrame frame, Integer decodeTimeMs,
                                     Integer qp, boolean isSlice) {
    }
}
