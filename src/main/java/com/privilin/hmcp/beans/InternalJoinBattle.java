package com.privilin.hmcp.beans;

public class InternalJoinBattle {
    public JoinBattle joinBattle;
}
