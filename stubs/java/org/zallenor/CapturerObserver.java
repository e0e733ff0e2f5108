// Stand-in for the capturer observer of the WebRTC-based media engine (org.zallenor): receives captured frames and drops them; not the real engine.
package org.zallenor;

public class CapturerObserver {
}
