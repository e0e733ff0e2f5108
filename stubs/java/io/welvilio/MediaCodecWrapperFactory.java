// Stand-in for the VRtc engine's MediaCodec factory seam (WebRTC-style MediaCodecWrapperFactory);
// not the real engine.
package io.welvilio;

import java.io.IOException;

public interface MediaCodecWrapperFactory {
    MediaCodecWrapper createByCodecName(String name) throws IOException;
}
