package com.draletro.core.common;

/**
 * Process-wide log and debug switches, set from the debug receiver and the cloud config.
 */
public class CommonConfig {

    /**
     * These are plain static fields, not volatile, so a write on one thread need not show at once
     * on another.
     */
    public static boolean DEBUG = false;
    public static boolean showOnTerminate = false;
    public static boolean showSdcardLog = false;
    public static boolean commonValue = false;
}
