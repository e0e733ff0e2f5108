package com.controller.keyboard.view;

import java.util.HashMap;
import java.util.Map;

/**
 * KeyboardInputController calls every registered listener once per key click.
 */
public interface OnKeyboardChangedListener {
    /**
     * A character key: its text, the PC key code it stands for and the modifier (1 is Shift).
     */
    void onTextKey(String text, byte action, byte mode);

    void onDeleteKey();

    void onConfirmKey();

    void saveEditView(HashMap<Integer, Map<Integer, Integer>> editViewMap);
}
