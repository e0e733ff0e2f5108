// Stand-in for the codec status codes of the WebRTC-based media engine (org.zallenor): the status values; not the real engine.
package org.zallenor;

public enum VideoCodecStatus {
    REQUEST_KEYFRAME,
    NO_OUTPUT,
    OK,
    ERROR,
    FALLBACK_SOFTWARE
}
