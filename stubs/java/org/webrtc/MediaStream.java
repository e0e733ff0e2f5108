// Stand-in for the media stream of the WebRTC-based media engine (org.webrtc): an opaque stream handle; not the real engine.
package org.webrtc;

public class MediaStream {
}
