// Stand-in for the RTP receiver of the WebRTC-based media engine (org.webrtc): its track; not the real engine.
package org.webrtc;

public class RtpReceiver {
    private final MediaStreamTrack track;

    public RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
