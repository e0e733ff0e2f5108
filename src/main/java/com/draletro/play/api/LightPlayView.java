/*
 * A FrameLayout hosting the stream render view, a debug text overlay and a float input layer, all
 * inside one "container" child built by inflate(). Children are found by tag rather than kept in
 * fields, so the lookups return null before inflate() and after removeLpViews(). After inflate(),
 * a global layout listener debounces size changes for one second and then asks PlayerControl for a
 * resolution matching the new aspect ratio. setupEventHandler must run after inflate(), because it
 * wires input onto the stream view. Zoom tips, drag touch handling and landscape switching update
 * shared DataCenter state and notify the OnChannelListener held by APPListenerHelper.
 */
package com.draletro.play.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draletro.adapter.contract.RtcConfig;
import com.draletro.adapter.contract.StreamFactory;
import com.draletro.adapter.contract.RenderViewContract;
import com.draletro.core.api.APIFactory;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutCallback;
import com.draletro.core.common.timeout.TimeoutKeys;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.helper.OrientationHelper;
import com.draletro.core.input.TouchDispatcherFactory;
import com.draletro.core.input.TouchEventDispatcher;
import com.draletro.core.receiver.ReceiverSettingData;
import com.draletro.core.ui.ZoomTipsLayout;
import com.draletro.core.utils.CloudDataHelper;
import com.draletro.core.utils.SystemUtils;
import com.draletro.lite.play.util.FormatUtil;
import com.draletro.play.binding.input.FloatInputManager;
import com.draletro.play.binding.monitor.MonitorStats;
import com.draletro.play.binding.monitor.StreamMonitor;
import com.draletro.play.binding.video.LPEventHandler;
import com.draletro.play.binding.video.ViewManager;
import com.draletro.player.PlayerControl;

public class LightPlayView extends FrameLayout {

    private static final String TAG = "LightPlayView";

    /**
     * inflate() sets the text view's first visibility from this flag, then at once overrides it
     * with ReceiverSettingData's debug setting through showInfo.
     */
    private boolean isShowInfo = false;

    /**
     * The tablet state seen at construction or at the last debounced resize. A switch from phone
     * to tablet between the two triggers the 1440 resolution step in the resize callback.
     */
    private boolean isPad = false;

    /**
     * Set by setupEventHandler. cancelDragOnTouchListener puts it back as the stream view's touch
     * listener.
     */
    private LPEventHandler mLPEventHandler;

    public LightPlayView(Context context) {
        this(context, null);
    }

