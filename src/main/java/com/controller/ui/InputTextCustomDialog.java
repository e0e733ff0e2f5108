/*
 * Shows a top-aligned, full-width dialog with one text field and confirm and cancel buttons, and
 * sends the entered text as a single control packet. The constructor stores the initial text and
 * focus choice, which initView applies during onCreate. Confirm or the back key runs
 * handleInputData, which wraps non-empty text with PacketCreatorUtils, sends it through
 * GamePadInput and dismisses. Cancel only restores the initial text, and dismissing first hides
 * the soft keyboard of the focused field.
 */
package com.controller.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.controller.gamepad.R;
import com.controller.utils.PacketCreatorUtils;
import com.draletro.play.gamepadcontroller.GamePadInput;

public class InputTextCustomDialog extends Dialog implements View.OnClickListener, DialogInterface.OnKeyListener {
    private static final String TAG = InputTextCustomDialog.class.getSimpleName();

    /**
     * Initial text; the cancel button resets the field to it.
     */
    protected String mContent;
    private boolean mFocus;

    private EditText mEditInput;

    private Button mBtnYes;
    private Button mBtnCancel;
    private GamePadInput mGamePadInput;

    public InputTextCustomDialog(Context context) {
        // This constructor leaves mContent null and mFocus false, so the field starts empty and
        // unfocused.
        super(context, R.style.inputTextDialogStyle);
        mGamePadInput = new GamePadInput();
    }

    public InputTextCustomDialog(Context context, boolean focus, String content) {
        super(context, R.style.inputTextDialogStyle);
        mGamePadInput = new GamePadInput();
        mFocus = focus;
        mContent = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input);
        setCanceledOnTouchOutside(true);
        initView();
    }

    public void initView() {
        mBtnYes = (Button) findViewById(R.id.btn_yes);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mEditInput = (EditText) findViewById(R.id.edit_input);

        mBtnYes.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        setOnKeyListener(this);

        mEditInput.setFocusable(true);
        mEditInput.setFocusableInTouchMode(true);
        // mFocus decides whether the field starts as the IME target.
        if (mFocus) {
            mEditInput.requestFocus();
        } else {
            mEditInput.clearFocus();
        }
        setText(mContent);
        Window window = getWindow();
        window.setGravity(Gravity.TOP);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        // 将宽度设置为屏幕宽度
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // 将高度设置为包裹内容
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Runs on every back key event whatever its action. Returning false below leaves
                // the event to the dialog's default back handling.
                handleInputData();
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_yes) {
            handleInputData();
        } else if (id == R.id.btn_cancel) {
            // Cancel keeps the dialog open and only restores the text given at construction.
            setText(mContent);
        }
    }

    /**
     * Needs mEditInput, so it works only after onCreate. Null clears the field; other text puts
     * the cursor at its end.
     */
    public void setText(String content) {
        if (content != null) {
            mEditInput.setText(content);
            mEditInput.setSelection(content.length());
        } else {
            mEditInput.setText("");
        }
    }

    public void handleInputData() {
        String inputStr = mEditInput.getText().toString();
        if (!TextUtils.isEmpty(inputStr)) {
            // String.getBytes() uses the platform default charset. Empty text sends nothing, but
            // the dialog is still dismissed.
            byte[] byteData = PacketCreatorUtils.createByteData(inputStr.getBytes());
            if (mGamePadInput != null) {
                mGamePadInput.sendControlPacket(byteData);
            }
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        // 要主动去隐藏键盘，否则某些键盘不会消失。只隐藏当前获取焦点的View的键盘。
        View focusView = getCurrentFocus();
        // A null focus fails instanceof, so the keyboard is left alone when nothing has focus.
        if (focusView instanceof TextView) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService
                    (Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
        super.dismiss();
    }
}
