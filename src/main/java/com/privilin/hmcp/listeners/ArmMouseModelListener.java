package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.PointCoord;

/**
 * What the arm mouse model needs from its host.
 */
public interface ArmMouseModelListener {
    PointCoord onGetFireCoord();

    void onInputDeviceSend(int type, int state);

    void onSendMotionEventContent(int type, String content);

    void onSendSceneMessage(String sceneId, String extraInfo);
}
