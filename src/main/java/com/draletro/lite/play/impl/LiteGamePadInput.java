package com.draletro.lite.play.impl;

import com.draletro.lite.play.dex.DexContext;
import com.draletro.play.gamepadcontroller.IGamePadInput;

import java.lang.reflect.Proxy;

/**
 * The plugin's gamepad input seen through the host interface.
 */
public class LiteGamePadInput {

    /**
     * Each call builds a new proxy; it looks up the plugin's gamepad input on every method call
     * and gives defaults while none is loaded.
     */
    public static IGamePadInput create() {
        return (IGamePadInput) Proxy.newProxyInstance(IGamePadInput.class.getClassLoader(),
                new Class<?>[]{IGamePadInput.class}, new LiteGamePadBridgeService.Forwarder() {
                    @Override
                    Object target() {
                        return DexContext.getInstance().getGamePadInput();
                    }
                });
    }
}
