package org.webrtc.privilin;

import org.webrtc.privilin.enums.RtcErrorType;

/**
 * Playback figures and renderer errors delivered by the adapter to the player.
 */
public interface HmPlayerCallback {
    void onError(RtcErrorType errorType, String message, Object extra);

    void onFps(int fps);

    void onBitrate(long bitrate);

    void onFrameDecode(int time);

    void onDelayInfoNeedSend(HmFrameDelayInfo frameDelayInfo);

    /**
     * The four IDR calls report one key frame's stages in order: arrived, decoded, ready to
     * render, rendered.
     */
    void onIDRArrived(long timestamp);

    void onIDRDecoded(long timestamp);

    void onIDRReadyToRender(long timestamp);

    void onIDRRendered(long timestamp);
}
