package com.privilin.hmcp.enums;

/**
 * Stream transport of a play session: WebRTC or RTMP.
 */
public enum StreamType {
    WEBRTC, RTMP;
}
