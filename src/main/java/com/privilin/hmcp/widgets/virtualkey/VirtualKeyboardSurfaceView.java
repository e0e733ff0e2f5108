/*
 * Paints the virtual key layout onto a transparent TextureView. The key list, an optional fire key
 * and an optional sight bead are redrawn in one pass whenever a setter changes them. isDrawing
 * allows drawing only from surface availability or window attachment until surface destruction or
 * detachment. Outside that window drawToSurface does nothing, so data set earlier is painted when
 * startDrawing runs. Each pass locks the canvas, clears it, draws every key with a freshly created
 * drawer and posts the frame. There is no render loop.
 */
package com.privilin.hmcp.widgets.virtualkey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用TextureView实现
 */
public class VirtualKeyboardSurfaceView extends TextureView implements
        TextureView.SurfaceTextureListener,
        View.OnAttachStateChangeListener {

    private Paint paint;
    /**
     * Scale factors passed to every drawer. They stay at 1.0 in this class.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    /**
     * Guarded by synchronizing on the list itself, both in updateKeyboardMapping and in
     * drawContent, which copies it before drawing.
     */
    private List<PointCoord> buttonList;
    private PointCoord mFireCoord;
    private PointCoord mSightBeadCoord;

    /**
     * True between startDrawing and stopDrawing. A second start while it is true returns early.
     */
    private boolean isDrawing = false;
    private static final String TAG = "VirtualKeyboardSurfaceView";

    public VirtualKeyboardSurfaceView(Context context) {
        super(context);
        init();
    }

    public VirtualKeyboardSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        buttonList = new ArrayList<>();

        // 设置TextureView为透明
        setOpaque(false);
        // The view listens to its own surface and attach events, and these drive startDrawing and
        // stopDrawing.
        setSurfaceTextureListener(this);
        addOnAttachStateChangeListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        startDrawing();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        stopDrawing();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // 尺寸改变时不需要特殊处理
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // 每次更新时不需要特殊处理
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // Drawing restarts here only when a texture already exists; otherwise
        // onSurfaceTextureAvailable starts it once the texture is ready.
        if (getSurfaceTexture() != null) {
            startDrawing();
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        stopDrawing();
    }

    private void startDrawing() {
        if (isDrawing) {
            return;
        }
        LogUtils.i(TAG, "VirtualKeyboardSurfaceView start");
        isDrawing = true;
        drawToSurface();
    }

    private void stopDrawing() {
        isDrawing = false;
    }

    private void drawToSurface() {
        // Setters may call this before the surface exists or after detachment. The early return
        // skips those frames, and the stored data is drawn by the next startDrawing.
        if (!isDrawing || getSurfaceTexture() == null) {
            return;
        }

        // lockCanvas can return null, and then the frame is skipped. The finally block posts the
        // canvas even if a drawer throws, so the surface is not left locked.
        Canvas canvas = lockCanvas();
        if (canvas != null) {
            try {
                drawContent(canvas);
            } finally {
                unlockCanvasAndPost(canvas);
            }
        }
    }

    private void drawContent(Canvas canvas) {
        LogUtils.i(TAG, "VirtualKeyboardSurfaceView drawContent start");
        // With the view non-opaque, TRANSPARENT in CLEAR mode wipes the old frame's pixels.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // 绘制普通按键
        List<PointCoord> tempList;
        synchronized (buttonList) {
            // Copying under the lock lets drawing run without holding it, so a concurrent
            // updateKeyboardMapping cannot change the list during iteration.
            tempList = new ArrayList<>(buttonList);
        }

        for (PointCoord coord : tempList) {
            BaseVirtualKeyView keyView =
                    VirtualKeyViewFactory.createVirtualKeyView(getContext(), coord);
            if (keyView != null) {
                // The size comes from the laid-out view size rather than the layout params.
                keyView.setSurfaceSize(getWidth(), getHeight());
                keyView.drawVirtualKey(canvas, coord, scaleX, scaleY);
            }
        }

        // 绘制射击键
        if (mFireCoord != null) {
            // The fire key and sight bead are drawn after the list, so they appear above the
            // regular keys.
            BaseVirtualKeyView keyView =
                    VirtualKeyViewFactory.createVirtualKeyView(getContext(), mFireCoord);
            if (keyView != null) {
                keyView.setSurfaceSize(getWidth(), getHeight());
                keyView.drawVirtualKey(canvas, mFireCoord, scaleX, scaleY);
            }
        }

        // 绘制准心
        if (mSightBeadCoord != null) {
            BaseVirtualKeyView keyView =
                    VirtualKeyViewFactory.createVirtualKeyView(getContext(), mSightBeadCoord);
            if (keyView != null) {
                keyView.setSurfaceSize(getWidth(), getHeight());
                keyView.drawVirtualKey(canvas, mSightBeadCoord, scaleX, scaleY);
            }
        }
    }


    public void updateKeyboardMapping(List<PointCoord> coords) {
        synchronized (buttonList) {
            // The list is replaced, not merged, and null clears every key.
            buttonList.clear();
            if (coords != null) {
                buttonList.addAll(coords);
            }
        }
        // Redraws at once, but has no effect until drawing has started.
        drawToSurface();
    }

    public void setFireCoord(PointCoord coord) {
        this.mFireCoord = coord;
        drawToSurface();
    }

    public void setSightBeadCoord(PointCoord coord) {
        this.mSightBeadCoord = coord;
        drawToSurface();
    }

    // 重绘走View默认流程，内容由各设置方法直接绘制到TextureView
    @Override
    public void invalidate() {
        // invalidate keeps the normal View path; content is painted directly by drawToSurface
        // from the mapping and coordinate setters.
        super.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
