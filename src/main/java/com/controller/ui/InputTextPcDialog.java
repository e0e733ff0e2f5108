/*
 * Shows a bottom dialog with a single-line field that collects text and sends it as one control
 * packet on the send button or the IME send action. The field always starts with a U+FEFF marker
 * character. When a backspace removes it, the text length drops to zero, which is sent as a
 * backspace press and release, and the watcher then puts the marker back. A global layout listener
 * dismisses the dialog when its content jumps down the screen by more than 500 pixels. Both
 * dismiss and cancel remove that listener and hide the soft keyboard.
 */
package com.controller.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.controller.gamepad.R;
import com.controller.manager.ResourceManager;
import com.controller.utils.PacketCreatorUtils;
import com.controller.utils.ScreenUtils;
import com.draletro.core.common.log.VIULogger;
import com.draletro.play.gamepadcontroller.GamePadInput;

public class InputTextPcDialog extends Dialog {

    private static final String TAG = "InputTextDialog";

    private Context mContext;
    private int lastScreenLocationY;
    private View contentView;
    private GamePadInput mGamePadInput;
    public static final int TYPE_PC_WIN_GAME = 1;
    public static final int TYPE_ANDROID_GAME = 2;
    /**
     * Kept as the first character of the field and stripped from the text that is sent.
     */
    private static final String ZERO_WIDTH_SPACE = "\uFEFF";

    final EditText editText;
    /**
     * Text length seen by the last watcher call; it starts at 1 to count the marker set in the
     * constructor.
     */
    int preLength = 0;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (contentView == null) return;
            int[] location = new int[2];
            contentView.getLocationOnScreen(location);
            VIULogger.water(VIULogger.DEBUG, TAG + ":", "locationX: " + location[0] + "locationY: " + location[1]);
            // A stored value of 0 means there is no sample yet, so that position is recorded
            // without comparing.
            if (lastScreenLocationY == 0) {
                lastScreenLocationY = location[1];
            } else {
                // Only a downward move is checked: Y going from 300 to 900 gives 600 and
                // dismisses, while a move up is just recorded.
                if (location[1] - lastScreenLocationY > 500) {
                    VIULogger.water(VIULogger.DEBUG, TAG + ":", "dismiss because keyboardHide");
                    dismiss();
                }
                lastScreenLocationY = location[1];
            }
        }
    };

    public InputTextPcDialog(Context context) {
        super(context, R.style.LPKeyboardStyle);
        this.mContext = context;
        this.mGamePadInput = new GamePadInput();

        Window window = getWindow();
        View rootView = LayoutInflater.from(ResourceManager.getContext()).inflate(ResourceManager.getLayout("vrviu_input"), null);
        editText = (EditText) rootView.findViewById(R.id.et_input);
        editText.setFocusable(true);
        editText.setText(ZERO_WIDTH_SPACE);
        preLength = preLength + 1;
        // The limit counts the marker, which leaves 127 characters for the user.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(128)});
        editText.setFocusableInTouchMode(true);
        editText.setSingleLine();
        editText.requestFocus();

        //点击发送，传输文本
        Button button = (Button) rootView.findViewById(R.id.btn_input_ensure);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleInputData();
            }
        });

        //监听回车，传输文本
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEND:
                        handleInputData();
                        dismiss();
                        return true;
                    default:
                        return false;
                }
            }
        });

        //监听文本删除，本地键盘才有用
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                int length = text.length();
                // Only a drop to zero length sends a backspace, which happens when the marker
                // itself is deleted; shorter but non-empty text sends nothing. When the marker is
                // deleted, length 0 is below preLength 1, so one backspace is sent.
                if (length < preLength) {
                    if (length == 0) {
                        sendDeleteValue();
                    }
                }
                // Updated before setText below, because setText re-enters this watcher and the
                // nested call must compare against the new length.
                preLength = length;

                //添加0宽空格，开启本地键盘时，才能监听到回删，其他键盘监听不到
                if (!text.startsWith(ZERO_WIDTH_SPACE)) {
                    // Puts the marker in front and removes any copies elsewhere, so "a" typed
                    // before the marker becomes marker + "a". The nested watcher call then finds
                    // the marker first and makes no further change.
                    text = ZERO_WIDTH_SPACE + text.replace(ZERO_WIDTH_SPACE, "");
                    editText.setText(text);
                }

                //0宽无法正常移动到末尾，导致删除时光标逻辑与text不一致
                if (text.equals(ZERO_WIDTH_SPACE)) {
                    moveSelectionToLast(editText);
                }

            }
        });

        // 设置 Dialog 大小与位置
        window.setGravity(Gravity.BOTTOM);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width becomes the display width and height 40 dp, replacing the FILL_PARENT and
        // WRAP_CONTENT values above.
        params.width = window.getWindowManager().getDefaultDisplay().getWidth();
        params.height = ScreenUtils.dp2px(40, getContext());
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        contentView = rootView;
        setContentView(contentView, params);
    }

    /**
     * 发送用户输入的文本
     */
    public void handleInputData() {
        // The marker is removed first, so a field holding only the marker counts as empty and
        // sends nothing.
        String inputStr = editText.getText().toString().replace(ZERO_WIDTH_SPACE, "");
        if (!TextUtils.isEmpty(inputStr)) {
            byte[] byteData = PacketCreatorUtils.createByteData(inputStr.getBytes());
            if (mGamePadInput != null) {
                mGamePadInput.sendControlPacket(byteData);
            }
        }
        dismiss();
    }

    /**
     * 发送回删单个
     */
    private void sendDeleteValue() {
        if (mGamePadInput != null) {
            // 退格键按下，稍后抬起
            mGamePadInput.sendKeyboardInput((short) 8, (byte) 3, (byte) 0);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mGamePadInput.sendKeyboardInput((short) 8, (byte) 4, (byte) 0);
        }
    }

    private void moveSelectionToLast(EditText editText) {
        int selectionEnd = editText.getText().length();
        editText.setSelection(selectionEnd);
    }

    public void requestFocus() {
        if (editText != null) {
            editText.requestFocus();
        }
    }

    @Override
    public void dismiss() {
        if (contentView != null) {
            // Stops layout callbacks from calling dismiss again for a dialog that is already
            // closing.
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        hideSoftInput(getWindow());
        super.dismiss();
    }

    @Override
    public void cancel() {
        if (contentView != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        hideSoftInput(getWindow());
        super.cancel();
    }

    public void hideSoftInput(Window window) {
        if (window == null) {
            return;
        }
        try {
            // Hides the keyboard for whichever view in the window has focus. With no focused view
            // nothing is done, and any exception is only printed.
            View view = window.getCurrentFocus();
            if (view != null) {
                VIULogger.water(VIULogger.WATER, TAG + ":", "dismiss because force hideSoftInput");
                InputMethodManager imm = (InputMethodManager) window.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public EditText getEditText() {
        return editText;
    }
}
