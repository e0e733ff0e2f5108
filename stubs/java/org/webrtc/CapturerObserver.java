// Stand-in for the capturer observer of the WebRTC-based media engine (org.webrtc): receives captured frames and drops them; not the real engine.
package org.webrtc;

public class CapturerObserver {
}
