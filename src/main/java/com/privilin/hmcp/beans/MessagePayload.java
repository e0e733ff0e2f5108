package com.privilin.hmcp.beans;

public class MessagePayload {
    public int code;
    public String description;
    public String uid;
}
