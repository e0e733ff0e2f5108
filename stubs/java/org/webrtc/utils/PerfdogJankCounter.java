// Stand-in for the renderer jank counter of the WebRTC-based media engine (org.webrtc): counts no frames, so every figure stays zero; not the real engine.
package org.webrtc.utils;

public class PerfdogJankCounter {
    public static class JankInfo {
        public long jankCount;
        public long bigJankCount;
        public long jankDuration;
        public long bigJankDuration;
        public String jankIntervals = "";
    }

    public JankInfo getJankInfo(JankInfo reuse) {
        return reuse != null ? reuse : new JankInfo();
    }
}
