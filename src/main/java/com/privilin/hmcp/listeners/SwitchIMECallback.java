package com.privilin.hmcp.listeners;

/**
 * All three values arrive together in one call; see onResult for what each may hold.
 */
public interface SwitchIMECallback {

    /**
     * @param result  HmIMEManager.IME_SWITCH_SUCCESS or IME_SWITCH_FAIL
     * @param code    the instance's answer code (HmIMEManager.CODE_SUCCESS, CODE_FAIL, ERROR_CODE_*),
     *                ERROR_CODE_OTHER when the instance could not be asked or did not answer in time
     * @param message the instance's answer message
     */
    void onResult(int result, String code, String message);
}
