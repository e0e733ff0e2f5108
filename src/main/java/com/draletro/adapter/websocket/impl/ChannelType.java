package com.draletro.adapter.websocket.impl;

/**
 * The three links of the AV transport, each on its own WebSocket path.
 */
enum ChannelType {
    /**
     * Each value's string names its own channel; the three must stay distinct.
     */
    Video("video"),
    Audio("audio"),
    Control("control");

    private final String mimeType;

    ChannelType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String mimeType() {
        return mimeType;
    }
}
