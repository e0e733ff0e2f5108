package com.privilin.hmcp.widgets;

import android.graphics.Bitmap;
import android.view.TextureView;

/**
 * Takes screenshots of the stream as the config says.
 */
public class ScreenShotManager {
    private ScreenShotConfig mConfig;

    public void setConfig(ScreenShotConfig config) {
        mConfig = config;
    }

    /**
     * The current frame, when the render view can give one (TextureView); null otherwise.
     */
    public Bitmap getShortcut() {
        if (mConfig == null || mConfig.getRtcRender() == null) {
            return null;
        }
        // Only a TextureView can give back its current frame as a Bitmap here; any other render
        // view gives null.
        if (mConfig.getRtcRender().getView() instanceof TextureView) {
            return ((TextureView) mConfig.getRtcRender().getView()).getBitmap();
        }
        return null;
    }
}
