package com.privilin.hmcp.beans;

public class RequestPreCheck {
    /**
     * Static, so one value is shared by every RequestPreCheck. preCheck writes it on each call, so
     * read it straight after the call returns.
     */
    public static boolean requestAllow;
    public int actionId;
    public String reason;
}
