// Stand-in for the VRtc engine's SurfaceView renderer (WebRTC-style SurfaceViewRenderer): no GL
// drawing; it hands each frame to the registered listeners. A frame listener added with scale 0
// gets every frame without a bitmap, one with a scale gets the next frame as a bitmap once; a YUV
// listener gets the next frame once. Not the real engine.
package io.welvilio;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private final List<EglRenderer.FrameListener> frameListeners = new ArrayList<>();
    private final List<EglRenderer.FrameListener> bitmapListeners = new ArrayList<>();
    private final List<EglRenderer.YUVFrameListener> yuvFrameListeners = new ArrayList<>();
    private boolean running;
    private RendererCommon.RendererEvents rendererEvents;
    private boolean firstFrameRendered;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
        firstFrameRendered = false;
        running = true;
    }

    public void release() {
        running = false;
        synchronized (this) {
            frameListeners.clear();
            bitmapListeners.clear();
            yuvFrameListeners.clear();
        }
    }

    public void removeEglCtx() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Ignored in this stub; WebRTC uses the scaling type when measuring the view.
     */
    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    public synchronized void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        if (scale == 0) {
            frameListeners.add(listener);
        } else {
            bitmapListeners.add(listener);
        }
    }

    public synchronized void addYUVFrameListener(EglRenderer.YUVFrameListener listener) {
        yuvFrameListeners.add(listener);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (!running) {
            return;
        }
        List<EglRenderer.FrameListener> frames;
        List<EglRenderer.FrameListener> bitmaps;
        List<EglRenderer.YUVFrameListener> yuvs;
        synchronized (this) {
            frames = new ArrayList<>(frameListeners);
            bitmaps = new ArrayList<>(bitmapListeners);
            yuvs = new ArrayList<>(yuvFrameListeners);
            bitmapListeners.clear();
            yuvFrameListeners.clear();
        }
        long nowNs = System.nanoTime();
        for (EglRenderer.FrameListener listener : frames) {
            listener.onFrame(null, nowNs);
        }
        for (EglRenderer.FrameListener listener : bitmaps) {
            listener.onFrame(Bitmap.createBitmap(Math.max(1, frame.getRotatedWidth()),
                    Math.max(1, frame.getRotatedHeight()), Bitmap.Config.ARGB_8888), nowNs);
        }
        if (frame.getBuffer() != null) {
            for (EglRenderer.YUVFrameListener listener : yuvs) {
                VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
                listener.onFrame(i420, i420.getWidth(), i420.getHeight(), i420.getStrideY());
            }
        }
        // Only the first-frame event fires here; WebRTC also reports onFrameResolutionChanged when
        // the frame size changes.
        if (!firstFrameRendered && rendererEvents != null) {
            firstFrameRendered = true;
            rendererEvents.onFirstFrameRendered();
        }
    }
}
