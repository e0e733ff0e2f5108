package com.privilin.hmcp.beans;

public class KeepAlivePayload {
    public boolean flag;
}
