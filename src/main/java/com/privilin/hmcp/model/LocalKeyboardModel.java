/*
 * Turns the phone's soft keyboard into keyboard events and text for a remote session, using an
 * invisible EditText as the input target. `handleImeOrder` takes remote commands: a start command
 * configures the EditText's input type, IME options and orientation, then shows the keyboard.
 * `startIM` replays the last start command after a short delay, and `stopIM` hides the keyboard.
 * While the keyboard is up, the `TextWatcher`, the `OnHmKeyListener` key hooks and the
 * editor-action listener turn edits into Enter (13) and Backspace (8) key pairs or "textIM:" text,
 * all sent through `LocalKeyboardModelListener`. `init` must run before `bind` and the other
 * methods that touch `mHideView`.
 */
package com.privilin.hmcp.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodInfo;
import android.widget.RelativeLayout;

import com.privilin.hmcp.beans.GamePlatformType;
import com.privilin.hmcp.beans.IMEListMessage;
import com.privilin.hmcp.beans.IMESwitchMessage;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.GetCloudIMECallback;
import com.privilin.hmcp.listeners.LocalKeyboardModelListener;
import com.privilin.hmcp.utils.AppInfoHelper;
import com.privilin.hmcp.utils.HmIMEManager;
import com.privilin.hmcp.utils.HmInputDeviceManager;
import com.privilin.hmcp.utils.InputMethodHelper;
import com.privilin.hmcp.utils.KeyMapUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.HmcpHideEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalKeyboardModel {
    /**
     * Package-private so the static nested `ReactiveKeyboardRunnable` can log with it.
     */
    static final String TAG = LocalKeyboardModel.class.getSimpleName();
    /**
     * Compared with the current input method's package name to pick the key filter used in
     * `onKeyDown` and `onKeyUp`.
     */
    private static final String GOOGLE_INPUT_METHOD_PACKAGE = "com.google.android.inputmethod.latin";
    /**
     * Delay before a `startIM` replay runs. Each new replay or start command cancels any pending
     * one first.
     */
    private static final int REACTIVE_KEYBOARD_DELAY_TIME_MS = 20;
    /**
     * Values for `changeState`. Any value other than `STATE_SHOW` makes the view GONE, not just
     * `STATE_HIDE`.
     */
    public static final int STATE_HIDE = 0;
    public static final int STATE_SHOW = 1;

    /**
     * Named actions are sent with integer key codes such as 13 or 8. The flag forms below are sent
     * with a key-name string instead.
     */
    private final String KEYBOARD_DOWN = "keyDown";
    private final String KEYBOARD_UP = "keyUp";
    /**
     * "1" and "0" pair with `KeyEvent.keyCodeToString` names for keys that `KeyMapUtil` maps to 0
     * or for joystick releases.
     */
    private final String KEYBOARD_DOWN_FLAG = "1";
    private final String KEYBOARD_UP_FLAG = "0";
    /**
     * Characters the digits key listener accepts for number or phone input types. `setDigits`
     * replaces it, but ignores null or empty values.
     */
    private String digits = DIGITS;

    private static final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private ImeActionListener imeActionListener;
    private HmcpHideEditText mHideView;
    private final HmIMEManager mHmIMEManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Cleared while a hardware DEL is down, and around programmatic clears, so a shrinking text
     * does not send a second Backspace.
     */
    private boolean isDelListen = true;
    /**
     * Snapshot of the text taken in `beforeTextChanged`. It lets `onTextChanged` drop callbacks
     * where the content did not actually change.
     */
    private String textBeforeChange = "";

    /**
     * One reusable delayed task. It is created on the first `startIM` and cancelled whenever a new
     * start command arrives.
     */
    ReactiveKeyboardRunnable reactiveKeyboardRunnable;
    /**
     * Last full "IME:StartIM" command. A later bare `startIM` replays it, and nothing happens if
     * none was received yet.
     */
    private String lastPayload;
    LocalKeyboardModelListener listener;

    /**
     * 键盘 EditText 监听
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        // Captures the pre-change text for the no-change filter in `onTextChanged`.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The snapshot must be taken here because `onTextChanged` only receives the new text.
            textBeforeChange = s.toString();
            LogUtils.e(TAG, "键盘 EditText监听 beforeTextChanged length:" + s.length() + "; start:" + start + "; count:" + count + "; after:" + after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LogUtils.e(TAG, "键盘 EditText监听 onTextChanged length:" + s.length() + "; start:" + start + "; before:" + before + "; count:" + count);

            // 内容没有变化时直接过滤，避免误判
            if (textBeforeChange.equals(s.toString())) {
                LogUtils.e(TAG, "输入法特殊行为，内容无变化，过滤行为避免误判");
                return;
            }

            // The net length change picks one of three paths: characters added, characters
            // removed, or a same-length replacement.
            int differ = count - before;
            try {
                if (differ > 0) {
                    // Takes only the characters beyond the replaced span. For example, if the IME
                    // turns composing "he" into "hel", then start=0, before=2, count=3, so
                    // subSequence(2,3) sends just "l".
                    CharSequence change = s.subSequence(before + start, start + count);

                    LogUtils.i(TAG, "键盘 新增文字长度：" + change.length());
                    // A lone newline becomes an Enter press and release. Any other added text,
                    // including multi-character pastes, goes out as one "textIM:" message.
                    if (TextUtils.equals(change, "\n")) {
                        LogUtils.i(TAG, "键盘 新增回车");
                        sendKeyboardEvent(KEYBOARD_DOWN, 13);
                        sendKeyboardEvent(KEYBOARD_UP, 13);
                    } else {
                        sendTextContent("textIM:" + change);
                    }
                }
                // Sends a single Backspace pair per callback however many characters were removed.
                // It is skipped while a hardware DEL is held or the keyboard is reported hidden.
                if (differ < 0 && isDelListen) {
                    if (mHmIMEManager.isShowInput()) {
                        LogUtils.i(TAG, "键盘监听文字减少，发送删除键");
                        sendKeyboardEvent(KEYBOARD_DOWN, 8);
                        sendKeyboardEvent(KEYBOARD_UP, 8);
                    }
                }
                // 长度不变的替换：先发送删除键，再延时补发最后一个字符
                if (differ == 0 && count > 0) {
                    // Same-length replacements, such as "ab" becoming "ac", send one Backspace
                    // first.
                    sendKeyboardEvent(KEYBOARD_DOWN, 8);
                    sendKeyboardEvent(KEYBOARD_UP, 8);
                    // Uses the last character of the whole text, not of the changed span. In the
                    // "ac" example this is 'c', sent 50 ms after the Backspace as "textIM:c".
                    char sadd = s.toString().charAt(s.length() - 1);
                    LogUtils.e(TAG, "键盘 EditText监听 ; 补发最后一个字符");
                    mHandler.postDelayed(() -> sendTextContent("textIM:" + sadd), 50);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "键盘文本监听错误 数组可能越界");
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Only stores the shared `HmIMEManager` singleton. The view and listener are created in
     * `init`.
     */
    public LocalKeyboardModel() {
        mHmIMEManager = HmIMEManager.getInstance();
    }

    /**
     * 绑定上下文，初始化键盘
     *
     * @param context 当前Activity上下文
     * @param listener 输入法事件监听
     */
    public void init(Context context, LocalKeyboardModelListener listener) {
        // Rebuilds the hidden EditText on every call, so a view added earlier by `bind` is not
        // reused.
        LogUtils.i(TAG, "init");
        this.listener = listener;
        mHideView = new HmcpHideEditText(context);
        mHideView.setTextColor(Color.TRANSPARENT);
        mHideView.setBackgroundColor(Color.TRANSPARENT);
        // Transparent text and background plus a negative x offset keep the field off-screen while
        // it still receives IME input.
        mHideView.setX(-300);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(200, 100);
        mHideView.setLayoutParams(params);
        // Starts unfocusable. `requestFocus` later makes it focusable before it asks for focus.
        setFocus(false);
        // 防止全屏情况下点击EditText输入法自动全屏
        @SuppressLint("InlinedApi")
        int imeOption = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        mHideView.setImeOptions(imeOption);

        // Key hooks forward only a filtered set of keys. Every path returns false.
        mHideView.setOnHmKeyListener(new HmcpHideEditText.OnHmKeyListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Back, Home and Menu are never forwarded to the remote side.
                if (interceptKey(keyCode)) {
                    return false;
                }

                // If the current IME matches `GOOGLE_INPUT_METHOD_PACKAGE`, digits 0-9, DEL and
                // ENTER pass. With any other IME, only DEL and ENTER pass. Everything else is
                // assumed to reach the remote side through the `TextWatcher`.
                boolean isGoogleKeyEvent = true;
                if (isGoogleInputMethod(mHideView.getContext())) {
                    if (!isGoogleSpecialKeyCode(keyCode)) {
                        isGoogleKeyEvent = false;
                    }
                } else {
                    // 非谷歌输入法只发送删除、回车
                    if (keyCode != KeyEvent.KEYCODE_DEL && keyCode != KeyEvent.KEYCODE_ENTER) {
                        isGoogleKeyEvent = false;
                    }
                }

                if (!isGoogleKeyEvent) {
                    LogUtils.i(TAG, "onKeyDown: " + KeyEvent.keyCodeToString(keyCode) + "(" + keyCode + ") not support send");
                    return false;
                }

                // Blocks the `TextWatcher`'s shrink path until the matching key-up, so one DEL
                // press produces one Backspace.
                if (keyCode == KeyEvent.KEYCODE_DEL) {//按下删除按钮后不再发送删除
                    isDelListen = false;
                }

                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    sendKeyboardEvent(KEYBOARD_DOWN, 13);
                    return false;
                }

                // Keys with a mapped code are sent as keyDown with that number. Unmapped keys
                // (result 0) are sent with flag "1" and the key's name.
                int keyAscII = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
                if (keyAscII != 0) {
                    sendKeyboardEvent(KEYBOARD_DOWN, keyAscII);
                } else {
                    sendKeyboardEvent(KEYBOARD_DOWN_FLAG, KeyEvent.keyCodeToString(event.getKeyCode()));
                }
                return false;
            }

            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {
                // Mirrors `onKeyDown` so each forwarded press gets a matching release.
                if (interceptKey(keyCode)) {
                    return false;
                }

                // 手柄按键直接发送释放标识
                if (HmInputDeviceManager.isJoyStick(event)) {
                    // Joystick releases are sent before the IME filter runs, so they go out even
                    // when the filter below rejects the key.
                    sendKeyboardEvent(KEYBOARD_UP_FLAG, KeyEvent.keyCodeToString(event.getKeyCode()));
                }

                // Same filter as `onKeyDown`. Passing DEL here re-enables the `TextWatcher`'s
                // Backspace path.
                boolean isGoogleKeyEvent = true;
                if (isGoogleInputMethod(mHideView.getContext())) {
                    if (!isGoogleSpecialKeyCode(keyCode)) {
                        isGoogleKeyEvent = false;
                    }
                } else {
                    // 非谷歌输入法只发送删除、回车
                    if (keyCode != KeyEvent.KEYCODE_DEL && keyCode != KeyEvent.KEYCODE_ENTER) {
                        isGoogleKeyEvent = false;
                    }
                }

                if (!isGoogleKeyEvent) {
                    LogUtils.i(TAG, "onKeyUp: " + KeyEvent.keyCodeToString(keyCode) + "(" + keyCode + ") not support send");
                    return false;
                }

                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    isDelListen = true;
                }

                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    sendKeyboardEvent(KEYBOARD_UP, 13);
                    return false;
                }

                int keyAscII = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
                if (keyAscII != 0) {
                    sendKeyboardEvent(KEYBOARD_UP, keyAscII);
                } else {
                    sendKeyboardEvent(KEYBOARD_UP_FLAG, KeyEvent.keyCodeToString(event.getKeyCode()));
                }
                return false;
            }
        });

        //键盘 EditText监听
        mHideView.addTextChangedListener(textWatcher);

        // Maps the IME action id to a name. Ids not listed in the switch leave the name empty.
        mHideView.setOnEditorActionListener((v, actionId, event) -> {
            LogUtils.e(TAG, "键盘onKey onEditorAction:actionId:" + actionId + ", KeyEvent = " + event);
            String imeAction = "";
            switch (actionId) {
                case EditorInfo.IME_ACTION_NONE:
                    imeAction = "IME_ACTION_NONE";
                    break;
                case EditorInfo.IME_ACTION_GO:
                    imeAction = "IME_ACTION_GO";
                    break;
                case EditorInfo.IME_ACTION_SEARCH:
                    imeAction = "IME_ACTION_SEARCH";
                    break;
                case EditorInfo.IME_ACTION_SEND:
                    imeAction = "IME_ACTION_SEND";
                    break;
                case EditorInfo.IME_ACTION_NEXT:
                    imeAction = "IME_ACTION_NEXT";
                    break;
                case EditorInfo.IME_ACTION_DONE:
                    imeAction = "IME_ACTION_DONE";
                    break;
                case EditorInfo.IME_ACTION_PREVIOUS:
                    imeAction = "IME_ACTION_PREVIOUS";
                    break;
                default:
                    break;
            }

            // The "IME:<action>" text is only built when the action id was recognised.
            String sendText = null;
            if (!TextUtils.isEmpty(imeAction)) {
                sendText = "IME:" + imeAction;
            }

            // `imeActionListener` is non-null only when the last start command carried IME
            // options, in `parts[5]`.
            if (imeActionListener != null && !TextUtils.isEmpty(sendText)) {
                LogUtils.i(TAG, "send action id order: " + sendText);
                imeActionListener.onImeAction(sendText);
            }

            // A non-null event means the action came with a key event. It returns false here, so
            // no Enter is sent from this path.
            if (event != null) {
                LogUtils.e(TAG, "键盘onKey onEditorAction:" + event.getKeyCode());
                return false;
            }

            // 没有对应的动作时按回车键发送
            if (imeActionListener == null || TextUtils.isEmpty(sendText)) {
                // Falls back to an Enter press and release when the action was not forwarded as
                // "IME:<action>" text.
                sendKeyboardEvent(KEYBOARD_DOWN, 13);
                sendKeyboardEvent(KEYBOARD_UP, 13);
            }
            return true;
        });
    }

    /**
     * 处理键盘指令
     *
     * @param command 输入法指令
     */
    public boolean handleImeOrder(String command) {
        // `command` must be non-null, because `startsWith` is called on it. The return value tells
        // the caller whether the command was an IME command.
        LogUtils.i(TAG, "键盘指令:" + command);
        // The full start command cancels any pending replay first, so a delayed `startIM` cannot
        // overwrite the newer configuration.
        if (command.startsWith("IME:StartIM")) {
            removeReactiveRunnable(reactiveKeyboardRunnable);
            this.lastPayload = command;
            //启动输入法处理
            startKeyboard(command);
        } else if (command.startsWith("startIM")) {
            // Lower-case "startIM" is a separate command. It replays `lastPayload` after
            // `REACTIVE_KEYBOARD_DELAY_TIME_MS` instead of starting immediately.
            reactiveKeyboard(lastPayload);
        } else if (command.startsWith("stopIM")) {
            // 停止输入法处理
            if (mHideView != null && mHideView.isFocused()) {
                // Hides the keyboard only while the hidden field holds focus. `onInputHide` is
                // still sent either way.
                mHmIMEManager.hideInput();
                mHideView.setVisibility(View.INVISIBLE);
            } else {
                if (mHideView != null) {
                    LogUtils.e(HmIMEManager.TAG, "focused:" + mHideView.isFocused());
                }
            }
            if (listener != null) {
                listener.onInputHide();
            }
        } else {
            // Unrecognised commands are left to the caller.
            return false;
        }
        return true;
    }

    /**
     * 向ViewGroup中设置隐藏的EditText
     *
     * @param viewGroup 需要设置EditText监听手机键盘的ViewGroup
     */
    public boolean bind(ViewGroup viewGroup) {
        // Requires `init` to have run, so that `mHideView` exists.
        viewGroup.addView(mHideView);
        return true;
    }

    /**
     * 设置EditText的状态值，显示或者隐藏
     */
    public void changeState(int state) {
        // For example, STATE_SHOW (1) gives VISIBLE, while 0 or any other value gives GONE.
        int visibility = state == STATE_SHOW ? View.VISIBLE : View.GONE;
        mHideView.setVisibility(visibility);
    }

    /**
     * 设置事件监听
     *
     * @param platformType          游戏平台类型
     * @param iMEKeyBoardListener   输入法弹窗监听
     */
    public void setHmKeyBoardListener(GamePlatformType platformType, HmIMEManager.HmKeyBoardListener iMEKeyBoardListener) {
        mHmIMEManager.setKeyBoardListener(iMEKeyBoardListener);
        // On the X86 platform type only the manager gets the listener. On every other platform
        // type the hidden view also gets it.
        if (platformType != GamePlatformType.X86) {
            mHideView.setKeyBoardListener(iMEKeyBoardListener);
        }
    }

    /**
     * 删除EditText文本
     */
    public void clearText() {
        // Suppresses the Backspace the `TextWatcher` would send for the shrink to "", then
        // re-enables it.
        isDelListen = false;
        if (mHideView != null) {
            mHideView.setText("");
        }
        isDelListen = true;
    }

    public void setDigits(String digits) {
        // Null or empty input keeps the previous set, which starts as `DIGITS`.
        if (TextUtils.isEmpty(digits)) {
            return;
        }
        this.digits = digits;
    }

    /**
     * 设置输入法操作的上下文环境
     *
     * @param context Activity上下文
     */
    public void setAttachContext(Activity context) {
        if (null == context) {
            return;
        }
        mHmIMEManager.setAttachContext(context);
    }

    /**
     * 判断键盘是否正在显示
     *
     * @return true表示键盘正在显示，false表示键盘未显示
     */
    public boolean isShowInput() {
        return mHmIMEManager.isShowInput();
    }

    /**
     * 显示键盘
     */
    public void showInput() {
        // Shows the soft keyboard for the hidden field through the shared manager.
        mHmIMEManager.showInput(mHideView);
    }

    /**
     * 隐藏键盘
     */
    public void hideInput() {
        // Null-checks make this callable before `init`.
        if (mHmIMEManager != null) mHmIMEManager.hideInput();
        if (mHideView != null) mHideView.setVisibility(View.INVISIBLE);
    }

    public IMEListMessage toIMEListBean(JSONObject jsonObject) {
        return mHmIMEManager.toIMEListBean(jsonObject);
    }

    public IMESwitchMessage toIMESwitchBean(JSONObject jsonObject) {
        return mHmIMEManager.toIMESwitchBean(jsonObject);
    }

    /**
     * 释放资源
     */
    public void release() {
        // Throws if called before `init`, because `mHideView` is dereferenced without a check.
        mHideView.release();
    }

    /**
     * 动态设置是否获取焦点
     *
     * @param isFocus 是true/否false
     */
    private void setFocus(boolean isFocus) {
        // Focusable in touch mode is toggled together with focusable, so touch cannot focus the
        // field while it is disabled.
        LogUtils.e(TAG, "setFocus " + isFocus);
        if (mHideView != null) {
            mHideView.setFocusable(isFocus);
            mHideView.setFocusableInTouchMode(isFocus);
        }
    }

    /**
     * 设置当前隐藏输入框获取焦点
     */
    public void requestFocus() {
        // Focusability must be enabled first, otherwise `requestFocus` on the unfocusable view
        // would not take focus.
        setFocus(true);
        mHideView.requestFocus();
    }

    /**
     * 是否是谷歌输入法
     */
    public boolean isGoogleInputMethod(Context context) {
        // An empty package name, from a null context or no current IME, never matches, so the
        // non-matching filter applies.
        return GOOGLE_INPUT_METHOD_PACKAGE.equals(getInputMethodPackageName(context));
    }

    /**
     * 启动输入法
     *
     * @param command 启动输入法指令
     */
    final void startKeyboard(String command) {
        // The view is made visible and emptied before the new configuration is applied.
        changeState(LocalKeyboardModel.STATE_SHOW);

        //重新设置EditText内容之前需要去掉监听，否则清空EditText时会发送删除按键
        mHideView.removeTextChangedListener(textWatcher);
        mHideView.setText("");
        //设置监听
        mHideView.addTextChangedListener(textWatcher);

        // Reports the current IME's name, package and version on every start command.
        reportInputMethodInfo(mHideView.getContext());
        try {
            // Expects at least five colon-separated fields: `parts[3]` is the input type,
            // `parts[4]` the orientation, and the optional `parts[5]` the IME options.
            String[] parts = command.split(":");
            if (parts.length > 4) {
                // 第4段为键盘类型，第5段为屏幕方向
                String type = parts[3];

                String orientation = parts[4];
                // "0" selects landscape and "3" portrait. Other values leave the orientation
                // unchanged.
                if (!TextUtils.isEmpty(orientation)) {
                    if (TextUtils.equals(orientation, "0")) {
                        if (listener != null) {
                            listener.onScreenOrientationForKeyboard(ScreenOrientation.LANDSCAPE);
                        }
                    } else if (TextUtils.equals(orientation, "3")) { //竖屏
                        if (listener != null) {
                            listener.onScreenOrientationForKeyboard(ScreenOrientation.PORTRAIT);
                        }
                    }
                }

                if (!TextUtils.isEmpty(type)) {
                    LogUtils.i(TAG, "原 键盘类型:" + type);
                    LogUtils.i(TAG, "键盘方向:" + orientation);
                    // A non-numeric type throws here. The outer catch then skips `showInput`, so
                    // the keyboard is not shown for that command.
                    int inputType = Integer.parseInt(type);
                    // Only the first matching password variation is XOR-ed out. For example, 129
                    // (text class 1 with the password variation 128) becomes 1.
                    if ((inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                        //去掉密码
                        inputType ^= InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    } else if ((inputType & InputType.TYPE_NUMBER_VARIATION_PASSWORD) == InputType.TYPE_NUMBER_VARIATION_PASSWORD) {
                        // 去掉数字密码
                        inputType ^= InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                    } else if ((inputType & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                        //去掉可见密码
                        inputType ^= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                    } else if ((inputType & InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
                        //去掉网络密码
                        inputType ^= InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
                    }

                    // Stripping can leave 0. For example, 128 alone becomes 0, which falls back to
                    // plain text (1).
                    if (inputType == InputType.TYPE_NULL) {
                        inputType = InputType.TYPE_CLASS_TEXT;
                    }
                    LogUtils.i(TAG, "去掉安全密码键盘后 键盘类型:" + inputType);
                    CountlyUtil.recordEvent("12701", "input type: " + inputType);

                    // Reset on every start command so IME actions are forwarded only when this
                    // command carries options.
                    imeActionListener = null;
                    if (parts.length > 5 && !TextUtils.isEmpty(parts[5])) {
                        try {
                            int ime = Integer.parseInt(parts[5]);
                            // The no-extract flag set in `init` is OR-ed back in, because these
                            // options replace the earlier ones.
                            ime = ime | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
                            setImeOptions(ime);
                            // Recognised editor actions are then sent as "IME:<action>" text
                            // through `sendTextContent`.
                            imeActionListener = text -> sendTextContent(text);
                        } catch (NumberFormatException e) {
                            LogUtils.e(TAG, "set ime options error");
                        }
                    }

                    setInputType(inputType);

                    // For example, 18 (number class 2 with number-password 16) is reduced to 2
                    // above. It then matches the number class and gets the digits listener. Text
                    // class 1 does not match.
                    boolean hasNumberFlag = inputType == InputType.TYPE_CLASS_NUMBER || (inputType & InputType.TYPE_CLASS_NUMBER) == InputType.TYPE_CLASS_NUMBER;
                    boolean hasPhoneFlag = inputType == InputType.TYPE_CLASS_PHONE || (inputType & InputType.TYPE_CLASS_PHONE) == InputType.TYPE_CLASS_PHONE;

                    if (hasNumberFlag || hasPhoneFlag) {
                        LogUtils.i(TAG, "键盘 设置digits = " + digits + ", hasNumberFlag = " + hasNumberFlag + ", hasPhoneFlag = " + hasPhoneFlag);
                        setInternalDigits(digits);
                    } else {
                        setDefaultDigits(inputType);
                    }
                } else {
                    setDefaultDigits(InputType.TYPE_CLASS_TEXT);
                }
            } else {
                setDefaultDigits(InputType.TYPE_CLASS_TEXT);
                LogUtils.e(TAG, "键盘指令错误 StartIM command Error");
            }
            // If the keyboard is already up, its height percent is reported before `showInput`.
            if (isShowInput()) {
                if (listener != null) {
                    listener.onSendKeyboardHeightPercent();
                }
            }
            showInput();
            if (listener != null) {
                listener.onCallbackLocalKeyboardShow();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "开启键盘命令异常:" + command);
        }

    }

    /**
     * 延时检查输入法类型，重新激活键盘
     *
     * @param command 上一次的启动输入法指令
     */
    private void reactiveKeyboard(String command) {
        // Does nothing if no start command has been received yet.
        if (TextUtils.isEmpty(command)) {
            LogUtils.e(TAG, "键盘: payload is null, stop reactive");
            return;
        }
        LogUtils.e(TAG, "键盘: try to reactive keyboard");

        // Reuses one task. Cancelling it first keeps at most one replay pending.
        if (reactiveKeyboardRunnable == null) {
            reactiveKeyboardRunnable = new ReactiveKeyboardRunnable();
        } else {
            removeReactiveRunnable(reactiveKeyboardRunnable);
        }
        reactiveKeyboardRunnable.setPayload(command);
        // When the task runs, it asks the listener to check the IME type. The callback then
        // restarts with the saved payload, whatever type it reports.
        reactiveKeyboardRunnable.setListener(payload -> {
            if (listener != null) {
                listener.onCheckImeType(new GetCloudIMECallback() {
                    @Override
                    public void onResult(String imeType) {
                        LogUtils.i(TAG, "payload: " + payload + ", current ime type: " + imeType);
                        // The callback is handed back through `checkImeTypeFinished` after the
                        // keyboard restarts.
                        startKeyboard(payload);
                        checkImeTypeFinished(this);
                    }
                });
            }
        });
        // Posted on the main looper, so the replay runs on the UI thread.
        mHandler.postDelayed(reactiveKeyboardRunnable, REACTIVE_KEYBOARD_DELAY_TIME_MS);
    }

    /*通知输入法类型检测完成*/
    final void checkImeTypeFinished(GetCloudIMECallback callback) {
        // Passes the same callback instance back to the listener once the restart is done.
        if (listener != null) {
            listener.onCheckImeTypeFinished(callback);
        }
    }

    /**
     * 设置输入法选项，类似设置输入搜索样式
     */
    private void setImeOptions(int options) {
        if (mHideView == null) {
            return;
        }
        mHideView.setImeOptions(options);
    }

    /**
     * 设置输入法类型
     */
    private void setInputType(int inputType) {
        if (mHideView == null) {
            return;
        }

        mHideView.setInputType(inputType);
    }

    /**
     * 设置键盘允许输入的字符
     */
    private void setInternalDigits(String digits) {
        if (TextUtils.isEmpty(digits)) {
            return;
        }

        // Only characters in `digits` are accepted. Null or empty leaves the current key listener.
        mHideView.setKeyListener(DigitsKeyListener.getInstance(digits));
    }

    /**
     * 设置输入类型
     */
    private void setDefaultDigits(int inputType) {
        // `TextView` takes its input type from a newly set key listener. `HmKeyListener` carries
        // the computed type so `setKeyListener` keeps it.
        mHideView.setKeyListener(new HmKeyListener(inputType));
    }

    /**
     * 键盘事件发送
     *
     * @param action 键盘状态
     * @param keyId  键码
     */
    private void sendKeyboardEvent(String action, int keyId) {
        if (listener != null) {
            // No listener means key events are silently dropped.
            listener.onKeyboardEvent(action, keyId);
        }
    }

    /**
     * Used with the "1"/"0" flags and `KeyEvent` key names rather than numeric codes.
     */
    private void sendKeyboardEvent(String action, String msg) {
        if (listener != null) {
            listener.onKeyboardEvent(action, msg);
        }
    }

    /**
     * 发送文本内容
     */
    private void sendTextContent(String text) {
        if (listener != null) {
            // Carries both "textIM:" text and "IME:<action>" strings.
            listener.onSendText(text);
        }
    }

    /**
     * 统计输入法相关信息
     */
    private void reportInputMethodInfo(Context context) {
        if (context == null) {
            LogUtils.i(TAG, "report input method info fail, context is null");
            return;
        }
        // Each getter looks up the current IME again. Any of them yields "" when it cannot be
        // resolved.
        String inputMethodName = getInputMethodName(context);
        String inputMethodPackage = getInputMethodPackageName(context);
        String inputMethodVersion = getInputMethodVersion(context);
        try {
            JSONObject object = new JSONObject();
            object.put("name", inputMethodName);
            object.put("package", inputMethodPackage);
            object.put("version", inputMethodVersion);
            // JSON errors are ignored. The log line below is still written.
            CountlyUtil.recordEvent("12708", object.toString());
        } catch (JSONException e) {
            // ignore
        }
        LogUtils.i(TAG, "input method: name: " + inputMethodName + ", package: " + inputMethodPackage + ", version: " + inputMethodVersion);
    }

    /**
     * 获取输入法名称
     */
    private String getInputMethodName(Context context) {
        if (context == null) {
            return "";
        }

        // Returns "" when no current IME info is available.
        InputMethodInfo info = InputMethodHelper.getCurrentInputMethodInfo(context);
        if (info != null) {
            return info.loadLabel(context.getPackageManager()).toString();
        }
        return "";
    }

    /**
     * 获取输入法包名
     */
    private String getInputMethodPackageName(Context context) {
        if (context == null) {
            return "";
        }

        InputMethodInfo info = InputMethodHelper.getCurrentInputMethodInfo(context);
        if (info != null) {
            return info.getPackageName();
        }
        return "";
    }

    /**
     * 获取输入法版本
     */
    private String getInputMethodVersion(Context context) {
        if (context == null) {
            return "";
        }

        InputMethodInfo info = InputMethodHelper.getCurrentInputMethodInfo(context);
        if (info == null) {
            return "";
        }
        // Looks up the package through the hidden view's context rather than the `context`
        // parameter.
        PackageInfo packageInfo = AppInfoHelper.getAppPackageInfo(mHideView.getContext(), info.getPackageName());
        if (packageInfo != null) {
            return packageInfo.versionName;
        }
        return "";
    }

    private void removeReactiveRunnable(ReactiveKeyboardRunnable runnable) {
        if (runnable == null) {
            return;
        }
        // Clears the payload and listener as well as removing the post, so a run that still fires
        // does nothing, since `run` checks the listener.
        runnable.setPayload(null);
        runnable.setListener(null);
        mHandler.removeCallbacks(runnable);
        LogUtils.i(TAG, "remove reactive keyboard runnable");
    }

    private boolean interceptKey(int keyCode) {
        // These keys return true here, and both key hooks then stop without sending anything.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME
                || keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return false;
    }

    private boolean isGoogleSpecialKeyCode(int keyCode) {
        // Filter used only when the current IME matches `GOOGLE_INPUT_METHOD_PACKAGE`.
        switch (keyCode) {
            // 数字 + 退格 + 回车
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Reports a fixed input type and consumes no keys, because every handler returns false. Key
     * events therefore reach the view's default handling.
     */
    private static class HmKeyListener implements KeyListener {
        private final int inputType;

        public HmKeyListener(int inputType) {
            this.inputType = inputType;
        }

        @Override
        public int getInputType() {
            return inputType;
        }

        @Override
        public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
            // Returning false leaves the key unconsumed by this listener.
            return false;
        }

        @Override
        public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public boolean onKeyOther(View view, Editable text, KeyEvent event) {
            return false;
        }

        @Override
        public void clearMetaKeyState(View view, Editable content, int states) {
        }
    }

    /**
     * A delayed task whose payload and listener are reassigned before each post and cleared on
     * cancel.
     */
    static class ReactiveKeyboardRunnable implements Runnable {
        private String payload;
        private ReactiveKeyboardRunnableListener listener;

        public ReactiveKeyboardRunnable() {
        }

        @Override
        public void run() {
            LogUtils.i(TAG, "reactive keyboard is running...");
            // A cleared listener makes a run that fires late a no-op.
            if (listener != null) {
                listener.onReactive(payload);
            }
        }

        public void setPayload(String payload) {
            this.payload = payload;
        }

        public void setListener(ReactiveKeyboardRunnableListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Receives the payload captured when the task was posted.
     */
    interface ReactiveKeyboardRunnableListener {
        void onReactive(String payload);
    }

    /**
     * Receives "IME:<action>" strings from the editor-action listener.
     */
    interface ImeActionListener {
        void onImeAction(String command);
    }
}
