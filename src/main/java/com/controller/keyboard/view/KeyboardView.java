package com.controller.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.controller.keyboard.engine.KeyBoardType;

import java.util.ArrayList;
import java.util.List;

/**
 * The on-screen keyboard for TV: three rows of thirteen focusable keys, moved through with the
 * D-pad. "DEL" deletes, "OK" confirms and "SHIFT" toggles upper case.
 */
public class KeyboardView extends LinearLayout {
    public static final String KEY_DEL = "DEL";
    public static final String KEY_OK = "OK";
    public static final String KEY_SHIFT = "SHIFT";
    /**
     * Keys are added to the keys list row by row, so "q" is index 0 and gets the first focus.
     */
    private static final String[][] LETTER_EN = {
            {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "1", "2", "3"},
            {"a", "s", "d", "f", "g", "h", "j", "k", "l", "4", "5", "6", KEY_DEL},
            {KEY_SHIFT, "z", "x", "c", "v", "b", "n", "m", "7", "8", "9", "0", KEY_OK}};

    private final List<OnKeyboardChangedListener> listeners = new ArrayList<>();
    private final List<Button> keys = new ArrayList<>();
    private OnKeyClickListener keyClickListener;
    private boolean upperCase;

    public interface OnKeyClickListener {
        void onKeyClick(String key);
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }

    public void addKeyboardChangedListener(OnKeyboardChangedListener listener) {
        listeners.add(listener);
    }

    public List<OnKeyboardChangedListener> getKeyboardChangedListeners() {
        return listeners;
    }

    public void setOnKeyClickListener(OnKeyClickListener listener) {
        keyClickListener = listener;
    }

    public void update(KeyBoardType type) {
        removeAllViews();
        // Buttons from an earlier update are dropped so refreshUi and showFirstFocus see only the
        // current ones.
        keys.clear();
        for (String[] row : LETTER_EN) {
            LinearLayout line = new LinearLayout(getContext());
            line.setOrientation(HORIZONTAL);
            for (final String key : row) {
                Button button = new Button(getContext());
                button.setAllCaps(false);
                button.setFocusable(true);
                button.setText(key);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (keyClickListener != null) {
                            // Passes the label as written in LETTER_EN (lower case), not the
                            // displayed text; the case comes from isUpperCase.
                            keyClickListener.onKeyClick(key);
                        }
                    }
                });
                // Zero width with weight 1 gives the thirteen keys of a row equal widths.
                line.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                keys.add(button);
            }
            // Rows share the height equally.
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        // New buttons show the case kept from before the rebuild.
        refreshUi(upperCase, false);
    }

    public boolean isUpperCase() {
        return upperCase;
    }

    /**
     * Shows the letters in upper or lower case.
     */
    public void refreshUi(boolean upper, boolean symbol) {
        upperCase = upper;
        for (Button button : keys) {
            String text = button.getText().toString();
            // Only one-character labels change case, so DEL, OK and SHIFT keep their text; digits
            // are unaffected.
            if (text.length() == 1) {
                button.setText(upper ? text.toUpperCase() : text.toLowerCase());
            }
        }
    }

    public void showFirstFocus() {
        // Nothing happens before update has built the keys.
        if (!keys.isEmpty()) {
            keys.get(0).requestFocus();
        }
    }
}
