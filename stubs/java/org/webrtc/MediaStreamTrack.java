// Stand-in for the media track of the WebRTC-based media engine (org.webrtc): kind and enabled flag, no media; not the real engine.
package org.webrtc;

public class MediaStreamTrack {
    private final String kind;
    private boolean enabled = true;

    protected MediaStreamTrack(String kind) {
        this.kind = kind;
    }

    public String kind() {
        return kind;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    public void dispose() {
    }
}
