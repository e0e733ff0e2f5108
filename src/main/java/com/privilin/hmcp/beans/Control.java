package com.privilin.hmcp.beans;

/**
 * A request to take over the control of a running game (controlPlay): the game and the user, whether
 * to force it, and where the client is.
 */
public class Control {
    public String appName;
    public String gid;
    public String userId;
    /**
     * This defaults to false, so a request is never forced unless it is set.
     */
    public boolean isForceAction;
    public String clientISP;
    public String clientProvince;
    public String clientCity;
}
