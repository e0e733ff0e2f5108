package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.BaseResult;

/**
 * Failure gives a code and a message; success gives a BaseResult.
 */
public interface OnVolleyListener {
    void onError(int errorCode, String errorMsg);

    void onSuccess(BaseResult result);
}
