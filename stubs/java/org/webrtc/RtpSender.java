// Stand-in for the RTP sender of the WebRTC-based media engine (org.webrtc): its track and parameters; not the real engine.
package org.webrtc;

public class RtpSender {
    private final MediaStreamTrack track;
    private RtpParameters parameters = new RtpParameters();

    RtpSender(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }

    public String id() {
        return String.valueOf(hashCode());
    }

    /**
     * No copy here, unlike WebRTC's getParameters.
     */
    public RtpParameters getParameters() {
        return parameters;
    }

    public boolean setParameters(RtpParameters parameters) {
        this.parameters = parameters;
        return true;
    }

    public void requestEncoderSendKeyFrame() {
    }
}
