package com.draletro.lite.play.impl;

import com.draletro.lite.play.dex.DexContext;
import com.draletro.play.mobile.input.KeyInput;

import java.lang.reflect.Method;

/**
 * Key input sent through the plugin's KeyInput.
 */
public class LiteKeyInput implements KeyInput {

    @Override
    public void sendKeyEvent(int keyCode) {
        // Without a plugin key input the event is dropped.
        Object keyInput = DexContext.getInstance().getKeyInput();
        if (keyInput == null) {
            return;
        }
        try {
            // Found by name and an int parameter on every call; a failure is only printed.
            Method method = keyInput.getClass().getMethod("sendKeyEvent", int.class);
            method.invoke(keyInput, keyCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
