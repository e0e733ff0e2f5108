package com.privilin.hmcp.widgets;

import com.privilin.hmcp.rtc.widgets.IRenderView;

/**
 * What a screenshot is taken from: the stream type and, for WebRTC, its render view.
 */
public class ScreenShotConfig {
    private String streamType;
    private IRenderView rtcRender;

    /**
     * Setters return this so a config can be built in one chained expression.
     */
    public ScreenShotConfig setStreamType(String streamType) {
        this.streamType = streamType;
        return this;
    }

    /**
     * Read only by getShortcut; when it is null, no screenshot can be taken.
     */
    public ScreenShotConfig setRtcRender(IRenderView rtcRender) {
        this.rtcRender = rtcRender;
        return this;
    }

    public String getStreamType() {
        return streamType;
    }

    public IRenderView getRtcRender() {
        return rtcRender;
    }
}
