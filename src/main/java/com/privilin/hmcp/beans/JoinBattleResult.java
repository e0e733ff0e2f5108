package com.privilin.hmcp.beans;

/**
 * Answer to the join battle action (311): the battle's instance and its access URL.
 */
public class JoinBattleResult extends BaseResult {
    public String cid;
    public String accessUrl;
    public String secretKey;
}
