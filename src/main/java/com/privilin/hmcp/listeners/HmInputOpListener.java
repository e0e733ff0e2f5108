package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.HmInputOp;

public interface HmInputOpListener {
    void onSendFail(HmInputOp a0, String a1);

    void onSendFail(Object a0, String a1);

    void onSendSuccess(HmInputOp a0);
}
