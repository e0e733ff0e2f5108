/*
 * Holds the single process-wide WebSocket ping/pong settings, created lazily with double-checked
 * locking on a volatile field. Callers store a config with setWebSocketConfig. getWebSocketConfig
 * returns it, creating an empty one if needed and replacing non-positive Ping2 interval and
 * ping-pong cost values with defaults.
 */
package com.privilin.hmcp.utils;

import com.privilin.hmcp.beans.WebSocketConfig;

public class PingPongConfigUtil {

    private static final String TAG = PingPongConfigUtil.class.getSimpleName();

    private static volatile PingPongConfigUtil mInstance = null;

    public static final String KEY_COLON = ":";

    private WebSocketConfig mWebSocketConfig;

    // Ping2的间隔时间
    private static final int PING_DEFAULT_INTERVAL = 1000 * 60;

    private static final int PING_DEFAULT_DELAY = 100;

    private PingPongConfigUtil() {
    }

    public static PingPongConfigUtil getInstance() {
        if (mInstance == null) {
            synchronized (PingPongConfigUtil.class) {
                if (mInstance == null) {
                    mInstance = new PingPongConfigUtil();
                }
            }
        }
        return mInstance;
    }

    public WebSocketConfig getWebSocketConfig() {
        // Because of this check, a null passed to setWebSocketConfig is replaced by a fresh config
        // on the next read. The defaults below are written into the stored object itself, so the
        // object the caller passed in is changed as well.
        if (mWebSocketConfig == null) {
            LogUtils.d(TAG, "WebSocketConfig: is null");
            mWebSocketConfig = new WebSocketConfig();
        }
        // 兼容 Ping2 接口时间，0 则给默认值 1分钟
        if (mWebSocketConfig.getPing2Interval() <= 0) {
            mWebSocketConfig.setPing2Interval(PING_DEFAULT_INTERVAL);
        }

        // 兼容 cost 耗时
        if (mWebSocketConfig.getInstancePingPongCost() <= 0) {
            mWebSocketConfig.setInstancePingPongCost(PING_DEFAULT_DELAY);
        }

        return mWebSocketConfig;
    }

    public void setWebSocketConfig(WebSocketConfig webSocketConfig) {
        this.mWebSocketConfig = webSocketConfig;
        LogUtils.d(TAG, "WebSocketConfig:" + webSocketConfig);
    }

}
