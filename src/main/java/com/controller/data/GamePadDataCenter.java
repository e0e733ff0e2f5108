package com.controller.data;

import android.content.Context;

/**
 * Shared state of the virtual gamepad: context, scale of the layout units to the play area,
 * alpha and visibility flags.
 */
public class GamePadDataCenter {
    /**
     * Layouts are written for a 1280x720 play area.
     */
    public static final int BASE_WIDTH = 1280;
    public static final int BASE_HEIGHT = 720;

    /**
     * volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance, not a half-set one.
     */
    private static volatile GamePadDataCenter instance;
    private Context context;
    private int viewGroupWidth;
    private int viewGroupHeight;
    private float scaleHor = 1f;
    private float scaleVer = 1f;
    private float scaleSize = 1f;
    private int virtualAlpha = 100;
    private boolean hideController;
    private boolean isHideBeforeLoadingControl;
    private boolean showNameDesc;
    private String pluginPacketName;

    public static GamePadDataCenter getInstance() {
        if (instance == null) {
            synchronized (GamePadDataCenter.class) {
                if (instance == null) {
                    instance = new GamePadDataCenter();
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setViewGroupWidth(int width) {
        viewGroupWidth = width;
    }

    public void setViewGroupHeight(int height) {
        viewGroupHeight = height;
    }

    /**
     * Derives the scales from the play area size; the size scale keeps keys round.
     */
    public void ensureScaleSize() {
        // Until the play area has a positive size, the scales keep their last values, which are 1
        // on first use and after clear().
        if (viewGroupWidth > 0 && viewGroupHeight > 0) {
            scaleHor = viewGroupWidth / (float) BASE_WIDTH;
            scaleVer = viewGroupHeight / (float) BASE_HEIGHT;
            // Example: a 1920x1080 area gives 1.5 on both axes and size 1.5. A 2400x1080 area
            // gives 1.875 horizontally and 1.5 vertically, so the size scale is 1.5.
            scaleSize = Math.min(scaleHor, scaleVer);
        }
    }

    public float getScaleHor() {
        return scaleHor;
    }

    public float getScaleVer() {
        return scaleVer;
    }

    public float getScaleSize() {
        return scaleSize;
    }

    public int getVirtualAlpah() {
        return virtualAlpha;
    }

    public void setVirtualAlpah(int alpha) {
        virtualAlpha = alpha;
    }

    public boolean isHideController() {
        return hideController;
    }

    public void setHideController(boolean hide) {
        hideController = hide;
    }

    public boolean isIsHideBeforeLoadingControl() {
        return isHideBeforeLoadingControl;
    }

    public void setIsHideBeforeLoadingControl(boolean hide) {
        isHideBeforeLoadingControl = hide;
    }

    public boolean isShowNameDesc() {
        return showNameDesc;
    }

    public void setShowNameDesc(boolean show) {
        showNameDesc = show;
    }

    public void setPluginPacketName(String name) {
        pluginPacketName = name;
    }

    /**
     * Resets only the context, the two hide flags and the scales. Alpha, showNameDesc, the plugin
     * name and the stored view sizes keep their values.
     */
    public void clear() {
        context = null;
        hideController = false;
        isHideBeforeLoadingControl = false;
        scaleHor = scaleVer = scaleSize = 1f;
    }
}
