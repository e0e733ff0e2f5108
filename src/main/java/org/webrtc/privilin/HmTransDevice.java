package org.webrtc.privilin;

/**
 * A channel that carries text and binary messages to the remote side.
 */
public interface HmTransDevice {
    boolean sendData(byte[] data, int flag);

    boolean sendText(String text, int flag);

    /**
     * Events of the channel: opening, closing, and each incoming message marked as text or binary.
     */
    interface Observer {
        void onOpen();

        void onClose();

        void onMessage(byte[] msg, boolean isBinary);
    }
}
