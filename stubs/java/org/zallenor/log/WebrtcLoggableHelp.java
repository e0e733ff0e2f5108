// Stand-in for the engine log hook of the WebRTC-based media engine (org.zallenor): an opaque handle; not the real engine.
package org.zallenor.log;

public class WebrtcLoggableHelp {
}
