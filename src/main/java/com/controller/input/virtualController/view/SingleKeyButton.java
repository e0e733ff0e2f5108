package com.controller.input.virtualController.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.controller.manager.ResourceManager;
import com.controller.ui.AddHandleKeyDialog;

/**
 * A key of the "add key" panel: tapping selects or unselects it.
 */
public class SingleKeyButton extends View {
    private final int keyId;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private Drawable normalBg;
    private Drawable selectedBg;
    private Drawable srcDrawable;
    private int viewType;
    private boolean selected;
    private OnClickStateListener listener;

    public interface OnClickStateListener {
        void onClickState(View v, boolean isSelect, int id);
    }

    public SingleKeyButton(Context context, int keyId, AddHandleKeyDialog dialog) {
        super(context);
        this.keyId = keyId;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setIcon(String bgN, String bgH, String src) {
        normalBg = TextUtils.isEmpty(bgN) ? null : ResourceManager.getDrawable(bgN);
        selectedBg = TextUtils.isEmpty(bgH) ? null : ResourceManager.getDrawable(bgH);
        srcDrawable = TextUtils.isEmpty(src) ? null : ResourceManager.getDrawable(src);
        invalidate();
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public void setOnClickStateListener(OnClickStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When selected with no selected drawable, the normal drawable is still shown.
        Drawable bg = selected && selectedBg != null ? selectedBg : normalBg;
        if (bg != null) {
            bg.setBounds(0, 0, getWidth(), getHeight());
            bg.draw(canvas);
        }
        if (srcDrawable != null) {
            srcDrawable.setBounds(0, 0, getWidth(), getHeight());
            srcDrawable.draw(canvas);
        }
        // Text colour marks the selection: blue when selected, white otherwise. The label is drawn
        // even when a src drawable is set.
        paint.setColor(selected ? 0xFF00A0FF : 0xFFFFFFFF);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text is a third of the height; for example, a 90 px tall key gets 30 px text.
        paint.setTextSize(getHeight() / 3f);
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The state toggles only on up, so a gesture that ends in cancel changes nothing. An up
        // after the finger has slid off the key still toggles. Returning true for every action is
        // what makes the up arrive.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            selected = !selected;
            invalidate();
            if (listener != null) {
                // The listener receives the new state together with the id given to the
                // constructor.
                listener.onClickState(this, selected, keyId);
            }
        }
        return true;
    }
}
