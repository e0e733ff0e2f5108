/*
 * Bottom-anchored full-screen input dialog that sends typed text to a game through the gamepad
 * input API. Construction runs init and initView first, wiring the buttons, the key and cancel
 * listeners and a length filter; reset then loads the caller's focus flag and text. Confirm sends
 * the text and dismisses. Back or an outside touch cancels, and onCancel sends the text too. The
 * cancel button only dismisses. Empty text is sent as keyboard events instead of a packet. Every
 * dismiss hides the keyboard, notifies the DialogListener and cancels the length warning toast.
 */
package com.draletro.opensdk.business;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.controller.utils.PacketCreatorUtils;
import com.draletro.core.api.APIFactory;
import com.draletro.opensdk.R;
import com.draletro.play.gamepadcontroller.IGamePadInput;

public class InputTextCustomDialog extends Dialog implements View.OnClickListener, DialogInterface.OnKeyListener, DialogInterface.OnCancelListener {

    private final String TAG = getClass().getSimpleName();
    private final String BACKSPACES = "\b";
    private IGamePadInput mGamePadInput;
    private boolean mFocus;
    protected String mContent;
    private Context mContext;
    private EditText mEditInput;
    private Button mBtnYes;
    private Button mBtnCancel;
    /**
     * Created lazily by the length filter the first time input is rejected, then reused and
     * cancelled on dismiss.
     */
    private CustomToast mCustomToast;
    /**
     * Time of the last warning toast, used to show it at most once per second.
     */
    private long showToastTime;

    private final int CONTENT_MAX_LENGTH = 500;
    //默认最大长度输入为500
    private int mContentMaxlength = CONTENT_MAX_LENGTH;

    private DialogListener mDialogListener;

    public InputTextCustomDialog(Context context) {
        super(context, R.style.inputTextDialogStyle);
        this.mContext = context;
        mGamePadInput = APIFactory.createGamePadInput(); //获取GamepadInputAPI
        init(context);
    }

    /**
     * init has already run with empty text and no focus, so reset here loads the real values.
     */
    public InputTextCustomDialog(Context context, boolean focus, String content) {
        this(context);
        reset(focus, content);
    }

    public InputTextCustomDialog(Context context, boolean focus, String content, int inputMaxLength) {
        this(context, focus, content);
        // Assigned after the filter was built, so the filter is rebuilt with the requested cap.
        this.mContentMaxlength = inputMaxLength;
        mEditInput.setFilters(new InputFilter[]{new TextLengthFilter(mContentMaxlength, mContext)});
    }

