// Stand-in for the native encoder wrapper of the WebRTC-based media engine (org.zallenor): the two calls its subclasses give; not the real engine.
package org.zallenor;

public abstract class WrappedNativeVideoEncoder {
    public abstract long createNativeVideoEncoder();

    public abstract boolean isHardwareEncoder();
}
