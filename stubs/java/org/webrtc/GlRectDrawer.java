// Stand-in for the GL rectangle drawer of the WebRTC-based media engine (org.webrtc): draws nothing; not the real engine.
package org.webrtc;

public class GlRectDrawer implements RendererCommon.GlDrawer {
    @Override
    public void drawOes(int oesTextureId, float[] texMatrix, int frameWidth, int frameHeight, int viewportX,
                        int viewportY, int viewportWidth, int viewportHeight) {
    }

    @Override
    public void release() {
    }
}
