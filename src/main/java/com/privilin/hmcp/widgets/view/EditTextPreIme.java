/*
 * Extends an EditText with three callbacks. It reports the back key to KeyEventPreImeListener
 * before the IME sees it. It wraps the input connection so that key events and single-character
 * backward deletes arriving with no text before the cursor reach the OnKeyListener given to
 * setSoftKeyListener. On finishComposingText it schedules a check 100ms later that compares the
 * activity's visible window height with the display height, and fires
 * HmKeyBoardListener.onKeyBoardHide once if the keyboard looks gone. setSoftKeyListener supplies
 * the activity the height check uses. Without an activity the check always reports not covered, so
 * the hide callback fires on the first scheduled check.
 */
package com.privilin.hmcp.widgets.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.privilin.hmcp.utils.HmIMEManager;
import com.privilin.hmcp.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;

/**
 * 监听返回键
 */




public class EditTextPreIme extends EditText {

    private static final String TAG = EditTextPreIme.class.getSimpleName();
    /**
     * Set only by setSoftKeyListener. While null, isNotCoverRootView returns true without
     * measuring.
     */
    private Activity mActivity;

    /**
     * Only invoked from MyInputConnection.sendKeyEvent, and only when nothing precedes the cursor.
     */
    private View.OnKeyListener mKeyListener;

    public EditTextPreIme(Context context) {
        super(context);
    }

    public EditTextPreIme(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextPreIme(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private KeyEventPreImeListener mKeyEventPreImeListener;

    public void setKeyEventListener(KeyEventPreImeListener keyEventPreImeListener) {
        this.mKeyEventPreImeListener = keyEventPreImeListener;
    }


    private HmIMEManager.HmKeyBoardListener mHmKeyBoardListener;
    public void setHmKeyBoardListener(HmIMEManager.HmKeyBoardListener hmKeyBoardListener) {
        this.mHmKeyBoardListener = hmKeyBoardListener;
    }


    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Only the back key is reported. The event still goes to super, so the listener observes
        // it but cannot consume it here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (this.mKeyEventPreImeListener != null) {
                this.mKeyEventPreImeListener.onEvent(event);
            }
        }

        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * 使用自定义InputConnection，以便在输入框为空时监听删除键
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new MyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    public void setSoftKeyListener(Activity context, View.OnKeyListener keyListener) {
        mActivity = context;
        mKeyListener = keyListener;
    }


    /**
     * True while a hide check is pending, so repeated finishComposingText calls post only one
     * runnable.
     */
    private boolean isFinish;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructed the view.
     */
    private final Handler handler = new Handler();

    /**
     * Runs 100ms after finishComposingText; if the visible window height is near full screen the
     * keyboard is taken as hidden and the listener fires once, then is cleared. In either case
     * isFinish is reset so a later call can check again.
     */
    private final Runnable hideKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (isNotCoverRootView()){
                    mHmKeyBoardListener.onKeyBoardHide();
                    // Cleared after firing, so a caller must set a listener again to hear the next
                    // hide.
                    mHmKeyBoardListener = null;
                }
                // Reached only if no exception was thrown. After an exception, isFinish stays true
                // and later finishComposingText calls schedule no further check.
                isFinish = false;

            } catch (Exception e) {
                LogUtils.e(TAG,"isRealHide() Exception:" + e);
            }
        }
    };

    private class MyInputConnection extends InputConnectionWrapper {
        public MyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // TextUtils.isEmpty treats both null and "" as empty, so a missing result also counts
            // as an empty field at the cursor.
            if (TextUtils.isEmpty(getTextBeforeCursor(1, 1)) && (mKeyListener != null)) {
                //当由于某种原因输入框无文字时，会走到这个方法，所以在这里进行重写OnKeyListener的onKey方法，拿到输入数据
                mKeyListener.onKey(EditTextPreIme.this, event.getKeyCode(), event);
            }
            // The event is always passed on to the wrapped connection, whether or not the listener
            // ran.
            return super.sendKeyEvent(event);
        }

        /**
         * A one-character backward delete becomes a DEL down/up pair sent through sendKeyEvent.
         * That way the listener sees it when the field is empty. && skips the up event if the down
         * event returns false, and the result is true only if both succeed.
         */
        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            //当输入框为空时监听删除键的逻辑
            if (beforeLength == 1 && afterLength == 0) {
                //不用mKeyListener判空，sendKeyEvent(event)里面会判空处理。
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean finishComposingText() {
            LogUtils.e(TAG,"==finishComposingText====");

            // Scheduling needs both no pending check and a registered listener. Once the runnable
            // clears the listener, further calls schedule nothing.
            if (!isFinish && mHmKeyBoardListener != null){
                isFinish = true;
                handler.postDelayed(hideKeyboardRunnable, 100);// 延迟100ms
            }

            return super.finishComposingText();
        }
    }

    /**
     * Receives back-key events from dispatchKeyEventPreIme, before the IME handles them.
     */
    public interface KeyEventPreImeListener {
        void onEvent(KeyEvent event);
    }


    /**
     * 判断键盘是否覆盖了全屏（DecorView、ContentView等是同一个高度）
     */
    private boolean isNotCoverRootView() throws NoSuchFieldException, ClassNotFoundException, InvocationTargetException, IllegalAccessException, NoSuchMethodException {
        boolean notCovered = true;
        if (mActivity != null) {
            int rootViewHeight = mActivity.getWindowManager().getDefaultDisplay().getHeight();
            float rootVisibleViewHeight = getRootViewVisibleHeight();

            // Fractional difference between visible and full height. A 2000px display with 1900px
            // visible gives 0.05, below 0.2, so not covered. With 1200px visible it gives 0.4, so
            // covered.
            float coverPerc = Math.abs(rootVisibleViewHeight - rootViewHeight) / rootViewHeight;
            LogUtils.i(TAG, rootVisibleViewHeight + "：isCoverRootView：" + coverPerc);
            if (coverPerc < 0.2f) {
                notCovered = true;
            }else {
                notCovered = false;
            }
        }
        return notCovered;
    }
    /**
     * 获取到底部界面显示部分的高度(没有被挡住的部分)
     */
    private float getRootViewVisibleHeight() {
        View rootView = null;
        try {

            if (mActivity != null) {
                rootView = mActivity.getWindow().getDecorView();

                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);

                // Height of the window's visible frame, which excludes the area hidden by the
                // keyboard. On an exception this method returns 0, which gives a cover fraction of
                // 1, so no hide is reported.
                return r.height();
            }
            return 0;
        } catch (Exception e) {
            LogUtils.e(TAG, "getRootViewVisibleHeight：" + e);
        }
        return 0;
    }

}
