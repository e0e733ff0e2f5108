/*
 * Keeps one process-wide WebSocketConfig for ping timing, created on demand and patched with
 * defaults when read. getInstance uses double-checked locking on a volatile field.
 * getWebSocketConfig replaces any non-positive interval or delay, so an interval of 0 reads back
 * as 60000 and a delay of -5 as 100; the defaults are written into the stored object itself.
 */
package org.webrtc.privilin.beans;

import org.webrtc.Logging;

public class PingPongConfigUtil {
    public static final String KEY_COLON = ":";
    private static final String TAG = PingPongConfigUtil.class.getSimpleName();
    private static final int PING_DEFAULT_INTERVAL = 60000;
    private static final int PING_DEFAULT_DELAY = 100;

    private volatile static PingPongConfigUtil mInstance;
    private WebSocketConfig mWebSocketConfig;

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
        if (mWebSocketConfig == null) {
            Logging.d(TAG, "WebSocketConfig: is null");
            mWebSocketConfig = new WebSocketConfig();
        }
        if (mWebSocketConfig.getInterval() <= 0) {
            mWebSocketConfig.setInterval(PING_DEFAULT_INTERVAL);
        }
        if (mWebSocketConfig.getDelay() <= 0) {
            mWebSocketConfig.setDelay(PING_DEFAULT_DELAY);
        }
        return mWebSocketConfig;
    }

    public void setWebSocketConfig(WebSocketConfig result) {
        this.mWebSocketConfig = result;
        // The stored config is replaced as given, null included; defaults are applied only on the
        // next read.
        Logging.d(TAG, "WebSocketConfig:" + result);
    }
}
