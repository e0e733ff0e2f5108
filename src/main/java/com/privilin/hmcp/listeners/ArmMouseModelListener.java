package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.PointCoord;

public interface ArmMouseModelListener {
    PointCoord onGetFireCoord();

    void onInputDeviceSend(int a0, int a1);

    void onSendMotionEventContent(int a0, String a1);

    void onSendSceneMessage(String a0, String a1);
}
