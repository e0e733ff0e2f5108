package com.privilin.hmcp.beans;


public class BattleMode {
    public Battle battle;
    public int player;

    /**
     * This clears both fields so the same object can be reused for the next battle.
     */
    public void reset() {
        battle = null;
        player = 0;
    }
}
