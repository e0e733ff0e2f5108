// Stand-in for the texture-to-YUV converter of the WebRTC-based media engine (org.webrtc): converts nothing; not the real engine.
package org.webrtc;

public class YuvConverter {
    public void release() {
    }
}
