package com.privilin.hmcp.utils;

public class StatusCallbackUtil {
    public static final String STATUS = "status";
}
