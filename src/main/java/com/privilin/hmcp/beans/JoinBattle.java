package com.privilin.hmcp.beans;

public class JoinBattle {
    public int gamePad;
}
