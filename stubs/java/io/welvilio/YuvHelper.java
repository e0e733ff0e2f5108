// Stand-in for the VRtc engine's libyuv helpers (WebRTC-style YuvHelper), as plain Java copies;
// not the real engine.
package io.welvilio;

import java.nio.ByteBuffer;

public class YuvHelper {
    public static void copyPlane(ByteBuffer src, int srcStride, ByteBuffer dst, int dstStride, int width, int height) {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                dst.put(row * dstStride + col, src.get(row * srcStride + col));
            }
        }
    }
}
