package com.controller.input.virtualController.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.controller.manager.ResourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A stick: the finger's offset from the centre, as -1..1 on each axis (up is negative y), goes
 * to the listeners; it springs back to the centre when released.
 */
public class AnalogStickNew extends VirtualControllerElementNew {
    /**
     * Listeners are called in the order they were added; a listener added twice is called twice.
     */
    private final List<AnalogStickListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable background;
    private Drawable handle;
    private float stickX;
    private float stickY;

    public interface AnalogStickListener {
        void onMovement(float x, float y);

        void onClick();

        void onRelease();
    }

    public AnalogStickNew(VirtualControllerNew controller, int id, Context context) {
        super(controller, context, id);
    }

    public void addAnalogStickListener(AnalogStickListener listener) {
        listeners.add(listener);
    }

    public void setIcon(String bg, String src) {
        background = TextUtils.isEmpty(bg) ? null : ResourceManager.getDrawable(bg);
        handle = TextUtils.isEmpty(src) ? null : ResourceManager.getDrawable(src);
        invalidate();
    }

    private float radius() {
        // Uses the shorter side so that a non-square view still gets a circle that fits inside it.
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onElementDraw(Canvas canvas, int alpha) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        if (background != null) {
            background.setBounds(0, 0, getWidth(), getHeight());
            background.draw(canvas);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(getDefaultStrokeWidth());
            paint.setColor(getDefaultColor());
            // The circle is inset by the stroke width so the stroke is not clipped at the view
            // edge.
            canvas.drawCircle(cx, cy, r - getDefaultStrokeWidth(), paint);
        }
        // The handle travels at most half the radius. With r = 100 and stickX = 1, it sits 50 px
        // right of the centre.
        float hx = cx + stickX * r / 2;
        float hy = cy + stickY * r / 2;
        if (handle != null) {
            // The handle drawable is a square of side r; for example, r = 100 gives 100x100.
            int h = (int) (r / 2);
            handle.setBounds((int) hx - h, (int) hy - h, (int) hx + h, (int) hy + h);
            handle.draw(canvas);
        } else {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(hx, hy, r / 3, paint);
        }
    }

    /**
     * Maps a touch point to the stick position, clamped to the unit circle.
     */
    static float[] toStick(float x, float y, float width, float height) {
        float r = Math.min(width, height) / 2f;
        // Example: in a 200x100 view, r = 50. A touch at (150, 50) gives (1, 0). A touch at (200,
        // 100) gives (2, 1), with length about 2.236, and is clamped to about (0.894, 0.447).
        float dx = (x - width / 2f) / r;
        float dy = (y - height / 2f) / r;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        if (length > 1f) {
            dx /= length;
            dy /= length;
        }
        return new float[]{dx, dy};
    }

    private void move(float x, float y) {
        stickX = x;
        stickY = y;
        for (AnalogStickListener l : listeners) {
            l.onMovement(x, y);
        }
        invalidate();
    }

    @Override
    public boolean onElementTouchEvent(MotionEvent event) {
        // In edit mode the touch only drags the view; listeners get nothing.
        if (isAllowToMove()) {
            return mOnDragTouchListener.onTouch(this, event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                // onClick runs before the first movement, so listeners see the press before any
                // position.
                for (AnalogStickListener l : listeners) {
                    l.onClick();
                }
                // The down event already reports a position, so a tap with no move still sends a
                // deflection.
                float[] down = toStick(event.getX(), event.getY(), getWidth(), getHeight());
                move(down[0], down[1]);
                return true;
            case MotionEvent.ACTION_MOVE:
                float[] pos = toStick(event.getX(), event.getY(), getWidth(), getHeight());
                move(pos[0], pos[1]);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both re-centre the stick and report (0, 0) before onRelease. This
                // way held state is cleared even when the gesture is cancelled.
                setPressed(false);
                move(0, 0);
                for (AnalogStickListener l : listeners) {
                    l.onRelease();
                }
                return true;
            default:
                // Other actions, such as a second finger going down, are consumed with no effect,
                // so the stick keeps receiving the gesture.
                return true;
        }
    }
}
