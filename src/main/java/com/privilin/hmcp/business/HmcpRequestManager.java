package com.privilin.hmcp.business;

import android.content.Context;

/**
 * The request layer the video view creates, with the client's location that control requests carry.
 */
public class HmcpRequestManager extends HmcpRequest {
    /**
     * Static, so one location is shared by every manager and outlives any single instance.
     */
    public static String clientISP;
    public static String clientProvince;
    public static String clientCity;

    public HmcpRequestManager(Context context, WebSocketManager webSocketManager, RequestCallback callback) {
        super(context, webSocketManager, callback);
    }
}
