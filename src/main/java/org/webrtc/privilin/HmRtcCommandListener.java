package org.webrtc.privilin;

/**
 * Receives command-channel traffic; onAvailable follows the channel opening and closing.
 */
public interface HmRtcCommandListener {
    void onReceiveText(String data);

    void onReceiveBinary(byte[] data);

    void onAvailable(boolean available);
}
