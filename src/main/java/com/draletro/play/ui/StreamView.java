/*
 * Sizes a SurfaceView that shows a video stream so it keeps the stream's aspect ratio, and sends
 * key input from it to listeners and optional callbacks. Stream and display sizes are read from
 * the shared DataCenter state, and `getDefaultRatio` turns them into a long-side-to-short-side
 * ratio. That ratio is stored in `desiredAspectRatio`. `onMeasure` then fits the largest box of
 * that ratio into the space the parent offers, and passes the result to the touch dispatcher and
 * the channel listener. `updateWHVideoSize` and `updateScaleType` change the ratio at run time,
 * and the new size takes effect on the next layout pass.
 */
package com.draletro.play.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceView;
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
import com.draletro.play.api.EDataScene;
import com.draletro.play.binding.video.ViewManager;
import com.draletro.play.config.NetApiConfig;
import com.draletro.play.utils.AppExecutors;

public class StreamView extends SurfaceView implements RenderViewContract {
    private static final String TAG = "StreamView";
    /**
     * Holds long side divided by short side, so values set here are at least 1; 0.0 means no ratio
     * is set and measuring falls back to SurfaceView's default.
     */
    private double desiredAspectRatio;
    /**
     * Last size chosen in onMeasure; kept for reference, not read back within this class.
     */
    private int mMeasuredH;
    private int mMeasuredW;
    private TouchEventDispatcher mTouchDispatcher;
    private InputCallbacks inputCallbacks;

    public StreamView(Context context) {
        super(context);
    }

    public StreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StreamView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StreamView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Uses the decoded video size when both sides are positive and otherwise uses the display
     * size, so the result is orientation-free; for example, 1080x1920 video gives 1920/1080 ≈
     * 1.78.
     */
    private double getDefaultRatio() {
        int longSide;
        int shortSide;
        if (DataCenter.getInstance().getStreamState().videoHeight > 0 && DataCenter.getInstance().getStreamState().videoWidth > 0) {
            if (DataCenter.getInstance().getStreamState().videoWidth > DataCenter.getInstance().getStreamState().videoHeight) {
                longSide = DataCenter.getInstance().getStreamState().videoWidth;
                shortSide = DataCenter.getInstance().getStreamState().videoHeight;
            } else {
                longSide = DataCenter.getInstance().getStreamState().videoHeight;
                shortSide = DataCenter.getInstance().getStreamState().videoWidth;
            }
        } else if (DataCenter.getInstance().getStreamState().displayWidth > DataCenter.getInstance().getStreamState().displayHeight) {
            longSide = DataCenter.getInstance().getStreamState().displayWidth;
            shortSide = DataCenter.getInstance().getStreamState().displayHeight;
        } else {
            longSide = DataCenter.getInstance().getStreamState().displayHeight;
            shortSide = DataCenter.getInstance().getStreamState().displayWidth;
        }

        return (double) longSide / shortSide;
    }

    /**
     * Fits the largest box of the given ratio inside width x height, with the long side on the
     * box's larger axis. Example: 2400x1080 at 1.78 gives 1920x1080, and 1200x1920 gives
     * 1080x1920. A square input takes the portrait branch.
     */
    private int[] getMaxWH(int width, int height, double ratio) {
        int[] size = new int[2];
        if (width > height) {
            double scaledWidth = (double)height * ratio;
            // Height is the limiting side when the ratio-scaled width still fits; otherwise width
            // limits and height is derived from it.
            if ((double)width > scaledWidth) {
                size[1] = height;
                size[0] = (int)scaledWidth;
            } else {
                size[0] = width;
                size[1] = (int)((double)width / ratio);
            }
        } else if ((double)width * ratio > (double)height) {
            size[1] = height;
            size[0] = (int)((double)height / ratio);
        } else {
            size[0] = width;
            size[1] = (int)((double)width * ratio);
        }

        return size;
    }

    private int[] getTargetViewWH(View view, double ratio) {
        int[] size = new int[2];
        // A null view yields -1 for both sides.
        if (view == null) {
            size[0] = -1;
            size[1] = -1;
            return size;
        } else {
            return this.getMaxWH(view.getWidth(), view.getHeight(), ratio);
        }
    }

    public View getDecorView() {
        return this;
    }

    @Override
    public void init() {
        // Makes the view able to take focus in touch mode, so it can receive the key events that
        // reach onKeyPreIme.
        this.setFocusableInTouchMode(true);
        // Except in the after-decode-with-render scene, the surface is placed as a media overlay
        // so it draws above other media surfaces in the window.
        if (DataCenter.getInstance().getStreamState().getVideoScene() != EDataScene.DATA_SCENE_AFTER_DECODE_WITH_RENDER) {
            this.setZOrderMediaOverlay(true);
        }

        this.setFocusable(true);
        this.requestFocus();
        // The default focus highlight exists from API 26, so it is turned off only there, to keep
        // a focus tint off the video.
        if (Build.VERSION.SDK_INT >= 26) {
            this.setFocusable(true);
            this.setDefaultFocusHighlightEnabled(false);
        }

    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Listeners are told about every key event first, whether or not the callbacks below then
        // consume it.
        if (NetApiConfig.getInstance().isInputControllerEnabled()) {
            APPListenerHelper.getInstance().dispatchOnInputControllerListener(this, keyCode, event);
        } else {
            APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2065, keyCode, event.getAction(), event.getSource(), "按键事件");
        }

