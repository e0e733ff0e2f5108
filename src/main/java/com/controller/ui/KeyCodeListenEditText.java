package com.controller.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * An EditText that reports its key events and the IME's delete requests, also when the text is
 * empty and no text change happens.
 */
public class KeyCodeListenEditText extends EditText {
    private KeyEventCallback keyEventCallback;

    public interface KeyEventCallback {
        void onKeyCode(KeyEvent event);

        void onDelete();
    }

    public KeyCodeListenEditText(Context context) {
        super(context);
    }

    public void setKeyEventCallback(KeyEventCallback callback) {
        keyEventCallback = callback;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The callback sees every key event before the EditText does; the return value is always
        // the EditText's own.
        if (keyEventCallback != null) {
            keyEventCallback.onKeyCode(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // super returns null when the view takes no IME input; there is then nothing to wrap.
        if (connection == null) {
            return null;
        }
        // The wrapper reports onDelete before the delete reaches the real connection, so the
        // callback fires even when the text is empty and nothing changes.
        return new InputConnectionWrapper(connection, true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                if (keyEventCallback != null) {
                    keyEventCallback.onDelete();
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }
}
