// Stand-in for the VRtc engine's codec description (WebRTC-style); not the real engine.
package io.welvilio;

import java.util.HashMap;
import java.util.Map;

public class VideoCodecInfo {
    public final String name;
    public final Map<String, String> params;

    public VideoCodecInfo(String name, Map<String, String> params) {
        this.name = name;
        this.params = params == null ? new HashMap<String, String>() : params;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "VideoCodec{" + name + " " + params + "}";
    }
}
