package com.draletro.adapter.websocket.impl;

/**
 * Events of the AV transport. Each channel reports onChannelConnected/onChannelFailed to a
 * ConnectionGroup, which turns them into the connection-level onConnectedStart,
 * onConnectedComplete and onConnectionLost; data is passed through.
 */
interface ConnectionCallback {

    /**
     * The connection events default to no-ops, so an implementer must only handle the data.
     */
    default void onChannelConnected(int code) {
    }

    default void onChannelFailed(int code) {
    }

    default void onConnectedStart() {
    }

    default void onConnectedComplete(int result) {
    }

    default void onConnectionLost(int result) {
    }

    /**
     * The data methods have no default; every implementer handles all three streams.
     */
    void onAudioData(byte[] data);

    void onVideoData(byte[] data);

    void onControlData(byte[] data);
}
