package com.draletro.play.binding.video;

/**
 * End-of-session hook of the video render: the stall check drops its timer and instance, so the
 * next session reads its config again.
 */
public class VideoRenderHelper {
    /**
     * Created eagerly, once. Every caller shares this instance and its release.
     */
    private static final VideoRenderHelper INSTANCE = new VideoRenderHelper();

    public static VideoRenderHelper getInstance() {
        return INSTANCE;
    }

    public void release() {
        CatonFrameHelper.getInstance().reset();
    }
}
