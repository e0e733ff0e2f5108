// Stand-in for the codec status codes of the WebRTC-based media engine (org.webrtc): the status values; not the real engine.
package org.webrtc;

public enum VideoCodecStatus {
    REQUEST_KEYFRAME,
    NO_OUTPUT,
    OK,
    ERROR,
    FALLBACK_SOFTWARE
}
