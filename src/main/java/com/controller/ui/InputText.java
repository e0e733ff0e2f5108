/*
 * Mirrors what the user types into a hidden, one-pixel-high EditText onto a remote session through
 * the bridge service from APIFactory. A TextWatcher takes the text before and after each edit, and
 * sendChangedStr reduces the pair to a delete count plus inserted text. Both are posted to the
 * EditText's queue in that order. A backspace on empty text changes nothing the watcher can see,
 * so the key callback catches it and sends it as a single key. The soft keyboard listener reports
 * the keyboard height relative to the stream view when shown, and a zero height once when hidden,
 * using isShowIme to pair the two.
 */
package com.controller.ui;

import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.controller.utils.SyUtils;
import com.draletro.core.api.APIFactory;
import com.draletro.play.api.LightPlayView;

/**
 * 监听安卓原生输入框，将字符变化发送给服务端进行处理
 */
public class InputText {
    public static final String TAG = "InputTextDialog";
    private long lastSendTime = 0;
    /**
     * Uptime of the last watcher callback. onKeyCode compares it with KeyEvent.getDownTime(),
     * which uses the same SystemClock.uptimeMillis() base, to tell whether the watcher already
     * handled a backspace.
     */
    private long lastTextChangeTime = 0;
    private Context mContext;
    /**
     * Text before the current edit, captured in beforeTextChanged and paired with newString in
     * afterTextChanged.
     */
    private String oldString;
    private String newString;
    final KeyCodeListenEditText editText;
    public static final int TYPE_PC_WIN_GAME = 1;
    public static final int TYPE_ANDROID_GAME = 2;
    /**
     * Set only after keyBoardShow has reported a height, so keyBoardHide sends the zero height
     * once per shown keyboard.
     */
    private boolean isShowIme = false;

