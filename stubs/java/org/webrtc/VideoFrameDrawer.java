// Stand-in for the video frame drawer of the WebRTC-based media engine (org.webrtc): draws nothing; not the real engine.
package org.webrtc;

import android.graphics.Matrix;

public class VideoFrameDrawer {
    public void drawFrame(VideoFrame frame, RendererCommon.GlDrawer drawer, Matrix additionalRenderMatrix) {
    }

    public void release() {
    }
}
