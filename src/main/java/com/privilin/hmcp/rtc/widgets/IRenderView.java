package com.privilin.hmcp.rtc.widgets;

import com.privilin.hmcp.listeners.IRenderViewBase;

import org.webrtc.VideoSink;

/**
 * A WebRTC render view as BaseRtcPlayer drives it.
 */
public interface IRenderView extends IRenderViewBase {

    void setVideoRotation(int degree);

    void setVideoSize(int videoWidth, int videoHeight);

    void setFrameProxy(VideoSink frameProxy);

    /**
     * Both renderers shown here always return true, whatever the argument.
     */
    boolean enablePandaMode(boolean enable);

    void requestLayout();
}
