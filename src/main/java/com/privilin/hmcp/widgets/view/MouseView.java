/*
 * Shows a mouse cursor state as an ImageView. At construction it builds two looping frame
 * animations, WORKING and BUSY, each from fourteen drawables shown 50ms apiece. The drawables come
 * from ResourceManager's Resources when available, otherwise from the view's context.
 * setMouseStyle starts the matching animation for WORKING or BUSY, and stops and clears the image
 * for NORMAL. Passing null or the current style does nothing, so a running animation is not
 * restarted.
 */
package com.privilin.hmcp.widgets.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.privilin.hmcp.R;
import com.privilin.hmcp.business.ResourceManager;

/**
 * 鼠标资源样式view.
 */
@SuppressWarnings("WeakerAccess")
public class MouseView extends ImageView {
    /**
     * Built once in init and reused. Each switch to WORKING sets and starts this same instance
     * again.
     */
    private AnimationDrawable workingAnim;
    private AnimationDrawable busyAnim;

    /**
     * Starts as NORMAL with no image, so calling setMouseStyle(NORMAL) on a fresh view returns
     * early.
     */
    private MouseStyle currentStyle = MouseStyle.NORMAL;
    /**
     * Internal keys that getAnimDrawable maps to an animation, kept separate from the MouseStyle
     * values.
     */
    private static final int WORKING_RES = 1;
    private static final int BUSY_RES = 2;
    /**
     * Milliseconds per frame: 14 frames at 50ms each make one loop last 700ms.
     */
    private static final int WORKING_DURATION = 50;
    private static final int BUSY_DURATION = 50;

    /**
     * The array order is the play order. Entries are read only once, in init, so changing them
     * later does not affect existing views.
     */
    public static final int[] WORKING_FRAMES = new int[]{
            R.drawable.hm_working_frame_01,
            R.drawable.hm_working_frame_02,
            R.drawable.hm_working_frame_03,
            R.drawable.hm_working_frame_04,
            R.drawable.hm_working_frame_05,
            R.drawable.hm_working_frame_06,
            R.drawable.hm_working_frame_07,
            R.drawable.hm_working_frame_08,
            R.drawable.hm_working_frame_09,
            R.drawable.hm_working_frame_10,
            R.drawable.hm_working_frame_11,
            R.drawable.hm_working_frame_12,
            R.drawable.hm_working_frame_13,
            R.drawable.hm_working_frame_14,
    };


    public static final int[] BUSY_FRAMES = new int[]{
            R.drawable.hm_busy_frame_01,
            R.drawable.hm_busy_frame_02,
            R.drawable.hm_busy_frame_03,
            R.drawable.hm_busy_frame_04,
            R.drawable.hm_busy_frame_05,
            R.drawable.hm_busy_frame_06,
            R.drawable.hm_busy_frame_07,
            R.drawable.hm_busy_frame_08,
            R.drawable.hm_busy_frame_09,
            R.drawable.hm_busy_frame_10,
            R.drawable.hm_busy_frame_11,
            R.drawable.hm_busy_frame_12,
            R.drawable.hm_busy_frame_13,
            R.drawable.hm_busy_frame_14,
    };

    public MouseView(Context context) {
        super(context);
        init();
    }


    public MouseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public MouseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * These three overrides only delegate to ImageView, so visibility and screen changes neither
     * pause nor restart the animation.
     */
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);

    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    public void setMouseStyle(MouseStyle style) {
        if (style == null || currentStyle == style) {
            return;
        }
        currentStyle = style;
        // Switching directly between WORKING and BUSY replaces the drawable through setResId
        // without calling stop(). Only NORMAL goes through stop().
        switch (currentStyle) {
            case WORKING:
                setResId(WORKING_RES);
                break;
            case BUSY:
                setResId(BUSY_RES);
                break;
            case NORMAL:
                stop();
                break;
            // No case reaches this, since the other three cases cover every enum value.
            default:
                break;
        }
    }

    public MouseStyle getMouseStyle() {
        return currentStyle;
    }

    private void init() {
        workingAnim = new AnimationDrawable();
        for (int workingId : WORKING_FRAMES) {
            Drawable bitmapDrawable = getResourcesObj().getDrawable(workingId);
            workingAnim.addFrame(bitmapDrawable, WORKING_DURATION);
        }
        // false makes the animation loop until stop() is called.
        workingAnim.setOneShot(false);

        busyAnim = new AnimationDrawable();
        for (int busyId : BUSY_FRAMES) {
            Drawable bitmapDrawable = getResourcesObj().getDrawable(busyId);
            busyAnim.addFrame(bitmapDrawable, BUSY_DURATION);
        }
        busyAnim.setOneShot(false);
    }

    private void setResId(int res) {
        AnimationDrawable animDrawable = getAnimDrawable(res);
        // Null only for a key other than WORKING_RES or BUSY_RES.
        if (animDrawable == null) {
            return;
        }
        setImageDrawable(animDrawable);
        // The drawable is attached first, so the animation started here is the one this view
        // displays.
        animDrawable.start();
    }

    private AnimationDrawable getAnimDrawable(int res) {
        AnimationDrawable animDrawable = null;
        switch (res) {
            case WORKING_RES:
                animDrawable = workingAnim;
                break;
            case BUSY_RES:
                animDrawable = busyAnim;
                break;
        }
        return animDrawable;
    }

    private void stop() {
        Drawable drawable = getDrawable();
        // instanceof is false for a null drawable, so an empty view is simply cleared again.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        setImageDrawable(null);
    }

    private Resources getResourcesObj() {
        // ResourceManager is used only when both the instance and its Resources are non-null.
        // Otherwise the view falls back to its context's resources.
        if (ResourceManager.getInstance() != null && ResourceManager.getInstance().getResources() != null) {
            return ResourceManager.getInstance().getResources();
        } else {
            return getContext().getResources();
        }
    }

    public enum MouseStyle {
        /**
         * 0
         */
        NORMAL,
        /**
         * 1
         */
        WORKING,
        /**
         * 2
         */
        BUSY
    }
}
