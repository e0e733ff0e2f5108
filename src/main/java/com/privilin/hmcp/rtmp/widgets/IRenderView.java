package com.privilin.hmcp.rtmp.widgets;

import com.privilin.hmcp.listeners.IRenderViewBase;

/**
 * The view an RTMP stream is drawn into.
 */
public interface IRenderView extends IRenderViewBase {

    /**
     * The render views in RtmpPlayer apply the degree with setRotation on the view.
     */
    void setVideoRotation(int degree);

    void requestLayout();
}
