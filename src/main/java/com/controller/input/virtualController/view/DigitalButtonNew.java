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
 * A round button: its drawable (normal, pressed) or a circle, with its label. Press and release
 * go to its listeners; in edit mode it is dragged.
 */
public class DigitalButtonNew extends VirtualControllerElementNew {
    private final List<DigitalButtonListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int layer;
    private String text = "";
    private Drawable normalBg;
    private Drawable highlightBg;
    private Drawable srcDrawable;

    public interface DigitalButtonListener {
        void onClick();

        /**
         * Not called by this class's touch handling.
         */
        void onLongClick();

        void onRelease();
    }

    /**
     * The caller in VirtualControllerConfigBase checks the index against its part list.
     */
    public interface OnRoundMenuUplistener {
        void onTouchUp(int index);
    }

    public DigitalButtonNew(VirtualControllerNew controller, int id, int layer, Context context, int fontSize) {
        super(controller, context, id);
        this.layer = layer;
        this.fontSize = fontSize;
    }

    public void addDigitalButtonListener(DigitalButtonListener listener) {
        listeners.add(listener);
    }

    public void setText(String text) {
        // A null label is stored as empty, so onElementDraw can call isEmpty on it.
        this.text = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setIcon(String bgN, String bgH, String src) {
        normalBg = TextUtils.isEmpty(bgN) ? null : ResourceManager.getDrawable(bgN);
        highlightBg = TextUtils.isEmpty(bgH) ? null : ResourceManager.getDrawable(bgH);
        srcDrawable = TextUtils.isEmpty(src) ? null : ResourceManager.getDrawable(src);
        invalidate();
    }

    @Override
    protected void onElementDraw(Canvas canvas, int alpha) {
        // While pressed with no highlight drawable, the normal drawable is still shown.
        Drawable bg = isPressed() && highlightBg != null ? highlightBg : normalBg;
        if (bg != null) {
            bg.setBounds(0, 0, getWidth(), getHeight());
            bg.draw(canvas);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(getDefaultStrokeWidth());
            paint.setColor(getDefaultColor());
            float r = Math.min(getWidth(), getHeight()) / 2f - getDefaultStrokeWidth();
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
        }
        // A src drawable replaces the label; the text is drawn only when there is no src.
        if (srcDrawable != null) {
            srcDrawable.setBounds(0, 0, getWidth(), getHeight());
            srcDrawable.draw(canvas);
        } else if (!text.isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getDefaultColor());
            paint.setTextAlign(Paint.Align.CENTER);
            // A fontSize of 0 or less falls back to getPercent of the height with 30.
            paint.setTextSize(fontSize > 0 ? fontSize : getPercent(getHeight(), 30));
            // Shifting the baseline by half of ascent plus descent centres the glyphs vertically,
            // instead of resting them on the midline.
            canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onElementTouchEvent(MotionEvent event) {
        // In edit mode the touch only drags the view, and nothing is pressed.
        if (isAllowToMove()) {
            return mOnDragTouchListener.onTouch(this, event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            // Every down, including another finger's, calls onClick again. The first up or cancel
            // calls onRelease, and no count of fingers is kept.
            case MotionEvent.ACTION_POINTER_DOWN:
                setPressed(true);
                for (DigitalButtonListener l : listeners) {
                    l.onClick();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                for (DigitalButtonListener l : listeners) {
                    l.onRelease();
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