        // Callbacks get the event only when the SDK setting asks for it. Action 0 is ACTION_DOWN
        // and 1 is ACTION_UP, and returning true keeps the event from the input method.
        if (this.inputCallbacks != null && DataCenter.getInstance().getSettings().isKeyEventHandleInSdk()) {
            if (event.getAction() == 0) {
                if (this.inputCallbacks.handleKeyDown(event)) {
                    return true;
                }
            } else if (event.getAction() == 1 && this.inputCallbacks.handleKeyUp(event)) {
                return true;
            }
        }

        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (desiredAspectRatio == 0.0D) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Only the spec sizes are used and the spec mode is ignored, so the view takes the
            // largest box of the ratio within those sizes.
            int[] intArray = getMaxWH(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec), this.desiredAspectRatio);
            int width = intArray[0];
            int height = intArray[1];
            // A zero side would give the dispatcher an empty screen, so the update is skipped in
            // that case.
            if (height != 0 && width != 0 && this.mTouchDispatcher != null) {
                this.mTouchDispatcher.setScreenSize(width, height);
            }

            VIULogger.water(VIULogger.DEBUG, "StreamView", "onMeasure: w:" + width + ", h: " + height);
            this.mMeasuredW = width;
            this.mMeasuredH = height;
            this.setMeasuredDimension(this.mMeasuredW, this.mMeasuredH);
            if (APPListenerHelper.getInstance().getOnChannelListener() != null) {
                APPListenerHelper.getInstance().getOnChannelListener().refreshTouchLayout(width, height);
            }
        }

    }

    @Override
    public void refreshViewPosition() {
        int gravity = OrientationHelper.getGravity();
        VIULogger.water(VIULogger.WATER, "StreamView", "refresh view, gravity: " + OrientationHelper.getGravityName());
        // This cast requires the parent to be a FrameLayout; the new gravity takes effect on the
        // requested layout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.getLayoutParams();
        layoutParams.gravity = gravity;
        this.requestLayout();
    }

    public void setDefaultSurfaceViewSize() {
        this.setDesiredAspectRatio(this.getDefaultRatio());
        if (this.getHolder() != null) {
            // Uses the view's current width and height, so before the first layout both are 0 and
            // the buffer is fixed at 0x0.
            int[] targetSize = this.getTargetViewWH(this, this.desiredAspectRatio);
            this.getHolder().setFixedSize(targetSize[0], targetSize[1]);
        }

    }

    @Override
    public void setDesiredAspectRatio(final double desiredAspectRatio) {
        VIULogger.water(VIULogger.DEBUG, "StreamView", "setDesiredAspectRatio: " + desiredAspectRatio);
        this.desiredAspectRatio = desiredAspectRatio;
    }

    @Override
    public void setInputCallbacks(InputCallbacks inputCallbacks) {
        this.inputCallbacks = inputCallbacks;
    }

    @Override
    public void setTouchEventDispatcher(TouchEventDispatcher touchDispatcher) {
        this.mTouchDispatcher = touchDispatcher;
    }

    @Override
    public void updateScaleType(boolean fullScreen, int width, int height) {
        if (fullScreen) {
            DisplayMetrics metrics = SystemUtils.getGlobalDisplayMetrics();
            // Only the ratio comes from the given size; the buffer below is fixed to the full
            // display size.
            double ratio = width > height ? (double)width / (double)height : (double)height / (double)width;
            this.setDesiredAspectRatio(ratio);
            VIULogger.water(VIULogger.DEBUG, "StreamView", "Full setFixedSize, W: " + metrics.widthPixels + ", H:" + metrics.heightPixels);
            if (this.getHolder() != null) {
                this.getHolder().setFixedSize(metrics.widthPixels, metrics.heightPixels);
            }
        } else {
            this.setDefaultSurfaceViewSize();
        }

    }

    @Override
    public void updateWHVideoSize(final int width, final int height) {
        float ratio;
        // Divides long by short so the ratio matches getDefaultRatio's form; for example, 1280x720
        // gives about 1.78.
        if (width > height) {
            ratio = (float)width / (float)height;
        } else {
            ratio = (float)height / (float)width;
        }

        final float aspectRatio = ratio;
        // The ratio is worked out on the calling thread, but the field write and the layout
        // request run on the main thread, where layout reads the field.
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                // In full screen, ViewManager handles the resize and the stored ratio stays
                // unchanged.
                if (ScreenMode.isFullScreen(StreamView.this.getContext())) {
                    ViewManager.getInstance().updateFullScreen();
                } else {
                    StreamView.this.desiredAspectRatio = aspectRatio;
                }

                // Triggers onMeasure, which applies whatever ratio is now stored.
                StreamView.this.requestLayout();
            }
        });
    }
}
