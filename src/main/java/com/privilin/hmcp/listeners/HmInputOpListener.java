package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.HmInputOp;

public interface HmInputOpListener {
    void onSendFail(HmInputOp hmInputOp, String msg);

    /**
     * A literal null first argument picks the HmInputOp overload, the more specific one.
     */
    void onSendFail(Object hmInputOp, String msg);

    void onSendSuccess(HmInputOp hmInputOp);
}
