/*
 * Wraps android.util.Log so that tags get a fixed SDK prefix and messages start with the calling
 * method name and line number, both read from the current thread's stack trace. One-argument
 * overloads take the tag from a source file name read from that same stack trace.
 */
package com.privilin.hmcp.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

public class LogUtil {
    private static final String SDK_TAG = "saas_network-";

    public static void e(Exception exception) {
        e(getFileNameInfo(), "", exception);
    }

    public static void e(String info, Exception exception) {
        e(info, "", exception);
    }

    public static void e(String lineInfo, String message) {
        Log.e(SDK_TAG + lineInfo, getLineInfo()
                + message);
    }

    /**
     * Logs the throwable's stack through Log.e, replaces an empty or null message with "error",
     * and adds no method-and-line prefix.
     */
    public static void e(String lineInfo, String message, Exception exception) {
        Log.e(SDK_TAG + lineInfo, TextUtils.isEmpty(message) ? "error" : message,
                exception);
    }

    public static void i(String message) {
        i(getFileNameInfo(), message);
    }

    public static void i(String lineInfo, String message) {
        Log.i(SDK_TAG + lineInfo, getLineInfo() + message);
    }

    public static void iUpload(String message) {
        iUpload(getFileNameInfo(), message);
    }

    /**
     * Logs exactly as the two-argument i does.
     */
    public static void iUpload(String lineInfo, String message) {
        Log.i(SDK_TAG + lineInfo, getLineInfo() + message);
    }

    public static void d(String message) {
        d(getFileNameInfo(), message);
    }

    public static void d(String lineInfo, String message) {
        Log.d(SDK_TAG + lineInfo, getLineInfo() + message);
    }

    public static void w(String message) {
        w(getFileNameInfo(), message);
    }

    public static void w(String lineInfo, String message) {
        Log.w(SDK_TAG + lineInfo, getLineInfo() + message);
    }

    public static void ifmt(String format, Object... args) {
        ifmt(getFileNameInfo(), format, args);
    }

    /**
     * Unlike the other overloads, this uses the tag as given, without the SDK prefix. The message
     * is formatted with Locale.US, so number formatting does not follow the device locale.
     */
    public static void ifmt(String lineInfo, String format, Object... args) {
        String message = String.format(Locale.US, format, args);
        Log.i(lineInfo, getLineInfo() + message);
    }

    public static void efmt(String format, Object... args) {
        efmt(getFileNameInfo(), format, args);
    }

    public static void efmt(String lineInfo, String format, Object... args) {
        String message = String.format(Locale.US, format, args);
        Log.e(lineInfo, getLineInfo() + message);
    }


    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }

    private static String getFileNameInfo() {
        // This reads a fixed depth of 4, so which frame is reported depends on how many wrapper
        // calls lie between the caller and this method.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
        return ste.getFileName();
    }

    private static String getLineInfo() {
        StackTraceElement[] steArray = Thread.currentThread().getStackTrace();
        StackTraceElement ste = steArray[4];
        int lineNumber = ste.getLineNumber();
        return String.format("%s()%5s ", ste.getMethodName(), lineNumber);
    }
}