    protected void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_custom_input, null);
        // The keyboard is asked to show when the window gets focus, and ADJUST_NOTHING keeps the
        // window from resizing or panning for it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // An outside touch cancels rather than dismisses, so it goes through onCancel and sends
        // the current text.
        setCanceledOnTouchOutside(true);
        initView(contentView);
        setContentView(contentView);
        setOnCancelListener(this);
    }

    public void initView(View view) {
        mBtnYes = view.findViewById(R.id.btn_yes);
        mBtnCancel = view.findViewById(R.id.btn_cancel);
        mEditInput = view.findViewById(R.id.edit_input);
        mEditInput.setMaxHeight(mContentMaxlength);
        // The filter captures the cap when it is built, so changing mContentMaxlength later has no
        // effect until a new filter is set.
        InputFilter[] filters = {new TextLengthFilter(mContentMaxlength, mContext)};
        mEditInput.setFilters(filters);
        mBtnYes.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        setOnKeyListener(this);
        mEditInput.setFocusable(true);
        mEditInput.requestFocus();
        mEditInput.setFocusableInTouchMode(true);
        // mFocus and mContent still hold their defaults here, so this only clears the field.
        reset(mFocus, mContent);
        /** 设置窗口属性 */
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

    }

    public void reset(boolean focus, String content) {
        this.mContent = content;
        this.mFocus = focus;
        setText(mContent);
    }

    @Override
    public void show() {
        super.show();
        if (mFocus) {
            mEditInput.setFocusable(true);
            mEditInput.setFocusableInTouchMode(true);
            mEditInput.requestFocus();
        } else {
            mEditInput.clearFocus();
        }
    }


    @Override
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        Log.e(TAG, "onKey:" + i + " keyEvent:" + keyEvent);
        // Called for every key event with the back code, both down and up; returning false leaves
        // the event unconsumed for the dialog's own handling.
        if (i == KeyEvent.KEYCODE_BACK) {
            cancel();
        }
        // The back key cancels the dialog, which triggers onCancel.
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The cancel button dismisses without sending and without going through onCancel.
        if (id == R.id.btn_yes) {
            handleInputData(true);
        } else if (id == R.id.btn_cancel) {
            dismiss();
        }
    }

    public void setText(String content) {
        if (content != null) {
            mEditInput.setText(content);
            mEditInput.setSelection(content.length());
        } else {
            mEditInput.setText("");
        }
    }

    public void handleInputData(boolean dismiss) {
        String text = mEditInput.getText().toString();
        if (text != null) {
            Log.d(TAG, "handleInputData:" + text + " length:" + text.length());
            if (text.length() == 0) {
                //当输入框中无输入数据时,发删除数据包
                sendDeleteValue();
            } else {
                // Non-empty text goes as one control packet built from the string's bytes in the
                // platform default charset, UTF-8 on Android.
                byte[] packet = PacketCreatorUtils.createByteData(text.getBytes());
                if (mGamePadInput != null) {
                    mGamePadInput.sendControlPacket(packet);
                }
            }
        }
        // onCancel passes false because the cancel itself already closes the dialog.
        if (dismiss) {
            dismiss();
        }
    }


    /**
     * 发送删除键事件
     */
    private void sendDeleteValue() {
        if (mGamePadInput != null) {
            // Two keyboard inputs with code 8 that differ only in their second argument, sent 50
            // ms apart; the sleep blocks the calling thread for that time.
            mGamePadInput.sendKeyboardInput((short) 8, (byte) 3, (byte) 0);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mGamePadInput.sendKeyboardInput((short) 8, (byte) 4, (byte) 0);
        }
    }

    @Override
    public void dismiss() {
        View currentFocus = getCurrentFocus();
        // EditText is a TextView, so the keyboard is hidden whenever the input field holds focus.
        if (null != currentFocus && currentFocus instanceof TextView) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        if (null != mDialogListener) {
            // Runs on every dismiss, including the one that follows a cancel.
            mDialogListener.onDisMiss();
        }
        if (mCustomToast != null) {
            mCustomToast.cancel();
        }
        super.dismiss();
    }

    public void setDialogListener(DialogListener dialogListener) {
        mDialogListener = dialogListener;
    }


    /**
     * 最大输入字符过滤
     */
    private class TextLengthFilter implements InputFilter {
        private final int mMax;
        private Context context;

        public TextLengthFilter(int max, Context context) {
            mMax = max;
            this.context = context;
        }

        //source   新输入的字符串
        //start    新输入的字符串起始下标
        //end      新输入的字符串终点下标(不含)
        //dest     输入之前文本框内容
        //dstart   被替换内容起始坐标
        //dend     被替换内容终点坐标(不含)
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            //防吐司不断产生造成焦躁
            int keep = mMax - (dest.length() - (dend - dstart));
            // Example: with a cap of 500, 498 chars present, none replaced and 5 typed, keep is 2,
            // so only the first two typed chars are accepted; 0 or less rejects the whole input.
            if (keep <= 0) {
                //当输入框内容字数等于设置的最大字数时
                if (mCustomToast == null) {
                    String tip = String.format(mContext.getString(R.string.tips_content_too_long), String.valueOf(mMax));
                    mCustomToast = CustomToast.makeText(context, tip, CustomToast.LENGTH_SHORT, Gravity.TOP, 0, 0);
                }
                // Throttles the warning: rejected input within one second of the last toast shows
                // nothing new.
                if (System.currentTimeMillis() - showToastTime > 1000) {
                    mCustomToast.show();
                    showToastTime = System.currentTimeMillis();
                }
                return "";
            } else if (keep >= end - start) {
                //剩余可输入数量足够,保留全部输入
                return null;
            } else {
                //保留字符串
                keep += start;
                // keep is now an end index into source; if the cut would leave a high surrogate
                // without its low half, one char is dropped, and if nothing then remains the input
                // is rejected.
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return source.subSequence(start, keep);
            }
        }

        public int getMax() {
            return mMax;
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Called for Back and outside touches; sends the current text but leaves closing to the
        // cancel itself.
        handleInputData(false);
    }

    public interface DialogListener {
        void onDisMiss();
    }

}
