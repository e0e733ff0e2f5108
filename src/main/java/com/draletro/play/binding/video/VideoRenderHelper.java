package com.draletro.play.binding.video;

/**
 * Holds no render state between sessions; release() is the end-of-session hook.
 */
public class VideoRenderHelper {
    private static final VideoRenderHelper INSTANCE = new VideoRenderHelper();

    public static VideoRenderHelper getInstance() {
        return INSTANCE;
    }

    public void release() {
    }
}
