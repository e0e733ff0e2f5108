// Stand-in for the direct-surface SurfaceView renderer of the WebRTC-based media engine (org.webrtc): a SurfaceView with no decoder output; not the real engine.
package org.webrtc;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceView;

public class SurfaceViewDsRenderer extends SurfaceView implements VideoSink, DirectSurfaceHelper {
    public SurfaceViewDsRenderer(Context context) {
        super(context);
    }

    public void init(RendererCommon.RendererEvents rendererEvents) {
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    public long getRenderDelayMs() {
        return 0;
    }

    public String getRenderLayout() {
        return getWidth() + "x" + getHeight();
    }

    @Override
    public Surface getSurface() {
        return null;
    }

    @Override
    public void releaseFromDirectSurface() {
    }

    public void release() {
    }

    @Override
    public void onFrame(VideoFrame frame) {
    }
}
