package com.privilin.hmcp.rtmp.widgets;

/**
 * A player the application hands in for RTMP streams (setCustomVideoView).
 */
public interface IHmcpIJKVideoView {

    void setHmcpIJKVideoViewListener(HmcpIJKVideoViewListener listener);

    void startPlay(String videoUrl, String audioUrl);

    void stopPlay();

    /**
     * Lets the caller choose whether to keep the last frame and whether to stop the media codec.
     */
    void stopPlay(boolean retainLastFrame, boolean stopMediaCodec);

    void release();
}
