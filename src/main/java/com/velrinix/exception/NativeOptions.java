/*
 * Holds the settings for the native crash catcher: an enable flag, a deliver flag and an array of
 * target library names. The whole object is handed to native code. It is built with create() and
 * chained setters, and fields left unset stay false or null.
 */
package com.velrinix.exception;

public class NativeOptions {
    private boolean enable;
    private boolean deliverException;
    private String[] targetLibs;

    public static NativeOptions create() {
        return new NativeOptions();
    }

    public NativeOptions setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public NativeOptions setDeliverException(boolean deliver) {
        this.deliverException = deliver;
        return this;
    }

    public NativeOptions setTargetLibs(String[] targetLibsVal) {
        this.targetLibs = targetLibsVal;
        return this;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isDeliverException() {
        return deliverException;
    }

    public String[] getTargetLibs() {
        return targetLibs;
    }
}
