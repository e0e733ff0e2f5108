// Stand-in for the codec support report of the WebRTC-based media engine (org.webrtc): reports nothing; not the real engine.
package org.webrtc;

public class MediaCodecSupportedCodecs {
    public static void postReportTask() {
    }
}
