package com.privilin.hmcp.widgets;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

import com.privilin.hmcp.utils.HmIMEManager;

/**
 * The hidden edit box the local input method types into; its keys go to the OnHmKeyListener first
 * (Enter, which that listener sends, goes no further: no "\n" to send again, no focus move), and the
 * back key that closes the input method is reported to the keyboard listener.
 */
public class HmcpHideEditText extends EditText {
    private OnHmKeyListener mOnHmKeyListener;
    private HmIMEManager.HmKeyBoardListener mKeyBoardListener;

    public interface OnHmKeyListener {
        boolean onKeyDown(int keyCode, KeyEvent event);

        boolean onKeyUp(int keyCode, KeyEvent event);
    }

    public HmcpHideEditText(Context context) {
        super(context);
    }

    public void setOnHmKeyListener(OnHmKeyListener listener) {
        mOnHmKeyListener = listener;
    }

    public void setKeyBoardListener(HmIMEManager.HmKeyBoardListener listener) {
        mKeyBoardListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With a listener set, Enter is consumed even when the listener returns false; with no
        // listener every key, Enter too, reaches EditText.
        if (mOnHmKeyListener != null && (mOnHmKeyListener.onKeyDown(keyCode, event) || keyCode == KeyEvent.KEYCODE_ENTER)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mOnHmKeyListener != null && (mOnHmKeyListener.onKeyUp(keyCode, event) || keyCode == KeyEvent.KEYCODE_ENTER)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Reported only on ACTION_UP, so once per press; the key still goes to super so the input
        // method closes as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mKeyBoardListener != null) {
            mKeyBoardListener.onKeyBoardHide();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * After release, keys behave as in a plain EditText and the hide is no longer reported.
     */
    public void release() {
        mOnHmKeyListener = null;
        mKeyBoardListener = null;
    }
}
