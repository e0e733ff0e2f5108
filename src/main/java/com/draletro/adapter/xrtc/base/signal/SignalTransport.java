package com.draletro.adapter.xrtc.base.signal;

/**
 * Text transport of the signaling channel; events arrive through the listener.
 */
public interface SignalTransport {

    enum ConnectionState {
        Disconnect,
        Connecting,
        Connected
    }

    interface SignalListener {
        void onConnected();

        void onMessage(String message);

        void onClose();

        /**
         * A failed connect reports here with a message, not through onClose.
         */
        void onConnectFail(String msg);
    }

    void connect();

    void disconnect();

    void send(String message);

    /**
     * Unlike WebSocketTransport, the listener is set apart from connect.
     */
    void setListener(SignalListener listener);
}
