// Stand-in for the capture surface helper of the WebRTC-based media engine (org.webrtc): no capture thread or texture; not the real engine.
package org.webrtc;

public class SurfaceTextureHelper {
    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        // Always null; WebRTC's gives a helper unless setup fails.
        return null;
    }

    public void dispose() {
    }
}
