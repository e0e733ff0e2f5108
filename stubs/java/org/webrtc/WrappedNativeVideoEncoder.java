// Stand-in for the native encoder wrapper of the WebRTC-based media engine (org.webrtc): the two calls its subclasses give; not the real engine.
package org.webrtc;

public abstract class WrappedNativeVideoEncoder {
    public abstract long createNativeVideoEncoder();

    public abstract boolean isHardwareEncoder();
}
