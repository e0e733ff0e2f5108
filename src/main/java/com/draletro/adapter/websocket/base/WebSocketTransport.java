package com.draletro.adapter.websocket.base;

/**
 * One WebSocket link of the AV transport; events arrive through the listener given to connect.
 */
public interface WebSocketTransport {

    enum ConnectionState {
        Disconnect,
        Connecting,
        Connected
    }

    interface TransportListener {
        void onOpen();

        /**
         * Text frames arrive in onMessage, binary frames in onBinary.
         */
        void onMessage(String message);

        void onBinary(byte[] data);

        void onClosed();

        void onError(String error);
    }

    /**
     * The listener comes with each connect rather than being set separately.
     */
    void connect(TransportListener listener);

    void disconnect();

    void send(byte[] data);
}
