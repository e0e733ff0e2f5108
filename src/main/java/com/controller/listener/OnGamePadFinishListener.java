package com.controller.listener;

/**
 * Given to VirtualControllerNew.getControllerInfo and handleGamePadRsp.
 */
public interface OnGamePadFinishListener {
    void onFinish();
}
