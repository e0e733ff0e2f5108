// Stand-in for the media stream of the WebRTC-based media engine (org.zallenor): an opaque stream handle; not the real engine.
package org.zallenor;

public class MediaStream {
}
