package org.webrtc.privilin;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import org.zallenor.EglBase;
import org.zallenor.Logging;
import org.zallenor.PeerConnection;
import org.zallenor.RendererCommon;
import org.zallenor.ShareStreamingManager;
import org.zallenor.SurfaceViewDsRenderer;
import org.zallenor.SurfaceViewRenderer;
import org.zallenor.TextureViewDsRenderer;
import org.zallenor.TextureViewRenderer;
import org.zallenor.VideoSink;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.privilin.audio.HmAudioManager;
import org.webrtc.privilin.beans.GamePlatformType;
import org.webrtc.privilin.camera.HmCameraManager;
import org.webrtc.privilin.countly.RtcCountlyUtil;
import org.webrtc.privilin.util.ExceptionUtils;

public class HmRtcAdapterImpl implements AppRTCClient.SignalingEvents,
        PeerConnectionClient.PeerConnectionEvents, WebSocketSignalClient.IWebSocketSignalClientEvent, ShareStreamingManager.KeyFrameRequestCallBack {

    private static final String TAG = HmRtcAdapterImpl.class.getSimpleName();

    public void setHmPlayerCallback(HmPlayerCallback callback) {
        synchronized (mPlayerCallbackLock) {
            mPlayerCallback = callback;
        }
    }

    private WeakReference<Context> mContextRef;
    private List<String> mAlreadyRecvRemoteCandidates = new ArrayList<>();
    private boolean mAlreadyRecvOfferSdp;
    private HmRtcCommandFilter mCommandFilter;
    private HmOperationDelayReport mOperationDelayReport;
    private HmPlayerCallback mPlayerCallback;
    private Handler mMainHandler;
    private Object mMainHandlerLock = new Object();
    private Object mPlayerCallbackLock = new Object();

    private List<PeerConnection.IceServer> iceServers = new ArrayList<>();

    private boolean mRtcDisconnected;

    private SurfaceViewRenderer mSurfaceRenderer;
    private TextureViewRenderer mTextureRenderer;
    private SurfaceViewDsRenderer mSurfaceDsRenderer;
    private TextureViewDsRenderer mTextureDsRenderer;
    private VideoSink mLocalPreviewRenderer;
    private JankStatisticsTool mJankTool;
    private long callStartedTimeMs;
    private Handler statsThreadHandler;
    private Object statsHandlerLock = new Object();
    private String mCacheAccProxyIp;
    private int mCacheAccProxyPort;
    private String mCacheAccProxyUser;
    private String mCacheAccProxyPW;
    private GamePlatformType mGamePlatformType = GamePlatformType.ARM;
    private int TIMEOUT_WEBSOCKET_CHECK = 1000;
    private WebSocketRTCClient mWebSocketClient;
    private HmRtcEnvironment mRtcEnv;

    private ProxyVideoSink remoteProxyRenderer;
    private List<VideoSink> remoteSinks;
    private final RenderEventCallback renderEventCallback = new RenderEventCallback();

    private PeerConnectionClient peerConnectionClient;
    private SocketIORTCClient appRtcClient;
    private AppRTCClient.RoomConnectionParameters roomConnectionParameters;

    private int imageRotationDegree = 0;

    /**
     * A DS renderer is set up alongside a plain renderer of the same view type, never in its
     * place. The first plain renderer found is returned as the sink, with SurfaceView winning over
     * TextureView. Returns null when no plain renderer is set, even if a DS renderer was
     * initialised.
     */
    private VideoSink initRender(EglBase mRootEglBase) {
        VideoSink videoSink = null;
        if (mSurfaceDsRenderer != null) {
            RtcCountlyUtil.recordEvent(13283,
                    "DS render view type is SurfaceView,layout is:" + mSurfaceDsRenderer.getRenderLayout() +
                            ",imageRotationDegree:" + imageRotationDegree);
            mSurfaceDsRenderer.init(renderEventCallback);
            mSurfaceDsRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            Logging.d(TAG, "initRender: thread = " + Thread.currentThread() +
                    " ,mSurfaceDsRenderer = " + mSurfaceDsRenderer);
        }
        if (mSurfaceRenderer != null) {
            videoSink = mSurfaceRenderer;
            RtcCountlyUtil.recordEvent(13283,
                    "render view type is SurfaceView,layout is:" + mSurfaceRenderer.getRenderLayout() +
                            ",imageRotationDegree:" + imageRotationDegree);
            // Direct-surface mode is only applied when no DS renderer shares this view type.
            if (mSurfaceDsRenderer == null) {
                mSurfaceRenderer.setUseDirectSurface(HmRtcGlobalConfig.rtcUseDirectSurfaceView);
            }
            mSurfaceRenderer.setErrorCallback(eglRendererErrorCallback);
            mSurfaceRenderer.init(mRootEglBase.getEglBaseContext(), renderEventCallback);
            mSurfaceRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            Logging.d(TAG, "initRender: thread = " + Thread.currentThread() +
                    " ,mSurfaceRenderer = " + mSurfaceRenderer);
            return videoSink;
        }
        if (mTextureDsRenderer != null) {
            RtcCountlyUtil.recordEvent(13283,
                    "DS render view type is TextureView,layout is:" + mTextureDsRenderer.getRenderLayout() +
                            ",imageRotationDegree:" + imageRotationDegree);
            mTextureDsRenderer.init(renderEventCallback);
            mTextureDsRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            Logging.d(TAG, "initRender: thread = " + Thread.currentThread() +
                    " ,mTextureDsRenderer = " + mTextureDsRenderer);
        }
        if (mTextureRenderer != null) {
            videoSink = mTextureRenderer;
            RtcCountlyUtil.recordEvent(13283,
                    "render view type is TextureView,layout is:" + mTextureRenderer.getRenderLayout() +
                            ",imageRotationDegree:" + imageRotationDegree);
            if (mTextureDsRenderer == null) {
                mTextureRenderer.setUseDirectSurface(HmRtcGlobalConfig.rtcUseDirectSurfaceView);
            }
            mTextureRenderer.setErrorCallback(eglRendererErrorCallback);
            mTextureRenderer.init(mRootEglBase.getEglBaseContext(), renderEventCallback);
            mTextureRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            Logging.d(TAG, "initRender: thread = " + Thread.currentThread() +
                    " ,mTextureRenderer = " + mTextureRenderer);
            return videoSink;
        }
        Logging.d(TAG, "initRender: thread = " + Thread.currentThread() +
                 " ,return null");
        return videoSink;
    }

    private static Object mInstanceLock = new Object();
    private static HmRtcAdapterImpl mInstance;


    public void disconnect() {
        Logging.e(TAG, "Call disconnect.");
        synchronized (statsHandlerLock) {
            if (statsThreadHandler != null) {
                // Quitting is posted to the stats thread rather than done here, so any stats
                // runnables already queued run first; the handler field is cleared on that thread
                // once its looper stops.
                statsThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        statsThreadHandler.getLooper().quit();
                        statsThreadHandler = null;
                    }
                });
            }
        }
        // Clearing the singleton and uninstalling the camera share mInstanceLock, so a caller
        // taking the same lock never sees an instance whose camera is half torn down. The camera
        // step only runs on API 21 and up.
        synchronized (mInstanceLock) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                HmCameraWrapper.getInstance().uninstallCamera();
            }
            mInstance = null;
        }
        if (mCommandFilter != null) {
            mCommandFilter.uninit();
        }
        // After this block postRunnableToThread returns false, so late callbacks such as
        // onConnectedToRoom stop posting work to a looper that has quit.
        synchronized (mMainHandlerLock) {
            if (mMainHandler != null) {
                mMainHandler.getLooper().quit();
                mMainHandler = null;
            }
        }
        // preRelease runs before the peer connection is closed, while disconnectFromRoom comes
        // after it. The signalling client is therefore asked to wind down first but keeps its room
        // link until the peer connection is gone.
        if (appRtcClient != null) {
            appRtcClient.preRelease();
        }
        // Websocket already disconnected: only reset it instead of disconnecting again
        if (mWebSocketClient != null && !mRtcDisconnected) {
            Logging.d(TAG, "Disconnect websocket client.");
            mWebSocketClient.disconnect();
            Logging.d(TAG, "Disconnect websocket client end.");
            mWebSocketClient = null;
        } else if (mWebSocketClient != null) {
            Logging.d(TAG, "Reset websocket client.");
            mWebSocketClient.reset();
            Logging.d(TAG, "Reset websocket client end.");
        }
        mRtcEnv = null;
        if (remoteProxyRenderer != null) {
            remoteProxyRenderer.setTarget(null, null, null);
        }
        if (HmRtcGlobalConfig.rtc_upload_video_on) {
            HmCameraManager.getInstance().setLocalProxyVideoSinkTarget(null);
            HmCameraManager.getInstance().release();
        }
        if (HmRtcGlobalConfig.rtcEnableShareStreaming) {
            ShareStreamingManager.getInstance().stop();
            RtcCountlyUtil.recordEvent(13681);
        }
        if (remoteSinks != null) {
            remoteSinks.clear();
        }
        if (peerConnectionClient != null) {
            Logging.i(TAG, "Close peer connection client.");
            peerConnectionClient.close();
            Logging.i(TAG, "Close peer connection client end.");
            peerConnectionClient = null;
        }
        if (appRtcClient != null) {
            Logging.i(TAG, "Disconnect signal server.");
            appRtcClient.disconnectFromRoom();
            Logging.i(TAG, "Disconnect signal server end.");
            appRtcClient = null;
        }
        renderRelease();
        if (mContextRef != null) {
            mContextRef.clear();
            mContextRef = null;
        }
        uninitBandWidthController();
        if (HmRtcGlobalConfig.rtc_upload_audio_on) {
            HmAudioManager.getInstance().release();
        }
        if (mOperationDelayReport != null) {
            mOperationDelayReport.stopReport();
            mOperationDelayReport = null;
        }
        // Offer and candidate bookkeeping and the cached proxy credentials are reset so a later
        // call starts without data from this session. The proxy strings become empty, not null.
        mAlreadyRecvOfferSdp = false;
        mAlreadyRecvRemoteCandidates.clear();
        mCacheAccProxyIp = "";
        mCacheAccProxyPort = 0;
        mCacheAccProxyUser = "";
        mCacheAccProxyPW = "";
        Logging.e(TAG, "Call disconnect end.");
    }

    /**
     * Every renderer is released and nulled, so a second call does nothing. DS renderers are
     * hidden before release.
     */
    private void renderRelease() {
        if (mSurfaceDsRenderer != null) {
            Logging.d(TAG, "renderRelease: thread = "
                    + Thread.currentThread() + " ,mSurfaceDsRenderer = " + mSurfaceDsRenderer);
            mSurfaceDsRenderer.setVisibility(View.GONE);
            mSurfaceDsRenderer.release();
            mSurfaceDsRenderer = null;
        }
        if (mSurfaceRenderer != null) {
            Logging.d(TAG, "renderRelease: thread = "
                    + Thread.currentThread() + " ,mSurfaceRenderer = " + mSurfaceRenderer);
            mSurfaceRenderer.release();
            mSurfaceRenderer = null;
        }

        if (mTextureDsRenderer != null) {
            Logging.d(TAG, "renderRelease: thread = "
                    + Thread.currentThread() + " ,mTextureDsRenderer = " + mTextureDsRenderer);
            mTextureDsRenderer.setVisibility(View.GONE);
            mTextureDsRenderer.release();
            mTextureDsRenderer = null;
        }

        if (mTextureRenderer != null) {
            Logging.d(TAG, "renderRelease: thread = "
                    + Thread.currentThread() + " ,mTextureRenderer = " + mTextureRenderer);
            mTextureRenderer.release();
            mTextureRenderer = null;
        }
        // The local preview is only released for the two renderer classes checked here. Any other
        // VideoSink stays referenced.
        if (HmRtcGlobalConfig.rtc_upload_video_on) {
            if (mLocalPreviewRenderer instanceof SurfaceViewRenderer) {
                ((SurfaceViewRenderer) mLocalPreviewRenderer).release();
                mLocalPreviewRenderer=null;
            } else if (mLocalPreviewRenderer instanceof TextureViewRenderer) {
                ((TextureViewRenderer) mLocalPreviewRenderer).release();
                mLocalPreviewRenderer=null;
            }
        }
        if (mJankTool != null) {
            mJankTool.destroy();
            mJankTool = null;
        }
    }

    /**
     * The error is still recorded for statistics when the context is gone; only the UI
     * notification is skipped.
     */
    public void reportError(final String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage)) {
            RtcCountlyUtil.recordErrorEvent(errorMessage);
        }
        Context context = mContextRef == null ? null : mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when reportError.");
            return;
        }
        processRunOnUiThread(0, errorMessage, null);
    }

    private void reportSendMessage(String socket_id, String type, JSONObject msgJO) {
        if ("answer".equalsIgnoreCase(type)) {
            String sdp = "";
            if (msgJO != null) {
                try {
                    sdp = msgJO.getString("sdp");
                } catch (JSONException e) {
                    RtcCountlyUtil.recordErrorEvent("parse answer sdp-->" + ExceptionUtils.toString(e));
                }
            }
            RtcCountlyUtil.recordEvent(13224, sdp);
            return;
        }

        if ("join".equalsIgnoreCase(type)) {
            RtcCountlyUtil.recordEvent(13221);
            return;
        }

        // Unlike the answer branch, msgJO is not null-checked here.
        if ("candidate".equalsIgnoreCase(type)) {
            String candidate = "";
            try {
                candidate = msgJO.getString("candidate");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RtcCountlyUtil.recordEvent(13226, candidate);
        }
    }

    public void connectFailedInternal(String description) {
        RtcCountlyUtil.recordEvent(13217, description);
        Context context = mContextRef == null ? null : mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when connectFailedInternal.");
            return;
        }
        processRunOnUiThread(1, description, null);
    }


    private PeerConnection.IceServer createIceServer(String conturnServerUrl) {
        Logging.i(TAG, "Add conturnServerUrl = " + conturnServerUrl);
        String[] pairs = conturnServerUrl.split("@");
        if (pairs.length <= 1) {
            Logging.i(TAG, "Fatal error, coturn server url is error: " + conturnServerUrl);
            return null;
        }
        String[] userPws = pairs[1].trim().split(":");
        if (userPws.length <= 1) {
            Logging.i(TAG, "Fatal error, coturn server auth is error: " + conturnServerUrl);
            return null;
        }
        return new PeerConnection.IceServer(pairs[0], userPws[0], userPws[1]);
    }

    /**
     * The input is a comma-separated list. Blank entries are skipped, and entries with a leading
     * "stun:" are rewritten to "turn:". Only TURN entries with credentials and "transport=tcp" are
     * kept, and they are appended to the servers already collected, not swapped in for them.
     */
    private void CreateIceServers(String conturnServerUrl) {
        if (conturnServerUrl == null) {
            return;
        }
        String[] serverUrls = conturnServerUrl.split(",");
        for (String str : serverUrls) {
            if (TextUtils.isEmpty(str.trim())) {
                continue;
            }
            // The startsWith tests run on the untrimmed entry, so an entry with leading spaces
            // fails them and is dropped.
            if (str.startsWith("stun:")) {
                str = str.replaceFirst("stun", "turn");
            }
            if (str.contains("@") && str.startsWith("turn:") && str.contains("transport=tcp")) {
                PeerConnection.IceServer iceServer = createIceServer(str.trim());
                if (iceServer != null) {
                    iceServers.add(iceServer);
                    Logging.i(TAG, "add turnServerUrl = " + str);
                }
            }
        }
    }

    /**
     * The X86 platform builds the peer connection at once from iceServers. Otherwise the websocket
     * client is preferred over the room client, and a delayed check is scheduled once the
     * websocket connect starts.
     */
    private void startCall() {
        callStartedTimeMs = System.currentTimeMillis();
        mAlreadyRecvOfferSdp = false;
        mAlreadyRecvRemoteCandidates.clear();
        try {
            if (mGamePlatformType == GamePlatformType.X86) {
                Logging.d(TAG, "creating PeerConnection by X86");
                createPeerConnectionInternal(iceServers);
            } else if (mWebSocketClient != null) {
                mWebSocketClient.connect();
                synchronized (mMainHandlerLock) {
                    if (mMainHandler != null) {
                        mMainHandler.postDelayed(mWSClientCheckRunable, TIMEOUT_WEBSOCKET_CHECK);
                    }
                }
            } else if (appRtcClient != null) {
                appRtcClient.connectToRoom(roomConnectionParameters);
            }
        } catch (Exception e) {
            // Any failure while starting the connection is passed on as a message through
            // throwExceptionMsg rather than propagated.
            throwExceptionMsg("connectToRoom-->" + ExceptionUtils.toString(e));
        }
    }

    /**
     * Returns false once the main handler has been torn down, letting callers tell a dropped task
     * from a queued one.
     */
    private boolean postRunnableToThread(Runnable runnable) {
        synchronized (mMainHandlerLock) {
            if (mMainHandler == null) {
                return false;
            }
            mMainHandler.post(runnable);
            return true;
        }
    }

    private boolean postRunnableToStatThread(Runnable runnable) {
        synchronized (statsHandlerLock) {
            if (statsThreadHandler == null) {
                return false;
            }
            statsThreadHandler.post(runnable);
            return true;
        }
    }

    @Override
    public void onConnectedToRoom(final List<PeerConnection.IceServer> iceServers) {
        Context context = mContextRef == null ? null : mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when onConnectedToRoom.");
            RtcCountlyUtil.recordEvent(12200, "Context is null when onConnectedToRoom");
            return;
        }
        // The peer connection is created on the main handler thread, not on the signalling
        // callback thread. If that handler is gone, the UI callback is skipped as well.
        if (!postRunnableToThread(new Runnable() {
            @Override
            public void run() {
                Logging.d(TAG, "creating PeerConnection by SignalV1");
                createPeerConnectionInternal(iceServers);
            }
        })) {
            Logging.e(TAG, "Fatal error: mMainHandler is null when onConnectedToRoom.");
            RtcCountlyUtil.recordEvent(12200, "mMainHandler is null when onConnectedToRoom");
            return;
        }

        processRunOnUiThread(2, iceServers, null);
    }

}
