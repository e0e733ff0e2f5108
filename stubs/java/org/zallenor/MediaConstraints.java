// Stand-in for the media constraints of the WebRTC-based media engine (org.zallenor): an empty constraint set; not the real engine.
package org.zallenor;

public class MediaConstraints {
}
