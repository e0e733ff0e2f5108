// Stand-in for the engine log hook of the WebRTC-based media engine (org.webrtc): an opaque handle; not the real engine.
package org.webrtc.log;

public class WebrtcLoggableHelp {
}
