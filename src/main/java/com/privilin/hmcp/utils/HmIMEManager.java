/*
 * Shows, hides and toggles the soft keyboard for the current activity, tracks whether the keyboard
 * is shown, relays keyboard events to a caller's listener, and turns JSON messages into
 * input-method beans. A lazily created singleton holds a weak reference to the activity, filled by
 * setAttachContext or else from the top activity, and every keyboard call resolves that activity
 * first. showInput remembers the EditText it focused so that hideInput can later make it
 * unfocusable. The shown flag is written by hideInput and by the listener installed through
 * setKeyBoardListener. Exceptions in the keyboard calls are caught and reported as false.
 */
package com.privilin.hmcp.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.privilin.hmcp.beans.IMEListMessage;
import com.privilin.hmcp.beans.IMESwitchMessage;
import com.privilin.hmcp.countly.CountlyUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class HmIMEManager {

    public static String TAG = "HmIMEManager";

    /**
     * Created on the first getInstance call and cleared by release.
     */
    private static HmIMEManager mHmIMEManager;

    //输入法成功
    public final static int IME_SWITCH_SUCCESS = 1;

    //输入法失败
    public final static int IME_SWITCH_FAIL = 0;


    //输入法切换中
    public final static int IME_SWITCHING = 2;

    //输入法
    private boolean mIsShwoInput = false;
    /**
     * Stored and returned as given; nothing else in this class reads it.
     */
    private int mShowInputOffset = 0;

    //调起本地输入法,IME无需动作
    public static int LOCAL_TYPING = 1;

    //IME在输入默认输入法
    public static int LOCAL_TYPE_IDLE = 0;


    public static final String CODE_SUCCESS = "1";
    public static final String CODE_FAIL = "0";
    public static final String ERROR_CODE_NOT_ENABLE = "1001"; //输入法未启用
    public static final String ERROR_CODE_NOT_SUPPORT = "1002"; //输入法不支持
    public static final String ERROR_CODE_OTHER = "1003";//其他异常


    public static HmIMEManager getInstance() {
        // Double-checked creation under the class lock, so that concurrent first calls build only
        // one instance.
        if (mHmIMEManager == null) {
            synchronized (HmIMEManager.class) {
                if (mHmIMEManager == null) {
                    mHmIMEManager = new HmIMEManager();
                }
            }
        }
        return mHmIMEManager;
    }

    private HmIMEManager() {

    }

    /**
     * A weak reference, so the manager does not keep an activity alive; once the reference is
     * cleared, the next lookup falls back to the top activity.
     */
    private WeakReference<Activity> mAttachContext;

    public Activity getCurrentActivity() {
        if (mAttachContext == null || mAttachContext.get() == null) {
            try {
                // Refreshes only when no activity is held, so an attached activity stays in use
                // until it is collected or replaced.
                mAttachContext = new WeakReference<>(Utils.getTopActOrNull());
            } catch (Exception e) {
                e.printStackTrace();
                CountlyUtil.recordErrorEvent("getGlobleActivity error:" + e.getMessage());
            }
        }
        return mAttachContext.get();
    }


    public void setAttachContext(Activity context) {
        if (context != null) {
            // A null activity is ignored and the previous reference is kept.
            this.mAttachContext = new WeakReference<Activity>(context);
        }
    }


    public interface HmKeyBoardListener {
        boolean onKeyBoardShowHeight(int height);

        boolean onKeyBoardHide();

        void onKeyBoardFlowMode();

        void onError();
    }

    public boolean showInput(EditText et) {
        LogUtils.i(TAG, "键盘 弹出开始============>");
        try {

            Activity currentActivity = getCurrentActivity();
            if (currentActivity == null) {
                LogUtils.e(TAG, "get top activity null");
                return false;
            }
            InputMethodManager inputMethodManager = (InputMethodManager)
                    currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (et != null) {
                // Kept so that hideInput can later remove focusability from this field.
                etShowKeyboard = et;
                et.setFocusable(true);
                et.setFocusableInTouchMode(true);
                et.requestFocus();
                if (inputMethodManager != null) {
                    // SHOW_FORCED keeps the keyboard open until it is explicitly hidden.
                    inputMethodManager.showSoftInput(et, InputMethodManager.SHOW_FORCED);
                    final View rootView = currentActivity.getWindow().getDecorView();
                    // 延迟重新布局并再次请求焦点
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (rootView != null) {
                                rootView.requestLayout();
                                et.requestFocus();
                            }
                        }
                    }, 500);
                    // True means the request was issued, not that the keyboard appeared;
                    // mIsShwoInput is not set here.
                    return true;
                }
            } else {
                // Without an EditText, the decor view takes focus and becomes the view the
                // keyboard is requested for.
                View rootView = currentActivity.getWindow().getDecorView();
                rootView.setFocusable(true);
                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(rootView, InputMethodManager.SHOW_FORCED);
                    return true;
                } else {
                    LogUtils.e(TAG, "弹出键盘失败：InputMethodManager=null");
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "弹出键盘报错:" + e.getMessage());
            return false;
        }
    }

    private EditText etShowKeyboard;

    public boolean hideInput() {
        LogUtils.i(TAG, "键盘 收起开始============>");
        try {
            if (etShowKeyboard != null) {
                LogUtils.i(TAG,"hideInput:et setFocusAbility false");
                // Runs before the activity lookup, so the field is made unfocusable even when
                // hiding then fails.
                etShowKeyboard.setFocusable(false);
                etShowKeyboard.setFocusableInTouchMode(false);
            }
            Activity currentActivity = getCurrentActivity();
            if (currentActivity == null) {
                LogUtils.e(TAG, "弹出收起报错:get top act null");
                return false;
            }
            InputMethodManager inputMethodManager = (InputMethodManager)
                    currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // peekDecorView returns null when the window has no decor yet, and then nothing is
            // hidden.
            View view = currentActivity.getWindow().peekDecorView();
            if (view != null && inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Apart from this line, only the result of onKeyBoardShowHeight changes the flag.
                mIsShwoInput = false;
                return true;
            }
            return false;
        } catch (Exception e) {
            LogUtils.e(TAG, "弹出收起报错:" + e.getMessage());
            return false;
        }

    }

    public boolean toggleInput() {
        try {
            Activity currentActivity = getCurrentActivity();
            if (currentActivity == null) {
                LogUtils.e(TAG, "键盘状态出错:getTopAct null");
                return false;
            }
            InputMethodManager inputMethodManager = (InputMethodManager)
                    currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // Toggling flips the keyboard's current state, so the outcome depends on whether
                // it was already showing.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                return true;
            }
            return false;
        } catch (Exception e) {
            LogUtils.e(TAG, "键盘状态出错:" + e.getMessage());
            return false;
        }
    }

    /**
     * 先收起键盘，再切换键盘显示状态
     */
    public boolean showInputNoFocus() {
        hideInput();
        // The result of hideInput is ignored; the toggle then opens the keyboard from the hidden
        // state without focusing any view.
        return toggleInput();
    }

    public boolean isShowInput() {
        LogUtils.i(TAG, "键盘弹出状态:" + mIsShwoInput);
        // Reflects the last listener callback or hideInput call, not a live query of the keyboard.
        return mIsShwoInput;
    }

    public void setInputOffset(int mShowInputOffset) {
        this.mShowInputOffset = mShowInputOffset;
    }

    public int getInputOffset() {
        return mShowInputOffset;
    }

    /**
     * 设置键盘监听
     *
     * @param listener 为null时移除监听
     */
    public void setKeyBoardListener(final HmKeyBoardListener listener) {

        try {
            Activity currentActivity = getCurrentActivity();
            if (currentActivity == null) {
                LogUtils.e(TAG, "get top act null");
                return;
            }

            if (listener == null) {
                SoftKeyBoardListener.setListener(currentActivity, null);
            } else {
                SoftKeyBoardListener.setListener(currentActivity, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                    @Override
                    public void keyBoardShowHeight(int height) {
                        if (listener != null) {
                            // The caller's return value becomes the shown flag, so the listener
                            // decides whether a given height counts as shown.
                            mIsShwoInput = listener.onKeyBoardShowHeight(height);
                        }
                    }

                    @Override
                    public void keyBoardFlowMode() {
                        if (listener != null) {
                            listener.onKeyBoardFlowMode();
                        }
                    }

                    @Override
                    public void keyBoardHide() {
                        if (listener != null) {
                            // The return value of onKeyBoardHide is discarded, and the shown flag
                            // is left unchanged.
                            listener.onKeyBoardHide();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }

    }

    /**
     * Only drops the singleton. The next getInstance builds a fresh instance with no attached
     * activity or remembered EditText, while the static lastCallTime carries over.
     */
    public static void release() {
        if (mHmIMEManager != null) {
            mHmIMEManager = null;
        }
    }

    private static final int MIN_CALL_INTERVAL = 500;
    // 上次调用时间
    private static long lastCallTime = 0;

    /**
     * Reports whether less than 500 ms have passed since the previous call, and records this
     * call's time either way. For example, calls at t=1000 and t=1300 differ by 300 < 500 and the
     * second returns true; the first call ever compares against 0 and returns false.
     */
    public boolean isFastCall() {

        long currentTime = System.currentTimeMillis();
        boolean isFast = (currentTime - lastCallTime < MIN_CALL_INTERVAL);
        lastCallTime = currentTime;

        return isFast;
    }

    /**
     * Missing keys fall back to null rather than "", so absent fields stay null in the bean.
     */
    public IMEListMessage toIMEListBean(JSONObject object) {
        if (object == null) {
            return null;
        }

        IMEListMessage bean = new IMEListMessage();
        bean.type = object.optString("type", null);
        bean.event = object.optString("event", null);
        bean.payload = object.optString("payload", null);
        bean.code = object.optString("code", null);
        bean.message = object.optString("message", null);
        return bean;
    }

    public IMESwitchMessage toIMESwitchBean(JSONObject object) {
        if (object == null) {
            return null;
        }

        IMESwitchMessage imeSwitchMessage = new IMESwitchMessage();
        imeSwitchMessage.type = object.optString("type", null);
        imeSwitchMessage.setEvent(object.optString("event", null));
        imeSwitchMessage.setCode(object.optString("code", null));
        imeSwitchMessage.setMessage(object.optString("message", null));

        return imeSwitchMessage;
    }


    public String getInputMethodName() {
        String imeName = "";
        try {
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                // The setting holds the default input method's component id in package/class form.
                imeName = Settings.Secure.getString(currentActivity.getContentResolver(),
                        Settings.Secure.DEFAULT_INPUT_METHOD);
                if (!TextUtils.isEmpty(imeName)) {
                    // Keeps only the package part; for example, "com.example.ime/.ImeService"
                    // gives "com.example.ime".
                    imeName = imeName.split("/")[0];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "getInputMethodName error" + e.getMessage());
        }
        // Returns "" when there is no activity or an exception occurs, and null when the setting
        // is unset.
        return imeName;
    }
}
