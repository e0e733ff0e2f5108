// Stand-in for the video source of the WebRTC-based media engine (org.webrtc): a capturer observer that drops frames; not the real engine.
package org.webrtc;

public class VideoSource {
    private final CapturerObserver capturerObserver = new CapturerObserver();

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    public void dispose() {
    }
}
