package com.privilin.hmcp.beans;

/**
 * The battle to join: the instance it plays on (cid) and the pad to take (1 or 2).
 */
public class JoinBattle {
    public String cid;
    public int gamePad;
}
