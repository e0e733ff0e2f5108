/*
 * AV1 encoder whose native encoder comes from a JNI factory; it reports itself as a software
 * encoder.
 */
package org.webrtc;

public class LibaomAv1Encoder extends WrappedNativeVideoEncoder {
    @Override
    public boolean isHardwareEncoder() {
        return false;
    }

    @Override
    public long createNativeVideoEncoder() {
        return nativeCreateEncoder();
    }

    static native boolean nativeIsSupported();

    static native long nativeCreateEncoder();
}
