// Stand-in for the codec support report of the WebRTC-based media engine (org.zallenor): reports nothing; not the real engine.
package org.zallenor;

public class MediaCodecSupportedCodecs {
    public static void postReportTask() {
    }
}
