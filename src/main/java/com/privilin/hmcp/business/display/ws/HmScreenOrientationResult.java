package com.privilin.hmcp.business.display.ws;

/**
 * Reply to an orientation message; code and message carry the outcome.
 */
public class HmScreenOrientationResult {
    public String type;
    public int code;
    public String message;
}
