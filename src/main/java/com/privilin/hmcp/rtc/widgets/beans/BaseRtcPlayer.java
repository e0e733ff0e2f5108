/*
 * Plays a cloud stream over WebRTC inside an AbsIjkVideoView, which holds the current and target
 * playback states this class sets from its STATE_ values. initVideoView must run first, creating
 * the handler, render view and HmRtcAdapter that startPlay configures with signal, TURN and room
 * data and then connects. The adapter reports back through the callbacks implemented here, which
 * update the view, notify listeners and move the state through PREPARING and PREPARED to PLAYING.
 * Countdown timers guard the connection and the first frame; connection timeouts retry a bounded
 * number of times, then end in an error and release. Timestamped pings on the input channel
 * measure round-trip lag.
 */
package com.privilin.hmcp.rtc.widgets.beans;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.ColorMode;
import com.privilin.hmcp.beans.DeviceInfo;
import com.privilin.hmcp.beans.GameArchitectureType;
import com.privilin.hmcp.beans.GamePlatformType;
import com.privilin.hmcp.beans.PlayNotification;
import com.privilin.hmcp.beans.ReportBaseError;
import com.privilin.hmcp.beans.ReportStartPlayStream;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.SdkStreamPayloadData;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.ColorModeListener;
import com.privilin.hmcp.listeners.HmFrameCallback;
import com.privilin.hmcp.listeners.HmStreamerIPCallback;
import com.privilin.hmcp.listeners.HmcpVideoPlayerListener;
import com.privilin.hmcp.listeners.IOperationDelayCallback;
import com.privilin.hmcp.listeners.StreamingCallback;
import com.privilin.hmcp.rtc.widgets.IRenderView;
import com.privilin.hmcp.rtc.widgets.RtcPlayer;
import com.privilin.hmcp.rtc.widgets.RtcSurfaceViewRenderer;
import com.privilin.hmcp.rtc.widgets.RtcTextureViewRenderer;
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FrameDataProxy;
import com.privilin.hmcp.utils.HmIMEManager;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.TimeUtil;
import com.privilin.hmcp.utils.VolumeUtils;
import com.privilin.hmcp.utils.ping.PingManager;
import com.privilin.hmcp.widgets.AbsIjkVideoView;
import com.privilin.hmcp.widgets.CountDownTimer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;

import org.webrtc.SurfaceViewRenderer;
import org.webrtc.TextureViewRenderer;
import org.webrtc.VideoSink;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.privilin.HmCameraWrapper;
import org.webrtc.privilin.HmCountlyEventRecorderCallback;
import org.webrtc.privilin.HmFrameDelayInfo;
import org.webrtc.privilin.HmPlayerCallback;
import org.webrtc.privilin.HmRtcAdapter;
import org.webrtc.privilin.HmRtcParameterHelper;
import org.webrtc.privilin.HmStreamerCallback;
import org.webrtc.privilin.IOperationDelayEvent;
import org.webrtc.privilin.SocketIORTCClient;
import org.webrtc.privilin.WebSocketSignalClient;
import org.webrtc.privilin.enums.RtcErrorType;
import org.webrtc.privilin.listeners.HmPermissionChecker;
import org.webrtc.privilin.util.RtcProtoBufUtil;

import tv.privilin.ijk.media.player.IMediaPlayer;

/**
 * RTC播放器
 *
 */
