// Stand-in for the EGL renderer callbacks of the WebRTC-based media engine (org.webrtc): the callback interfaces only; not the real engine.
package org.webrtc;

public class EglRenderer {
    public interface ErrorCallback {
        void onGlOutOfMemory(Exception e);

        void onRuntimeException(Exception e);
    }

    public interface FrameCallback {
        void onFrameRendered(long[] frameTimes);
    }
}
