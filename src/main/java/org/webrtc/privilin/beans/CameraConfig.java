package org.webrtc.privilin.beans;

/**
 * Camera settings the app hands to the adapter before a session starts.
 */
public class CameraConfig {
}
