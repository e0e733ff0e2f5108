// Stand-in for the media constraints of the WebRTC-based media engine (org.webrtc): an empty constraint set; not the real engine.
package org.webrtc;

/**
 * Has no mandatory or optional lists, unlike WebRTC's MediaConstraints.
 */
public class MediaConstraints {
}
