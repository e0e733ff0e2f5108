package com.draletro.adapter.xrtc.base;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.draletro.adapter.contract.RenderViewContract;
import com.draletro.core.api.ScreenMode;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.helper.OrientationHelper;
import com.draletro.core.input.TouchEventDispatcher;
import com.draletro.core.utils.SystemUtils;
import com.draletro.adapter.xrtc.base.util.XRtcLog;
import com.draletro.play.api.EDataScene;
import com.draletro.play.binding.video.ViewManager;
import com.draletro.play.config.NetApiConfig;
import com.draletro.play.ui.InputCallbacks;
import com.draletro.play.utils.AppExecutors;

import io.welvilio.SurfaceViewRenderer;

/**
 * Surface view that keeps the stream's aspect ratio by shrinking one side, and passes key input to
 * the input callbacks.
 */
public class VRTCRenderView extends SurfaceViewRenderer implements RenderViewContract {
    private double desiredAspectRatio;
    private InputCallbacks inputCallbacks;
    private TouchEventDispatcher touchDispatcher;
    private int measuredWidth;
    private int measuredHeight;

    public VRTCRenderView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public VRTCRenderView(Context paramContext) {
        super(paramContext);
    }

    /**
     * Returns {width, height}, the largest size inside compareW x compareH with the long side /
     * short side equal to customAspectRatio. Landscape example: 2400x1080 at 16/9 gives 1920x1080.
     * Portrait example: 1080x2400 at 16/9 gives 1080x1920.
     */
    private int[] computeFitSize(int compareW, int compareH, double customAspectRatio) {
        int[] arrayOfInt = new int[2];
        // 横屏(游戏)判断
        if (compareW > compareH) {
            double d2 = (compareH) * customAspectRatio;
            if (compareW > d2) {
                arrayOfInt[1] = compareH;
                arrayOfInt[0] = (int) d2;
            } else {
                arrayOfInt[0] = compareW;
                arrayOfInt[1] = (int) (compareW / customAspectRatio);
            }
        } else { // 竖屏
            double d2 = (compareW) * customAspectRatio;
            if (d2 > compareH) { // 规则代表！真实屏幕像素，高已经到头 ，计算宽是否不足？
                arrayOfInt[1] = compareH;
                arrayOfInt[0] = (int) (compareH / customAspectRatio);
            } else {
                arrayOfInt[0] = compareW;
                arrayOfInt[1] = (int) (d2); // 宽到头了  计算高是否不足？
            }
        }
        return arrayOfInt;
    }

    private int[] computeViewSize(View paramView, double customAspectRatio) {
        int[] view_size = new int[2];
        // A null view gives {-1, -1}. A view not yet laid out has size 0 and gives {0, 0}.
        if (paramView == null) {
            view_size[0] = -1;
            view_size[1] = -1;
            return view_size;
        }
        int cur_w = paramView.getWidth();
        int cur_h = paramView.getHeight();
        return computeFitSize(cur_w, cur_h, customAspectRatio);
    }

    /**
     * Prefers the configured pixel size and falls back to the frame size when either pixel value
     * is 0 or less. The result is always long side / short side, so it is at least 1. If both sets
     * of sizes are 0, this divides 0 by 0.
     */
    private double getDefaultRatio() {
        double d1;
        double d2;
        if (DataCenter.getInstance().getStreamState().heightPixels <= 0 || DataCenter.getInstance().getStreamState().widthPixels <= 0) {
            if (DataCenter.getInstance().getStreamState().frameWidth > DataCenter.getInstance().getStreamState().frameHeight) {
                d1 = DataCenter.getInstance().getStreamState().frameWidth;
                d2 = DataCenter.getInstance().getStreamState().frameHeight;
            } else {
                d1 = DataCenter.getInstance().getStreamState().frameHeight;
                d2 = DataCenter.getInstance().getStreamState().frameWidth;
            }
        } else if (DataCenter.getInstance().getStreamState().widthPixels > DataCenter.getInstance().getStreamState().heightPixels) {
            d1 = DataCenter.getInstance().getStreamState().widthPixels;
            d2 = DataCenter.getInstance().getStreamState().heightPixels;
        } else {
            d1 = DataCenter.getInstance().getStreamState().heightPixels;
            d2 = DataCenter.getInstance().getStreamState().widthPixels;
        }
        return d1 / d2;
    }

    public void updateFixedSize() {
        setDesiredAspectRatio(getDefaultRatio());
        if (getHolder() != null) {
            int[] f_size = computeViewSize(this, desiredAspectRatio);
            getHolder().setFixedSize(f_size[0], f_size[1]);
        }
    }