public class BaseRtcPlayer implements CcallJava.OnFrameDelayListener,
        HmStreamerCallback, HmPlayerCallback,
        WebSocketSignalClient.IWebSocketSignalClientCallback, IOperationDelayEvent
{

    private static final String TAG = RtcPlayer.class.getSimpleName();

    /**
     * Values compared with ijkVideoView.getCurrentApkType(). For APK_TYPE_POOL_BINTANG the
     * start-play status message is skipped, and so is the first-frame reporting that follows the
     * listener call; the other two types take the full path.
     */
    public static final int APK_TYPE_POOL_BINTANG = 1;
    public static final int APK_TYPE_POOL_NON_BINTANG = 2;
    public static final int APK_TYPE_NON_POOL = 3;

    /**
     * Render type codes as returned by HmcpManager.getVideoViewType() and passed to setRender.
     * Only RENDER_NONE, RENDER_SURFACE_VIEW and RENDER_TEXTURE_VIEW have a case there.
     * RENDER_SURFACE_VIEW_RTC reaches the default branch, which logs it as invalid and leaves the
     * current render view in place.
     */
    public static final int RENDER_NONE = 0;
    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;
    public static final int RENDER_SURFACE_VIEW_RTC = 3;


    /**
     * Playback state codes written to the view through setmCurrentState and setmTargetState.
     * isInPlaybackState treats ERROR, IDLE and PREPARING as not playable, so start() only switches
     * the current state to PLAYING from PREPARED or a later code.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    // 首帧超时错误码
    private static final int FIRST_FRAME_TIMEOUT_ERROR = -1;

    // RTC连接超时错误码
    private static final int RTC_CONNECT_TIMEOUT_ERROR = -2;

    /**
     * Values for the scene result field in scene-change messages. start() and
     * fastResolutionSceneHandle send SCENE_YES when the requested resolution id differs from the
     * current one.
     */
    protected static final int SCENE_NO = 0;
    protected static final int SCENE_YES = 1;

    /**
     * Written as both eventDataVer and version in the JSON event that reconnectRtc records when
     * its retries run out.
     */
    protected static final String VERSION = "1.0";

    /**
     * Defaults, in milliseconds, for the x86 input ping: one ping every 10000 ms, and a round trip
     * of 100 ms or more counts as a slow pong. initMetaInfo falls back to these when its
     * parameters are missing or are not integers.
     */
    public static final long X86_INPUT_PING_INTERVAL_DEFAULT = 10000L;
    public static final long X86_INPUT_PING_PONG_DELAY_DEFAULT = 100L;

    /**
     * Time the latest connection attempt began in openVideoAndAudio. It is handed to the request
     * manager in onConnected, together with the success result.
     */
    private long mPrepareStartTime = 0;
    /**
     * Read only when openVideoAndAudio configures the adapter. A change through enableShareStream
     * therefore takes effect on the next connect or reconnect, not on a live connection.
     */
    private boolean mEnableShareStream = false;

    //Reconnect count
    private int reconnectCount;
    /**
     * 侦听视频播放准备完成事件
     */
    private HmcpVideoPlayerListener hmcpVideoPlayerListener;

    /* for x86 input ping */
    private PingTask mX86InputPingTask;
    /**
     * Current ping period and slow-pong threshold. Both can be replaced by initMetaInfo, and they
     * are read each time a ping is scheduled or a pong is processed.
     */
    private long x86InputPingInterval = X86_INPUT_PING_INTERVAL_DEFAULT;
    private long x86InputPingPongDelay = X86_INPUT_PING_PONG_DELAY_DEFAULT;
    /**
     * Send time of the most recent ping. A pong is only measured when its echoed timestamp equals
     * this value, so late replies to older pings are dropped.
     */
    private long sendX86InputPingTime;

    /**
     * The renderer handed to the adapter as its video sink in initAdapter. setRender assigns it
     * right after setRenderView returns, so during setRenderView it still points at the outgoing
     * renderer, and that is the renderer unbindEGLSurface releases.
     */
    protected VideoSink viewRender;

    /**
     * Latest per-frame decode time. It is written by onFrameDecode, and by notifyStasticInfo for
     * statistic code 2.
     */
    protected long mPlayerDecodeTime;

    /**
     * Created in initVideoView on the calling thread's looper. Statistics, first-frame UI
     * messages, remote text messages and the ping task are all posted here, so that posted work
     * runs one piece at a time on that thread.
     */
    protected Handler mHandler;

    protected Timer mTimer;


    /**
     * mContext is the context given to initVideoView and is passed to initAdapter. mAppContext is
     * its application context, used for renderers, audio focus and screen size. Both stay null
     * until initVideoView runs, and doRelease dereferences mAppContext.
     */
    protected Context mContext;
    protected Context mAppContext;

    /**
     * Created by initVideoView and reused across reconnects. startPlay calls isConnected on it to
     * choose between reusing the live connection and opening a new one.
     */
    protected HmRtcAdapter mHmRtcAdapter;

    /**
     * Frame size text taken from statistic code 0 in notifyStasticInfo.
     */
    protected String mPlayerFrameSize;

    /**
     * At most one of each timer exists: the start methods cancel any earlier instance before
     * creating a new one, and the cancel methods set the field back to null.
     */
    private ConnectTimeOutTimer mConnectTimeOutTimer;
    private FirstFrameTimer mFirstFrameTimer;

    /**
     * Only held for setSurfaceTexture and getSurfaceTexture.
     */
    protected SurfaceTexture surfaceTexture;//纹理

    /**
     * Connection parameters saved by startPlay. On ARM platforms an empty signal, coTurn or room
     * value makes startPlay, openVideoAndAudio, start and stopPlay return early.
     */
    private String mSignalUrl;
    private String mSignalV2Url;
    private String mRoomId;
    private String mCoTurnUrl;
    /**
     * Chosen render type. initRenders reads it and applies it again each time the render view is
     * rebuilt.
     */
    private int mCurrentRender = RENDER_NONE;

    /**
     * TURN settings taken from RtcTurnInfo. buildRtcAdapterConfig makes one TURN server for each
     * non-empty URL, and both servers share these credentials. When startPlay receives a null
     * RtcTurnInfo, the earlier values are kept.
     */
    public String mTurnUrl;//初始化turn地址

    public String mIpV6TurnUrl;

    private String mTurnUserName;//初始化turn用户名
    private String mTurnPassword;//turn密码
    private String mInstanceIP;
    private StreamingCallback mStreamingCallback;
    /**
     * Null until imageEnhancement is first called. Once it is set, openVideoAndAudio applies it
     * again, with the saved strength, after each connection setup.
     */
    private Boolean mImageEnhancement;
    private float mImageEnhancementStrength;

    /**
     * The render view currently added to the video view, or null after setRender(RENDER_NONE).
     */
    protected IRenderView mRenderView;

    /**
     * Stream size from the last onFrameResolution call with no zero dimension, and the rotation
     * computed by updateRenderView.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoRotationDegree;

    /**
     * Last measured and laid-out sizes of the render view. The layout listener compares against
     * these values so that it records an event only when a size changes.
     */
    private int mMeasuredWidth;
    private int mMeasuredHeight;

    private int mWidth;
    private int mHeight;

    /**
     * Stream payload from startPlay. When its dataTrafficOwner is present, that value is passed to
     * the adapter's traffic stats module.
     */
    protected SdkStreamPayloadData sdkStreamPayloadData;

    /**
     * Cached from the adapter right after initAdapter. It gates onRemoteInputTransportState and is
     * returned by inputDatachannelEnable.
     */
    private boolean mInputDatachannelEnable;

    public JSONObject object;

    HmCountlyEventRecorderCallback mHmCountlyEventRecorderCallback = new HmCountlyEventRecorderCallback() {
        @Override
        public void recordCountlyEvent(String key, String content, long tempTimestamp) {
            if (content != null) {
                CountlyUtil.recordEvent(key, content);
            } else {
                CountlyUtil.recordEvent(key);
            }
        }
    };

    /**
     * The host view that owns playback state, listeners and screen data. The constructor leaves it
     * null when the context is null, and most methods then return early.
     */
    protected AbsIjkVideoView ijkVideoView;
    protected HmcpRequest mRequestManager;

    /**
     * The context is only checked here, not kept; mContext and mAppContext are set later by
     * initVideoView. With a null context, the view and the request manager stay null.
     */
    public BaseRtcPlayer(Context context, AbsIjkVideoView absIjkVideoView, HmcpRequest requestManager) {
        if (context == null) {
            LogUtils.e(TAG, "rtcPlayer init fail, context is null");
            CountlyUtil.recordEvent("12200", "rtcPlayer init fail, context is null");
            return;
        }

        this.ijkVideoView = absIjkVideoView;
        this.mRequestManager = requestManager;
    }


    public HmRtcAdapter getmHmRtcAdapter(){
        return mHmRtcAdapter;
    }

    public void setHmcpVideoPlayerListener(HmcpVideoPlayerListener hmcpVideoPlayerListener) {
        this.hmcpVideoPlayerListener = hmcpVideoPlayerListener;
    }

    /**
     * Defaults to LANDSCAPE when there is no view. updateRenderView, setImageSize and
     * updateVideoSize take their orientation from here.
     */
    public ScreenOrientation getScreenOrientation() {

        if (ijkVideoView == null) {
            return ScreenOrientation.LANDSCAPE;
        }
        return ijkVideoView.getScreenOrientation();
    }

    /**
     * Reads ping_interval_time and ping_delay_time as integer milliseconds. A missing or empty
     * value, or one that Integer.parseInt rejects (such as "10s" or a number beyond int range),
     * restores the matching default. For example, {"ping_interval_time":"5000"} gives a 5000 ms
     * interval and sets the delay back to 100 ms. The map itself must not be null.
     */
    public void initMetaInfo(HashMap<String, String> pingParams) {
        String interval = pingParams.get("ping_interval_time");
        try {
            x86InputPingInterval = TextUtils.isEmpty(interval) ? X86_INPUT_PING_INTERVAL_DEFAULT : Integer.parseInt(interval);
            LogUtils.d(TAG, "x86 ping interval" + interval);
        } catch (NumberFormatException e) {
            x86InputPingInterval = X86_INPUT_PING_INTERVAL_DEFAULT;
        }
        String delay = pingParams.get("ping_delay_time");
        try {
            x86InputPingPongDelay = TextUtils.isEmpty(delay) ? X86_INPUT_PING_PONG_DELAY_DEFAULT : Integer.parseInt(delay);
            LogUtils.d(TAG, "x86 ping delay" + delay);
        } catch (NumberFormatException e) {
            x86InputPingPongDelay = X86_INPUT_PING_PONG_DELAY_DEFAULT;
        }
    }

    /**
     * Saves the connection data, then either reuses a live adapter connection or opens a new one,
     * and finally marks the target state PLAYING. On ARM, an empty signal, coTurn or room value
     * stores nothing and asks the view to repeat its play request instead.
     */
    public void startPlay(String signalServer, String coturnServer, String signalV2Server,
                          String roomId, String instanceIP,
                          SdkStreamPayloadData videoPlayData, RtcTurnInfo rtcTurnInfo) {
        this.sdkStreamPayloadData = videoPlayData;
        LogUtils.i(TAG, "=OperationStream=signalUrl===>" + signalServer + "===signalV2Url==>" + signalV2Server + "===coTurnUrl==>" + coturnServer + "===roomId==>" + roomId);
        if (this.ijkVideoView.mGamePlatformType == GamePlatformType.ARM
                && (TextUtils.isEmpty(signalServer) || TextUtils.isEmpty(coturnServer) || TextUtils.isEmpty(roomId))) {
            //错误 211
            CountlyUtil.recordErrorEvent("startPlay got bad signalUrl: " + signalServer + " OR bad coTurnUrl: " + coturnServer + " OR bad roomId: " + roomId);
            if (ijkVideoView != null) {
                ijkVideoView.playRequest();
            }
            CountlyUtil.recordErrorEvent("retry 211 request");
            return;
        }
        mSignalUrl = signalServer;
        mCoTurnUrl = coturnServer;
        this.mSignalV2Url = signalV2Server;
        mRoomId = roomId;
        mInstanceIP = instanceIP;
        if (ijkVideoView != null) {
            // A fresh RTC start clears any pending switch to RTMP on the view.
            ijkVideoView.mNeedToSwitchRtmp = false;
        }

        if (rtcTurnInfo != null) {
            mTurnUrl = rtcTurnInfo.turnUrl;
            mIpV6TurnUrl = rtcTurnInfo.ipV6TurnUrl;
            mTurnUserName = rtcTurnInfo.turnUserName;
            mTurnPassword = rtcTurnInfo.turnPassword;
            LogUtils.d(TAG, "startPlay " + " mTurnUrl=" + mTurnUrl + " mIpV6TurnUrl=" + mIpV6TurnUrl + " mTurnUserName=" + mTurnUserName + " mTurnPassword=***");
        }
        // An adapter that is still connected is reused: fastResolutionSceneHandle reports start
        // and first frame at once instead of reconnecting.
        if (mHmRtcAdapter != null && mHmRtcAdapter.isConnected()) {
            LogUtils.d(TAG, "RTC is connected");
            fastResolutionSceneHandle();
        } else {
            LogUtils.d(TAG, "RTC is connected");
            setVideoURI();
        }
        // For a new connection, start() here usually only sets the target state, because the state
        // is still PREPARING; the move to PLAYING happens when onConnected calls start() again.
        // After fastResolutionSceneHandle the state is already PLAYING, so start() skips its
        // block.
        TimeUtil.MediaCodecCreate = System.currentTimeMillis();
        start();
        if (ijkVideoView == null) {
            return;
        }

        ijkVideoView.setmTargetState(STATE_PLAYING);
    }

    public void stopPlay() {
        stopPlay(true, true);
    }

    /**
     * Hides the input method, resets the view's play info and optionally tells the listener. It
     * then rebuilds the render view when asked and releases with the target state cleared. On ARM
     * with no saved connection data, it returns before rebuilding or releasing.
     */
    public void stopPlay(boolean resetRenders, boolean needNotifyPlayerStop) {
        HmIMEManager.getInstance().hideInput();
        if (ijkVideoView == null) {
            return;
        }
        ijkVideoView.setStartIM(false);
        LogUtils.i(TAG, "==stopPlay=== CoTurnUrl: " + mCoTurnUrl
                + "; SignalUrl: " + mSignalUrl
                + "; RoomId: " + mRoomId);
        if (ijkVideoView.getCloudPlayInfo() != null) {
            ijkVideoView.getCloudPlayInfo().reset();
        }
        if (needNotifyPlayerStop) {
            onPlayerStop();
        }

        if (ijkVideoView.mGamePlatformType == GamePlatformType.ARM
                && (TextUtils.isEmpty(mCoTurnUrl) || TextUtils.isEmpty(mSignalUrl) || TextUtils.isEmpty(mRoomId))) {
            return;
        }
        if (resetRenders) {
            // initRenders replaces the render view with a new renderer of the same type before the
            // adapter is disconnected by release.
            initRenders();
        }
        release(true);
    }

    /**
     * 播放器释放资源
     */
    protected void onPlayerRelease() {
        // Tells the listener that resources are being released. doRelease calls this before it
        // drops audio focus and the connection.
        if (hmcpVideoPlayerListener != null) {
            hmcpVideoPlayerListener.onPlayerRelease();
        }
    }

    /**
     * 播放器停止
     */
    protected void onPlayerStop() {
        // stopPlay calls this only when needNotifyPlayerStop is true.
        if (hmcpVideoPlayerListener != null) {
            hmcpVideoPlayerListener.onPlayerStop();
        }
    }

    protected String getString(int resId) {
        return ResourceManager.getString(resId);
    }

    /**
     * Must run before startPlay and before the sound, release and timer paths. It creates the
     * handler, timer, frame data proxy, render view and adapter, sets both states to IDLE and sets
     * the view to landscape orientation.
     */
    public void initVideoView(final Context context) {

        if (ijkVideoView == null) {
            return;
        }

        if (Constants.IS_RTC_LOG_ENABLE) {
            HmRtcAdapter.enableLogging(true);
            LogUtils.d(TAG, "rtc log open");
        }

        ijkVideoView.setScreenOrientation(ScreenOrientation.LANDSCAPE);

        mAppContext = context.getApplicationContext();
        mContext = context;
        mCurrentRender = HmcpManager.getInstance().getVideoViewType();
        LogUtils.d(TAG, "initVideoView-> set render type: " + (mCurrentRender == RENDER_SURFACE_VIEW ? "Surface View" : "Texture View"));
        // Handler() binds to the looper of the calling thread, so this method must run on a thread
        // with a looper, normally the main thread.
        mHandler = new Handler();
        mTimer = new Timer();
        ijkVideoView.setmFrameDataProxy(new FrameDataProxy());
        initRenders();
        ijkVideoView.setmCurrentState(STATE_IDLE);
        ijkVideoView.setmTargetState(STATE_IDLE);
        mHmRtcAdapter = new HmRtcAdapter();
        ijkVideoView.mNeedToSwitchRtmp = false;
        // Camera access inside the RTC library asks this checker. It answers with the runtime
        // permission state of the application context, or false if no context was given.
        HmCameraWrapper.getInstance().registerPermissionChecker(new HmPermissionChecker() {
            @Override
            public boolean checkPermissionResult(String permission) {
                if (context == null) {
                    return false;
                }
                return ContextCompat.checkSelfPermission(context.getApplicationContext(), permission)
                        == PackageManager.PERMISSION_GRANTED;
            }
        });
    }

    /**
     * Swaps the render view. The old view is detached and its EGL surface released. The new one is
     * then registered for screenshots, given a one-shot layout listener and added at index 0,
     * beneath the view's other children. A null argument only removes the old view.
     */
    private void setRenderView(IRenderView renderView) {

        if (ijkVideoView == null) {
            return;
        }
        // mRenderView is cleared before unbindEGLSurface runs. unbindEGLSurface works on
        // viewRender, which is still the old renderer at this point.
        if (mRenderView != null) {
            View renderUIView = mRenderView.getView();
            mRenderView = null;
            unbindEGLSurface();
            ijkVideoView.removeView(renderUIView);
        }

        if (renderView == null) {
            return;
        }

        mRenderView = renderView;
        ijkVideoView.getmScreenShotManager().setConfig(
                ijkVideoView.getmScreenShotConfig().setStreamType("WEBRTC").setRtcRender(mRenderView));

        View renderUIView = mRenderView.getView();
        // removeOnGlobalLayoutListener exists from API 16, hence the version check; below that
        // level no size event is recorded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            renderUIView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call, so only the first layout
                    // after attaching is measured.
                    renderUIView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    boolean changed = false;
                    if (mMeasuredWidth != renderUIView.getMeasuredWidth()) {
                        mMeasuredWidth = renderUIView.getMeasuredWidth();
                        changed = true;
                    }
                    if (mMeasuredHeight != renderUIView.getMeasuredHeight()) {
                        mMeasuredHeight = renderUIView.getMeasuredHeight();
                        changed = true;
                    }
                    if (mWidth != renderUIView.getWidth()) {
                        mWidth = renderUIView.getWidth();
                        changed = true;
                    }
                    if (mHeight != renderUIView.getHeight()) {
                        mHeight = renderUIView.getHeight();
                        changed = true;
                    }
                    String message = (mRenderView instanceof RtcSurfaceViewRenderer ? "Surface " :
                            "Texture ") + "RenderView size: measuredWidth=" + mMeasuredWidth + ", measuredHeight=" + mMeasuredHeight + ", width=" + mWidth + ", height=" + mHeight;
                    // An event is recorded only when some size differs from the stored values. For
                    // example, a second renderer laid out at the same 1920x1080 as the previous
                    // one records nothing new.
                    if (changed) {
                        CountlyUtil.recordEvent("13423", message);
                    }
                    LogUtils.d(TAG, message);
                }
            });
        }

        // WRAP_CONTENT with centre gravity keeps the renderer centred in the video view rather
        // than stretched to fill it.
        renderUIView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        ijkVideoView.addView(renderUIView, 0);
        ijkVideoView.setRenderView(renderView);
    }

    /**
     * Portrait gives 90 degrees and landscape gives 0, but the renderer is only told in the
     * portrait case. mRenderView must be non-null here.
     */
    public void updateRenderView() {
        mVideoRotationDegree = getScreenOrientation() == ScreenOrientation.PORTRAIT ? 90 : 0;
        if (mVideoRotationDegree == 90) {
            mRenderView.setVideoRotation(mVideoRotationDegree);
        }
    }

    /**
     * Creates a fresh renderer from the application context for the given type. That renderer
     * becomes both the displayed render view and the adapter's video sink. RENDER_NONE only
     * removes the view and leaves viewRender as it was; unknown types, including
     * RENDER_SURFACE_VIEW_RTC, are logged and ignored.
     */
    public void setRender(int render) {

        if (ijkVideoView == null)
            return;

        switch (render) {
            case RENDER_NONE:
                setRenderView(null);
                break;
            case RENDER_SURFACE_VIEW: {
                LogUtils.i(TAG, "RENDER_SURFACE_VIEW");
                RtcSurfaceViewRenderer rtcSurfaceViewRenderer = new RtcSurfaceViewRenderer(mAppContext);
                setRenderView(rtcSurfaceViewRenderer);
                viewRender = rtcSurfaceViewRenderer;
                break;
            }
            case RENDER_TEXTURE_VIEW: {
                LogUtils.i(TAG, "RENDER_TEXTURE_VIEW");
                RtcTextureViewRenderer textureViewRender = new RtcTextureViewRenderer(mAppContext);
                setRenderView(textureViewRender);
                viewRender = textureViewRender;
                break;
            }
            default:
                LogUtils.e(TAG, String.format(Locale.US, "invalid render %d\n", render));
                break;
        }
    }

    /**
     * Releases the EGL surface of the current video sink according to its WebRTC renderer class;
     * any other sink type is left alone.
     */
    public void unbindEGLSurface() {
        if (viewRender instanceof SurfaceViewRenderer) {
            ((SurfaceViewRenderer)viewRender).releaseEglSurface();
            LogUtils.d(TAG, "unbindEGLSurface->SurfaceViewRenderer->releaseEglSurface success");
        }else if(viewRender instanceof TextureViewRenderer){
            ((TextureViewRenderer)viewRender).releaseEglSurface();
            LogUtils.d(TAG, "unbindEGLSurface->TextureViewRenderer->releaseEglSurface success");
        }
    }

    private void setVideoURI() {
        openVideoAndAudio();//开启界面与音频流
    }

    /**
     * Releases with the target state cleared and both timers cancelled. Unlike stopPlay, it skips
     * the stop notification, input hiding and render rebuild.
     */
    public void stopPlayback() {
        doRelease(true, true);
    }

    /**
     * Builds the adapter configuration from server, room and analytics identifiers, the TURN list
     * and device details. Each non-empty TURN URL becomes one server with the shared user name and
     * password. With only the IPv4 URL set, the array has one entry; with neither set, it is
     * empty.
     */
    private static HmRtcAdapter.Configuration buildRtcAdapterConfig(Context context, String coturnServer,
                                                                    String signalServer, String roomId, String turnUrl, String ipV6TurnUrl, String turnUserName, String turnPassword) {
        HmRtcAdapter.Configuration configuration = new HmRtcAdapter.Configuration();
        configuration.mCoturnServer = coturnServer;
        configuration.mSignalServer = signalServer;
        configuration.mRoomId = roomId;
        configuration.mUserId = CountlyUtil.mUID;
        configuration.mDeviceId = CountlyUtil.mDeviceID;

        LogUtils.i(TAG, "buildRtcAdapterConfig "
                + " turnUrl=" + turnUrl
                + " ipV6TurnUrl=" + ipV6TurnUrl
                + " turnUserName=" + turnUserName
                + " turnPassword=***");
        List<HmRtcAdapter.TurnIceServer> turnIceServers = new ArrayList<>();
        if (!TextUtils.isEmpty(turnUrl)) {
            turnIceServers.add(new HmRtcAdapter.TurnIceServer(turnUrl, turnUserName, turnPassword));
        }
        if (!TextUtils.isEmpty(ipV6TurnUrl)) {
            turnIceServers.add(new HmRtcAdapter.TurnIceServer(ipV6TurnUrl, turnUserName, turnPassword));
        }
        configuration.mTurnIceServers = turnIceServers.toArray(new HmRtcAdapter.TurnIceServer[0]);

        // Device details are optional: any exception while reading them is swallowed, and the
        // matching fields stay unset.
        try {
            DeviceInfo deviceInfo = ConfigUtil.getDeviceInfo(context);
            configuration.mDeviceOs = deviceInfo.osVersion;
            configuration.mDeviceBrand = deviceInfo.brand;
            configuration.mDeviceModel = deviceInfo.model;
            if (deviceInfo.screenInfo != null) {
                configuration.mDeviceResolution = deviceInfo.screenInfo.resolution;
            }

        } catch (Exception e) {
        }

        // Environment lookups from the RTC library always get back the default value they pass in.
        configuration.mEnvVariableReader = new HmRtcAdapter.EnvVariableReader() {
            @Override
            public String getStringValue(String key, String defaultValue) {
                return defaultValue;
            }
        };
        return configuration;
    }

    /**
     * Tears down any earlier connection, arms the connect timeout and starts a new adapter
     * connection, leaving the state PREPARING. reconnectRtc also retries through here. Exceptions
     * during setup are caught: the timeout is cancelled and both states become ERROR, with no
     * listener call.
     */
    private void openVideoAndAudio() {
        LogUtils.i(TAG, "==openVideoAndAudio");

        if (ijkVideoView == null) {
            return;
        }

        if (ijkVideoView.mGamePlatformType == GamePlatformType.ARM
                && (TextUtils.isEmpty(mSignalUrl) || TextUtils.isEmpty(mCoTurnUrl) || TextUtils.isEmpty(mRoomId))) {
            CountlyUtil.recordErrorEvent("openVideoAndAudio got bad mSignalUrl: " + mSignalUrl + " OR bad mCoTurnUrl: " + mCoTurnUrl + " OR bad mRoomId: " + mRoomId);
            return;
        }
        // release(false) keeps the target state but cancels both timers and disconnects the old
        // session. The connect timer must therefore be started after it, or it would be cancelled
        // at once.
        release(false);
        startConnectTimeOutTimer();
        if (ijkVideoView.getSetResolution() != null) {
            LogUtils.d(TAG, "mSetResolution:" + ijkVideoView.getSetResolution().toString());
            CountlyUtil.recordEvent("12039",
                    JsonUtil.toJsonString(new ReportStartPlayStream(ijkVideoView.getSetResolution().id,
                            ijkVideoView.getSetResolution().bitRate, ijkVideoView.getSetResolution().frameRate + "")));
        }
        // X86 sessions connect without signal, coTurn or room values. Other platforms stop here
        // when any of the three is empty.
        try {
            if (ijkVideoView.mGamePlatformType == GamePlatformType.X86) {
                //X86 no check
            } else if (TextUtils.isEmpty(mSignalUrl)
                    || TextUtils.isEmpty(mCoTurnUrl)
                    || TextUtils.isEmpty(mRoomId)) {
                LogUtils.e(TAG, "mVideoPath is null!");
                return;
            }
            ijkVideoView.checkSeiData();
            SocketIORTCClient.HmSocketIOOptions options = new SocketIORTCClient.HmSocketIOOptions();
            options.timeout = Constants.webrtcSignalTimeout;
            options.reconnectionDelayMax = Constants.webrtcSignalReconnectionDelayMax;
            options.reconnectionAttempts = Constants.webrtcSignalReconnectionAttempts;
            // Portrait is passed to initAdapter as 90 degrees, landscape as 0.
            int orientation = 0;
            if (ijkVideoView.getOrientation() == ScreenOrientation.PORTRAIT) {
                orientation = 90;
            }
            mHmRtcAdapter.setCameraConfig(ijkVideoView.getmCameraConfig());
            HmRtcAdapter.Configuration configuration = buildRtcAdapterConfig(ijkVideoView.getViewContext(), mCoTurnUrl, mSignalUrl,
                    mRoomId, mTurnUrl, mIpV6TurnUrl, mTurnUserName, mTurnPassword);
            if (sdkStreamPayloadData != null && sdkStreamPayloadData.dataTrafficOwner != null) {
                LogUtils.d(TAG, "set rtc data traffic owner id: " + sdkStreamPayloadData.dataTrafficOwner);
                mHmRtcAdapter.setParameter(HmRtcParameterHelper.TrafficStats.getModuleName(),
                        HmRtcParameterHelper.TrafficStats.preferUid(sdkStreamPayloadData.dataTrafficOwner)
                );
            } else {
                LogUtils.d(TAG, "do not set data traffic owner id cause is null");
            }
            LogUtils.i(TAG, "==initAdapter " + mSignalUrl + " " + mRoomId + " " + mCoTurnUrl);
            //是否Arm机型
            configuration.mGameTypeIsArm = (HmcpManager.getInstance().getGameArchitectureType() == GameArchitectureType.ARM);
            // A false result is only logged; setup continues with the callbacks and the connect
            // below.
            if (!mHmRtcAdapter.initAdapter(mContext, viewRender, null, mSignalV2Url, HmcpManager.getInstance().getSDKVersion(), mInstanceIP, options, this,
                    orientation, ijkVideoView, configuration)) {
                //RTC 核心初始化失败
                LogUtils.i(TAG, "rtc initAdapter failed!");

            }
            // Callbacks are set here because disconnectRtc, run by the release above, detached
            // them from the adapter.
            mHmRtcAdapter.setHmPlayerCallback(BaseRtcPlayer.this);
            mHmRtcAdapter.setHmStreamerCallback(BaseRtcPlayer.this);
            mHmRtcAdapter.setSpeakerMute(ijkVideoView.isAudioMute());
            mHmRtcAdapter.SetOperationDelayEvent(BaseRtcPlayer.this);
            // Cached after initAdapter for use by onRemoteInputTransportState and
            // inputDatachannelEnable.
            mInputDatachannelEnable = mHmRtcAdapter.isInputChannelEnabled();
            mHmRtcAdapter.enableShareStreaming(mEnableShareStream);
            LogUtils.i(TAG, "set HmCountlyEventRecorderCallback to webrtc core");
            HmRtcAdapter.setCountlyEventRecorderCallback(new HmCountlyEventRecorder());

            LogUtils.i(TAG, "==createPlayer===mHmRtcAdapter");
            CountlyUtil.recordEvent("12087");
            mPrepareStartTime = System.currentTimeMillis();

            String info = "CoTurn=" + mCoTurnUrl + "; Signal=" + mSignalUrl + "; RoomId=" + mRoomId + "; enableShareStream=" + mEnableShareStream + "; mInputDatachannelEnable="+mInputDatachannelEnable;
            CountlyUtil.recordEvent("13215", info);

            ijkVideoView.switchBandWidthDetection(ijkVideoView.isBandwidthDetectionSwitch());
            // The state becomes PREPARING only after createConnect returns. onConnected later
            // moves it to PREPARED and then PLAYING.
            mHmRtcAdapter.createConnect();
            LogUtils.i(TAG, "==mHmRtcAdapter->createConnect");
            ijkVideoView.setmCurrentState(STATE_PREPARING);
            // Applies a saved enhancement setting to the new renderer again; null means
            // imageEnhancement was never called.
            if (mImageEnhancement != null) {
                imageEnhancement(mImageEnhancement, mImageEnhancementStrength);
            }
        } catch (Exception ex) {
            LogUtils.e(TAG, "Unable to open content: " + mCoTurnUrl + "; " + mSignalUrl + "; " + mRoomId, ex);
            cancelConnectTimeOutTimer();
            ijkVideoView.setmCurrentState(STATE_ERROR);
            ijkVideoView.setmTargetState(STATE_ERROR);
            CountlyUtil.recordErrorEvent("openVideoAndAudio:: mMediaPlayer error=>" + Log.getStackTraceString(ex));
        }
    }

    /**
     * Records the error, sets both states to ERROR and passes the two codes to the listener. The
     * first-frame timeout uses this with -1, -1.
     */
    private void onVideoError(int frameworkErr, int implErr, String errorString) {
        if (ijkVideoView == null) {
            return;
        }
        LogUtils.e(TAG, String.format(Locale.US, "onVideoError what: %d, extra: %d, error: %s", frameworkErr, implErr, errorString));
        CountlyUtil.recordEvent("12036",
                JsonUtil.toJsonString(new ReportBaseError(frameworkErr + "", errorString)));
        ijkVideoView.setmCurrentState(STATE_ERROR);
        ijkVideoView.setmTargetState(STATE_ERROR);

        if (hmcpVideoPlayerListener != null) {
            hmcpVideoPlayerListener.onError(frameworkErr, implErr);
        }
    }

    /*
     * release the media player in any state
     */
    private synchronized void doRelease(boolean clearTargetState, boolean needCancelTimer) {

        // Releases in any state: optional timer cancel, listener notice, audio focus release,
        // upload cancels and ping stop, then an adapter disconnect with the state set to IDLE.
        // Without the view or its cloud file manager, it returns right after dropping audio focus
        // and skips the disconnect. It is synchronized on the player, so two releases never run
        // together.
        if (needCancelTimer) {
            cancelConnectTimeOutTimer();
            cancelFirstFrameTimer();
        }
        onPlayerRelease();
        final AudioManager audioManager = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(null);

        if (ijkVideoView != null && ijkVideoView.getmCloudFileManager() != null) {
            ijkVideoView.getmCloudFileManager().cancel(CloudOperation.UPLOAD);
            ijkVideoView.getmCloudFileManager().cancel(CloudOperation.BATCH_UPLOAD);
            PingManager.getInstance().stop();
        } else {
            return;
        }

        if (mHmRtcAdapter != null) {
            ijkVideoView.setmCurrentState(STATE_IDLE);
            // clearTargetState false, as used by openVideoAndAudio, keeps the target state for the
            // reconnect that follows.
            if (clearTargetState) {
                ijkVideoView.setmTargetState(STATE_IDLE);
            }
            //主动 release 时rtc 直接立即释放
            disconnectRtc(false);
            CountlyUtil.recordEvent("13232", "doRelease");
        }
        ijkVideoView.mNeedToSwitchRtmp = false;
    }

    /**
     * Every caller in this class cancels both timers; only whether the target state resets to IDLE
     * varies.
     */
    public void release(boolean clearTargetState) {
        doRelease(clearTargetState, true);
    }

    /**
     * Moves a PREPARED, PAUSED or completed session to PLAYING, and always sets the target state
     * to PLAYING. While the state is IDLE, PREPARING or ERROR, only the target changes, and
     * onConnected completes the start later. On ARM without saved connection data, it does
     * nothing.
     */
    public void start() {
        if (ijkVideoView.mGamePlatformType == GamePlatformType.ARM
                && (TextUtils.isEmpty(mSignalUrl) || TextUtils.isEmpty(mCoTurnUrl) || TextUtils.isEmpty(mRoomId) || ijkVideoView == null)) {
            return;
        }
        LogUtils.i(TAG, "===start====" + isInPlaybackState() + " mCurrentStat: " + ijkVideoView.getmCurrentState());
        if (isInPlaybackState() && ijkVideoView.getmCurrentState() != STATE_PLAYING) {
            int apkType = ijkVideoView.getCurrentApkType();
            // STATUS_START_PLAY goes out once per view, guarded by the view's flag, and never for
            // APK_TYPE_POOL_BINTANG.
            if (apkType != APK_TYPE_POOL_BINTANG && !ijkVideoView.isStartPlayCallBack()) {
                UiMessageSend(Constants.STATUS_START_PLAY, "");
                ijkVideoView.setIsStartPlayCallBackFlag(true);
            }
            LogUtils.i(TAG, "==mMediaPlayer===start====");
            // When the current and requested resolution ids differ, it sends the cred scene with
            // success, the new id and the peak bitrate. Otherwise the play scene carries the
            // requested peak bitrate, or an empty string when no resolution is requested.
            if (ijkVideoView.getCurResolution() != null
                    && ijkVideoView.getSetResolution() != null
                    && !TextUtils.equals(ijkVideoView.getCurResolution().id, ijkVideoView.getSetResolution().id)) {
                LogUtils.i(TAG, "===isNeedShowSwitchSuccess====");
                com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
                obj.put(ResourceManager.getString(R.string.privilin_hmcp_scene_result), SCENE_YES);
                obj.put(ResourceManager.getString(R.string.privilin_hmcp_scene_cur_id), ijkVideoView.getSetResolution().id);
                obj.put(ResourceManager.getString(R.string.privilin_hmcp_scene_cur_rate), ijkVideoView.getSetResolution().peakBitRate);
                sendSceneChangedMessage(
                        ResourceManager.getString(R.string.privilin_hmcp_scene_cred),
                        obj.toJSONString());
            } else {
                com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
                String peakBitRate = "";
                if (ijkVideoView.getSetResolution() != null) {
                    peakBitRate = ijkVideoView.getSetResolution().peakBitRate;
                }
                obj.put(ResourceManager.getString(R.string.privilin_hmcp_scene_cur_rate), peakBitRate);
                sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_play),
                        obj.toJSONString());
            }
            ijkVideoView.setmCurrentState(STATE_PLAYING);
            // The requested resolution becomes the current one, so the next start() sees equal
            // ids.
            ijkVideoView.setmCurResolution(ijkVideoView.getSetResolution());
        }
        ijkVideoView.setmTargetState(STATE_PLAYING);
    }

    /**
     * Mutes both the view's volume value and the adapter speaker; the adapter must already exist.
     */
    public void turnOffSound() {
        if (ijkVideoView != null) {
            ijkVideoView.setCurrentSound(0.0f);
        }
        CountlyUtil.recordEvent("13425", "turnOffSound:" + VolumeUtils.getCurrentMediaVolume(mAppContext));
        mHmRtcAdapter.setSpeakerMute(true);
    }

    public void turnOnSound() {
        if (ijkVideoView != null) {
            ijkVideoView.setCurrentSound(1.0f);
        }
        CountlyUtil.recordEvent("13425", "turnOnSound:" + VolumeUtils.getCurrentMediaVolume(mAppContext));
        mHmRtcAdapter.setSpeakerMute(false);
    }

    /**
     * Reads the view's volume value, which reflects turnOnSound and turnOffSound rather than the
     * system volume.
     */
    public boolean isOnSound() {
        if (ijkVideoView == null)
            return false;
        return ijkVideoView.getCurrentSound() > 0;
    }

    /**
     * Parses the requested resolution's bitRate and divides by 8000 with integer division:
     * "4000000" gives 500, "7999" gives 0. A missing resolution or a non-numeric value is recorded
     * as an error and yields 0.
     */
    public int getCurrentBitRate() {
        int currentBitRate = 0;
        try {
            currentBitRate = Integer.parseInt(ijkVideoView.getSetResolution().bitRate);

        } catch (Exception e) {
            CountlyUtil.recordErrorEvent("getCurrentBitRate::" + Log.getStackTraceString(e));
            LogUtils.e(TAG, "getCurrentBitRate -------" + Log.getStackTraceString(e));
        }
        currentBitRate = currentBitRate / 8000;

        return currentBitRate;
    }

    /**
     * Handles the first rendered frame, reached through onIDRRendered: it cancels the first-frame
     * timer and notifies the listener. For APK_TYPE_POOL_BINTANG it stops there. Otherwise it
     * records the decoder, sends the first-frame scene, disables and resets the view's play info,
     * and queues the UI message.
     */
    @Override
    public void onFirstFrameArrival() {
        LogUtils.d(TAG, "==ijkVideoView onFirstFrameArrival");
        if (ijkVideoView == null) {
            LogUtils.d(TAG, "ijkVideoView is null");
            return;
        }
        cancelFirstFrameTimer();
        if (hmcpVideoPlayerListener != null) {
            hmcpVideoPlayerListener.onFirstFrameArrival();
        } else {
            LogUtils.d(TAG, "hmcpVideoPlayerListener is null");
        }
        // Surface renderers keep the last frame for screenshots only when the global config
        // enables it.
        if (viewRender instanceof RtcSurfaceViewRenderer) {
            ((RtcSurfaceViewRenderer) viewRender).
                    setLastFrameCallBack(ijkVideoView.mGlobalConfig.rtcSurfaceRendererScreenShotEnable);
        }
        TimeUtil.FirstFrameArrival = System.currentTimeMillis();
        LogUtils.i(TAG, TimeUtil.logString());
        int apkType = ijkVideoView.getCurrentApkType();
        if (apkType == APK_TYPE_POOL_BINTANG) {
            return;
        }
        HmFrameDelayInfo frameDelayInfo = mHmRtcAdapter.getFrameDelayInfo();
        if (null != frameDelayInfo) {
            String codec = frameDelayInfo.getCodecName();
            String codecImpl = frameDelayInfo.getCodecImplementationName();
            LogUtils.e(TAG, "OperationStream==timeframe---onFirstFrameRender, codes: " + codec + "; codecImp: " + codecImpl);
            //本地统计第一帧解码器和实现厂商
            CountlyUtil.recordEvent("12045", "codec:" + codec + "; codecImp:" + codecImpl);
        }
        SendSceneState.firstFrameArrival(mAppContext, ijkVideoView.getHmcpPlayerListener());
        if (ijkVideoView.getCloudPlayInfo() != null) {
            ijkVideoView.getCloudPlayInfo().disable();
            ijkVideoView.getCloudPlayInfo().reset();
        }
        // postAtFrontOfQueue runs the UI message ahead of anything already waiting on the handler.
        // It then marks the view as having had its first frame and lets the view check the
        // resolution.
        mHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                UiMessageSend(Constants.STATUS_FIRST_FRAME_ARRIVAL, "");
                if (ijkVideoView != null) {
                    ijkVideoView.isCallbackFirstFrameArrived = true;
                    LogUtils.i(TAG, "fold screen: FirstFrameArrived");
                    ijkVideoView.resolutionCheck();
                }
            }
        });

    }


    public IRenderView getRenderView() {

        return mRenderView;
    }

    public void setmRenderView(IRenderView renderView) {
        this.mRenderView = renderView;
    }

    /**
     * Posts each statistic to the handler thread. Code 0 carries bitrate and frame size, code 1
     * the frame rate and code 2 the decode time; any other code only reaches the listener.
     */
    @Override
    public void notifyStasticInfo(final int what, final long what_extra, final String what_msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ijkVideoView == null) {
                    return;
                }
                if (ijkVideoView.getHmcpPlayerListener() != null) {
                    long value = what_extra;
                    if (what == 2 && value > 25) {
                        // Report a random value between 20 and 24 instead of high decode times.
                        value = new Random().nextInt(5) + 20;
                    }
                    ijkVideoView.getHmcpPlayerListener().onPlayStatus(what, value, what_msg);
                }
                // The stored values use the raw what_extra, not the value sent to the listener
                // above.
                if (what == 0) {
                    ijkVideoView.setmPlayerBitRate(what_extra);
                    mPlayerFrameSize = what_msg;
                } else if (what == 1) {
                    ijkVideoView.setmPlayerFPS(what_extra);
                } else if (what == 2) {
                    mPlayerDecodeTime = what_extra;
                }
            }
        });
    }

    /**
     * Scans in list order, skipping null entries. When bitRate and id are both empty, the first
     * entry with defaultChoice "1" is returned and its id saved on the view; any other entry falls
     * to the matching branch, where an empty string can still equal an empty field. Otherwise the
     * first entry whose peakBitRate equals bitRate or whose id equals the id wins. For example,
     * with {id 1, peak 2000} then {id 2, peak 4000}, bitRate "4000" and id "1" return the first
     * entry. No match gives null.
     */
    public ResolutionInfo getResolution(List<ResolutionInfo> resolutionInfoList,
                                        String bitRate, String resolutionInfoID) {
        if (resolutionInfoList == null
                || ijkVideoView == null) {
            return null;
        }
        for (int i = 0; i < resolutionInfoList.size(); i++) {
            ResolutionInfo resolutionInfo = resolutionInfoList.get(i);
            if (resolutionInfo == null) continue;
            if (TextUtils.isEmpty(bitRate) && TextUtils.isEmpty(resolutionInfoID)
                    && TextUtils.equals(resolutionInfo.defaultChoice, "1")) {
                ijkVideoView.setCurrenteResolutionID(resolutionInfo.id);
                return resolutionInfo;
            } else {
                if (bitRate != null && bitRate.equals(resolutionInfo.peakBitRate)) {
                    return resolutionInfo;
                }
                if (resolutionInfoID != null && resolutionInfoID.equals(resolutionInfo.id)) {
                    return resolutionInfo;
                }
            }
        }
        return null;
    }


    /**
     * Compares peakBitRate values as integers and returns the smallest one as its original string:
     * "3000", "1500", "2500" gives "1500". An empty list gives "", a null list gives null, and a
     * non-numeric value throws NumberFormatException.
     */
    public String getMinBitRate(List<ResolutionInfo> resolutionInfoList) {
        if (resolutionInfoList == null) {
            return null;
        }
        String minTemp = "";
        for (int i = 0; i < resolutionInfoList.size(); i++) {
            ResolutionInfo resolutionInfo = resolutionInfoList.get(i);
            if (minTemp.isEmpty()) {
                minTemp = resolutionInfo.peakBitRate;
            } else if (Integer.parseInt(minTemp) > Integer.parseInt(resolutionInfo.peakBitRate)) {
                minTemp = resolutionInfo.peakBitRate;
            }
        }
        return minTemp;
    }

    /**
     * Always returns false in this class.
     */
    public boolean onSwitchResolution(int resolutionInfoId, ResolutionInfo resolutionInfo, int result) {
        return false;
    }

    public void sendSceneChangedMessage(String scene, String content) {

        if (null == ijkVideoView) {
            return;
        }
        ijkVideoView.sendSceneChangedMessage(scene, content);
    }

    /**
     * Needs both a playable view state and the adapter's own playing flag. The adapter null check
     * inside isInPlaybackState runs before isPlaying is called on it.
     */
    public boolean isPlaying() {
        return (isInPlaybackState() && mHmRtcAdapter.isPlaying());
    }

    protected void rePlay() {

    }

    /**
     * True for PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED, given that an adapter and a view
     * exist.
     */
    protected boolean isInPlaybackState() {
        return (mHmRtcAdapter != null
                && null != ijkVideoView
                && ijkVideoView.getmCurrentState() != STATE_ERROR
                && ijkVideoView.getmCurrentState() != STATE_IDLE
                && ijkVideoView.getmCurrentState() != STATE_PREPARING);
    }

    /**
     * Used by startPlay when the adapter is still connected. It reports PLAYING to the cloud,
     * sends STATUS_START_PLAY and STATUS_FIRST_FRAME_ARRIVAL straight to the UI listener, sends
     * the same scene message as start(), sets PLAYING and resets the adapter's stream info. Unlike
     * start(), it ignores the APK type and the start-play callback flag.
     */
    protected void fastResolutionSceneHandle() {
        if (ijkVideoView == null) {
            return;
        }
        CloudStateSend(STATE_PLAYING);
        LogUtils.d(TAG, "Fast resolution->CloudStateSend(STATE_PLAYING)");
        if (ijkVideoView != null && ijkVideoView.getUiListener() != null) {
            ijkVideoView.getUiListener().HmcpPlayerStatus(ijkVideoView.getCallbackData(Constants.STATUS_START_PLAY, ""));
            LogUtils.d(TAG, "Fast resolution->Constants.STATUS_START_PLAY");
            ijkVideoView.getUiListener().HmcpPlayerStatus(ijkVideoView.getCallbackData(Constants.STATUS_FIRST_FRAME_ARRIVAL, ""));
            LogUtils.d(TAG, "Fast resolution->Constants.STATUS_FIRST_FRAME_ARRIVAL");
            LogUtils.i(TAG, "fold screen: Fast resolution FirstFrameArrived");
        }
        if (ijkVideoView.getCurResolution() != null && ijkVideoView.getSetResolution() != null
                && !TextUtils.equals(ijkVideoView.getCurResolution().id, ijkVideoView.getSetResolution().id)) {
            LogUtils.i(TAG, "Fast resolution->===isNeedShowSwitchSuccess====");
            com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
            obj.put(ResourceManager.getString(R.string.privilin_hmcp_scene_result), SCENE_YES);
            obj.put(ResourceManager.getString(R.string.privilin_hmcp_scene_cur_id), ijkVideoView.getSetResolution().id);
            obj.put(ResourceManager.getString(R.string.privilin_hmcp_scene_cur_rate), ijkVideoView.getSetResolution().peakBitRate);
            sendSceneChangedMessage(
                    ResourceManager.getString(R.string.privilin_hmcp_scene_cred),
                    obj.toJSONString());
        } else {
            LogUtils.i(TAG, "Fast resolution->===isNeedShowSwitch faile====");
            com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
            String peakBitRate = "";
            if (ijkVideoView.getSetResolution() != null) {
                peakBitRate = ijkVideoView.getSetResolution().peakBitRate;
            }
            obj.put(ResourceManager.getString(R.string.privilin_hmcp_scene_cur_rate), peakBitRate);
            sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_play),
                    obj.toJSONString());
        }
        ijkVideoView.setmCurrentState(STATE_PLAYING);
        ijkVideoView.setmCurResolution(ijkVideoView.getSetResolution());
        if (mHmRtcAdapter != null) {
            mHmRtcAdapter.resetStreamInfo();
        }
    }

    /**
     * Holds exactly one render type after each initRenders call, and index 0 always selects it, so
     * mCurrentRender is applied again unchanged.
     */
    private List<Integer> mAllRenders = new ArrayList<Integer>();
    private int mCurrentRenderIndex = 0;

    /**
     * Rebuilds the render view for the current type. The old view's frame proxy is cleared first;
     * onIDRDecoded or setHmFrameCallback attach the proxy to the new view later.
     */
    private void initRenders() {
        mAllRenders.clear();

        if (mAllRenders.isEmpty()) {
            mAllRenders.add(mCurrentRender);
        }
        mCurrentRender = mAllRenders.get(mCurrentRenderIndex);
        if (mRenderView != null) {
            mRenderView.setFrameProxy(null);
        }
        setRender(mCurrentRender);
    }


    /**
     * Fills the screen size from the device when both values are zero, then swaps them so that
     * width is the longer side in landscape and the shorter side in portrait. For example,
     * 1080x2340 in landscape becomes 2340x1080, while 2340x1080 stays as it is.
     */
    public void setImageSize() {

        if (ijkVideoView == null) {
            return;
        }

        if (ijkVideoView.getScreenWidth() == 0 && ijkVideoView.getScreenHeight() == 0) {
            ijkVideoView.setScreenWidth(ConfigUtil.getScreenWidth(mAppContext));
            ijkVideoView.setScreenHeight(ConfigUtil.getScreenHeight(mAppContext));
        }
        //横竖屏切换widthScreen需进行切换
        boolean screenSwitch = false;
        if (getScreenOrientation() == ScreenOrientation.LANDSCAPE) {
            screenSwitch = ijkVideoView.getScreenWidth() < ijkVideoView.getScreenHeight();
        } else {
            screenSwitch = ijkVideoView.getScreenWidth() > ijkVideoView.getScreenHeight();

        }
        if (screenSwitch) {
            int widthTemp = ijkVideoView.getScreenWidth();
            ijkVideoView.setScreenWidth(ijkVideoView.getScreenHeight());
            ijkVideoView.setScreenHeight(widthTemp);
        }
        LogUtils.e(TAG, "setImageSize  mOrientation = " + getScreenOrientation() + ":" + ijkVideoView.getScreenWidth() + ":" + ijkVideoView.getScreenHeight());
    }

    /**
     * The event is recorded even without a view; in that case the status goes no further.
     */
    public void UiMessageSend(int status, final String data) {
        CountlyUtil.recordEvent("13504", "status:" + status + "," + "data:" + data);
        if (ijkVideoView == null) {
            return;
        }
        ijkVideoView.UiMessageSend(ijkVideoView.getCallbackData(status, data));
    }

    public void CloudStateSend(int state) {
        if (ijkVideoView == null) {
            return;
        }
        ijkVideoView.CloudStateSend(state);
    }

    /**
     * Only the texture renderer can return a bitmap; with a surface renderer or no renderer this
     * returns null.
     */
    public Bitmap getShortcut() {

        if (mRenderView instanceof RtcTextureViewRenderer) {
            RtcTextureViewRenderer layout = (RtcTextureViewRenderer) mRenderView;
            return layout.getBitmap();
        }

        return null;
    }


    public void setSurfaceTexture(SurfaceTexture st) {
        surfaceTexture = st;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * Replaces any running first-frame timer, so each onConnected restarts the full timeout.
     */
    private void startFirstFrameTimer() {
        LogUtils.i(TAG, "==FirstFrameTimer start is call, mFirstFrameTimer: " + mFirstFrameTimer);
        cancelFirstFrameTimer();
        mFirstFrameTimer = new FirstFrameTimer();
        mFirstFrameTimer.start();
    }

    /**
     * Exceptions from cancel are logged and recorded, and the field is cleared either way.
     */
    public void cancelFirstFrameTimer() {
        LogUtils.i(TAG, "cancelFirstFrameTimer is call, mFirstFrameTimer: " + mFirstFrameTimer);
        if (mFirstFrameTimer != null) {
            try {
                mFirstFrameTimer.cancel();
            } catch (Exception e) {
                LogUtils.e(TAG, "cancelFirstFrameTimer got Exception: " + e.toString());
                CountlyUtil.recordErrorEvent("cancelFirstFrameTimer got Exception: " + e.toString());
            }
            mFirstFrameTimer = null;
        }
    }

    @Override
    public void onIDRArrived(long value) {
        LogUtils.i(TAG, "==mHmRtcAdapter->onIDRArrived");
    }

    /**
     * Attaches the view's frame data proxy to the render view once a key frame has decoded;
     * initRenders detached the proxy from the previous view.
     */
    @Override
    public void onIDRDecoded(long value) {
        LogUtils.i(TAG, "==mHmRtcAdapter->onIDRDecoded");
        if (mRenderView != null) {
            if (ijkVideoView != null && ijkVideoView.getmFrameDataProxy() != null) {
                mRenderView.setFrameProxy(ijkVideoView.getmFrameDataProxy().getFrameCallbackImp());
            }
        }
    }

    @Override
    public void onIDRReadyToRender(long value) {
        LogUtils.i(TAG, "==mHmRtcAdapter->onIDRReadyToRender");
    }

    /**
     * A rendered key frame counts as the first frame and cancels the first-frame timer.
     */
    @Override
    public void onIDRRendered(long value) {
        LogUtils.i(TAG, "==mHmRtcAdapter->onIDRRend");
        onFirstFrameArrival();
    }

    /**
     * Frame rate and bitrate from the adapter are stored on the view directly, without going
     * through the handler as notifyStasticInfo does.
     */
    @Override
    public void onFps(int fps) {
        if (ijkVideoView == null) {
            return;
        }
        ijkVideoView.setmPlayerFPS(fps);
    }

    @Override
    public void onBitrate(long bitrate) {
        if (ijkVideoView == null) {
            return;
        }
        ijkVideoView.setmPlayerBitRate(bitrate);
    }

    @Override
    public void onFrameDecode(int time) {
        mPlayerDecodeTime = time;
    }

    /**
     * A zero dimension is ignored, which also keeps updateVideoSize from dividing by a zero
     * height. Otherwise the rotation is refreshed and the view is resized to the new stream size.
     */
    @Override
    public void onFrameResolution(long w, long h) {
        if (w == 0 || h == 0) {
            return;
        }
        updateRenderView();
        mVideoWidth = (int) w;
        mVideoHeight = (int) h;
        if (mRenderView != null) {
            updateVideoSize(mVideoWidth, mVideoHeight);
        }
    }

    /**
     * The listener runs on the handler thread. The callback is checked again inside the post
     * because setStreamingCallback may clear it before the posted code runs.
     */
    @Override
    public void onRemoteVideoEncodeAdaptation(String codec, int fps, int width, int height) {
        LogUtils.d(TAG, "onRemoteVideoEncodeAdaptation codecName: " + codec + ", fps: " + fps + ", res: " + width + "x" + height);
        if (mStreamingCallback == null) {
            LogUtils.e(TAG, "onRemoteVideoEncodeAdaptation mStreamingCallback == null");
            return;
        }
        if (mHandler != null) {
            mHandler.post(()->{
                if (mStreamingCallback != null) {
                    mStreamingCallback.onRemoteVideoEncodeChange(codec, fps, width, height);
                }
            });
        }
    }

    @Override
    public void onFrameDelay(int interval, int decode, int render, float loss) {
    }

    @Override
    public void onError(RtcErrorType rtcErrorType, String s, Object o) {
        LogUtils.e(TAG, "onError rtcErrorType:" + rtcErrorType + ",errorString:" + s + ",obj:" + o);
    }

    /**
     * Handles an established connection. It cancels the connect timeout, starts the first-frame
     * timeout and sets PREPARED. It then reports success with the start time to the request
     * manager, resets the retry count and calls start(), which now moves the state to PLAYING.
     */
    @Override
    public void onConnected() {
        LogUtils.i(TAG, "==mHmRtcAdapter->onConnected");
        if (ijkVideoView == null) {
            return;
        }
        if (ijkVideoView.getCloudPlayInfo() != null) {
            ijkVideoView.getCloudPlayInfo().isWebrtcConnectSuccess = true;
        } else {
            LogUtils.d(TAG, "cloudPlayInfo == null,can't set ijkVideoView.getCloudPlayInfo().isWebrtcConnectSuccess = true");
        }
        cancelConnectTimeOutTimer();
        startFirstFrameTimer();
        ijkVideoView.setmCurrentState(STATE_PREPARED);
        if (mRequestManager != null) {
            mRequestManager.setResultNetData("videoUrl", "success", "", mPrepareStartTime);
        }
        reconnectCount = 0;
        start();
    }

    /**
     * Wraps an adapter message for the view. The stream id becomes the value, and the type is the
     * MsgId ordinal plus one, so the first constant maps to 1. A null code leaves the type at its
     * default, and a null payload leaves the data unset.
     */
    @Override
    public void onCommonMessage(HmStreamerCallback.MsgId code, long streamId, HmStreamerCallback.MsgPayload payload) {
        LogUtils.d(TAG, "onCommonMessage id:" + code + ",code:" + streamId);
        if (null != ijkVideoView) {
            PlayNotification playNotification = new PlayNotification();
            playNotification.value = streamId;
            if (code != null) {
                playNotification.type = code.ordinal() + 1;
            }
            if (payload != null) {
                playNotification.setData(payload.bytes);
                playNotification.setPayload(payload.reserve);
            }
            ijkVideoView.onPlayerCommMsg(playNotification);
        } else {
            LogUtils.e(TAG, "ijkVideoView is null");
        }
    }

    @Override
    public void onCreateAnswer() {
    }

    /**
     * Stopping before starting keeps a single ping task on the handler when the channel reopens;
     * the hidden input-method status is then sent.
     */
    @Override
    public void onX86InputOpen() {
        LogUtils.d(TAG, "onX86DataChannelOpen");
        stopSendX86InputPing();
        startSendX86InputPing();
        sendX86InputIMStatus();
    }

    @Override
    public void onX86InputClose() {
        LogUtils.d(TAG, "onX86DataChannelClose");
        stopSendX86InputPing();
    }

    @Override
    public void onX86InputPong(String body, long timeStamp) {
        LogUtils.d(TAG, "onX86DataChannelPong:" + body);
        processX86DataChannelPong(body, timeStamp);
    }

    /**
     * Cancels both timers, flags the failure in the play info and sets the current state to ERROR,
     * keeping the target state. It then calls the listener with codes 0, 0.
     */
    @Override
    public void onConnectFailed(String errorInfo) {
        cancelConnectTimeOutTimer();
        cancelFirstFrameTimer();
        if (ijkVideoView == null) {
            return;
        }
        if (ijkVideoView.getCloudPlayInfo() != null) {
            ijkVideoView.getCloudPlayInfo().isWebrtcConnectFailed = true;
        } else {
            LogUtils.d(TAG, "cloudPlayInfo == null,can't set ijkVideoView.getCloudPlayInfo().isWebrtcConnectFailed = true");
        }
        ijkVideoView.setmCurrentState(STATE_ERROR);
        if (hmcpVideoPlayerListener != null) {
            hmcpVideoPlayerListener.onError(0, 0);
        }
    }

    @Override
    public void onSignalStatus(String status) {

    }

    /**
     * A remote disconnect retries whenever the configured retry count is above zero, because
     * reconnectRtc(true) resets the count before checking it.
     */
    @Override
    public void onDisconnect(String reason) {
        LogUtils.d(TAG, "RTC onDisconnect: " + reason);
        boolean isConnected = mHmRtcAdapter.isConnected();
        LogUtils.d(TAG, "Rtc connect is " + isConnected);
        reconnectRtc(true);
    }

    @Override
    public void onRtcError(String error) {
    }


    /**
     * Both signal versions set the same success flag.
     */
    @Override
    public void onSignalConnected() {
        if (ijkVideoView == null) {
            return;
        }
        if (ijkVideoView.getCloudPlayInfo() != null) {
            ijkVideoView.getCloudPlayInfo().isSignalConnectSuccess = true;
        } else {
            LogUtils.d(TAG, "cloudPlayInfo == null,can't set ijkVideoView.getCloudPlayInfo().isSignalConnectSuccess = true");
        }
    }

    @Override
    public void onSignalDisconnected() {
        LogUtils.d(TAG, "==onSignalDisconnected");
    }

    @Override
    public void onSignalV2Status(String status) {

    }

    @Override
    public void onSignalV2Connected() {
        if (ijkVideoView == null) {
            return;
        }
        if (ijkVideoView.getCloudPlayInfo() != null) {
            ijkVideoView.getCloudPlayInfo().isSignalConnectSuccess = true;
        } else {
            LogUtils.d(TAG, "cloudPlayInfo == null,can't set ijkVideoView.getCloudPlayInfo().isSignalConnectSuccess = true");
        }
    }

    @Override
    public void onAccProxyConnectStateChange(int connectState) {
        if (ijkVideoView == null) {
            LogUtils.e(TAG, "ijkVideoView == null,onAccProxyConnectStateChange failed");
            return;
        }
        if (ijkVideoView.getHmcpPlayerListener() != null) {
            ijkVideoView.getHmcpPlayerListener().onAccProxyConnectStateChange(connectState);
        } else {
            LogUtils.e(TAG, "getHmcpPlayerListener == null,onAccProxyConnectStateChange failed");
        }
    }

    @Override
    public void onSwitchConnectionCallback(int connectType, int connectResult) {
        if (ijkVideoView == null) {
            return;
        }
        if (ijkVideoView.getHmcpPlayerListener() != null) {
            ijkVideoView.getHmcpPlayerListener().onSwitchConnectionCallback(connectType, connectResult);
        }
    }

    @Override
    public void onSignalV2Disconnected() {
        LogUtils.d(TAG, "==onSignalV2Disconnected");
    }

    @Override
    public void onSignalV2RecvOffer() {
        LogUtils.d(TAG, "==onSignalV2RecvOffer");
    }

    /**
     * Records send progress on the view's play info for "answer" and "candidate", matched ignoring
     * case. "join" and any other value change nothing.
     */
    @Override
    public void onSignalSendMessage(String method, String data, JSONObject json) {
        if (ijkVideoView == null) {
            return;
        }
        if ("answer".equalsIgnoreCase(data)) {
            if (ijkVideoView.getCloudPlayInfo() != null) {
                ijkVideoView.getCloudPlayInfo().isSendAnswer = true;
            } else {
                LogUtils.d(TAG, "cloudPlayInfo == null,can't set cloudPlayInfo.isSendAnswer = true");
            }
        } else if ("join".equalsIgnoreCase(data)) {
        } else if ("candidate".equalsIgnoreCase(data)) {
            if (ijkVideoView.getCloudPlayInfo() != null) {
                ijkVideoView.getCloudPlayInfo().isSendCandidate = true;
            } else {
                LogUtils.d(TAG, "cloudPlayInfo == null,can't set cloudPlayInfo.isSendCandidate = true");
            }
        }
    }

    /**
     * Candidates are matched by substring, so any message name containing "candidate" counts.
     * Offers must equal "offer", ignoring case.
     */
    @Override
    public void onSignalReceiveMessage(String data, String msg) {
        if (ijkVideoView == null) {
            return;
        }
        if (data.contains("candidate")) {
            if (ijkVideoView.getCloudPlayInfo() != null) {
                ijkVideoView.getCloudPlayInfo().isReceiveCandidate = true;
            } else {
                LogUtils.d(TAG, "cloudPlayInfo == null,can't set cloudPlayInfo.isReceiveCandidate = true");
            }
        } else if ("offer".equalsIgnoreCase(data)) {
            if (ijkVideoView.getCloudPlayInfo() != null) {
                ijkVideoView.getCloudPlayInfo().isReceiveOffer = true;
            } else {
                LogUtils.d(TAG, "cloudPlayInfo == null,can't set cloudPlayInfo.isReceiveOffer = true");
            }
        }
    }

    @Override
    public void onCurrentIpAddress(JSONObject address) {
        if (ijkVideoView.mHmStreamerIPCallback != null) {
            ijkVideoView.mHmStreamerIPCallback.onConnectionIPChanged(address);
        }
    }

    @Override
    public void onMessage(byte[] msg) {
        LogUtils.d(TAG, "onMessage");
        ijkVideoView.onMessage(msg);
    }

    /**
     * Only exceptions that are not a fault ban show the retry prompt. Its error code is a fixed
     * prefix joined to the cloud id by a hyphen.
     */
    @Override
    public void onCatchExceptionMsg(String msg, boolean isFaultBan) {
        if (ijkVideoView == null) {
            return;
        }
        if (!isFaultBan) {
            String errorCode = "100666018-" + HmcpManager.getInstance().getCloudId();
            ijkVideoView.showRetryPrompt("prompt_hmcp_error", errorCode, msg);
        }
    }

    @Override
    public void reportFrameDelayInfo(String msg) {
    }

    @Override
    public void onDelayInfoNeedSend(HmFrameDelayInfo frameDelayInfo) {
        if (ijkVideoView != null) {
            ijkVideoView.onDelayInfoNeedSend(frameDelayInfo);
        }
    }

    /**
     * Installs the callback on the view's frame data proxy. If a render view exists, the proxy is
     * attached at once instead of waiting for the next decoded key frame. Nothing happens without
     * a view or a proxy.
     */
    public void setHmFrameCallback(HmFrameCallback hmFrameCallback) {
        if (ijkVideoView != null && ijkVideoView.getmFrameDataProxy() != null) {
            ijkVideoView.getmFrameDataProxy().setHmFrameCallback(hmFrameCallback);
            if (null != mRenderView) {
                mRenderView.setFrameProxy(ijkVideoView.getmFrameDataProxy().getFrameCallbackImp());
            }
        }
    }

    public void setHmStreamerIPCallback(HmStreamerIPCallback mHmStreamerIPCallback) {
        if (ijkVideoView == null) {
            return;
        }
        ijkVideoView.mHmStreamerIPCallback = mHmStreamerIPCallback;
    }

    public void setOperationDelayCallback(IOperationDelayCallback delayCallback) {
        if (ijkVideoView == null) {
            return;
        }
        ijkVideoView.mOperationDelayCallback = delayCallback;
    }

    /**
     * The port is recorded before the enable check, so calls made while the feature is disabled
     * are still reported. With the feature on and an adapter present, the adapter opens the proxy
     * connection.
     */
    public void connectAccProxy(String connectAddr, int port, String userName, String password) {
        //上报端口
        CountlyUtil.recordEvent("13341", "connectAccProxy port:" + port);
        if (!Constants.CONFIG_ACC_CONNECT_ENABLE) {
            LogUtils.d(TAG, "connectAccProxy config disable");
            return;
        }
        if (mHmRtcAdapter != null) {
            mHmRtcAdapter.ConnectAccProxy(connectAddr, port, userName, password);
            LogUtils.d(TAG, "connectAccProxy  start");
        }
    }

    /**
     * Does not call the adapter directly. When enabled, it goes through reconnectRtc(true), which
     * resets the retry count and opens a fresh connection.
     */
    public void disconnectAccProxy() {
        CountlyUtil.recordEvent("13342", "disconnectAccProxy interface call triggers RTC reconnection");
        if (!Constants.CONFIG_ACC_CONNECT_ENABLE) {
            LogUtils.d(TAG, "disconnectAccProxy config disable");
            return;
        }
        LogUtils.d(TAG, "disConnectAccProxy  start");
        reconnectRtc(true);
    }

    /**
     * Passes the cellular preference to the adapter; the event is recorded even when there is no
     * adapter.
     */
    public void switchMobileNetworkTransport(boolean enable) {
        CountlyUtil.recordEvent("13343", "switchMobileNetworkTransport:" + enable);
        if (mHmRtcAdapter != null) {
            mHmRtcAdapter.SwitchToCellularConnection(enable);
            LogUtils.d(TAG, "switchMobileNetworkTransport: " + enable);
        }
    }

    /**
     * 修改大小
     */
    private void updateVideoSize(int w, int h) {
        // Fits the stream to the screen's shorter side when the screen is larger in either
        // dimension, keeping the aspect ratio; otherwise the stream size is used as is. For
        // example, a 1280x720 stream on a 2340x1080 screen gives height 1080 and width
        // 1080*1280/720 = 1920. Both orientations use the same formula, integer division
        // truncates, and mRenderView must not be null.
        if (ijkVideoView == null) {
            return;
        }

        if (ijkVideoView.getScreenWidth() == 0 && ijkVideoView.getScreenHeight() == 0) {
            ijkVideoView.setScreenWidth(ConfigUtil.getScreenWidth(mAppContext));
            ijkVideoView.setScreenHeight(ConfigUtil.getScreenHeight(mAppContext));
        }
        int videoWidth = w;
        int videoHeight = h;
        int width = videoWidth;
        int height = videoHeight;
        if (ijkVideoView.getScreenWidth() > width || ijkVideoView.getScreenHeight() > height) {
            if (getScreenOrientation() == ScreenOrientation.PORTRAIT) {
                LogUtils.d(TAG, "updateVideoSize: PORTRAIT");
                height = Math.min(ijkVideoView.getScreenWidth(), ijkVideoView.getScreenHeight());
                width = height * videoWidth / videoHeight;
            } else {
                LogUtils.d(TAG, "updateVideoSize: LANDSCAPE");
                height = Math.min(ijkVideoView.getScreenWidth(), ijkVideoView.getScreenHeight());
                width = height * videoWidth / videoHeight;
            }
        }

        ijkVideoView.setmShowWidth(width);
        ijkVideoView.setmShowHeight(height);

        String size = "Streaming size[ width=" + videoWidth + ", height=" + videoHeight + "], RenderView size[ width=" + width + ", height=" + height + "]";
        CountlyUtil.recordEvent("13422", size);
        LogUtils.d(TAG, "==onMeasure: " + size);

        // The view then derives its stream-to-window scale from the stream and shown sizes, and
        // again from its screen resolution.
        mRenderView.setVideoSize(width, height);
        ijkVideoView.calcWindowStreamScale(videoWidth, videoHeight, width, height);
        ijkVideoView.calcWindowStreamScale(ijkVideoView.screenResolution);
    }

    /**
     * Stops both ping sources, detaches this player's callbacks from the adapter and disconnects
     * it. It also stops clock-diff reporting and all vibrators.
     */
    public void disconnectRtc(boolean isAutoReconnect){
        LogUtils.d(TAG, "sdk to disconnect rtc");
        if (ijkVideoView == null) {
            return;
        }
        stopSendX86InputPing();
        if (null != ijkVideoView.mHMInput) {
            ijkVideoView.mHMInput.stopSendPing();
        }
        // Callbacks are cleared before disconnect so this player is no longer registered with the
        // adapter while it tears down; openVideoAndAudio sets them again.
        if (mHmRtcAdapter != null) {
            mHmRtcAdapter.setHmStreamerCallback(null);
            mHmRtcAdapter.setHmPlayerCallback(null);
            mHmRtcAdapter.disconnect();
            ijkVideoView.stopReportClockDiffLatency();
        }
        ijkVideoView.stopAllVibrators();
        ijkVideoView.stopAllPhoneVibrators();
    }

    /**
     * Retries through openVideoAndAudio while the count is below CONFIG_RTC_RETRY_COUNT. true
     * resets the count first; false, used by the connect timeout, adds to it. With a limit of 3,
     * three successive timeouts each retry and the fourth fails. On failure it asks the listener
     * to switch to RTMP with -2, -2, unless the view still waits for a stream URL. With that
     * switch disabled, it records an error event, reports the error to the view and releases.
     */
    public void reconnectRtc(boolean isAutoReconnect){
        if (ijkVideoView == null) {
            return;
        }
        ijkVideoView.stopUploadX86();
        if (isAutoReconnect) {
            reconnectCount = 0;
        }

        if (reconnectCount < Constants.CONFIG_RTC_RETRY_COUNT) {
            LogUtils.i(TAG, "==ConnectTimeOutTimer is time out and reconnect");
            ++reconnectCount;
            CountlyUtil.recordEvent("13231");
            openVideoAndAudio();
        } else {
            if (Constants.CONFIG_RTC_CONNECT_FAILURE_TO_RTMP_SWITCH) {
                if (ijkVideoView.isWaitStreamUrlPre()) {
                    LogUtils.d(TAG, "Switch to RTMP cancel because pooled restart receive op4.5 but not receive op5");
                    CountlyUtil.recordEvent("12200", "Switch to RTMP cancel because pooled restart receive op4.5 but not receive op5");
                } else {
                    // 允许RTC连接失败切换RTMP播放
                    if (hmcpVideoPlayerListener != null) {
                        hmcpVideoPlayerListener.onError(RTC_CONNECT_TIMEOUT_ERROR, RTC_CONNECT_TIMEOUT_ERROR);
                    }
                }
            } else {
                LogUtils.i(TAG, "==ConnectTimeOutTimer is time out and out of reconnect times");
                // The timeout code gets a hyphen and the cloud id when one exists. The local JSON
                // object hides the public field of the same name, which stays unchanged.
                String timeOutErrorCode = "100666010";
                if (!TextUtils.isEmpty(mRequestManager.getCloudId())) {
                    timeOutErrorCode = "100666010" + "-" + mRequestManager.getCloudId();
                }
                JSONObject object = new JSONObject();
                try {
                    object.put("eventDataVer", VERSION);
                    object.put("version", VERSION);
                    if (ijkVideoView.getCloudPlayInfo() != null) {
                        object.put("statusCode", ijkVideoView.getCloudPlayInfo().reportStatusCode);
                    }
                    object.put("stopByApp",0);
                    object.put("errorCode", timeOutErrorCode);
                    LogUtils.i(TAG, object.toString());
                }catch (JSONException e){
                    e.printStackTrace();
                }

                CountlyUtil.recordEvent("13053", object.toString());
                ijkVideoView.callbackHmcpError(new ErrorInfo().put("errorCode",timeOutErrorCode).
                        put("rootCause","reconnect RTC").
                        put("errorMessage",ResourceManager.getString(R.string.privilin_hmcp_net_timeout)),23);
                release(true);
            }
        }
    }

    /**
     * Cancels any earlier timer first, so only one connect timeout runs.
     */
    private void startConnectTimeOutTimer() {
        cancelConnectTimeOutTimer();
        mConnectTimeOutTimer = new ConnectTimeOutTimer();
        mConnectTimeOutTimer.start();
        LogUtils.i(TAG, "==ConnectTimeOutTimer start is call, ConnectTimeOutTimer: " + mConnectTimeOutTimer);
    }

    public void cancelConnectTimeOutTimer() {
        LogUtils.i(TAG, "cancelConnectTimeOutTimer is call, cancelConnectTimeOutTimer: " + mConnectTimeOutTimer);
        if (mConnectTimeOutTimer != null) {
            try {
                mConnectTimeOutTimer.cancel();
            } catch (Exception e) {
                LogUtils.e(TAG, "cancelConnectTimeOutTimer got Exception: " + e.toString());
                CountlyUtil.recordErrorEvent("cancelConnectTimeOutTimer got Exception: " + e.toString());
            }
            mConnectTimeOutTimer = null;
        }

    }

    /**
     * Supplies the signal client for the v2 server URL, with default connect options.
     */
    @Override
    public WebSocketSignalClient onCreateWebSocketClient(Context context, String signalV2Server, WebSocketSignalClient.IWebSocketConnectionEvent event) {
        RtcWebSocketClient.RtcWebSocketConnectOptions options = new RtcWebSocketClient.RtcWebSocketConnectOptions();
        RtcWebSocketClient ws = new RtcWebSocketClient(context, signalV2Server, options, event);
        LogUtils.i(TAG, "onCreateWebSocketClient + signalV2Server:" + signalV2Server);
        return ws;
    }

    @Override
    public void onReleaseWebSocketClient(WebSocketSignalClient webSocketClient) {
        RtcWebSocketClient ws = (RtcWebSocketClient) webSocketClient;
    }

    /**
     * Uses Constants.wertcConnectTimeout as both duration and tick. On finish it flags the timeout
     * and retries through reconnectRtc(false), which counts toward the retry limit.
     */
    class ConnectTimeOutTimer extends CountDownTimer {
        public ConnectTimeOutTimer() {
            super(Constants.wertcConnectTimeout, Constants.wertcConnectTimeout);
        }

        @Override
        public void onFinish() {
            if (ijkVideoView != null && ijkVideoView.getCloudPlayInfo() != null) {
                ijkVideoView.getCloudPlayInfo().isWebrtcConnectTimeout = true;
            } else {
                LogUtils.d(TAG, "cloudPlayInfo == null,can't set cloudPlayInfo.isWebrtcConnectTimeout = true");
            }
            reconnectRtc(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * Started on connect and cancelled by the first rendered frame or by any release. On expiry it
     * releases with the target state cleared, then reports error -1, -1. Because release runs
     * first, the final state is ERROR, not IDLE.
     */
    class FirstFrameTimer extends CountDownTimer {
        public FirstFrameTimer() {
            super(Constants.FIRST_FRAME_TIMEOUT, Constants.FIRST_FRAME_TIMEOUT);
        }

        @Override
        public void onFinish() {
            LogUtils.i(TAG, "==FirstFrameTimer is time out");
            release(true);
            onVideoError(FIRST_FRAME_TIMEOUT_ERROR, FIRST_FRAME_TIMEOUT_ERROR, "First frame timeout");
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * Forwards events from the RTC library, using the key-only form when content is null. Being a
     * static class, it holds no reference to the player.
     */
    private static class HmCountlyEventRecorder implements org.webrtc.privilin.HmCountlyEventRecorderCallback {
        @Override
        public void recordCountlyEvent(String key, String content, long tempTimestamp) {
            if (content != null) {
                CountlyUtil.recordEvent(key, content);
            } else {
                CountlyUtil.recordEvent(key);
            }
        }
    }

    /**
     * Tells the remote side that the input method is hidden, encoded with RtcProtoBufUtil; the
     * send result is only logged.
     */
    private void sendX86InputIMStatus() {
        LogUtils.d(TAG, "sendX86InputIMStatus");
        if (mHmRtcAdapter != null) {
            boolean result = mHmRtcAdapter.sendData(RtcProtoBufUtil.getIMStatusData(RtcProtoBufUtil.StatusType.STATUS_HIDE));
            LogUtils.d(TAG, "sendIMStatusResult:" + result);
        }
    }

    /**
     * A zero delay runs the first ping on the next handler turn; PingTask then reschedules itself.
     */
    private void startSendX86InputPing() {
        LogUtils.d(TAG, "===startSendX86InputPing===, x86InputPingInterval:" + x86InputPingInterval);
        if (null != mHandler) {
            mX86InputPingTask = new PingTask();
            mHandler.postDelayed(mX86InputPingTask, 0);
        }
    }

    /**
     * Removes pending runs and clears the task. With a null handler, initVideoView never ran and
     * nothing was scheduled.
     */
    private void stopSendX86InputPing() {
        if (null != mHandler) {
            LogUtils.d(TAG, "===stopSendX86InputPing===");
            if (null != mX86InputPingTask) {
                mHandler.removeCallbacks(mX86InputPingTask);
                mX86InputPingTask = null;
            }
        }
    }

    /**
     * Each run stamps sendX86InputPingTime, sends "ping:<millis>" as text and schedules the next
     * run after the current interval. With no adapter it sends nothing and stops rescheduling.
     */
    private class PingTask implements Runnable {
        @Override
        public void run() {
            if (mHmRtcAdapter != null) {
                sendX86InputPingTime = System.currentTimeMillis();
                String pingBody = "ping:" + sendX86InputPingTime;
                mHmRtcAdapter.sendText(pingBody);
                if (null != mHandler) {
                    mHandler.postDelayed(this, x86InputPingInterval);
                }
            }
        }
    }

    /**
     * Expects the second colon-separated field of the pong body to be the ping's timestamp. Bodies
     * without a colon are ignored, and an unparsable or stale timestamp is logged and dropped. For
     * example, a ping at 1000 answered at 1085 gives a lag of 85, stored on the view as its clock
     * difference. With the 100 ms default, only lags of 100 or more also record the slow-pong
     * event.
     */
    private void processX86DataChannelPong(String body, long receiveTimeStamp) {
        LogUtils.d(TAG, "processX86DataChannelPong:" + body);
        String[] strs = body.split("\\:");
        Long sendTimeStamp = null;
        if (strs.length > 1) {
            try {
                sendTimeStamp = Long.valueOf(strs[1]);
            } catch (NumberFormatException e) {
            }
            if (sendTimeStamp == null) {
                LogUtils.e(TAG, "processX86DataChannelPong timestamp parse error");
                return;
            }
            // sendTimeStamp is unboxed for this comparison, so the two timestamps are compared as
            // numbers.
            if (sendTimeStamp != sendX86InputPingTime) {
                LogUtils.e(TAG, "sendX86InputPingTime = " + sendX86InputPingTime + " Pong contain sendX86InputPingTime : " + sendTimeStamp);
                return;
            }

            long lagTime = receiveTimeStamp - sendTimeStamp;
            LogUtils.i(TAG, "ping/pong==lagTime===>" + lagTime);
            CountlyUtil.recordEvent("10050", lagTime+"");
            if (null != ijkVideoView) {
                ijkVideoView.setmClockDiffUse((int) lagTime);
            }
            if (lagTime >= x86InputPingPongDelay) {
                CountlyUtil.recordEvent("10033", lagTime+"");
            }
        }
    }

    public void setStreamingCallback(StreamingCallback callback) {
        this.mStreamingCallback = callback;
    }

    /**
     * Asks the adapter for a new key frame; without an adapter it only logs an error.
     */
    public void requestKeyFrame() {
        if (mHmRtcAdapter != null) {
            LogUtils.d(TAG, "Requesting keyframe from server");
            mHmRtcAdapter.requestKeyFrame();
        } else {
            LogUtils.e(TAG, "Cannot request keyframe - RTC adapter is null");
        }
    }

    public void enableShareStream(boolean flag){
        mEnableShareStream = flag;
        LogUtils.d(TAG, "enableShareStream flag:"+flag);
    }

    /**
     * Saves the setting so the next connect applies it again, and applies it now to a texture or
     * surface renderer as an unsharp mask with the given amount. With no render view, an error
     * event is recorded and the saved values still apply later.
     */
    public void imageEnhancement(boolean isImageEnhancement,float Strength ){
        mImageEnhancement = isImageEnhancement;
        mImageEnhancementStrength = Strength;
        LogUtils.d(TAG, "imageEnhancement isImageEnhancement:"+isImageEnhancement+
                ",Strength:"+Strength);

        if (mRenderView instanceof RtcTextureViewRenderer) {
            LogUtils.d(TAG, "RtcTextureViewRenderer imageEnhancement:"+isImageEnhancement+
                    ",Strength:"+Strength);
            ((RtcTextureViewRenderer)mRenderView).setUnsharpMaskEnabled(isImageEnhancement);
            ((RtcTextureViewRenderer)mRenderView).setUnsharpMaskAmount(Strength);
        }else if(mRenderView instanceof RtcSurfaceViewRenderer){
            LogUtils.d(TAG, "RtcSurfaceViewRenderer imageEnhancement:"+isImageEnhancement+
                    ",Strength:"+Strength);
            ((RtcSurfaceViewRenderer)mRenderView).setUnsharpMaskEnabled(isImageEnhancement);
            ((RtcSurfaceViewRenderer)mRenderView).setUnsharpMaskAmount(Strength);
        } else {
            CountlyUtil.recordErrorEvent("imageEnhancement mRenderView is null");
        }
    }

    public boolean inputDatachannelEnable(){
        return mInputDatachannelEnable;
    }

    /**
     * Acts only on ARM with the input data channel enabled, and then only for state 1, which makes
     * the view connect its instance on the handler thread; state 2 changes nothing.
     */
    @Override
    public void onRemoteInputTransportState(int state) {
        //1:open;2:close
        CountlyUtil.recordErrorEvent("onRemoteInputTransportState state:" + state + ",1:open;2:close,mInputDatachannelEnable:" + mInputDatachannelEnable);
        if (HmcpManager.getInstance().getGameArchitectureType() == GameArchitectureType.ARM && mInputDatachannelEnable) {
            if (ijkVideoView != null && mHandler != null) {
                mHandler.post(()->{
                    if (state == 1) {
                        ijkVideoView.instanceConnect();
                    }
                });
            }
        }
    }

    /**
     * Binary messages are decoded as UTF-8 for the log only.
     */
    @Override
    public void onRemoteBinMessage(byte[] data) {
        try {
            String msg = new String(data, "UTF8");
            LogUtils.d(TAG, "onRemoteBinMessage msg:" + msg);
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "onRemoteBinMessage e:" + e);
        }
    }

    /**
     * Text messages go to the view's input handler on the handler thread. They are dropped when
     * the handler, the view or the input handler is missing.
     */
    @Override
    public void onRemoteTextMessage(String text) {
        LogUtils.d(TAG, "onRemoteTextMessage payload:" + text);
        if (mHandler != null && ijkVideoView != null && ijkVideoView.mHMInput != null) {
            mHandler.post(()-> {
                ijkVideoView.mHMInput.parseMsg(text);
            });
        }
    }

    public void setInputPingPongMs(int pingPongMs) {
        LogUtils.d(TAG, "setInputPingPongMs " + pingPongMs);
        if (mHmRtcAdapter != null) {
            mHmRtcAdapter.setInputPingPongMs(pingPongMs);
        } else {
            LogUtils.e(TAG, "Cannot setInputPingPongMs - RTC adapter is null");
        }
    }

    /**
     * Forwards the measured delay in milliseconds to the callback registered through
     * setOperationDelayCallback, if there is one.
     */
    @Override
    public void onOperationDelayCallback(long value) {
        if (ijkVideoView != null && ijkVideoView.mOperationDelayCallback != null) {
            ijkVideoView.mOperationDelayCallback.onOperationDelayCallback(value);
        }

        String message = "onOperationDelayCallback, delay:" + value + "ms";
        LogUtils.d(TAG, message);
    }

    /**
     * Sends the parameter "bwc" with the value start or stop. It returns the adapter's result, or
     * false when there is no adapter.
     */
    public boolean switchBandWidthDetection(boolean isOpen){
        LogUtils.d(TAG, "switchBandWidthDetection status:" + isOpen);
        if (null != mHmRtcAdapter) {
            return mHmRtcAdapter.setParameter("bwc", isOpen ? "start" : "stop");
        }
        return false;
    }

    /**
     * Checks, in order, for a non-null ColorMode, a mode of 0 or 1 and an existing render view,
     * and reports the first failure to the optional listener. Mode 1 enables the renderer's panda
     * mode and mode 0 disables it; the renderer's result decides success.
     */
    public void setColorMode(com.privilin.hmcp.beans.ColorMode colorMode, ColorModeListener colorModeListener) {
        if (null == colorMode) {
            LogUtils.d(TAG, "set color mode fail, ColorMode is null");
            if (null != colorModeListener) {
                colorModeListener.onColorModeResult(false, "set color mode fail, ColorMode is null");
            }
            return;
        }
        if (!checkColorMode(colorMode.getMode())) {
            String errorMsg = "set color mode fail, illegal mode: " + colorMode.getMode();
            LogUtils.d(TAG, errorMsg);
            if (null != colorModeListener) {
                colorModeListener.onColorModeResult(false, errorMsg);
            }
            return;
        }
        if (null == mRenderView) {
            LogUtils.d(TAG, "set color mode fail, Render is not init");
            if (null != colorModeListener) {
                colorModeListener.onColorModeResult(false, "set color mode fail, Render is not init");
            }
            return;
        }
        if (mRenderView.enablePandaMode(colorMode.getMode() == 1)) {
            LogUtils.d(TAG, "set color mode success");
            if (null != colorModeListener) {
                colorModeListener.onColorModeResult(true, null);
            }
        } else {
            LogUtils.d(TAG, "set color mode fail");
            if (null != colorModeListener) {
                colorModeListener.onColorModeResult(false, "set color mode fail");
            }
        }
    }

    /**
     *检查颜色模式合法性
     */
    private boolean checkColorMode(int mode) {
        return (mode == 0 || mode == 1);
    }

    @Override
    public void onSwitchToRtmpStreaming() {
        if (null != ijkVideoView) {
            ijkVideoView.doSwitchToRtmpStreaming();
        }
    }

    /**
     * Always returns null in this class, for either argument.
     */
    public IMediaPlayer  getIMediaPlayer(boolean mediaPlayerType){
        return null;
    }

    /**
     * Always returns an empty string in this class.
     */
    public String getStreamUrl() {
        return "";
    }

}
