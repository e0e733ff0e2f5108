// Stand-in for the autobahn-style websocket library the SDK carries (not served): a small working
// replacement over Java-WebSocket 1.5.7.
package com.privilin.hmcp.websocket.types;

/**
 * Connection options. Ping interval and timeout are in seconds, the connect timeout in
 * milliseconds.
 */
public class WebSocketOptions {

    private int mAutoPingInterval;
    private int mAutoPingTimeout;
    private int mAutoPingTimeoutCountMax = 1;
    private int mSocketConnectTimeout = 6000;
    private String[] mTLSEnabledProtocols;

    public void setAutoPingInterval(int seconds) {
        mAutoPingInterval = seconds;
    }

    public int getAutoPingInterval() {
        return mAutoPingInterval;
    }

    public void setAutoPingTimeout(int seconds) {
        mAutoPingTimeout = seconds;
    }

    public int getAutoPingTimeout() {
        return mAutoPingTimeout;
    }

    public void setAutoPingTimeoutCountMax(int count) {
        mAutoPingTimeoutCountMax = count;
    }

    public int getAutoPingTimeoutCountMax() {
        return mAutoPingTimeoutCountMax;
    }

    public void setSocketConnectTimeout(int millis) {
        mSocketConnectTimeout = millis;
    }

    public int getSocketConnectTimeout() {
        return mSocketConnectTimeout;
    }

    public void setTLSEnabledProtocols(String[] protocols) {
        mTLSEnabledProtocols = protocols;
    }

    /**
     * Takes the TLS protocols of the given options.
     */
    public void setTLSEnabledProtocols(WebSocketOptions options) {
        mTLSEnabledProtocols = options.mTLSEnabledProtocols;
    }

    public String[] getTLSEnabledProtocols() {
        return mTLSEnabledProtocols;
    }
}
