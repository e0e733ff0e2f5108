package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.InternalJoinBattle;
import com.privilin.hmcp.beans.JoinBattle;

public interface TvBattleModelListener {
    boolean hasUserInfo();

    boolean isBackground();

    boolean onEvent(String a0);

    void onInitData(JoinBattle a0);

    boolean onKeyboardInputState();

    void onPutDownEventMap(String a0, String a1);

    void onRelease(String a0);

    void onRemoveDownEventMap(String a0, String a1);

    void onSceneChangedMessage(String a0, String a1);

    void requestJoinBattle(InternalJoinBattle a0, OnJoinBattleListener a1);

    void setInputType(int a0);
}
