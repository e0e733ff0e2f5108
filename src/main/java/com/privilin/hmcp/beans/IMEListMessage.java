package com.privilin.hmcp.beans;

public class IMEListMessage {
    public String code;
    public String event;
    public String message;
    public String payload;
    public String type;
}
