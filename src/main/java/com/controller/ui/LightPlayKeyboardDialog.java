/*
 * Shows an on-screen keyboard view at the bottom of a full-width dialog. The two-argument
 * constructor builds the KeyboardView, binds a KeyboardInputController to it, registers an
 * optional change listener and starts on the EY_BOARD_LETTER_EN layout. The three-argument
 * constructor only applies the style and creates none of these. The window height is derived from
 * the display width and the width of a spacing drawable.
 */
package com.controller.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.controller.gamepad.R;
import com.controller.keyboard.KeyboardInputController;
import com.controller.keyboard.engine.KeyBoardType;
import com.controller.keyboard.view.KeyboardView;
import com.controller.keyboard.view.OnKeyboardChangedListener;
import com.controller.manager.ResourceManager;

import java.lang.ref.WeakReference;

public class LightPlayKeyboardDialog extends Dialog {
    /**
     * Held weakly so the dialog does not keep the context reachable; it stays empty with the
     * three-argument constructor.
     */
    private WeakReference<Context> mContext = new WeakReference<Context>(null);
    private KeyboardView mKeyboardView;
    private KeyboardInputController mController;

    public LightPlayKeyboardDialog(Context context) {
        this(context, null);
    }


    public LightPlayKeyboardDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, R.style.LPKeyboardStyle);
    }

    public LightPlayKeyboardDialog(Context context, OnKeyboardChangedListener listener) {
        super(context, R.style.LPKeyboardStyle);

        mContext = new WeakReference<Context>(context);
        mKeyboardView = new KeyboardView(context, null);
        if (null == mController) {
            mController = KeyboardInputController.with(mKeyboardView);
        }

        if (null != listener) {
            mKeyboardView.addKeyboardChangedListener(listener);
        }
        checkAttachedController();


        // show letter_en first
        if (null != mKeyboardView) {
            mKeyboardView.update(KeyBoardType.EY_BOARD_LETTER_EN);
        }

        int spaceWidth = ResourceManager.getDrawable("lp_space_horizontal_narrow").getIntrinsicWidth();

        //设置键盘在底部, 设置窗口高为键盘的行高
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The display width minus 12 spacing widths is split into 13 equal parts, and three of
        // those plus 4 spacing widths give the height. With width 1080 and spacing 10 that is
        // (1080 - 120) / 13 = 73 after integer division, then 73 * 3 + 40 = 259. The same value is
        // set on the window attributes below.
        params.height = (window.getWindowManager().getDefaultDisplay().getWidth() - 12 * spaceWidth) / 13 * 3 + 4 * spaceWidth;//3行
        setContentView(mKeyboardView, params);


        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = window.getWindowManager().getDefaultDisplay().getWidth();
        lp.height = (window.getWindowManager().getDefaultDisplay().getWidth() - 12 * spaceWidth) / 13 * 3 + 4 * spaceWidth;
        window.setAttributes(lp);
    }

    private KeyboardInputController checkAttachedController() {
        if (null == mController) {
            throw new IllegalStateException("Try attach() first");
        }

        return mController;
    }

    @Override
    public void show() {
        super.show();
    }


    public void showEnStatus() {
        if (null != mKeyboardView) {
            mKeyboardView.refreshUi(false, false);
        }
    }


    @Override
    public void hide() {
        super.hide();

        // The window is hidden first; the check then throws IllegalStateException if no controller
        // was created.
        checkAttachedController();
    }

    public void showFocus() {
        // Needs mKeyboardView, which only the two-argument constructor creates.
        mKeyboardView.showFirstFocus();
    }
}
