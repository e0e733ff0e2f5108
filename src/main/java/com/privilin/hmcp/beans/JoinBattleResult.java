package com.privilin.hmcp.beans;

/**
 * Answer to the join battle action (311).
 */
public class JoinBattleResult extends BaseResult {
    public String secretKey;
}
