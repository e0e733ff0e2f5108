/*
 * A text-entry dialog: the constructor inflates the layout, wires the field, the confirm button
 * and the surrounding tap areas, and registers key and editor listeners passed in by the caller.
 * show() sets the soft-input mode, focuses the field and asks for the keyboard 50 ms later, before
 * the window appears. Confirming passes trimmed, non-empty text to the OnTextSendListener and
 * closes the dialog, while empty text only shows a toast. Every close path goes through the
 * dismiss override, which hides the keyboard first. setOnTextSendListener must be called before
 * the user can confirm non-empty text.
 */
package com.privilin.hmcp.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.hmcp.R;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.utils.HmIMEManager;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.view.EditTextPreIme;

public class InputEditDialog extends Dialog {
    
    /**
     * Log tag, used by the keyboard-hide callback.
     */
    private static final String TAG = InputEditDialog.class.getSimpleName();
    /**
     * 输入消息的EditText
     */
    private EditTextPreIme messageTextView;
    /**
     * 确认按钮
     */
    private Button confirmBtn;
    /**
     * 输入法管理类
     */
    private InputMethodManager mInputMethodManager;
    private Context mContext;
    /**
     * Set only through setOnTextSendListener; the confirm handler calls it without a null check.
     */
    private OnTextSendListener mOnTextSendListener;
    private RelativeLayout rlDlg;
    
    /**
     * Reacts to the key code alone, not the action, and closes the dialog through dismiss(), which
     * also hides the keyboard.
     */
    private EditTextPreIme.KeyEventPreImeListener mKeyEventPreImeListener = new EditTextPreIme.KeyEventPreImeListener() {
        
        @Override
        public void onEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                dismiss();
            }
        }
    };
    /**
     * A second InputMethodManager from the same system service; only showSoftKeyboard uses this
     * one, every other call goes through mInputMethodManager.
     */
    protected InputMethodManager inputManager;
    
    /**
     * 输入框对话框
     * @param context
     * @param ker KeyListener
     * @param eam EditorActionListener
     * @param hint EditText Hint
     */
    public InputEditDialog(Context context, View.OnKeyListener ker, TextView.OnEditorActionListener eam, String hint) {
        super(context, R.style.privilin_hmcp_virtual_dialog);
        mContext = context;
        setContentView(R.layout.hm_dialog_input_edit);
        // Full width, height fitted to content; the transparent background on the next line lets
        // the layout draw its own frame.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        messageTextView = (EditTextPreIme) findViewById(R.id.et_input_message);
        messageTextView.setKeyEventListener(mKeyEventPreImeListener);
        messageTextView.setInputType(InputType.TYPE_CLASS_TEXT);
        messageTextView.setHint(hint);
        confirmBtn = (Button) findViewById(R.id.confrim_btn);
        mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        
        confirmBtn.setOnClickListener(v -> {
            // Trimmed first, so "  hi " is sent as "hi" and a field of only spaces counts as
            // empty.
            String msg = messageTextView.getText().toString().trim();
            if (!TextUtils.isEmpty(msg)) {
                
                    // Needs the listener set beforehand; with no listener this line throws a
                    // NullPointerException.
                    mOnTextSendListener.onTextSend(msg);
                //确定   显示键盘   
                    mInputMethodManager.showSoftInput(messageTextView, InputMethodManager.SHOW_FORCED);
            
                //隐藏键盘   
                mInputMethodManager.hideSoftInputFromWindow(messageTextView.getWindowToken(),0);
                //弹框消失      
                messageTextView.setText("");
                // dismiss() hides the keyboard once more before the window closes.
                dismiss();
            } else {
                // Uses the application context, so the toast doesn't hold on to the dialog's
                // context.
                Toast.makeText(mContext.getApplicationContext(), ResourceManager.getString(R.string.privilin_hmcp_input_content_empty), Toast.LENGTH_SHORT).show();
            }
            // Runs on both branches, so the field is cleared after a send and after a rejected
            // empty entry.
            messageTextView.setText(null);
        });
        messageTextView.setOnEditorActionListener(eam);
        
        // Binds the caller's key listener against the Activity HmIMEManager currently tracks.
        messageTextView.setSoftKeyListener(HmIMEManager.getInstance().getCurrentActivity(), ker);

        // All callbacks return false or do nothing; only a keyboard hide is logged.
        messageTextView.setHmKeyBoardListener(new HmIMEManager.HmKeyBoardListener() {
            @Override
            public void onKeyBoardFlowMode() {}

            @Override
            public boolean onKeyBoardShowHeight(int i) {
                return false;
            }
            
            @Override
            public boolean onKeyBoardHide() {
                LogUtils.e(TAG, "==onKeyBoardHide====");
                return false;
            }

            @Override
            public void onError() {}
        });
        
        rlDlg = (RelativeLayout) findViewById(R.id.rl_outside_view);
        // The view handed to this listener is rlDlg itself, so the id check passes whenever its id
        // differs from rl_inputdlg_view, and a tap on the outer area closes the dialog.
        rlDlg.setOnClickListener(v -> {
            if (v.getId() != R.id.rl_inputdlg_view) {
                dismiss();
            }
        });
        
        LinearLayout layoutInputEdit = (LinearLayout) findViewById(R.id.rl_inputdlg_view);
        //点击空白处退出对话框
        setCanceledOnTouchOutside(true);
        //设置dialog可取消
        setCancelable(true);
        // Tapping the inner layout also closes the dialog; the explicit hide here is repeated by
        // dismiss().
        layoutInputEdit.setOnClickListener(v -> {
            mInputMethodManager.hideSoftInputFromWindow(messageTextView.getWindowToken(),0);
            dismiss();
            
        });
    }
    
    
    public void setOnTextSendListener(OnTextSendListener onTextSendListener) {
        mOnTextSendListener = onTextSendListener;
    }

    @Override
    public void dismiss() {
        // The token is read before super.dismiss() removes the window, while the field still has it.
        mInputMethodManager.hideSoftInputFromWindow(messageTextView.getWindowToken(),0);
        super.dismiss();
    }

    @Override
    public void show() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Called before super.show(), so the delayed showSoftInput runs once the window is likely
        // to be on screen.
        showSoftKeyboard(messageTextView);
        super.show();
    }
    
    /**
     * 手动弹出键盘
     */
    private void showSoftKeyboard(final EditText view) {
        // A null view returns without focusing anything or asking for the keyboard.
        if (view == null) {
            return;
        }
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // The 50 ms delay defers the request until after focus has been taken; it goes through
        // inputManager, not mInputMethodManager.
        view.postDelayed(() -> inputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED), 50);
    }
    
    /**
     * Exposes the field itself, so callers can read or change its text outside the confirm flow.
     */
    public EditText getMessageEditText() {
        return messageTextView;
    }
    
    
    
    public InputMethodManager getInputMethodManager() {
        return mInputMethodManager;
    }
    
    /**
     * Called only from the confirm button, once per non-empty entry, with the trimmed text.
     */
    public interface OnTextSendListener {
        /**
         * 发送文字
         *
         * @param text
         */
        void onTextSend(String text);
    }
}
