package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.InternalJoinBattle;
import com.privilin.hmcp.beans.JoinBattle;

public interface TvBattleModelListener {
    boolean hasUserInfo();

    boolean isBackground();

    boolean onEvent(String event);

    void onInitData(JoinBattle battle);

    boolean onKeyboardInputState();

    void onPutDownEventMap(String key, String value);

    void onRelease(String error);

    void onRemoveDownEventMap(String key, String value);

    void onSceneChangedMessage(String name, String content);

    /**
     * requestJoinBattle is void, so the outcome comes back only through the OnJoinBattleListener
     * it is given.
     */
    void requestJoinBattle(InternalJoinBattle battle, OnJoinBattleListener listener);

    void setInputType(int inputType);
}
