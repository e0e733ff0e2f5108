package com.draletro.core.network.socket;

/**
 * Identifies one connect attempt of a socket: the client sequence and the connection id sent in
 * the url.
 */
public class ConnInfo {
    public int connSeq;
    public String connId;
    public boolean firstConnect;

    /**
     * firstConnect is not set here and stays false until changed.
     */
    public static ConnInfo create(int connSeq, String connId) {
        ConnInfo info = new ConnInfo();
        info.connSeq = connSeq;
        info.connId = connId;
        return info;
    }

    @Override
    public String toString() {
        return "ConnInfo{connSeq=" + connSeq + ",connId=" + connId + ",firstConnect=" + firstConnect + "}";
    }
}
