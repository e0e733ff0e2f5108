package com.privilin.hmcp.listeners;

import com.privilin.hmcp.enums.CloudPlayerKeyboardStatus;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.enums.NetWorkState;

public interface HmcpPlayerListener {
    /**
     * The cToken is about to expire; a host that renews it overrides this.
     */
    default void onUpdateCToken() {
    }

    /**
     * Together with onUpdateCToken and onSwitchConnectionCallback, these defaults do nothing, so a
     * host implements only the abstract methods.
     */
    default void onAccProxyConnectStateChange(int connectState) {
    }

    default void onSwitchConnectionCallback(int connectType, int connectResult) {
    }

    /**
     * Status as a string; HmcpUIListener.HmcpPlayerStatus receives the same JSON.
     */
    void HmcpPlayerStatusCallback(String msg);

    void onCloudDeviceStatus(String s);

    void onCloudPlayerKeyboardStatusChanged(CloudPlayerKeyboardStatus cloudPlayerKeyboardStatus);

    void onError(ErrorType errorType, String s);

    void onExitQueue();

    /**
     * Input device type and state, the pair sendInputDevice formats.
     */
    void onInputDevice(int type, int state);

    void onInputMessage(String s);

    void onInterceptIntent(String s);

    void onMessage(String s);

    void onMiscResponse(String s);

    void onNetworkChanged(NetWorkState netWorkState);

    void onPermissionNotGranted(String s);

    void onPlayStatus(int i, long l, String s);

    void onPlayerError(String s, String s1);

    void onSceneChanged(String msg);

    void onSuccess();
}
