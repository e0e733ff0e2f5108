package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.ContronResult;

/**
 * The whole outcome arrives as a single ContronResult object.
 */
public interface OnGetControlResultListener {
    void getControlResult(ContronResult result);
}
