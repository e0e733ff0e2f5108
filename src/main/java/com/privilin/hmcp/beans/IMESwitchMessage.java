package com.privilin.hmcp.beans;

public class IMESwitchMessage {
    public String type;
    public String code;
    public String event;
    public String message;

    public void setCode(String value) {
        this.code = value;
    }

    public void setEvent(String value) {
        this.event = value;
    }

    public void setMessage(String value) {
        this.message = value;
    }
}
