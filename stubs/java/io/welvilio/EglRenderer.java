// Stand-in for the VRtc engine's GL renderer callbacks (WebRTC-style EglRenderer); not the real engine.
package io.welvilio;

import android.graphics.Bitmap;

public class EglRenderer {
    public interface FrameListener {
        void onFrame(Bitmap frame, long renderTimestampNs);
    }

    public interface YUVFrameListener {
        void onFrame(VideoFrame.I420Buffer buffer, int width, int height, int stride);
    }
}
