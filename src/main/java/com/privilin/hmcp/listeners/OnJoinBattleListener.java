package com.privilin.hmcp.listeners;

/**
 * Passed to TvBattleModelListener.requestJoinBattle to learn how the join went.
 */
public interface OnJoinBattleListener {
    void onJoinBattle(boolean success, String msg);
}
