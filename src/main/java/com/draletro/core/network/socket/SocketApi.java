package com.draletro.core.network.socket;

import com.draletro.core.network.api.NetworkConfig;

public interface SocketApi {
    void setListener(SocketListener socketListener);

    boolean connect();

    void reconnect();

    void send(Object data);

    NetworkConfig.ConnectState getStatus();

    /**
     * The url carries the connection id of info.
     */
    String buildUrl(ConnInfo info);

    /**
     * Marks the socket released so late callbacks are dropped, without closing it yet.
     */
    void readyRelease();

    /**
     * AccLogic.pause and unInit both end with this.
     */
    void release();
}
