package org.webrtc.privilin.listeners;

public interface HmPermissionChecker {
    /**
     * True when the named permission may be used.
     */
    boolean checkPermissionResult(String permission);
}