    public InputText(Context activity) {
        mContext = activity;
        editText = new KeyCodeListenEditText(mContext);
        editText.setGravity(Gravity.CENTER);
        editText.requestFocus();
        editText.setSingleLine();
        // IME_ACTION_SEND makes the IME's action key reach the editor action listener below as a
        // send, which is forwarded as Enter.
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_SEND);
        editText.setKeyEventCallback(new KeyCodeListenEditText.KeyEventCallback() {
            @Override
            public void onKeyCode(KeyEvent event) {
                //对于点击了回删剩余又发送了一次回删，如：补ab，回删两次。发送了两次回删。服务端出现回删两次
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
                    // On empty text the watcher sees no change, so the backspace is sent here as a
                    // single key. When the watcher already sent the deletion during this key press,
                    // sending it here too would delete twice.
                    if (TextUtils.isEmpty(editText.getText().toString())
                            && lastTextChangeTime < event.getDownTime()) {
                        sendDeleteValue();
                    }
                }
            }

            @Override
            public void onDelete() {
                APIFactory.getIGamePadBridgeService().debugLog(TAG, "onDelete: ");
                // Only empty text is handled here, because a deletion in non-empty text shows up
                // as a text change and is diffed by the watcher instead.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    APIFactory.getIGamePadBridgeService().debugLog(TAG, "system callback delete ");
                    sendDeleteValue();
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any other action id returns false, so the EditText keeps its default handling.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEND:
                        sendEnterKey();
                        return true;
                    default:
                        return false;
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                APIFactory.getIGamePadBridgeService().debugLog(TAG, "beforeTextChanged: " + s.toString());
                // Stored before the edit is applied, so afterTextChanged can diff against it.
                oldString = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                APIFactory.getIGamePadBridgeService().debugLog(TAG, "afterTextChanged: " + s.toString());
                newString = s.toString();
                // Recorded before sending, so a backspace key-up that follows this change sees a
                // later time than its down time and is not sent a second time.
                lastTextChangeTime = SystemClock.uptimeMillis();
                try {
                    // Exceptions from diffing or sending are caught, so one failure does not stop
                    // later edits from being tracked.
                    sendChangedStr(oldString, newString);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //切换为最后一个，避免回删一直无回应，转为英文才有效果
                editText.setSelection(editText.getText().toString().length());
            }
        });
        SoftKeyBoardListener.clear();
        SoftKeyBoardListener.setListener(
                APIFactory.getIGamePadBridgeService().getActivity(),
                SyUtils.getResolutionHeight(APIFactory.getIGamePadBridgeService().getContext()),
                new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                    @Override
                    public void keyBoardShow(int height) {
                        APIFactory.getIGamePadBridgeService().debugLog(TAG, "keyBoardShow: " + height);
                        // Stays null when the bridge has no LightPlayView; then nothing is sent
                        // and isShowIme stays false.
                        SurfaceView view = null;
                        if (editText != null) {
                            APIFactory.getIGamePadBridgeService().debugLog(TAG, "editText requestFocus");
                            editText.requestFocus();
                        }

                        LightPlayView lpView = APIFactory.getIGamePadBridgeService().getLpView();
                        if (lpView != null) {
                            view = lpView.getStreamView();
                        }

                        // A zero height would divide by zero below, and means the view has not
                        // been laid out yet.
                        if (view != null && view.getHeight() > 0) {
                            FrameLayout parent = (FrameLayout) view.getParent();
                            APIFactory.getIGamePadBridgeService().
                                    debugLog(TAG, "keyBoardShow: view" + view.getBottom() + "," +
                                            "parent:" + parent.getBottom() + ",streamViewHei:" + view.getHeight());

                            // This is the gap between the stream view's bottom and its parent's
                            // bottom, i.e. the part of the keyboard that covers no video. The cast
                            // above throws ClassCastException if the parent is not a FrameLayout.
                            int StreamViewRealHeight = parent.getBottom() - view.getBottom();
                            int keyBoardExDis = height - StreamViewRealHeight;
                            // The overlap is sent as parts per 10000 of the stream view height.
                            // Parent bottom 1080, view bottom 1000, keyboard 500 and view height
                            // 900 give 500 - 80 = 420, and 420 * 10000 / 900 = 4666 after integer
                            // division. The value is negative when the keyboard is shorter than
                            // the gap.
                            int sendkeyBoardHeight = keyBoardExDis * 10000 / view.getHeight();
                            APIFactory.getIGamePadBridgeService().debugLog(TAG, "sendKeyboardHeight:" + sendkeyBoardHeight);
                            APIFactory.getIGamePadBridgeService().sendKeyboardHeight(sendkeyBoardHeight);
                            isShowIme = true;
                        }
                    }

                    @Override
                    public void keyBoardHide(int height) {
                        APIFactory.getIGamePadBridgeService().debugLog(TAG, "keyBoardHide: " + height);
                        if (isShowIme) {
                            isShowIme = false;
                            sendDismissData();
                        }
                    }
                });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Full width, forced to one pixel high and pinned to the top, so the field can hold focus
        // and receive IME input while taking almost no screen space.
        params.height = 1;
        params.gravity = Gravity.TOP;

        // The view is attached to the bridge's parent view during construction, so each instance
        // adds one more EditText there.
        APIFactory.getIGamePadBridgeService().getParentView().addView(editText, params);
    }

    /**
     * 改变的字符
     */
    public void sendChangedStr(String oldStr, String newStr) {
        // Reduces an edit to "delete from the end, then insert". The shared prefix is kept,
        // everything after it in oldStr is deleted, and everything after it in newStr is inserted.
        // For "abc" to "abxy" the prefix is 2, so 3 - 2 = 1 character is deleted and "xy" is
        // inserted. From an empty oldStr the whole newStr is inserted; to an empty newStr the
        // whole oldStr is deleted.
        int sameStartDir = 0;
        int delteNum = 0;
        if (!TextUtils.isEmpty(oldStr)) {
            if (TextUtils.isEmpty(newStr)) {
                delteNum = TextUtils.isEmpty(oldStr) ? 0 : oldStr.length();
                newStr = "";
            } else {
                int oldEnd = oldStr.length() - 1;
                int newEnd = newStr.length() - 1;

                while ((sameStartDir <= oldEnd && sameStartDir <= newEnd) &&
                        oldStr.charAt(sameStartDir) == newStr.charAt(sameStartDir)) {
                    sameStartDir++;
                }
                delteNum = oldEnd - sameStartDir + 1;
                newStr = newStr.substring(sameStartDir, newEnd + 1);
            }
        }


        // The deletion is posted before the insertion, and both go through the same View.post
        // queue, so the remote side applies them in this order.
        if (delteNum > 0) {
            sendDeleteStr(delteNum);
        }

        if (!TextUtils.isEmpty(newStr)) {
            sendInsertData(newStr);
        }

    }

    public String isSubsequence(String str, String origin) {
        // If str occurs anywhere in origin, the result is origin without its first str.length()
        // characters; an empty str therefore returns origin unchanged.
        if (origin.contains(str)) {
            return origin.substring(str.length());
        }

        int sl = str.length();//用于匹配的字符串A的长度
        int ol = origin.length();//原字符串长度
        int i = 0;//定义A字符串的开始位置
        int j = 0;//定义原字符串的开始位置
        String cutStr = "";//定义需要裁剪的左部分字符串

        int deleteCount = 0;
        // Otherwise str's characters are matched greedily and in order against origin, and each
        // match is removed from a copy, with removeIndex shifted left by the number already
        // removed. For str "ac" and origin "abcd", 'a' at 0 is removed giving "bcd", then 'c' at 2
        // maps to index 1 giving "bd".
        while (i < sl && j < ol) {
            if (str.charAt(i) == origin.charAt(j)) {
                if (TextUtils.isEmpty(cutStr)) {
                    cutStr = origin;
                }
                int removeIndex = j - deleteCount;
                cutStr = removeByIndex(cutStr, removeIndex);
                deleteCount++;
                i++;
            }
            j++;
        }

        // Null means not every character of str was found in order.
        if (i == sl)
            return cutStr;
        else
            return null;
    }

    public String removeByIndex(String inStr, int index) {
        // Drops the single character at index; an index outside 0 to length - 1 throws
        // StringIndexOutOfBoundsException.
        return inStr.substring(0, index) + inStr.substring(index + 1, inStr.length());
    }

    /**
     * 用于keyBoardDismiss，系统键盘收起，但焦点未消失
     * 这个方法是当再次弹出键盘，强制告知服务端键盘已收起
     */
    private void sendDismissData() {
        APIFactory.getIGamePadBridgeService().debugLog(TAG, "sendKeyboardHeight: 0");
        // Reports a zero keyboard height and drops focus, so the field no longer holds the IME
        // target.
        APIFactory.getIGamePadBridgeService().sendKeyboardHeight(0);
        if (editText != null) {
            editText.clearFocus();
        }
    }

    /**
     * 发送输入数据
     */
    private void sendInsertData(final String text) {
        if (editText != null) {
            // Sent from the EditText's message queue rather than directly, which keeps its order
            // with sendDeleteStr calls posted the same way.
            editText.post(new Runnable() {
                @Override
                public void run() {
                    lastSendTime = System.currentTimeMillis();
                    APIFactory.getIGamePadBridgeService().debugLog(TAG, "sendInsertData: " + text + ", length:" + text.length());
                    APIFactory.getIGamePadBridgeService().sendInsertData(text);
                }
            });
        } else {
            lastSendTime = System.currentTimeMillis();
            APIFactory.getIGamePadBridgeService().debugLog(TAG, "sendInsertData: " + text + ", length:" + text.length());
            APIFactory.getIGamePadBridgeService().sendInsertData(text);
        }

    }

    /**
     * 发送多个回删
     *
     * @param mDeleteLen 回删的字符数
     */
    private void sendDeleteStr(final int mDeleteLen) {
        if (editText != null) {
            editText.post(new Runnable() {
                @Override
                public void run() {
                    lastSendTime = System.currentTimeMillis();
                    APIFactory.getIGamePadBridgeService().debugLog(TAG, "sendDeleteStr1: " + mDeleteLen);
                    APIFactory.getIGamePadBridgeService().sendDeleteData(mDeleteLen);
                }
            });
        } else {
            lastSendTime = System.currentTimeMillis();
            APIFactory.getIGamePadBridgeService().debugLog(TAG, "sendDeleteStr2: " + mDeleteLen);
            APIFactory.getIGamePadBridgeService().sendDeleteData(mDeleteLen);
        }

    }

    /**
     * 发送回删单个
     */
    private void sendDeleteValue() {
        APIFactory.getIGamePadBridgeService().debugLog(TAG, "sendDeleteValue");
        // Sends one key event code instead of a delete count; this form is used when the text is
        // already empty.
        APIFactory.getIGamePadBridgeService().sendAndroidEventCode(67);
    }

    /**
     * 发送回车
     */
    private void sendEnterKey() {
        APIFactory.getIGamePadBridgeService().debugLog(TAG, "sendEnterKey: ");
        APIFactory.getIGamePadBridgeService().sendEnterData();
    }

    public EditText getEditText() {
        return editText;
    }

    public void setDisableCallback(boolean disable) {
        // Passed straight to the static SoftKeyBoardListener, so it affects whichever listener is
        // registered there, not only this instance.
        SoftKeyBoardListener.setDisableCallback(disable);
    }
}