    /**
     * Only logs, then follows the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent paramKeyEvent) {
       XRtcLog.logDebug("RTCRenderView","dispatchKeyEvent: KeyEvent: " + paramKeyEvent.toString());
        return super.dispatchKeyEvent(paramKeyEvent);
    }

    public View getDecorView() {
        return this;
    }

    @Override
    public void init() {
        setFocusableInTouchMode(true);
        // Media overlay Z order is skipped only in the after-decode-with-render scene.
        if ( DataCenter.getInstance().getStreamState().getVideoScene() != EDataScene.DATA_SCENE_AFTER_DECODE_WITH_RENDER)
            setZOrderMediaOverlay(true);
        setFocusable(true);
        requestFocus();
        // API 26 added setDefaultFocusHighlightEnabled; turning it off stops the focus highlight
        // from being drawn over the video.
        if (Build.VERSION.SDK_INT >= 26) {
            setFocusable(true);
            setDefaultFocusHighlightEnabled(false);
        }
    }
    @Override
    public boolean onKeyPreIme(int paramInt, KeyEvent paramKeyEvent) {
        // Every key is reported to the app listeners first. Input handling below may still consume
        // it.
        if (NetApiConfig.getInstance().isInputControllerEnabled()){
            APPListenerHelper.getInstance().dispatchOnInputControllerListener(this, paramInt, paramKeyEvent);
        }else{
            APPListenerHelper.getInstance().dispatchOnPlayStatusListener(
                    2065, paramInt, paramKeyEvent.getAction(), paramKeyEvent.getSource(), "按键事件");
        }
        if (inputCallbacks != null && DataCenter.getInstance().getSettings().isInputAllowed()) {
            // Action 0 is ACTION_DOWN and 1 is ACTION_UP. Other actions pass through to the
            // default handling.
            if (paramKeyEvent.getAction() == 0) {
                if( inputCallbacks.handleKeyDown(paramKeyEvent) ) {
                    return true;
                }
            }else if(paramKeyEvent.getAction() == 1) {
                if( inputCallbacks.handleKeyUp(paramKeyEvent) ) {
                    return true;
                }
            }

        }
        return super.onKeyPreIme(paramInt, paramKeyEvent);
    }

    @Override
    protected void onMeasure(int paramInt1, int paramInt2) {
        // A ratio of 0 means none has been set yet, so default measuring is used.
        if (desiredAspectRatio == 0.0D){
            super.onMeasure(paramInt1, paramInt2);
            return;
        }
        paramInt1 = android.view.View.MeasureSpec.getSize(paramInt1);                           // 获取渲染视图的宽
        paramInt2 = android.view.View.MeasureSpec.getSize(paramInt2);                           // 获取渲染视图的高
        int streamFlag = DataCenter.getInstance().getStreamState().streamFlag;
        int[] fixed_size = computeFitSize( paramInt1, paramInt2, desiredAspectRatio);
        int fixed_w = fixed_size[0];
        int fixed_h = fixed_size[1];
        // The touch size is updated only for a non-zero size, so touch coordinates are never
        // scaled by 0.
        if (fixed_h != 0 && fixed_w != 0 && touchDispatcher != null) {
            touchDispatcher.setScreenSize(fixed_w, fixed_h);
        }
        measuredWidth = fixed_w;
        measuredHeight = fixed_h;
        VIULogger.water( 3,"RTCRenderView","onMeasure: w:" + fixed_w + ", h: " + fixed_h);
        setMeasuredDimension(fixed_w, fixed_h);

        if (APPListenerHelper.getInstance().getOnChannelListener() != null){
            APPListenerHelper.getInstance().getOnChannelListener().refreshTouchLayout(fixed_w, fixed_h);
        }
    }

    @Override
    public void refreshViewPosition() {
        int gravity = OrientationHelper.getGravity();
        VIULogger.water(9, "RTCRenderView","refresh view, gravity: " + OrientationHelper.getGravityName());
        ((FrameLayout.LayoutParams) getLayoutParams()).gravity = gravity;
        requestLayout();
    }

    @Override
    public void setDesiredAspectRatio(double paramDouble) {
        VIULogger.water( 3,"RTCRenderView","setDesiredAspectRatio: " + paramDouble);
        desiredAspectRatio = paramDouble;
    }

    @Override
    public void setInputCallbacks(InputCallbacks paramInputCallbacks) {
        inputCallbacks = paramInputCallbacks;
    }

    @Override
    public void setTouchEventDispatcher(TouchEventDispatcher callback) {
        touchDispatcher = callback;
    }

    /**
     * Fill mode sets the ratio from the given size and sizes the buffer to the whole display.
     * Otherwise the fitted size is used.
     */
    @Override
    public void updateScaleType(boolean paramBoolean, int paramInt1, int paramInt2) {
        if (paramBoolean){
            DisplayMetrics dm = SystemUtils.getGlobalDisplayMetrics();
            double d2 = 0;
            if (paramInt1 > paramInt2){ // 横屏
                d2 = ((paramInt1 * 1.0d) / (paramInt2 * 1.0d));
            }else{
                d2 = ((paramInt2 * 1.0d) / (paramInt1 * 1.0d));
            }
            setDesiredAspectRatio(d2);
            int w = dm.widthPixels;
            int h = dm.heightPixels;
            VIULogger.water(3, "RTCRenderView","Full setFixedSize, W: " + w + ", H:" + h);
            if (getHolder() != null)
                getHolder().setFixedSize(w, h);
        }else{
            updateFixedSize();
        }
    }

    @Override
    public void updateWHVideoSize(int videoWidth, int videoHeight) {
        // Long side / short side, for example 1280x720 gives about 1.78. A 0 height or width gives
        // an infinite ratio.
        final float f = videoWidth > videoHeight ? ((float)videoWidth) / videoHeight : ((float)videoHeight) / videoWidth;
        // The ratio is applied on the main thread because the view fields are read during layout
        // there.
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (ScreenMode.isFullScreen(getContext()))
                    ViewManager.getInstance().updateFullScreen();
                else
                    desiredAspectRatio = f;
                requestLayout();
            }
        });
    }
}
