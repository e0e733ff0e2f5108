package com.draletro.lite.play.impl;

import com.draletro.core.bridge.IGamePadBridgeService;
import com.draletro.lite.play.dex.DexContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The plugin's gamepad bridge service seen through the host interface: each call goes to the
 * plugin object's method of the same name.
 */
public class LiteGamePadBridgeService {
    private static volatile IGamePadBridgeService instance;

    public static IGamePadBridgeService getInstance() {
        if (instance == null) {
            synchronized (LiteGamePadBridgeService.class) {
                if (instance == null) {
                    instance = (IGamePadBridgeService) Proxy.newProxyInstance(IGamePadBridgeService.class.getClassLoader(),
                            new Class<?>[]{IGamePadBridgeService.class}, new Forwarder() {
                                @Override
                                Object target() {
                                    // The target is looked up on every call, so the one proxy
                                    // follows whatever plugin object is current.
                                    return DexContext.getInstance().getGamePadBridgeService();
                                }
                            });
                }
            }
        }
        return instance;
    }

    /**
     * Calls the target's public method with the same name and argument count; null without a
     * target.
     */
    abstract static class Forwarder implements InvocationHandler {
        abstract Object target();

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object target = target();
            int argc = args == null ? 0 : args.length;
            if (target != null) {
                for (Method m : target.getClass().getMethods()) {
                    // Matched by name and argument count only; the first in getMethods order wins,
                    // so overloads with the same count are not told apart.
                    if (m.getName().equals(method.getName()) && m.getParameterTypes().length == argc) {
                        // An exception thrown by the plugin method reaches the caller wrapped, not
                        // as itself.
                        return m.invoke(target, args);
                    }
                }
            }
            // With no target or no match, primitive return types get a default value, since null
            // would throw when unboxed.
            Class<?> type = method.getReturnType();
            if (type == boolean.class) {
                return false;
            }
            if (type.isPrimitive() && type != void.class) {
                return type == float.class ? 0f : type == double.class ? 0d : type == long.class ? 0L : (Object) 0;
            }
            return null;
        }
    }
}
