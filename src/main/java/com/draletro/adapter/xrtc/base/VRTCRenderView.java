/*
 * Surface that shows the RTC video at a fixed long-to-short aspect ratio and routes key input.
 * updateFixedSize, updateScaleType and updateWHVideoSize set desiredAspectRatio from the stream or
 * display size. onMeasure fits the largest box of that ratio inside the offered space and passes
 * the result to the touch dispatcher and the channel listener, so touch layout follows the visible
 * picture. computeFitSize serves both measuring and sizing the surface buffer, and keys are caught
 * before the IME and offered to app listeners and then to the input callbacks.
 */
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

public class VRTCRenderView extends SurfaceViewRenderer implements RenderViewContract {
    /**
     * Long side over short side as computed by this class; it is 0 until set, which makes
     * onMeasure fall back to default measuring.
     */
    private double desiredAspectRatio;
    private InputCallbacks inputCallbacks;
    private TouchEventDispatcher touchDispatcher;
    private int measuredWidth;
    private int measuredHeight;

    public VRTCRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VRTCRenderView(Context context) {
        super(context);
    }

    /**
     * Fits a box of the given long/short ratio inside compareW x compareH, keeping the container's
     * orientation; a square container takes the portrait branch and casts truncate. Example:
     * landscape 2400x1080 at 16/9 gives a long side of 1920, under 2400, so the result is
     * 1920x1080. Portrait 1080x2400 at 16/9 gives 1920, within 2400, so the result is 1080x1920.
     */
    private int[] computeFitSize(int compareW, int compareH, double customAspectRatio) {
        int[] fitSize = new int[2];
        // 横屏(游戏)判断
        if (compareW > compareH) {
            double longSide = (compareH) * customAspectRatio;
            // If the long side derived from the height fits, the height is the limit; otherwise
            // the width is, e.g. 2400x1000 at 2.5 gives 2400x960.
            if (compareW > longSide) {
                fitSize[1] = compareH;
                fitSize[0] = (int) longSide;
            } else {
                fitSize[0] = compareW;
                fitSize[1] = (int) (compareW / customAspectRatio);
            }
        } else { // 竖屏
            double longSide = (compareW) * customAspectRatio;
            if (longSide > compareH) { // 规则代表！真实屏幕像素，高已经到头 ，计算宽是否不足？
                fitSize[1] = compareH;
                fitSize[0] = (int) (compareH / customAspectRatio);
            } else {
                fitSize[0] = compareW;
                fitSize[1] = (int) (longSide); // 宽到头了  计算高是否不足？
            }
        }
        return fitSize;
    }

    /**
     * Returns -1x-1 when there is no view; before layout a view reports 0x0, which fits to 0x0.
     */
    private int[] computeViewSize(View view, double customAspectRatio) {
        int[] view_size = new int[2];
        if (view == null) {
            view_size[0] = -1;
            view_size[1] = -1;
            return view_size;
        }
        int cur_w = view.getWidth();
        int cur_h = view.getHeight();
        return computeFitSize(cur_w, cur_h, customAspectRatio);
    }

    /**
     * Prefers the stored display pixel size and falls back to the video frame size when either
     * pixel dimension is not positive; either way it returns long over short, e.g. a 1280x720
     * frame gives 1.777….
     */
    private double getDefaultRatio() {
        double longSide;
        double shortSide;
        if (DataCenter.getInstance().getStreamState().heightPixels <= 0 || DataCenter.getInstance().getStreamState().widthPixels <= 0) {
            if (DataCenter.getInstance().getStreamState().frameWidth > DataCenter.getInstance().getStreamState().frameHeight) {
                longSide = DataCenter.getInstance().getStreamState().frameWidth;
                shortSide = DataCenter.getInstance().getStreamState().frameHeight;
            } else {
                longSide = DataCenter.getInstance().getStreamState().frameHeight;
                shortSide = DataCenter.getInstance().getStreamState().frameWidth;
            }
        } else if (DataCenter.getInstance().getStreamState().widthPixels > DataCenter.getInstance().getStreamState().heightPixels) {
            longSide = DataCenter.getInstance().getStreamState().widthPixels;
            shortSide = DataCenter.getInstance().getStreamState().heightPixels;
        } else {
            longSide = DataCenter.getInstance().getStreamState().heightPixels;
            shortSide = DataCenter.getInstance().getStreamState().widthPixels;
        }
        return longSide / shortSide;
    }

