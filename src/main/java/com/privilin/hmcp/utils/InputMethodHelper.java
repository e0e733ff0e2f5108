/*
 * Finds the system default input method by matching the id stored in
 * Settings.Secure.DEFAULT_INPUT_METHOD against the enabled input method list. One method returns
 * that entry's display label and the other returns its InputMethodInfo.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

public class InputMethodHelper {

    /**
     * 获得系统当前默认的输入法名
     */
    public static String getCurrentInputMethodName(Context context) {
        String currentInputMethodName = null;
        InputMethodManager imManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE) ;
        String currentInputMethodId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        // The first enabled entry whose id equals the setting wins; if the setting is null or
        // names a method that is not enabled, nothing matches and null is returned.
        for (InputMethodInfo imi : imManager.getEnabledInputMethodList()) {
            if (imi.getId().equals(currentInputMethodId)) {
                currentInputMethodName = imi.loadLabel(context.getPackageManager()).toString();
                break ;
            }
        }
        return currentInputMethodName ;
    }


    /**
     * 获得系统当前默认的输入法MethodInfo
     */
    public static InputMethodInfo getCurrentInputMethodInfo(Context context) {
        // Returns null under the same conditions in which the name lookup above finds nothing.
        InputMethodManager imManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE) ;
        String currentInputMethodId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        for (InputMethodInfo imi : imManager.getEnabledInputMethodList()) {
            if (imi.getId().equals(currentInputMethodId)) {
                return imi ;
            }
        }
        return null;
    }

}
