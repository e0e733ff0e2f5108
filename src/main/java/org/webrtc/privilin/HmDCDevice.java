package org.webrtc.privilin;

/**
 * A data-channel device created on the current peer connection for one connection id.
 */
public interface HmDCDevice {
}
