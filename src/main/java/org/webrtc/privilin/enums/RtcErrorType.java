package org.webrtc.privilin.enums;

/**
 * Failures raised while rendering through EGL.
 */
public enum RtcErrorType {
    EGL_RENDERER_OOM,
    EGL_RENDERER_RUNTIME_EXCEPTION
}
