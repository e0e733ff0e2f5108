// Stand-in for the EGL 1.4 context holder of the WebRTC-based media engine (org.webrtc): no EGL objects are made; not the real engine.
package org.webrtc;

import android.view.Surface;

public class EglBase14 implements EglBase {
    public interface Context extends EglBase.Context {
    }

    private final Context context = new Context() {
    };

    @Override
    public void createSurface(Surface surface) {
    }

    @Override
    public void createDummyPbufferSurface() {
    }

    @Override
    public Context getEglBaseContext() {
        return context;
    }

    /**
     * Does nothing in this stub, while WebRTC's EglBase14 binds its EGL context to the calling
     * thread.
     */
    @Override
    public void makeCurrent() {
    }

    @Override
    public void swapBuffers() {
    }

    @Override
    public void release() {
    }
}
