/*
 * Static helpers that ask the system input method service to show or hide the soft keyboard for a
 * given EditText, logging each request and its boolean outcome through the bridge service's debug
 * log; hiding only goes ahead while the field is attached to a window, otherwise an error is
 * logged instead.
 */
package com.controller.manager;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.draletro.core.api.APIFactory;

public class KeyboardManager
{
    private static final String TAG = "KeyboardManager";
    public static void showInputMethod(Activity context, EditText editText)
    {
        APIFactory.getIGamePadBridgeService().debugLog("InputTextDialog","showInputMethod");
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        boolean result = imm.showSoftInput(editText, 0);
        APIFactory.getIGamePadBridgeService().debugLog("InputTextDialog","showInputMethod: " + (result ? "suucess": "falied"));
    }


    public static void hideInputMethod(Activity context, EditText editText)
    {
        APIFactory.getIGamePadBridgeService().debugLog("InputTextDialog","hideInputMethod");
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The window token is null until the view is attached to a window, and
        // hideSoftInputFromWindow needs that token, so a detached field only produces the error
        // log below.
        if ( editText.getWindowToken() != null )
       {
           // Focus is dropped before the keyboard is hidden, so the field no longer holds input
           // focus afterwards.
           editText.clearFocus();
            boolean result = imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            APIFactory.getIGamePadBridgeService().debugLog("InputTextDialog","hideInputMethod1: " + (result ? "suucess": "falied"));
        }else
       {
           APIFactory.getIGamePadBridgeService().errorLog("InputTextDialog","editText.getWindowToken()  null");
       }
    }

}
