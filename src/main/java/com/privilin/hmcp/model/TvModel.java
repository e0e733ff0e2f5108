/*
 * Rotates and scales a FrameLayout supplied by the host by a quarter turn, so a video view can be
 * shown in the orientation that a remote message requests. A JSON string enters through the public
 * switchOrientation. Its integer is compared with the current screen orientation, and the pair
 * selects either a turn animation or a return to zero rotation and unit scale. The views, the
 * screen orientation, rotate support and the mouse-view callback all come from TvModelListener, so
 * setListener must be called first. The static AbsIjkVideoView.TV_ROTATE flag records whether the
 * view is currently turned.
 */
package com.privilin.hmcp.model;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.widget.FrameLayout;

import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.IRenderViewBase;
import com.privilin.hmcp.listeners.TvModelListener;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.AbsIjkVideoView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * tv 电视类
 */
public class TvModel {

    private static final String TAG = TvModel.class.getSimpleName();

    /**
     * Only LANDSCAPE (0) and PORTRAIT (3) cause a change; the other two codes match no branch and
     * are ignored.
     */
    public static final int ROM_ORIENTATION_LANDSCAPE = 0; //横版
    public static final int ROM_ORIENTATION_PORTRAIT_NAGTIVE = 1; //竖版，反向
    public static final int ROM_ORIENTATION_HANDSTAND = 2; //倒立
    public static final int ROM_ORIENTATION_PORTRAIT = 3; //竖版

    private TvModelListener listener;


    /**
     * Expects an object such as {"orientation":3}. Malformed JSON, or a missing or non-integer
     * key, throws JSONException, which is printed and leaves the view unchanged.
     */
    public void switchOrientation(String content) {
        try {
            JSONObject contentObj = new JSONObject(content);
            int orientation = contentObj.getInt("orientation");
            switchOrientation(orientation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置监听
     */
    public void setListener(TvModelListener listener) {
        this.listener = listener;
    }


    /**
     * On a landscape screen, code 3 turns the view and 0 restores it; on any other screen, 0 turns
     * it and 3 restores it. A turn is skipped while TV_ROTATE is true, so repeated requests do not
     * add another 90 degrees.
     */
    private void switchOrientation(int orientation) {
        LogUtils.i(TAG, "====switchOrientation=====");
        if (!isSupportRotate()) {
            LogUtils.i(TAG, "====switchOrientation=====, is not support rotate");
            return;
        }
        if (getScreenOrientation() == ScreenOrientation.LANDSCAPE) {
            if (orientation == ROM_ORIENTATION_PORTRAIT) {
                if (AbsIjkVideoView.TV_ROTATE) {
                    return;
                }
                // 切换到竖版，角度向左
                rotateMouseView(true);
                // The mouse view is rotated before the checks inside switchOrientationInternal
                // run, so it changes even when that method returns early. The mouse view is only
                // rotated on landscape screens.
                switchOrientationInternal();
            } else if (orientation == ROM_ORIENTATION_LANDSCAPE) {
                // 切换到横版
                rotateMouseView(false);
                returnToInitialState();
            }
        } else {
            if (orientation == ROM_ORIENTATION_LANDSCAPE) {
                if (AbsIjkVideoView.TV_ROTATE) {
                    return;
                }
                // 切换到横版，角度向右
                switchOrientationInternal();
            } else if (orientation == ROM_ORIENTATION_PORTRAIT) {
                // 切换到竖版
                returnToInitialState();
            }
        }
    }

    // 翻转屏幕逻辑
    private void switchOrientationInternal() {

        IRenderViewBase renderView = getRenderView();

        if (renderView == null) {
            LogUtils.i(TAG, "switchOrientationInternal fail, mRenderView is null");
            return;
        }

        float width = renderView.getView().getMeasuredWidth();
        float height = renderView.getView().getMeasuredHeight();

        // Both axes are scaled by height/width so that the long side fits the short side once
        // turned: a 1920x1080 view gives 0.5625, and 1920 x 0.5625 = 1080.
        float scaleX = height / width;
        // 在进入横版全屏之前，FrameLayout的大小为多少。计算比例
        if (width == 0 || height == 0) {
            LogUtils.i(TAG, "View width or height is 0");
            return;
        }

        FrameLayout targetView = getSwitchOrientationTargetView();
        if (targetView == null) {
            LogUtils.i(TAG, "switchOrientationInternal fail, target view is null");
            return;
        }

        // The flag is set before the animation starts, so a second request that arrives during the
        // 260 ms run is already blocked.
        AbsIjkVideoView.TV_ROTATE = true;
        // With a single value, ofFloat animates from the view's current value to the target: +90
        // degrees on a landscape screen, -90 otherwise.
        ObjectAnimator animator = ObjectAnimator.ofFloat(targetView, "rotation", getScreenOrientation() == ScreenOrientation.LANDSCAPE ? 90 : -90);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(targetView, "scaleX", scaleX);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(targetView, "scaleY", scaleX);
        //多个动画设置
        AnimatorSet set = new AnimatorSet();
        set.play(animator).with(animatorX).with(animatorY);
        set.setDuration(260);
        set.start();
    }

    // 翻转屏幕逻辑
    private void returnToInitialState() {
        FrameLayout targetView = getSwitchOrientationTargetView();
        if (targetView == null) {
            LogUtils.i(TAG, "returnToInitialState fail, target view is null");
            return;
        }

        // The flag is cleared whenever a target view exists, which allows the next turn. Rotation
        // then animates to 0 and both scales to 1, starting from their current values.
        AbsIjkVideoView.TV_ROTATE = false;
        ObjectAnimator animator = ObjectAnimator.ofFloat(targetView, "rotation", 0);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(targetView, "scaleX", 1);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(targetView, "scaleY", 1);
        //多个动画设置
        AnimatorSet set = new AnimatorSet();
        set.play(animator).with(animatorX).with(animatorY);
        set.setDuration(260);
        set.start();
    }

    /**
     * Without a listener this returns LANDSCAPE, which sends requests down the landscape branch.
     */
    private ScreenOrientation getScreenOrientation() {
        ScreenOrientation screenOrientation = ScreenOrientation.LANDSCAPE;
        if (listener != null) {
            screenOrientation = listener.onScreenOrientation();
        } else {
            LogUtils.i(TAG, "getScreenOrientation fail");
        }
        return screenOrientation;
    }

    private void rotateMouseView(boolean rotate) {
        if (listener != null) {
            listener.onMouseRotate(rotate);
        } else {
            LogUtils.i(TAG, "rotateMouseView fail");
        }
    }

    private IRenderViewBase getRenderView() {
        IRenderViewBase renderView = null;
        if (listener != null) {
            renderView = listener.onGetRenderView();
        } else {
            LogUtils.i(TAG, "rotateMouseView fail");
        }
        return renderView;
    }

    private FrameLayout getSwitchOrientationTargetView() {
        FrameLayout targetView = null;
        if (listener != null) {
            targetView = listener.onGetSwitchOrientationTargetView();
        } else {
            LogUtils.i(TAG, "getSwitchOrientationTargetView fail");
        }
        return targetView;
    }

    /**
     * Without a listener, rotation counts as supported, so the request goes on and then stops at
     * the null view lookups.
     */
    private boolean isSupportRotate() {
        boolean supportRotate = true;
        if (listener != null) {
            supportRotate = listener.isSupportRotate();
        } else {
            LogUtils.i(TAG, "isSupportRotate: listener is null and return default true");
        }
        return supportRotate;
    }
}
