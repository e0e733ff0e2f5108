package org.webrtc.privilin.beans;

/**
 * X86 sessions pass their local SDP out through HmGSCallback.
 */
public enum GamePlatformType {
    ARM,
    X86
}
