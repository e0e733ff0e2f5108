package com.draletro.core.bridge;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.draletro.play.api.LightPlayView;

/**
 * What the gamepad and input layer may ask of the SDK: logs, views, session state and the
 * control-stream packets of the soft keyboard.
 */
public interface IGamePadBridgeService {

    /**
     * The log methods forward only tag and text; the method chosen decides level and sink.
     */
    void debugLog(String tag, String msg);

    void infoLog(String tag, String msg);

    void errorLog(String tag, String msg);

    void warnWater(String tag, String msg);

    void serverWater(String tag, String msg);

    void waterLog(String tag, String msg);

    /**
     * funCode and errCode pass through to the report, with the outcome in isSuccess.
     */
    void reportWater(int funCode, int errCode, boolean isSuccess, String msg);

    Context getContext();

    ViewGroup getParentView();

    Activity getActivity();

    LightPlayView getLpView();

    boolean isFullScreen();

    boolean isRelativeMode();

    boolean isSpecialInputMode();

    boolean isJoinWatchMode();

    boolean hasAllocateControl();

    boolean isPhone();

    boolean isInZoom();

    String getGamePadUrl();

    String getUUID();

    int getGameType();

    boolean isExistInputDevices();

    /**
     * This pairs with isExistInputDevices, so the input layer both reads and sets this flag.
     */
    void setExistInputDevice(boolean exist);

    int getGid();

    String getControllerRsp();

    boolean isFullLandScape();

    boolean isPhysicalInputDeviceDisable();

    boolean isGamePadEffectDevice();

    boolean isPlaying();

    void vibrateTimes(int times);

    void sendDismissData();

    void sendEnterData();

    void QuickClickOccur();

    void sendInsertData(String msg);

    void sendDeleteData(int len);

    void sendKeyboardHeight(int height);

    void sendAndroidEventCode(int code);
}
