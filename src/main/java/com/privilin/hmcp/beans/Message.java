package com.privilin.hmcp.beans;

public class Message {
    public String payload;
    public int type;
}
