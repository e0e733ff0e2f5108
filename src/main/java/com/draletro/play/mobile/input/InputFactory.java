package com.draletro.play.mobile.input;

import com.draletro.player.PlayerControl;

/**
 * Creates the input objects the SDK hands out.
 */
public class InputFactory {

    public static <T> T create(Class<T> type) {
        if (type == KeyInput.class) {
            return type.cast(new AndroidKeyInput());
        }
        // KeyInput is the only supported type. Any other class throws IllegalArgumentException.
        throw new IllegalArgumentException("unsupported input " + type);
    }

    /**
     * Sends an Android key code as a press and release; mobile games take the Android codes.
     */
    static class AndroidKeyInput implements KeyInput {
        @Override
        public void sendKeyEvent(int keyCode) {
            // Sends direction 3 and then 4 back to back with modifier 0. The cast keeps only the
            // low 16 bits of keyCode.
            PlayerControl.getInstance().getInputSender().keyboard((short) keyCode, (byte) 3, (byte) 0);
            PlayerControl.getInstance().getInputSender().keyboard((short) keyCode, (byte) 4, (byte) 0);
        }
    }
}
