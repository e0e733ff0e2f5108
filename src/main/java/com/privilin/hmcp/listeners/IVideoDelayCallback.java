package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.VideoDelayInfo;

/**
 * For a WebRTC stream this can be the RtcVideoDelayInfo subclass.
 */
public interface IVideoDelayCallback {
    void onVideoDelay(VideoDelayInfo videoDelayInfo);
}
