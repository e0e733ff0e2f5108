// Stand-in for the texture-to-YUV converter of the WebRTC-based media engine (org.zallenor): converts nothing; not the real engine.
package org.zallenor;

public class YuvConverter {
    public void release() {
    }
}
