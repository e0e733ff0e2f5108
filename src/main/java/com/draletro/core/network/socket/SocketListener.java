package com.draletro.core.network.socket;

/**
 * Every callback carries the ConnInfo of the attempt it belongs to.
 */
public interface SocketListener {
    void onConnecting(ConnInfo connInfo);

    void onConnected(ConnInfo connInfo);

    void onConnectError(String msg, ConnInfo connInfo);

    void onClosed(int code, String reason, boolean remote, ConnInfo connInfo);

    void onMessage(byte[] data, ConnInfo connInfo);
}
