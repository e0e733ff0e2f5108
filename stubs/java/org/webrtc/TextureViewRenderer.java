// Stand-in for the TextureView renderer of the WebRTC-based media engine (org.webrtc): a TextureView that takes the renderer settings and draws nothing; on its first frame it tells its
// renderer events (resolution, first frame rendered) on the main thread, as a renderer that drew it would; not the real engine.
package org.webrtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import org.webrtc.utils.PerfdogJankCounter;

public class TextureViewRenderer extends TextureView implements VideoSink {
    private RendererCommon.RendererEvents rendererEvents;
    private boolean frameRendered;

    public TextureViewRenderer(Context context) {
        super(context);
    }

    public void setDsSurface(TextureViewDsRenderer dsRenderer) {
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
        frameRendered = false;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    public void setImageAdjustable(boolean adjustable) {
    }

    public void setBrightnessRatio(float ratio) {
    }

    public void setContrastRatio(float ratio) {
    }

    public void setSaturationRatio(float ratio) {
    }

    public void setJankMeasuringTool(PerfdogJankCounter recvJankCounter, PerfdogJankCounter renderJankCounter) {
    }

    public void setUseTextureCloningFlag(boolean useTextureCloning) {
    }

    public void setFrameInterpolationParameters(boolean enable, int firstInterval, int followingInterval, int topLimit) {
    }

    public void setEglMonochromeOff(boolean off) {
    }

    public void setUnsharpMaskEnabled(boolean enabled) {
    }

    public void setUnsharpMaskAmount(float amount) {
    }

    public void setUseDirectSurface(boolean useDirectSurface) {
    }

    public void setErrorCallback(EglRenderer.ErrorCallback errorCallback) {
    }

    public void releaseEglSurface() {
    }

    public int getEglRenderFps() {
        return 0;
    }

    public long getRenderDelayMs() {
        return 0;
    }

    public String getRenderLayout() {
        return getWidth() + "x" + getHeight();
    }

    public void release() {
        rendererEvents = null;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        final RendererCommon.RendererEvents events = rendererEvents;
        if (frameRendered || events == null) {
            return;
        }
        frameRendered = true;
        final int width = frame.getRotatedWidth();
        final int height = frame.getRotatedHeight();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                events.onFrameResolutionChanged(width, height, 0);
                events.onFirstFrameRendered();
            }
        });
    }
}
