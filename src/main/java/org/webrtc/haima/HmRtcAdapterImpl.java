package org.webrtc.haima;
import android.content.Context;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import org.zallenor.EglRenderer;
import org.zallenor.Logging;
import org.zallenor.PeerConnection;
import org.zallenor.RendererCommon;
import org.zallenor.ShareStreamingManager;
import org.zallenor.SurfaceViewDsRenderer;
import org.zallenor.SurfaceViewRenderer;
import org.zallenor.TextureViewDsRenderer;
import org.zallenor.TextureViewRenderer;
import org.zallenor.VideoSink;
import org.zallenor.utils.PerfdogJankCounter;
import org.webrtc.haima.beans.CameraConfig;
import org.webrtc.haima.beans.GamePlatformType;
import org.webrtc.haima.countly.RtcCountlyUtil;
import org.webrtc.haima.enums.RtcErrorType;
import org.webrtc.haima.listeners.HmGSCallback;
import org.webrtc.haima.util.ExceptionUtils;

public class HmRtcAdapterImpl implements AppRTCClient.SignalingEvents,
        PeerConnectionClient.PeerConnectionEvents, WebSocketSignalClient.IWebSocketSignalClientEvent,
        ShareStreamingManager.KeyFrameRequestCallBack {
    private CameraConfig mCameraConfig;

    private final static int VideoWidthForLowPerformanceDevice = 640;
    private final static int VideoHeightForLowPerformanceDevice = 480;
    private final static int VideoFrameRateForLowPerformanceDevice = 30;
    private final static int VideoMinBitrate = 5;

    private static final int MEDIA_CODEC_RENDER_MODE_YUV = 0;
    private static final int MEDIA_CODEC_RENDER_MODE_SURFACETEXTURE = 1;
    private static final int MEDIA_CODEC_RENDER_MODE_SURFACEVIEW = 2;

    /**
     * Held weakly so the adapter, reachable through the static mInstance, does not keep the
     * Context alive.
     */
    private WeakReference<Context> mContextRef;
    private static final String TAG = HmRtcAdapterImpl.class.getSimpleName();
    private static HmRtcAdapterImpl mInstance;
    private static HmCountlyEventRecorderCallback sgCountlyEventRecorderCallback;
    private static Object mInstanceLock = new Object();
    private Handler mMainHandler;
    private Object mMainHandlerLock = new Object();
    private HmStreamerCallback mStreamerCallback;
    private Object mStreamerCallbackLock = new Object();
    private HmPlayerCallback mPlayerCallback;
    private Object mPlayerCallbackLock = new Object();
    private HmGSCallback gsCallback;
    private boolean isCalled;
    private boolean isPlaying;
    private WebSocketRTCClient mWebSocketClient;
    private SocketIORTCClient appRtcClient;
    private PeerConnectionClient peerConnectionClient;
    private AppRTCClient.RoomConnectionParameters roomConnectionParameters;
    private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
    private List<VideoSink> remoteSinks;
    private boolean viewSwitchHappened;
    private boolean isEnableViewSwitch;
    private JankStatisticsTool mJankTool;
    private JankStatisticsTool.NativeJankInfo mNativeJankInfo;
    private PerfdogJankCounter mJankCounter;
    private long callStartedTimeMs;
    private boolean isReceivedStreamerAvDelayInfo;
    private HmFrameDelayInfo mFrameDelayInfo;
    private long mFrameWidth;
    private long mFrameHeigh;
    private int owner;
    private int imageRotationDegree;
    private int actualNetJitterMs;
    private int maxNetJitterMs;
    private int maxNetJitterCounts;
    private boolean mRtcDisconnected;
    private WeaklyNetworkReport weaklyNetworkReport;
    private boolean mAlreadyRecvOfferSdp;
    private boolean mCacheSwitchToCellularConnection;
    private Object mSignalHttpSwitchToSignalV1V2Lock = new Object();
    /**
     * Starts empty, never null.
     */
    private List<PeerConnection.IceServer> iceServers = new ArrayList<>();
    private long resolutionChangedTime;
    long lastRtt;
    private Handler sMainHandler;
    private Handler statsThreadHandler;
    private Object statsHandlerLock = new Object();
    private int streamerWeaklyInfoCount;

    private String mCacheAccProxyIp;
    private int mCacheAccProxyPort;
    private String mCacheAccProxyUser;
    private String mCacheAccProxyPW;
    /**
     * Stat callback task. It delivers delay, bitrate, fps and decode-time figures to the player
     * callback and then the weak-network report.
     */
    final Runnable statRunnable = new Runnable() {
        @Override
        public void run() {
            Object[] wnarray = null;
            HmFrameDelayInfo frameDelayInfo = null;
            // Clone the delay info and snapshot the weak-network report under the mFrameDelayInfo
            // lock, so the callbacks below run on a consistent copy without holding that lock.
            synchronized (mFrameDelayInfo) {
                try {
                    frameDelayInfo = (HmFrameDelayInfo) mFrameDelayInfo.clone();
                    wnarray = weaklyNetworkReportToArray();
                } catch (CloneNotSupportedException e) {
                    Logging.e(TAG, "CloneNotSupportedException:" + e.toString());
                }
            }
            // A failed clone leaves frameDelayInfo null, and then the whole tick is skipped,
            // including the weak-network report.
            if (null != frameDelayInfo) {
                final HmFrameDelayInfo frameInfoLocal = frameDelayInfo;
                // Every read and call of mPlayerCallback holds mPlayerCallbackLock, so a callback
                // cleared on another thread is never invoked after the null check.
                synchronized (mPlayerCallbackLock) {
                    if (mPlayerCallback != null) {
                        // onDelayInfoNeedSend fires only for valid samples, but bitrate, fps and
                        // decode time are pushed every tick.
                        if (frameInfoLocal.isValid()) {
                            mPlayerCallback.onDelayInfoNeedSend(frameInfoLocal);
                        }
                        mPlayerCallback.onBitrate(frameInfoLocal.getVideoBitrate());
                        mPlayerCallback.onFps(frameInfoLocal.getGameFps());
                        mPlayerCallback.onFrameDecode(frameInfoLocal.getDecodeTime());
                    }
                }

                if (wnarray != null) {
                    reportWeaklyNetwork(wnarray);
                }
            }
        }
    };
    /**
     * Period of the stat callback in milliseconds, one second.
     */
    private static final int STAT_CALLBACK_PERIOD = 1000;


    /**
     * Both platform types start as ARM.
     */
    private GamePlatformType mGamePlatformType = GamePlatformType.ARM;
    private GamePlatformType mRealGamePlatformType = GamePlatformType.ARM;


    private int TIMEOUT_WEBSOCKET_CHECK = 1000;
    /**
     * Starts as an empty string rather than null.
     */
    private String mPrevSignalV2Url = "";
    private String mGSUrl;
    private String mRoomId;
    /**
     * Starts empty, never null.
     */
    private List<String> mAlreadyRecvRemoteCandidates = new ArrayList<>();
    private VideoSink mLocalPreviewRenderer;
    private SurfaceViewRenderer mSurfaceRenderer;
    private TextureViewRenderer mTextureRenderer;

    private SurfaceViewDsRenderer mSurfaceDsRenderer;
    private TextureViewDsRenderer mTextureDsRenderer;
    private ProxyVideoSink remoteProxyRenderer;

    private final RenderEventCallback renderEventCallback = new RenderEventCallback();
    private class RenderEventCallback implements RendererCommon.RendererEvents {


        @Override
        public void onFirstFrameRendered() {
            Logging.d(TAG, "first video frame will be rendering");
        }

        @Override
        public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
            // Keep mFrameDelayInfo in step with the rendered resolution before notifying listeners
            // through receiveFrameResolution.
            Logging.d(TAG, "Frame Resolution Changed:" + videoWidth + "x" + videoHeight);
            mFrameDelayInfo.setFrameWidthReceived(videoWidth);
            mFrameDelayInfo.setFrameHeightReceived(videoHeight);
            receiveFrameResolution(videoWidth, videoHeight);
        }
    }

    private ArrayList<String> weaklyNetworkReportList = new ArrayList<>();

    // Reports EGL renderer failures to countly and forwards them to the player callback.
    private EglRenderer.ErrorCallback eglRendererErrorCallback = new EglRenderer.ErrorCallback() {
        @Override
        public void onGlOutOfMemory(final Exception e) {
            // A null exception is ignored, so neither the countly event nor the error callback
            // fires.
            if (e == null) {
                return;
            }
            // The countly event is recorded on the calling renderer thread, and the player
            // callback is notified later on the stat thread.
            RtcCountlyUtil.recordEvent(13584, ExceptionUtils.toString(e));
            postRunnableToStatThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mPlayerCallbackLock) {
                        if (mPlayerCallback != null) {
                            mPlayerCallback.onError(RtcErrorType.EGL_RENDERER_OOM, e.toString(), null);
                        }
                    }
                }
            });
        }

        @Override
        public void onRuntimeException(final Exception e) {
            if (e == null) {
                return;
            }
            RtcCountlyUtil.recordEvent(13585, ExceptionUtils.toString(e));
            postRunnableToStatThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mPlayerCallbackLock) {
                        if (mPlayerCallback != null) {
                            mPlayerCallback.onError(RtcErrorType.EGL_RENDERER_RUNTIME_EXCEPTION,
                                    e.toString(), null);
                        }
                    }
                }
            });
        }
    };

    /**
     * Self reference for use inside anonymous Runnables, where "this" would mean the Runnable.
     */
    HmRtcAdapterImpl myself = this;

    // Falls back to socket.io signalling when the websocket client has not received an offer yet.
    private Runnable mWSClientCheckRunable = new Runnable() {
        @Override
        public void run() {
            try {
                if (mWebSocketClient == null) {
                    return;
                }
                if (mWebSocketClient.offerReceived()) {
                    Logging.i(TAG, "wsclient have received offer sdp.");
                    return;
                }
                Logging.i(TAG, "wsclient not received offer to try socket.io");
                // The socket.io client is created lazily and reused, so repeated checks reconnect
                // the same instance instead of building new ones.
                if (appRtcClient == null) {
                    appRtcClient = new SocketIORTCClient(myself, mIoOptions);
                }
                appRtcClient.connectToRoom(roomConnectionParameters);
            } catch (Exception e) {
                myself.throwExceptionMsg("Exception, call: mWSClientCheckRunable, " + e.toString());
            }
        }
    };

    /**
     * Boxed Boolean initialised to false, so it is never null unless assigned null later.
     */
    Boolean currentConnectStatus = false;

    public static final int MSG_REPORT_ERROR = 0;
    public static final int MSG_CONNECT_FAILED_INTERNAL = 1;
    public static final int MSG_ON_CONNECT_ROOM = 2;
    public static final int MSG_ON_REMOTE_DESCRIPTION = 3;
    public static final int MSG_ON_REMOTE_ICE_CANDIDATE = 4;
    public static final int MSG_ON_REMOTE_ICE_CANDIDATES_REMOVED = 5;
    public static final int MSG_ON_CHANNEL_ERROR = 6;
    public static final int MSG_ON_CHANNEL_CONNECT_STATUS = 7;
    public static final int MSG_ON_CHANNEL_CONNECTED = 8;
    public static final int MSG_ON_CHANNEL_SEND_MESSAGE = 9;
    public static final int MSG_ON_LOCAL_DESCRIPTION_CREATED = 10;
    public static final int MSG_ON_LOCAL_DESCRIPTION_SET = 11;
    public static final int MSG_ON_ICE_CANDIDATE = 12;
    public static final int MSG_ON_ICE_CANDIDATES_REMOVED = 13;
    public static final int MSG_ON_CONNECTED = 14;
    public static final int MSG_ON_DISCONNECTED = 15;
    public static final int MSG_CALLBACK_FRAME_RESOLUTION = 16;
    public static final int MSG_THROW_EXCEPTION_MSG = 17;
    public static final int MSG_REMOTE_VIDEO_ENCODE_ADAPTATION = 18;
    public static final int MSG_ON_SWITCH_DISPLAY_VIEW = 19;
    /**
     * Message codes are not contiguous. The signal V2, RTMP, proxy and later groups start at 30,
     * 40 and 50, so a new code must not collide with an existing one.
     */
    public static final int MSG_ON_SINGALEV2_CONNECT_STATUS = 30;
    public static final int MSG_ON_SINGALEV2_CONNECTED = 31;
    public static final int MSG_ON_SWITCH_TO_RTMP = 40;
    public static final int MSG_ON_ACCPROXY_CONNECT_STATE_CHANGE = 50;
    public static final int MSG_ON_SWITCH_CONNECT_CALLBACK = 51;
    public static final int MSG_ON_VIDEO_FRAME_ELAPSED_TIME = 52;

    public static final int MSG_ON_STREAMER_BWE = 53;

    public static final int MSG_ON_X86_INPUT_OPEN = 54;
    public static final int MSG_ON_X86_INPUT_CLOSE = 55;

    public static final int MSG_ON_X86_INPUT_PONG = 56;
    public static final int MSG_ON_RECV_COMMAND_BIN = 57;
    public static final int MSG_ON_RECV_COMMAND_TEXT = 58;

    public static final int MSG_ON_COMMAND_CHANNEL_AVAILABLE = 59;

    /**
     * Keys used in payloads for MSG_ON_CHANNEL_SEND_MESSAGE.
     */
    public static final String ON_CHANNEL_SEND_MESSAGE_TYPE = "type";
    public static final String ON_CHANNEL_SEND_MESSAGE_TO = "to";

    private HmBandWidthController mHmBandWidthController;
    private SocketIORTCClient.HmSocketIOOptions mIoOptions;
    /**
     * True only when region is non-empty and either streamId or sdp is non-empty. For example,
     * region "r1" with an empty streamId and a null sdp gives false.
     */
    private boolean isPossibleLeaveHttpSignal(String streamId, String region, String sdp) {
        return (region != null && region.length() > 0) &&
                (
                        ((streamId != null && streamId.length() > 0))
                                || (sdp != null && sdp.length() > 0)
                );
    }
    private HmOperationDelayReport mOperationDelayReport;

    private HmRtcCommandFilter mCommandFilter;
    private HmRtcCommandFilter.Listener mCommnadCallback = new HmRtcCommandFilter.Listener() {
        // These listener methods read mStreamerCallback without mStreamerCallbackLock, unlike the
        // player callback paths.
        @Override
        public void onTextMessage(String text) {
            final String message = text;
            if (mStreamerCallback != null) {
                mStreamerCallback.onRemoteTextMessage(message);
            }
        }

        @Override
        public void onBinMessage(byte[] data) {
            final byte[] message = data;
            if (mStreamerCallback != null) {
                mStreamerCallback.onRemoteBinMessage(message);
            }
        }

        @Override
        public void onInputTransportState(int state) {
            if (mStreamerCallback != null) {
                mStreamerCallback.onRemoteInputTransportState(state);
            }
        }
    };
    HmRtcCommandFilter.ProcessThread mCommnadThread = new HmRtcCommandFilter.ProcessThread() {
        @Override
        public void postRunnable(Runnable runnable, long delayMills) {
            Handler mainHandler = null;
            synchronized (mMainHandlerLock) {
                if (mMainHandler == null) {
                    Logging.e(TAG, "Fatal error: mMainHandler is null when postDelayedRunnableToUiThread.");
                    return;
                } else {
                    mainHandler = mMainHandler;
                }
            }

            // A delay of zero or less posts immediately instead of calling postDelayed.
            if (delayMills > 0) {
                mainHandler.postDelayed(runnable, delayMills);
            } else {
                mainHandler.post(runnable);
            }
        }
    };

}
