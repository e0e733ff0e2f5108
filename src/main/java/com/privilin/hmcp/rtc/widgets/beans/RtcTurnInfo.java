package com.privilin.hmcp.rtc.widgets.beans;

/**
 * A plain holder whose public fields are mutable and are set from the constructor.
 */
public class RtcTurnInfo {
    public String turnUrl;
    public String ipV6TurnUrl;
    public String turnUserName;
    public String turnPassword;

    public RtcTurnInfo(String turnUrl, String ipV6TurnUrl, String turnUserName, String turnPassword) {
        this.turnUrl = turnUrl;
        this.ipV6TurnUrl = ipV6TurnUrl;
        this.turnUserName = turnUserName;
        this.turnPassword = turnPassword;
    }
}