    /**
     * Sets the surface buffer to the fitted size of the view's current bounds, so the buffer
     * matches the fitted area rather than the whole view.
     */
    public void updateFixedSize() {
        setDesiredAspectRatio(getDefaultRatio());
        if (getHolder() != null) {
            int[] f_size = computeViewSize(this, desiredAspectRatio);
            getHolder().setFixedSize(f_size[0], f_size[1]);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
       XRtcLog.logDebug("RTCRenderView","dispatchKeyEvent: KeyEvent: " + event.toString());
        return super.dispatchKeyEvent(event);
    }

    public View getDecorView() {
        return this;
    }

    @Override
    public void init() {
        setFocusableInTouchMode(true);
        // Media-overlay Z order is set for every scene except DATA_SCENE_AFTER_DECODE_WITH_RENDER.
        if ( DataCenter.getInstance().getStreamState().getVideoScene() != EDataScene.DATA_SCENE_AFTER_DECODE_WITH_RENDER)
            setZOrderMediaOverlay(true);
        setFocusable(true);
        requestFocus();
        // setDefaultFocusHighlightEnabled exists from API 26 onwards, hence the version check;
        // turning it off stops the focused view from drawing a highlight over the video.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setFocusable(true);
            setDefaultFocusHighlightEnabled(false);
        }
    }
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Every key is reported first: to the input-controller listener when that mode is enabled,
        // otherwise as a play-status event with code 2065 plus the action and source.
        if (NetApiConfig.getInstance().isInputControllerEnabled()){
            APPListenerHelper.getInstance().dispatchOnInputControllerListener(this, keyCode, event);
        }else{
            APPListenerHelper.getInstance().dispatchOnPlayStatusListener(
                    2065, keyCode, event.getAction(), event.getSource(), "按键事件");
        }
        // Input callbacks get only down and up actions, and only while settings allow input; a key
        // they handle is consumed, and anything else goes to the default pre-IME handling.
        if (inputCallbacks != null && DataCenter.getInstance().getSettings().isInputAllowed()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if( inputCallbacks.handleKeyDown(event) ) {
                    return true;
                }
            }else if(event.getAction() == KeyEvent.ACTION_UP) {
                if( inputCallbacks.handleKeyUp(event) ) {
                    return true;
                }
            }

        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until a ratio is set, the view measures like a normal SurfaceView.
        if (desiredAspectRatio == 0.0D){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Only the sizes are used; the measure mode is ignored.
        widthMeasureSpec = android.view.View.MeasureSpec.getSize(widthMeasureSpec);                           // 获取渲染视图的宽
        heightMeasureSpec = android.view.View.MeasureSpec.getSize(heightMeasureSpec);                           // 获取渲染视图的高
        int streamFlag = DataCenter.getInstance().getStreamState().streamFlag;
        int[] fixed_size = computeFitSize( widthMeasureSpec, heightMeasureSpec, desiredAspectRatio);
        int fixed_w = fixed_size[0];
        int fixed_h = fixed_size[1];
        // The touch dispatcher gets the fitted size only when both sides are non-zero, so a
        // collapsed measure pass leaves the previous touch size in place.
        if (fixed_h != 0 && fixed_w != 0 && touchDispatcher != null) {
            touchDispatcher.setScreenSize(fixed_w, fixed_h);
        }
        measuredWidth = fixed_w;
        measuredHeight = fixed_h;
        VIULogger.water( VIULogger.DEBUG,"RTCRenderView","onMeasure: w:" + fixed_w + ", h: " + fixed_h);
        setMeasuredDimension(fixed_w, fixed_h);

        // The channel listener is told the fitted size on every measure pass, including 0x0 ones.
        if (APPListenerHelper.getInstance().getOnChannelListener() != null){
            APPListenerHelper.getInstance().getOnChannelListener().refreshTouchLayout(fixed_w, fixed_h);
        }
    }

    @Override
    public void refreshViewPosition() {
        // Assumes the parent is a FrameLayout, since the layout params are cast to
        // FrameLayout.LayoutParams; requestLayout applies the new gravity.
        int gravity = OrientationHelper.getGravity();
        VIULogger.water(VIULogger.WATER, "RTCRenderView","refresh view, gravity: " + OrientationHelper.getGravityName());
        ((FrameLayout.LayoutParams) getLayoutParams()).gravity = gravity;
        requestLayout();
    }

    @Override
    public void setDesiredAspectRatio(double aspectRatio) {
        VIULogger.water( VIULogger.DEBUG,"RTCRenderView","setDesiredAspectRatio: " + aspectRatio);
        desiredAspectRatio = aspectRatio;
    }

    @Override
    public void setInputCallbacks(InputCallbacks callbacks) {
        inputCallbacks = callbacks;
    }

    @Override
    public void setTouchEventDispatcher(TouchEventDispatcher touchEventDispatcher) {
        touchDispatcher = touchEventDispatcher;
    }

    @Override
    public void updateScaleType(boolean fullScreen, int width, int height) {
        // In full screen, the ratio comes from the given width and height (1920x1080 gives 1.777…)
        // and the buffer is sized to the whole display; otherwise updateFixedSize recomputes the
        // ratio and buffer from stream state.
        if (fullScreen){
            DisplayMetrics dm = SystemUtils.getGlobalDisplayMetrics();
            double ratio = 0;
            if (width > height){ // 横屏
                ratio = ((width * 1.0d) / (height * 1.0d));
            }else{
                ratio = ((height * 1.0d) / (width * 1.0d));
            }
            setDesiredAspectRatio(ratio);
            int w = dm.widthPixels;
            int h = dm.heightPixels;
            VIULogger.water(VIULogger.DEBUG, "RTCRenderView","Full setFixedSize, W: " + w + ", H:" + h);
            if (getHolder() != null)
                getHolder().setFixedSize(w, h);
        }else{
            updateFixedSize();
        }
    }

    @Override
    public void updateWHVideoSize(int videoWidth, int videoHeight) {
        // The ratio is long over short as a float, computed on the caller's thread, and the view
        // change is posted to the main thread; in full screen the ratio is left alone and
        // ViewManager handles the update.
        final float aspectRatio = videoWidth > videoHeight ? ((float)videoWidth) / videoHeight : ((float)videoHeight) / videoWidth;
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (ScreenMode.isFullScreen(getContext()))
                    ViewManager.getInstance().updateFullScreen();
                else
                    desiredAspectRatio = aspectRatio;
                requestLayout();
            }
        });
    }
}