    public LightPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only records the tablet state. No children exist until inflate() runs.
     */
    public LightPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        isPad = SystemUtils.isTablet(context);


    }

    public View getContainerView() {
        return findViewWithTag("container");
    }


    /**
     * Landscape uses the screen's height over width; portrait uses the ratio saved in inflate(), or
     * at the first layout when inflate() ran before it.
     */
    private void changeStreamViewDesiredAspectRatio(boolean isHorizontal){
        // The cast holds because inflate() places a view from StreamFactory under the "streamView"
        // tag. Calling this method before inflate() leaves no such view to cast.
        RenderViewContract streamViewNew = (RenderViewContract) getStreamView();

        double adapterAspectRatio;
        if (isHorizontal) {
            DisplayMetrics metrics = SystemUtils.getGlobalDisplayMetrics();
            // The ratio is screen height over width. For example, 1080 high by 2400 wide gives
            // 0.45.
            adapterAspectRatio = ((double) metrics.heightPixels) / metrics.widthPixels;
        } else {
            // This ratio is still 0 if no layout pass with a positive size has happened since
            // inflate().
            adapterAspectRatio = portraitDes;
        }

        streamViewNew.setDesiredAspectRatio(adapterAspectRatio);

    }


    /**
     * The stream view from StreamFactory is returned through a SurfaceView cast, so it must be a
     * SurfaceView subclass.
     */
    public SurfaceView getStreamView() {
        return (SurfaceView) findViewWithTag("streamView");
    }


    /**
     * Registers the DEBUG_INFO timeout at DEBUG_INFO_INTERVAL. Each tick rebuilds the text only
     * when the overlay exists and is visible, so a hidden overlay costs only one tag lookup.
     * removeLpViews unregisters the same key.
     */
    private void initDebugInfoTimer() {
        TimeoutManager.getInstance().register(TimeoutKeys.DEBUG_INFO, TimeoutKeys.DEBUG_INFO_INTERVAL, -1, new TimeoutCallback() {
            @Override
            public void onTimeout(String key, long duration) {

                final TextView infoView = (TextView) findViewWithTag("streamInfoText");
                if (infoView != null && infoView.getVisibility() == VISIBLE) {
                    // The latest sampler stats supply only the operation delay and the RTT lines.
                    // Every other value is read fresh from DataCenter on each tick.
                    MonitorStats stats = StreamMonitor.getInstance().getSampler().getLatestStats();


                    String text = "设置分辨率:" + DataCenter.getInstance().getStreamState().width + "x" + DataCenter.getInstance().getStreamState().height +
                            "\n实时分辨率:" + DataCenter.getInstance().getStreamState().realWidth + "x" + DataCenter.getInstance().getStreamState().realHeight +
                            "\n收包丢包率:" + DataCenter.getInstance().getStreamState().getPacketLoss() + "%" +
                            "\n总码率:" + FormatUtil.formatBitrate(DataCenter.getInstance().getStreamState().getTotalBitrate())+
                            "\n视频接收码率:" + FormatUtil.formatBitrate(DataCenter.getInstance().getStreamState().getVideoRecvBitrate()) +
                            "\n视频媒体码率:" + FormatUtil.formatBitrate(DataCenter.getInstance().getStreamState().getVideoMediaBitrate()) +
                            "\n视频FEC码率:" + FormatUtil.formatBitrate(DataCenter.getInstance().getStreamState().getVideoFecBitrate()) +
                            "\n视频重传码率:" + FormatUtil.formatBitrate(DataCenter.getInstance().getStreamState().getVideoRetransBitrate()) +
                            "\n音频接收码率:" + FormatUtil.formatBitrate(DataCenter.getInstance().getStreamState().getAudioRecvBitrate()) +
                            "\n收帧帧率:" + DataCenter.getInstance().getStreamState().getRecvFrameRate() +
                            "\n解码帧率:" + DataCenter.getInstance().getStreamState().getDecodeFrameRate() +
                            "\n渲染帧率:" + DataCenter.getInstance().getStreamState().renderFrameRate +
                            "\n\n编码方式:" + DataCenter.getInstance().getLsSession().getCodecName() +
                            "\nIP:" + DataCenter.getInstance().getLsSession().getLsHostIp() + ":" + DataCenter.getInstance().getLsSession().getStreamPort() +
                            "\nuuID:" + DataCenter.getInstance().getSettings().uuid +
                            "\nflowId:" + DataCenter.getInstance().getLsSession().getFlowId() +
                            "\nvmid:" + DataCenter.getInstance().getLsSession().vimId + " ugid:" + DataCenter.getInstance().getLsSession().getUGameId() +
                            "\nSDK版本号:" + DataCenter.getInstance().getConnectionInfo().getSdkVersion() +
                            "\nLS版本号:" + DataCenter.getInstance().getConnectionInfo().lsVersion +
                            "\n协议栈:" + RtcConfig.getConnectionTypeName() + " " + RtcConfig.getStackVersion() +
                            "\n操控延迟:" + stats.operationDelay + "ms" +
                            "\nRTT延迟:" + DataCenter.getInstance().getStreamState().formatRtt(stats.rtt);


                    // When the debug setting showExtraInfo is on, its extra text is appended after
                    // the RTT line.
                    final String finalText = DataCenter.getInstance().getDebugSettings().showExtraInfo
                            ? text + DataCenter.getInstance().getDebugSettings().getExtraInfo() : text;

                    // post queues setText on the view's UI thread, so the text changes on the
                    // thread that owns the view whichever thread fires the timeout.
                    infoView.post(new Runnable() {
                        @Override
                        public void run() {
                            infoView.setText(finalText);
                        }
                    });
                }

            }
        });
    }


    /**
     * Builds a new container with three full-width children. They stack in the order added: the
     * stream view at the bottom, then the debug text, then the float input layer on top. Any
     * earlier container is removed first, so calling this again replaces the children instead of
     * adding a second set. It also starts the debug timer and installs the layout listener that
     * drives resolution changes.
     */
    public void inflate() {
        FrameLayout container = new FrameLayout(getContext());
        container.setTag("container");
        // -1 is MATCH_PARENT. The stream view's gravity comes from OrientationHelper, which sets
        // where the view sits when its scaled size is smaller than the container.
        FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(-1, -1);
        containerLp.gravity = OrientationHelper.getGravity();


        RenderViewContract streamViewNew = StreamFactory.createStreamView(getContext());
        View streamViewI = (View)streamViewNew;
        streamViewI.setTag("streamView");
        // The stream view is initialised before it joins the hierarchy.
        streamViewNew.init();

        container.addView(streamViewI, containerLp);

        TextView infoView = new TextView(getContext());
        infoView.setTag("streamInfoText");
        // The size is in sp. The text is opaque white on black with alpha 0x55, so the stream
        // shows through the overlay.
        infoView.setTextSize(8);
        infoView.setTextColor(0xffffffff);
        infoView.setBackgroundColor(0x55000000);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        params.gravity = Gravity.CENTER_VERTICAL;
        // This margin is raw pixels, not dp, so the visual offset changes with screen density.
        params.leftMargin = 144;
        infoView.setVisibility(isShowInfo ? VISIBLE : GONE);
        container.addView(infoView, params);

        RelativeLayout moveBtnLayout = new RelativeLayout(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        moveBtnLayout.setTag("float");
        // FloatInputManager gets the layer before it is added, so the layer is already bound when
        // it first attaches.
        FloatInputManager.getInstance().bind(getContext(), moveBtnLayout);

        container.addView(moveBtnLayout, layoutParams);


        // The lookup runs before the new container is attached, so it can only find a container
        // left by an earlier inflate().
        View origin = getContainerView();
        if (origin != null) {
            removeView(origin);
        }
        addView(container, new FrameLayout.LayoutParams(-1, -1));
        // This runs after addView so that the tag lookup inside showInfo finds the new text view.
        showInfo(ReceiverSettingData.getInstance().isShowDebugInfo());
        initDebugInfoTimer();

        // If the view is not laid out yet, the ratio is taken from the first layout instead.
        portraitDes = getHeight() > 0 ? ((double) getWidth()) / getHeight() : 0;

        // add GlobalLayoutListener to detect size changes
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // onGlobalLayout fires on every layout pass in the tree, so it only acts when the
                // size differs from the last accepted width and height.
                int newWid = getWidth();
                int newHei = getHeight();
                // This fills portraitDes once, at the first pass with a positive size. For
                // example, a 1080x2340 view gives 0.4615. The negated test is also true for NaN.
                if (!(portraitDes > 0) && newWid > 0 && newHei > 0) {
                    portraitDes = ((double) newWid) / newHei;
                }

                if (width != newWid || height != newHei) {

                    // Swapped dimensions, such as 1080x2340 becoming 2340x1080, are treated as an
                    // activity rotation and skipped. The stored width and height then keep their
                    // old values.
                    if (width == getHeight() && height == getWidth()) {
                        // rotate activity
                        VIULogger.water(Log.DEBUG, TAG, "activity rotate , return");
                        return;
                    }
                    width = getWidth();
                    height = getHeight();

                    // Unregistering first means each new size restarts the one-second wait. Only
                    // the last size after a second without changes reaches the callback.
                    TimeoutManager.getInstance().unregister("light_play_view_changed");
                    TimeoutManager.getInstance().register("light_play_view_changed", 1000L, new TimeoutCallback() {
                        @Override
                        public void onTimeout(String key, long duration) {
                            // The timeout removes itself when it fires, so it acts as a one-shot.
                            TimeoutManager.getInstance().unregister("light_play_view_changed");
                            VIULogger.water(VIULogger.WATER, TAG, "lightPlayView changed,newWid:" + getWidth() + ",newHei:" + getHeight());

                            CloudDataHelper.updateDisplayLevel();

                            // ar is always the long side over the short side, so it is at least 1.
                            // For example, a 1200x1920 view gives 1.6.
                            float ar = 0;
                            if (getWidth() > getHeight()) {
                                ar = ((float) getWidth()) / getHeight();
                            } else {
                                ar = ((float) getHeight()) / getWidth();
                            }
                            int actualHeight = DataCenter.getInstance().getStreamState().height;
                            // The height stays at the stream's height and the width follows from
                            // the ratio. For example, 1080 * 1.6 gives 1728, minus twice
                            // getScaledPixelValue() on the next step.
                            int actualWidth = Math.round(actualHeight * ar);
                            // 减去边框
                            actualWidth -= SystemUtils.getScaledPixelValue() * 2;

                            boolean isPadNow = SystemUtils.isTablet(getContext());

                            int maxHeight = 0;
                            // Acts only when the tablet state has flipped and the stream height is
                            // below 1440. Only a switch into tablet mode changes the size: it uses
                            // getCappedLevel(1440), or 1440 when that returns 0. In that case
                            // maxHeight is set to the new height; otherwise it stays 0.
                            if ((isPadNow != isPad) && actualHeight < 1440) {
                                if (isPadNow) {
                                    int maxlevel = SystemUtils.getCappedLevel(1440);
                                    actualHeight = maxlevel == 0 ? 1440 : maxlevel;
                                    actualWidth = Math.round(actualHeight * ar);
                                    maxHeight = actualHeight;
                                }
                            }

                            // The state is updated even when no resolution step was applied, so a
                            // later flip is measured from this value.
                            isPad = isPadNow;
                            final int finalMaxHeight = maxHeight;
                            VIULogger.water(VIULogger.WATER, TAG, "send DesiredSize w:" + actualWidth + ", h: " + actualHeight);

                            // Only a success leads to further action here. Its width and height
                            // are forwarded to the app's play status listener under status 2066.
                            PlayerControl.getInstance().changeResolution(actualWidth, actualHeight, finalMaxHeight, new OnChangeResolutionCallBack() {
                                @Override
                                public void onFailed(String msg) {

                                }

                                @Override
                                public void onSuccess(int width, int height) {
                                    APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2066,
                                            width, height, 0, "resolution changed");
                                }
                            });


                        }
                    });
                }
            }
        });

        // Taken after the listener is registered. If the view has no size yet, both values are 0,
        // so the first layout with a real size counts as a change and sends a resolution request
        // after one second.
        width = getWidth();
        height = getHeight();

        VIULogger.water(VIULogger.WATER, TAG, "lightplayview: wid:" + width + ",hei:" + height);
        setBackgroundColor(Color.parseColor("#000000"));


    }


    /**
     * Must run after inflate(), since it needs the stream view. The new dispatcher is kept in
     * mTouchDispatcher for enableTouch. The handler receives both generic motion and touch events,
     * and the render view gets the same handler and dispatcher.
     */
    public void setupEventHandler(LPEventHandler eventHandler) {
        this.mLPEventHandler = eventHandler;
        TouchEventDispatcher touchEventHandler = mTouchDispatcher = TouchDispatcherFactory.create(getContext());

        // set interceptor
        this.mLPEventHandler.setInputInterceptor(touchEventHandler);
        View optView = getStreamView();
        optView.setOnGenericMotionListener(mLPEventHandler);
        optView.setOnTouchListener(mLPEventHandler);
        try {
            RenderViewContract stream = (RenderViewContract) optView;
            stream.setInputCallbacks(mLPEventHandler);
            stream.setTouchEventDispatcher(touchEventHandler);
        } catch (ClassCastException e) {
            AppReportDispatcher.getInstance()
                    .postReportWithFlag(ReportCode.CODE_HOT_ROLLBACK_ERROR, true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }


    /**
     * Created on the first showTipsView call and reused afterwards. Hiding only changes its
     * visibility.
     */
    private ZoomTipsLayout layout;
    private boolean isInZoom;
    /**
     * The last accepted layout size. The layout listener compares against it to detect real
     * changes and rotations.
     */
    private int width;
    private int height;
    /**
     * isInZoom is set before anything else, so it reads true even when showTips() reports no
     * resource and nothing is added. All three buttons stop zooming and show the touch layout
     * again. They differ only in what they do to the drag listener: reset, restore or saveState.
     */
    public void showTipsView() {
        try {

        isInZoom = true;
        if (layout != null) {
            layout.setVisibility(VISIBLE);
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        layout = new ZoomTipsLayout(getContext());
        if (!layout.showTips()) {
            VIULogger.water(Log.ERROR, TAG, "no showTipsView resource");
            return;
        }
        layout.setLayoutParams(params);
        layout.setOnActionClickListener(new ZoomTipsLayout.ActionListener() {
            @Override
            public void onDefaultClick() {
                // The zoom-tips buttons rely on setDragOnTouchListener having already created
                // dragTouchViewListener.
                APIFactory.createILightPlay().stopZoom();
                dragTouchViewListener.reset();

                OnChannelListener onChannelListener = APPListenerHelper.getInstance().getOnChannelListener();
                if (onChannelListener != null) {
                    onChannelListener.showTouchLayout();
                }
            }

            @Override
            public void onCancelClick() {
                APIFactory.createILightPlay().stopZoom();
                dragTouchViewListener.restore();
                OnChannelListener onChannelListener = APPListenerHelper.getInstance().getOnChannelListener();
                if (onChannelListener != null) {
                    onChannelListener.showTouchLayout();
                }
            }

            @Override
            public void onApplyClick() {
                APIFactory.createILightPlay().stopZoom();
                dragTouchViewListener.saveState();
                OnChannelListener onChannelListener = APPListenerHelper.getInstance().getOnChannelListener();
                if (onChannelListener != null) {
                    onChannelListener.showTouchLayout();
                }
            }
        });
        addView(layout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The layout stays attached for reuse. Only isInZoom and the visibility change.
     */
    public void hideTipsView() {
        isInZoom = false;
        if (layout != null) {
            layout.setVisibility(GONE);
        }
    }

    public boolean isInZoom() {
        return isInZoom;
    }

    /**
     * Created and attached to the stream view at the first setDragOnTouchListener call, then
     * reused by later calls and by the zoom-tips buttons.
     */
    DragTouchView dragTouchViewListener;


    /**
     * Replaces only the touch listener. The generic motion listener set in setupEventHandler stays
     * in place.
     */
    public void setDragOnTouchListener() {
        View streamView = getStreamView();
        if (dragTouchViewListener == null) {
            dragTouchViewListener = new DragTouchView();
            dragTouchViewListener.attachTo(streamView);
        }
        streamView.setOnTouchListener(dragTouchViewListener);
    }

    public void cancelDragOnTouchListener() {
        View streamView = getStreamView();
        if (streamView != null) {
            // Restores the handler from setupEventHandler. Before that method has run, this sets a
            // null listener.
            streamView.setOnTouchListener(mLPEventHandler);
        }
    }

    /**
     * Passes the shared fullScreen flag and the container's current size to the render view, then
     * reports the flag to the channel listener if one is set.
     */
    public void updateFullScreenMode() {
        RenderViewContract streamView = (RenderViewContract) getStreamView();
        if (streamView == null) {
            return;
        }
        View containerView = getContainerView();

        streamView.updateScaleType(DataCenter.getInstance().getStreamState().fullScreen,
                containerView.getWidth(), containerView.getHeight());

        if(APPListenerHelper.getInstance().getOnChannelListener() != null){
            APPListenerHelper.getInstance().getOnChannelListener().onFullScreen(DataCenter.getInstance().getStreamState().fullScreen);
        }

    }

    /**
     * Does nothing before setupEventHandler has created the dispatcher.
     */
    public void enableTouch(boolean enableTouch) {
        if (mTouchDispatcher != null) {
            mTouchDispatcher.setTouchable(enableTouch);
        }
    }

    private Activity mAppActivity;

    public void setAppActivity(Activity mAppActivity) {
        this.mAppActivity = mAppActivity;
    }

    /**
     * Acts only when the requested orientation differs from the stored one. It then stores the new
     * value, recomputes the aspect ratio only in full-screen mode, and notifies the channel
     * listener. A missing listener only skips the notification, because the setting is already
     * saved by then.
     */
    public void fullLandScape(boolean landScape){

        boolean oldLandscape = DataCenter.getInstance().getSettings().landscape;
        if (landScape) {
            if(!oldLandscape){
                DataCenter.getInstance().getSettings().setLandscape(landScape);
                if(DataCenter.getInstance().getStreamState().fullScreen){
                    changeStreamViewDesiredAspectRatio(landScape);
                }
                if (APPListenerHelper.getInstance().getOnChannelListener() == null) return;
                APPListenerHelper.getInstance().getOnChannelListener().notifyLayoutChanged(true);
            }else{
                VIULogger.water(Log.INFO,TAG,"current is landScape , so return");
            }
        } else {
            if(oldLandscape){
                DataCenter.getInstance().getSettings().setLandscape(landScape);
                if(DataCenter.getInstance().getStreamState().fullScreen){
                    changeStreamViewDesiredAspectRatio(landScape);
                }
                if (APPListenerHelper.getInstance().getOnChannelListener() == null) return;
                APPListenerHelper.getInstance().getOnChannelListener().notifyLayoutChanged(false);

            }else{
                VIULogger.water(Log.INFO,TAG,"current is Vertical  , so return");

            }
        }
    }

    /**
     * Reads the real visibility of the view, not isShowInfo, so it returns false before inflate().
     */
    public boolean isInfoShow(){
        TextView infoView = (TextView) findViewWithTag("streamInfoText");
        if (infoView != null) {
            return infoView.getVisibility() == VISIBLE;
        }
        return false;
    }

    /**
     * The flag is stored even when no text view exists yet. inflate() then overrides it with the
     * ReceiverSettingData setting.
     */
    public void showInfo(boolean isShow) {
        isShowInfo = isShow;
        TextView infoView = (TextView) findViewWithTag("streamInfoText");
        if (infoView != null) {
            infoView.setVisibility(isShow ? VISIBLE : GONE);
        }
    }


    public void setOnChannelListener(OnChannelListener channelListener) {
        // The listener is held by the APPListenerHelper singleton, so it is shared beyond this
        // view, and a later call from anywhere replaces it.
        APPListenerHelper.getInstance().setOnChannelListener(channelListener);
    }

    /**
     * Width over height taken in portrait. It stays 0 until a layout pass with a positive size,
     * and changeStreamViewDesiredAspectRatio uses it for portrait.
     */
    private double portraitDes = 0;

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // From API 26 on, when native full screen is set, input is re-enabled on every focus
        // change, whether focus is gained or lost.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (DataCenter.getInstance().getSettings().isNativeFullScreen()) {
                ViewManager.getInstance().setInputEnabled(true);
            }
        }

    }

    /**
     * Created in setupEventHandler and used by enableTouch.
     */
    private TouchEventDispatcher mTouchDispatcher;

    /**
     * Removes the container found by tag and stops the debug timer that inflate() started.
     */
    public void removeLpViews() {
        removeView(findViewWithTag("container"));
        // unregister debug timer
        TimeoutManager.getInstance().unregister(TimeoutKeys.DEBUG_INFO);
    }

}
