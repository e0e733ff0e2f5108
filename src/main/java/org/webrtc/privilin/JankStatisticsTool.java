package org.webrtc.privilin;

import org.webrtc.Logging;
import org.webrtc.utils.PerfdogJankCounter;

/**
 * Jank figures of one session: a counter for received frames beside the render counter, and the
 * latest figures the native stats reported.
 */
public class JankStatisticsTool {
    private static final String TAG = "JankStatisticsTool";

    /**
     * Created here. The render counter comes from outside so it can exist before the tool.
     */
    private final PerfdogJankCounter mRecvJankCounter = new PerfdogJankCounter();
    private final PerfdogJankCounter mRenderJankCounter;
    private NativeJankInfo mLastNativeInfo;
    private String mCid;

    public static class NativeJankInfo {
        public int fps;
        public int jankCount;
        public int jankDuration;
        public int bigJankCount;
        public int bigJankDuration;
    }

    /**
     * Only createJankTool builds one, and it may return null, so callers check.
     */
    private JankStatisticsTool(PerfdogJankCounter renderJankCounter) {
        mRenderJankCounter = renderJankCounter;
    }

    public static PerfdogJankCounter createEglRenderJankCounter() {
        return new PerfdogJankCounter();
    }

    /**
     * Only the SurfaceView renderer path measures received-frame jank itself, so no tool is made
     * when there is no SurfaceView renderer.
     */
    public static JankStatisticsTool createJankTool(boolean noSurfaceViewRenderer, PerfdogJankCounter renderJankCounter) {
        if (noSurfaceViewRenderer) {
            return null;
        }
        return new JankStatisticsTool(renderJankCounter);
    }

    public void create(String cid) {
        mCid = cid;
        Logging.d(TAG, "create jank tool for cid:" + cid);
    }

    public PerfdogJankCounter getRecvJankCounter() {
        return mRecvJankCounter;
    }

    /**
     * Keeps only the latest figures; each call replaces the previous one.
     */
    public void update(NativeJankInfo info) {
        mLastNativeInfo = info;
    }

    public void destroy() {
        Logging.d(TAG, "destroy jank tool for cid:" + mCid);
        // The counters are kept; only the native figures are dropped.
        mLastNativeInfo = null;
    }
}
