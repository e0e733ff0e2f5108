// Stand-in for the EGL context holder of the WebRTC-based media engine (org.webrtc): no EGL display, context or surface is made; not the real engine.
package org.webrtc;

import android.view.Surface;

public interface EglBase {
    Object lock = new Object();
    /**
     * These config arrays are empty in this stub, while WebRTC's hold EGL attribute lists.
     */
    int[] CONFIG_PLAIN = new int[0];
    int[] CONFIG_RECORDABLE = new int[0];
    int[] CONFIG_PIXEL_BUFFER = new int[0];

    interface Context {
    }

    static EglBase create(boolean forceEgl10) {
        return new EglBase14();
    }

    static EglBase create(Context sharedContext, int[] configAttributes) {
        return new EglBase14();
    }

    static EglBase14 createEgl14(EglBase14.Context sharedContext, int[] configAttributes) {
        return new EglBase14();
    }

    void createSurface(Surface surface);

    void createDummyPbufferSurface();

    Context getEglBaseContext();

    void makeCurrent();

    void swapBuffers();

    void release();
}
