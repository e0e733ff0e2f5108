package com.draletro.core.reflect;

import android.app.Activity;

import com.draletro.core.common.log.VIULogger;
import com.draletro.play.binding.video.ViewManager;

import java.lang.reflect.Method;

/**
 * Calls optional methods of the host activity (rotateActivity, showPcGameInput, ...) by name, so
 * an app that does not declare them is not required to.
 */
public class ReflectHelper {

    private static final String TAG = "ReflectHelper";
    private static volatile ReflectHelper instance;

    public static ReflectHelper getInstance() {
        if (instance == null) {
            synchronized (ReflectHelper.class) {
                if (instance == null) {
                    instance = new ReflectHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The activity showing the game, or null before startPlay attached one.
     */
    public Object getTarget() {
        Activity activity = ViewManager.getInstance().getActivity();
        return activity;
    }

    /**
     * @return what the method returned, or null when the target or the method is missing or the
     * call threw
     */
    public Object invoke(ReflectCall call) {
        if (call.target == null) {
            return null;
        }
        Class<?> cls = call.target.getClass();
        // Walks up from the target's class so a method declared in a superclass is found too;
        // getDeclaredMethod sees only a class's own methods, private ones included, hence
        // setAccessible.
        while (cls != null) {
            try {
                Method method = cls.getDeclaredMethod(call.methodName, call.paramTypes);
                method.setAccessible(true);
                return method.invoke(call.target, call.args);
            } catch (NoSuchMethodException e) {
                cls = cls.getSuperclass();
            } catch (Exception e) {
                VIULogger.water(VIULogger.ERROR, TAG, "invoke " + call.methodName + " failed: " + e);
                return null;
            }
        }
        // Reached when no class up to Object declares the method with these parameter types.
        VIULogger.water(VIULogger.WARN, TAG, call.target.getClass().getName() + " has no " + call.methodName);
        return null;
    }

    public void release() {
        // The next getInstance builds a new helper.
        instance = null;
    }

    public static class ReflectCall {
        final Object target;
        final String methodName;
        /**
         * Empty by default, so a call without withParamTypes or withArgs finds and calls a method
         * without parameters.
         */
        Class<?>[] paramTypes = new Class<?>[0];
        Object[] args = new Object[0];

        public ReflectCall(Object target, String methodName) {
            this.target = target;
            this.methodName = methodName;
        }

        public ReflectCall withParamTypes(Class<?>... paramTypes) {
            this.paramTypes = paramTypes;
            return this;
        }

        public ReflectCall withArgs(Object... args) {
            this.args = args;
            return this;
        }
    }
}
