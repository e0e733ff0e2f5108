// Stand-in for the VRtc engine's EGL wrapper (WebRTC-style EglBase): no EGL calls; not the real engine.
package io.welvilio;

public class EglBase {
    public interface Context {
        long getNativeEglContext();
    }

    public static final int[] CONFIG_PLAIN = new int[0];

    private final Context context = new Context() {
        @Override
        public long getNativeEglContext() {
            return 0;
        }
    };

    public static EglBase create(Context sharedContext, int[] configAttributes) {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
    }
}
