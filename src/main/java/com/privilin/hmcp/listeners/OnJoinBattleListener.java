package com.privilin.hmcp.listeners;

public interface OnJoinBattleListener {
    void onJoinBattle(boolean a0, String a1);
}
