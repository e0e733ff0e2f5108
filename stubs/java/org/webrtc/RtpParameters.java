// Stand-in for the RTP parameters of the WebRTC-based media engine (org.webrtc): encodings and degradation preference; not the real engine.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class RtpParameters {
    public enum DegradationPreference {
        DISABLED,
        MAINTAIN_FRAMERATE,
        MAINTAIN_RESOLUTION,
        BALANCED
    }

    public static class Encoding {
        public Integer minBitrateBps;
        public Integer maxBitrateBps;
    }

    public final List<Encoding> encodings = new ArrayList<>();
    public DegradationPreference degradationPreference;
}
