package com.controller.input.virtualController.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.controller.input.virtualController.entity.VirtualEntityManager;

/**
 * Base of the on-screen gamepad elements: draws through onElementDraw with the controller alpha
 * and hands touches to onElementTouchEvent. In edit mode elements are dragged instead.
 */
public abstract class VirtualControllerElementNew extends View {
    protected VirtualControllerNew virtualController;
    protected Context mContext;
    protected int elementId;
    protected int fontSize;
    protected OnDragTouchListener mOnDragTouchListener;
    protected int normalColor = 0xF0888888;
    protected int pressedColor = 0xF00000FF;

    public interface OnDragTouchListener extends OnTouchListener {
        void updateViewPosition(View view, int left, int top);
    }

    protected VirtualControllerElementNew(VirtualControllerNew controller, Context context, int elementId) {
        super(context);
        this.virtualController = controller;
        this.mContext = context;
        this.elementId = elementId;
    }

    public int getElementId() {
        return elementId;
    }

    public void setOnDragTouchListener(OnDragTouchListener listener) {
        mOnDragTouchListener = listener;
    }

    /**
     * Dragging needs both a drag listener and the manager's edit mode; addElement always sets the
     * listener, so edit mode decides.
     */
    protected boolean isAllowToMove() {
        return mOnDragTouchListener != null && VirtualEntityManager.getInstance().isInEditHandleMode();
    }

    /**
     * Whether a drawable name is a web address rather than a resource name.
     */
    protected boolean isFromNetWork(String path) {
        return path != null && (path.contains("http://") || path.contains("https://"));
    }

    protected float getDefaultStrokeWidth() {
        // A 100 by 200 element gets max(2, 0.03 * 100) = 3; below about 67 px on the short side
        // the 2 px floor applies.
        return Math.max(2f, 0.03f * Math.min(getWidth(), getHeight()));
    }

    protected int getDefaultColor() {
        return isPressed() ? pressedColor : normalColor;
    }

    /**
     * percent of value, e.g. getPercent(200, 25) is 50.
     */
    protected float getPercent(float value, float percent) {
        return value / 100f * percent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        // View alpha is 0..1 and is passed as 0..255, truncated: 0.5 gives 127.
        onElementDraw(canvas, (int) (getAlpha() * 255));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return onElementTouchEvent(event);
    }

    protected abstract void onElementDraw(Canvas canvas, int alpha);

    public abstract boolean onElementTouchEvent(MotionEvent event);
}
