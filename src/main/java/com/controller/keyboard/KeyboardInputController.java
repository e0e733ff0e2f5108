package com.controller.keyboard;

import com.controller.keyboard.view.KeyboardView;
import com.controller.keyboard.view.OnKeyboardChangedListener;

/**
 * Turns key presses of a KeyboardView into keyboard events: a character becomes its PC key code
 * (letters and digits are their own upper-case codes), with Shift for upper-case letters.
 */
public class KeyboardInputController implements KeyboardView.OnKeyClickListener {
    private final KeyboardView keyboardView;

    private KeyboardInputController(KeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    /**
     * The view keeps the returned controller as its click listener.
     */
    public static KeyboardInputController with(KeyboardView keyboardView) {
        KeyboardInputController controller = new KeyboardInputController(keyboardView);
        keyboardView.setOnKeyClickListener(controller);
        return controller;
    }

    @Override
    public void onKeyClick(String key) {
        // Shift only changes the displayed case; listeners get no event.
        if (KeyboardView.KEY_SHIFT.equals(key)) {
            keyboardView.refreshUi(!keyboardView.isUpperCase(), false);
            return;
        }
        for (OnKeyboardChangedListener listener : keyboardView.getKeyboardChangedListeners()) {
            if (KeyboardView.KEY_DEL.equals(key)) {
                listener.onDeleteKey();
            } else if (KeyboardView.KEY_OK.equals(key)) {
                listener.onConfirmKey();
            } else {
                // Needs a non-empty key; all KeyboardView keys are.
                char c = key.charAt(0);
                // The key code is the upper-case character, so "a" and "A" both give 65 and "1"
                // gives 49. Shift (1) is sent only for letters in upper case.
                boolean shifted = Character.isLetter(c) && keyboardView.isUpperCase();
                listener.onTextKey(shifted ? key.toUpperCase() : key, (byte) Character.toUpperCase(c), (byte) (shifted ? 1 : 0));
            }
        }
    }
}
