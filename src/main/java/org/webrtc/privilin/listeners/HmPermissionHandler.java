package org.webrtc.privilin.listeners;

/**
 * Marks the view that handles runtime permission requests for the camera and microphone uplink.
 */
public interface HmPermissionHandler {
}
