package org.webrtc.privilin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.zallenor.AndroidVideoDecoder;
import org.zallenor.ContextUtils;
import org.zallenor.DirectSurfaceVideoDecoder;
import org.zallenor.HardwareVideoEncoderFactory;
import org.zallenor.Logging;
import org.zallenor.MediaCodecSupportedCodecs;
import org.zallenor.MediaCodecVideoDecoderFactory;
import org.zallenor.NetworkMonitorAutoDetect;
import org.zallenor.ShareStreamingManager;
import org.zallenor.SurfaceViewDsRenderer;
import org.zallenor.SurfaceViewRenderer;
import org.zallenor.TextureViewDsRenderer;
import org.zallenor.TextureViewRenderer;
import org.zallenor.VideoFrame;
import org.zallenor.VideoSink;
import org.zallenor.utils.PerfdogJankCounter;
import org.webrtc.privilin.beans.CameraConfig;
import org.webrtc.privilin.beans.GamePlatformType;
import org.webrtc.privilin.camera.HmCameraManager;

/**
 * Adapter between signaling events, peer-connection events and key-frame requests. Only one
 * instance is published at a time: initAdapter stores itself in mInstance under mInstanceLock.
 */
public class HmRtcAdapterImpl implements AppRTCClient.SignalingEvents, PeerConnectionClient.PeerConnectionEvents,
        WebSocketSignalClient.IWebSocketSignalClientEvent, ShareStreamingManager.KeyFrameRequestCallBack {
    private static final String TAG = HmRtcAdapterImpl.class.getSimpleName();
    private static HmRtcAdapterImpl mInstance = null;
    private static Object mInstanceLock = new Object();
    
    private HmRtcEnvironment mRtcEnv;
    private TextureViewRenderer mTextureRenderer;
    private SurfaceViewRenderer mSurfaceRenderer;
    private TextureViewDsRenderer mTextureDsRenderer;
    private SurfaceViewDsRenderer mSurfaceDsRenderer;
    private VideoSink mLocalPreviewRenderer;

    private SocketIORTCClient appRtcClient;
    private WebSocketRTCClient mWebSocketClient;
    private AppRTCClient.RoomConnectionParameters roomConnectionParameters;
    private List<VideoSink> remoteSinks;
    private ProxyVideoSink remoteProxyRenderer;
    private HmFrameDelayInfo mFrameDelayInfo;
    private WeaklyNetworkReport weaklyNetworkReport;
    private HmRtcCommandFilter mCommandFilter;
    private PerfdogJankCounter mJankCounter;
    private JankStatisticsTool mJankTool;
    private JankStatisticsTool.NativeJankInfo mNativeJankInfo;
    private HmOperationDelayReport mOperationDelayReport;
    private WeakReference<Context> mContextRef;
    private Handler statsThreadHandler;


    private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
    private String mRoomId;
    private String mGSUrl;
    private int imageRotationDegree;
    private boolean mRtcDisconnected;
    private boolean mAlreadyRecvOfferSdp;
    private SocketIORTCClient.HmSocketIOOptions mIoOptions;
    private boolean isEnableViewSwitch;

    private CameraConfig mCameraConfig;
    private boolean viewSwitchHappened;
    private Object mMainHandlerLock = new Object();
    private Object mSignalHttpSwitchToSignalV1V2Lock = new Object();
    private Object statsHandlerLock = new Object();
    private GamePlatformType mGamePlatformType = GamePlatformType.ARM;
    private GamePlatformType mRealGamePlatformType = GamePlatformType.ARM;
    private int TIMEOUT_WEBSOCKET_CHECK = 1000;
    private String mPrevSignalV2Url = "";
    private List<String> mAlreadyRecvRemoteCandidates = new ArrayList<>();

    public void initAdapter(HmRtcEnvironment env, Context context, VideoSink renderer, VideoSink localRenderer,
                            String coturnServer, String signalServer, String roomId, String signalV2Url, String version,
                            String instanceIP, SocketIORTCClient.HmSocketIOOptions options,
                            WebSocketSignalClient.IWebSocketSignalClientCallback callback, int imageRotation,
                            FrameLayout frameLayout, Boolean isArm) {
        if (isArm != null) {
            Logging.i(TAG, "initAdapter set gametype:" + (isArm ? "arm" : "x86"));
            mRealGamePlatformType = isArm ? GamePlatformType.ARM : GamePlatformType.X86;
        } else {
            mRealGamePlatformType = GamePlatformType.ARM;
        }

        mCommandFilter = new HmRtcCommandFilter(mCommnadThread, mCommnadCallback);
        mCommandFilter.init();
        Logging.i(TAG, "init Adapter with signalServer: " + signalServer
                + " signalV2Server: " + signalV2Url
                + " version: " + version
                + " roomId: " + roomId
                + " coturnServer: " + coturnServer
                + " instanceIP: " + instanceIP);

        // The X86 path is dropped for signal v1/v2 when the HTTP signal can be left. The flip and
        // the clearing of mGSUrl happen together under the switch lock, so no reader sees one
        // without the other.
        if (mGamePlatformType == GamePlatformType.X86
                && isPossibleLeaveHttpSignal(signalServer, roomId, signalV2Url)) {
            synchronized (mSignalHttpSwitchToSignalV1V2Lock) {
                mGamePlatformType = GamePlatformType.ARM;
                mGSUrl = "";
                Logging.i(TAG, "gametype is falsified to GamePlatformType.ARM for following signalv1/v2.");
            }
        }

        String iceServersUrl = coturnServer;
        // A null coturn server is treated as an empty ICE server list in both the ICE creation and
        // the room parameters.
        if (coturnServer == null) {
            iceServersUrl = "";
        }

        // ICE servers are built here only on the X86 path. The ARM path passes the URL through the
        // room and v2 client parameters instead.
        if (mGamePlatformType == GamePlatformType.X86) {
            CreateIceServers(iceServersUrl);
        }

        this.mRtcEnv = env;

        remoteSinks = new ArrayList<>();
        remoteProxyRenderer = new ProxyVideoSink();
        ContextUtils.initialize(context.getApplicationContext());
        // The camera can be installed only from an Activity. With another context the camera stays
        // uninstalled, but init continues.
        if (context instanceof Activity) {
            HmCameraWrapper.getInstance().installCamera((Activity) context);
            HmCameraWrapper.getInstance().setCameraConfig(mCameraConfig);
        } else {
            Logging.e(TAG, "Context isn't an Activity, we can't init camera.");
        }
        // This guard runs after the command filter, ICE servers, environment, sinks and camera
        // have already been set up. A second call while the first context is still alive
        // reinstalls those and then returns without building renderers or clients.
        if (mContextRef != null && mContextRef.get() != null) {
            Logging.e(TAG, "fatal error: don't init adapter multiple times.");
            return;
        } else {
            mContextRef = new WeakReference<>(context);
        }

        // Local preview and the camera manager are wired only when video upload is on. The encoder
        // factory is enabled by the same flag further down.
        if (HmRtcGlobalConfig.rtc_upload_video_on) {
            HmCameraManager.getInstance().setContext(context);
            HmCameraManager.getInstance().setAdapter(this);
            mLocalPreviewRenderer = localRenderer;
            HmCameraManager.getInstance().setLocalRenderer(localRenderer);
        }
        initRenderInstance(renderer);
        mFrameDelayInfo = new HmFrameDelayInfo();
        mNativeJankInfo = new JankStatisticsTool.NativeJankInfo();

        mRoomId = roomId;
        imageRotationDegree = imageRotation;
        // The cid is the roomId text before the first '-'. For "abc-123" it is "abc". With no '-'
        // at position 1 or later, the whole roomId is used, so "-x" stays "-x". A null roomId
        // gives "".
        String cid = roomId != null ? roomId.substring(0, roomId.indexOf("-") > 0 ? roomId.indexOf("-") : roomId.length()) : "";

        //get rtc switch in cloud config;
        try {
            // The cloud config is parsed per cid before any HmRtcGlobalConfig value is read below.
            // A parse failure is only logged, and the previously held values stay in use.
            HmRtcGlobalConfig.parseHmNewRtcConfig(cid);
        } catch (Exception e) {
            Logging.w(TAG, "parseHmNewRtcConfig Exception:" + e.toString());
        }
        
        //get wifi switch in cloud config;
        NetworkMonitorAutoDetect.getWifiSSIDSwitchOnCloudConfig = HmRtcGlobalConfig.rtcEnableGetWifiSsidDefault;
        
        this.isEnableViewSwitch = HmRtcGlobalConfig.rtcEnableSurfaceSwitch;
        
        // The DS views must exist before they are attached to the normal renderers. A renderer
        // that is null here gets no DS surface.
        createDsDisplayView(frameLayout);
        if(mSurfaceRenderer!=null) {
            mSurfaceRenderer.setDsSurface(mSurfaceDsRenderer);
        }
        if(mTextureRenderer!=null){
            mTextureRenderer.setDsSurface(mTextureDsRenderer);
        }
        viewSwitchHappened=false;
        Logging.d(TAG,"configured openH265: " + HmRtcGlobalConfig.openH265());
        // The decoder and encoder factories are always switched together, so H.265 support matches
        // in both directions.
        if (HmRtcGlobalConfig.openH265()) {
            MediaCodecVideoDecoderFactory.turnOnH265(true);
            HardwareVideoEncoderFactory.turnOnH265(true);
        } else {
            MediaCodecVideoDecoderFactory.turnOnH265(false);
            HardwareVideoEncoderFactory.turnOnH265(false);
        }
        mJankCounter=JankStatisticsTool.createEglRenderJankCounter();
        // The first argument is true when no SurfaceView renderer exists. The jank tool may be
        // null, and the renderers then receive a null receive counter.
        mJankTool=JankStatisticsTool.createJankTool(mSurfaceRenderer==null,mJankCounter);
        if(mJankTool!=null){
            mJankTool.create(cid);
        }
        if(mSurfaceRenderer!=null){
            mSurfaceRenderer.setImageAdjustable(HmRtcGlobalConfig.rtcImageAdjustable);
            mSurfaceRenderer.setBrightnessRatio(HmRtcGlobalConfig.rtcBrightnessRatio);
            mSurfaceRenderer.setContrastRatio(HmRtcGlobalConfig.rtcContrastRatio);
            mSurfaceRenderer.setSaturationRatio(HmRtcGlobalConfig.rtcSaturationRatio);
            mSurfaceRenderer.setJankMeasuringTool(mJankTool!=null?mJankTool.getRecvJankCounter():null,mJankCounter);
            Logging.d(TAG,"SurfaceView useTextureCloningFlag: "+ HmRtcGlobalConfig.useTextureCloningFlag);
            mSurfaceRenderer.setUseTextureCloningFlag(HmRtcGlobalConfig.useTextureCloningFlag);
            mSurfaceRenderer.setFrameInterpolationParameters(HmRtcGlobalConfig.rtcEnableFrameInterpolation,
                    HmRtcGlobalConfig.rtcFirstFrameInterpolationInterval,
                    HmRtcGlobalConfig.rtcFollowingFrameInterpolationInterval,
                    HmRtcGlobalConfig.rtcFrameInterpolationTopLimit);
            mSurfaceRenderer.setEglMonochromeOff(HmRtcGlobalConfig.rtcEglMonochromeOff);
            mSurfaceRenderer.setUnsharpMaskEnabled(HmRtcGlobalConfig.rtcEnableImageEnhancement);
            // The strength is scaled by 100, so a configured strength of 50 gives an unsharp
            // amount of 0.5.
            mSurfaceRenderer.setUnsharpMaskAmount(HmRtcGlobalConfig.rtcImageEnhancementStrength/100.0f);
        }
        if(mTextureRenderer!=null){
            mTextureRenderer.setImageAdjustable(HmRtcGlobalConfig.rtcImageAdjustable);
            mTextureRenderer.setBrightnessRatio(HmRtcGlobalConfig.rtcBrightnessRatio);
            mTextureRenderer.setContrastRatio(HmRtcGlobalConfig.rtcContrastRatio);
            mTextureRenderer.setSaturationRatio(HmRtcGlobalConfig.rtcSaturationRatio);
            mTextureRenderer.setJankMeasuringTool(mJankTool!=null?mJankTool.getRecvJankCounter():null,mJankCounter);
            Logging.d(TAG,"TextureView useTextureCloningFlag: "+ HmRtcGlobalConfig.useTextureCloningFlag);
            mTextureRenderer.setUseTextureCloningFlag(HmRtcGlobalConfig.useTextureCloningFlag);
            mTextureRenderer.setFrameInterpolationParameters(HmRtcGlobalConfig.rtcEnableFrameInterpolation,
                    HmRtcGlobalConfig.rtcFirstFrameInterpolationInterval,
                    HmRtcGlobalConfig.rtcFollowingFrameInterpolationInterval,
                    HmRtcGlobalConfig.rtcFrameInterpolationTopLimit);
            mTextureRenderer.setEglMonochromeOff(HmRtcGlobalConfig.rtcEglMonochromeOff);
            mTextureRenderer.setUnsharpMaskEnabled(HmRtcGlobalConfig.rtcEnableImageEnhancement);
            mTextureRenderer.setUnsharpMaskAmount(HmRtcGlobalConfig.rtcImageEnhancementStrength/100.0f);
        }
        if(HmRtcGlobalConfig.useSharedContext){
            AndroidVideoDecoder.setUseSharedContextFlag(1);
        } else {
            AndroidVideoDecoder.setUseSharedContextFlag(0);
        }
        AndroidVideoDecoder.setLossFrameFlag(HmRtcGlobalConfig.rtcEnableMediaCodecOutputDropping);
        AndroidVideoDecoder.setNoOutputFramesIntervalMs(HmRtcGlobalConfig.rtcEnableNoOutputLongTimeRequestKeyFrame
                , HmRtcGlobalConfig.rtcNoOutputFramesIntervalMs
                , HmRtcGlobalConfig.rtcNumOfNotDecodedFramesThreshold);
        DirectSurfaceVideoDecoder.setLossFrameFlag(HmRtcGlobalConfig.rtcEnableMediaCodecOutputDropping);
        DirectSurfaceVideoDecoder.setEnableSurfaceSwitch(isEnableViewSwitch);
        DirectSurfaceVideoDecoder.setNoOutputFramesIntervalMs(HmRtcGlobalConfig.rtcEnableNoOutputLongTimeRequestKeyFrame
                , HmRtcGlobalConfig.rtcNoOutputFramesIntervalMs
                , HmRtcGlobalConfig.rtcNumOfNotDecodedFramesThreshold);

        AndroidVideoDecoder.isCloseDecoderLowLatency = HmRtcGlobalConfig.isCloseDecoderLowLatency;
        DirectSurfaceVideoDecoder.isCloseDecoderLowLatency = HmRtcGlobalConfig.isCloseDecoderLowLatency;
        AndroidVideoDecoder.useMediaCodecVideoDecoderLowLatency = HmRtcGlobalConfig.rtcEnableMediaCodecVideoDecoderLowLatency;
        DirectSurfaceVideoDecoder.useMediaCodecVideoDecoderLowLatency = HmRtcGlobalConfig.rtcEnableMediaCodecVideoDecoderLowLatency;
        AndroidVideoDecoder.isNotRetryOrIgnoreAsDecoderConfigureIllegalStateException =
                HmRtcGlobalConfig.isNotRetryOrIgnoreAsDecoderConfigureIllegalStateException;
        MediaCodecVideoDecoderFactory.forceMatchVP8(HmRtcGlobalConfig.forceVP8Format);
        MediaCodecVideoDecoderFactory.forceMatchH264(HmRtcGlobalConfig.forceH264Format);
        HardwareVideoEncoderFactory.setEnableEncoder(HmRtcGlobalConfig.rtc_upload_video_on);

        AndroidVideoDecoder.rtcHwDecoderBufferMode = HmRtcGlobalConfig.rtcHwDecoderBufferMode;
        boolean useHardwareDecoder = !HmRtcGlobalConfig.useSoftwareDecoder;
        
        VideoFrame.setPrivilinFrameBufferSize(HmRtcGlobalConfig.rtc_frame_buffer_size_limit);
        VideoFrame.setFrameInfoMatchByPts(HmRtcGlobalConfig.rtc_frame_info_match_by_pts);
        Logging.i(TAG, "init Adapter got and set cid: " + cid
                + ", use SharedContext is: " + HmRtcGlobalConfig.useSharedContext
                + ", force vp8 is: " + HmRtcGlobalConfig.forceVP8Format
                + ", force h264 is: " + HmRtcGlobalConfig.forceH264Format
                + ", force EGL10 is: " + HmRtcGlobalConfig.rtcForceEgl10
                + ", use hardware decoder: " + useHardwareDecoder
                + ", rtc frame buffer size for render: " + HmRtcGlobalConfig.rtc_frame_buffer_size_limit
                + ", rtc frame info match by pts: " + HmRtcGlobalConfig.rtc_frame_info_match_by_pts);

        View useDisplayView = null;
        // Direct-surface output requires the hardware decoder. The global flag is forced off here,
        // and that affects every later reader of HmRtcGlobalConfig, not just this call.
        if (!useHardwareDecoder) {
            Logging.i(TAG, "force rtcUseDirectSurfaceView to false caused by useCodecHwAcceleration==false");
            HmRtcGlobalConfig.rtcUseDirectSurfaceView = false;
        }
        
        // This picks the view that frames are decoded straight into. The DS renderers are used
        // when view switching is enabled, and the normal renderers otherwise. In both cases a
        // TextureView is preferred over a SurfaceView.
        if(HmRtcGlobalConfig.rtcUseDirectSurfaceView){
            if (isEnableViewSwitch) {
                if (mTextureDsRenderer != null) {
                    useDisplayView = mTextureDsRenderer;
                    // A TextureView target passes rotation 0 to the peer connection instead of
                    // imageRotation. imageRotationDegree still keeps the value the caller passed
                    // in.
                    imageRotation = 0;
                } else if(mSurfaceDsRenderer != null){
                    useDisplayView = mSurfaceDsRenderer;
                }
            } else {
                if (mTextureRenderer != null) {
                    useDisplayView = mTextureRenderer;
                    imageRotation = 0;
                } else if(mSurfaceRenderer != null){
                    useDisplayView = mSurfaceRenderer;
                }
            }
        }

        boolean no_audio_processing = HmRtcGlobalConfig.no_audio_processing;
        boolean disable_builtin_aec = HmRtcGlobalConfig.disable_builtin_aec;
        boolean disable_builtin_agc = HmRtcGlobalConfig.disable_builtin_agc;
        boolean disable_builtin_ns = HmRtcGlobalConfig.disable_builtin_ns;
        boolean disable_webrtc_agc_and_hpf = HmRtcGlobalConfig.disable_webrtc_agc_and_hpf;
        String rtcPreferVideoCodec = (HmRtcGlobalConfig.rtcPreferVideoCodec == null) ? "" : HmRtcGlobalConfig.rtcPreferVideoCodec;

        peerConnectionParameters =
                new PeerConnectionClient.PeerConnectionParameters(true, false, false,
                        0, 0, 0, 0, rtcPreferVideoCodec, useHardwareDecoder,
                        HmRtcGlobalConfig.isFlexFecOpen() && mGamePlatformType == GamePlatformType.ARM,
                        0, "opus", no_audio_processing, false, false,
                        false, disable_builtin_aec, disable_builtin_agc, disable_builtin_ns, disable_webrtc_agc_and_hpf,
                        false, null, cid, useDisplayView, imageRotation,
                        HmRtcGlobalConfig.rtcUseDirectSurfaceView);
        roomConnectionParameters =
                new AppRTCClient.RoomConnectionParameters(signalServer, roomId, iceServersUrl);

        // A non-empty mGSUrl skips both signaling clients. This leaves appRtcClient and
        // mWebSocketClient as they were from any earlier call.
        if (TextUtils.isEmpty(mGSUrl))
            if (signalV2Url == null || signalV2Url.isEmpty()) {
                appRtcClient = new SocketIORTCClient(this, options);
                mWebSocketClient = null;
            } else {
                // 检查信令V2的URL是否变化，根据需要重新连接
                TIMEOUT_WEBSOCKET_CHECK = HmRtcGlobalConfig.rtc_signalv2_signalv1delaytime;
                if (mWebSocketClient == null) {
                    mWebSocketClient = new WebSocketRTCClient(context, iceServersUrl, cid, signalV2Url, version, this, callback, mRtcEnv);
                    Logging.i(TAG, "new signalV2Server creating HmWebSocketClient");
                } else if (!TextUtils.equals(signalV2Url, mPrevSignalV2Url)) {
                    // The old client is disconnected before its replacement is built, so two v2
                    // connections never run at once.
                    mWebSocketClient.disconnect();
                    mWebSocketClient = null;
                    Logging.i(TAG, "changing signalV2Server recreating HmWebSocketClient");
                    mWebSocketClient = new WebSocketRTCClient(context, iceServersUrl, cid, signalV2Url, version, this, callback, mRtcEnv);
                    Logging.i(TAG, "new signalV2Server creating HmWebSocketClient");
                }
                mIoOptions = options;
                appRtcClient = null;
                // The previous URL is recorded only on the v2 path. A v1-only call leaves it
                // untouched for the next comparison.
                mPrevSignalV2Url = signalV2Url;
            }

        // create weak network report
        if (HmRtcGlobalConfig.rtcEnableWeaklyNetReport) {
            weaklyNetworkReport = new WeaklyNetworkReport();
        }

        // Any earlier stats thread is quit before a new one is started, so repeated init calls do
        // not leak looper threads.
        synchronized (statsHandlerLock) {
            if (statsThreadHandler != null) {
                statsThreadHandler.getLooper().quit();
                statsThreadHandler = null;
            }
            HandlerThread statsThread = new HandlerThread("getStats thread");
            statsThread.start();
            statsThreadHandler = new Handler(statsThread.getLooper());
        }

        synchronized (mMainHandlerLock) {
            initHmAdapterHandler();
        }
        synchronized (mInstanceLock) {
            mInstance = this;
        }
        // Per-session flags are reset so that a fresh offer SDP and fresh remote candidates are
        // accepted for the new connection.
        mRtcDisconnected = false;
        mAlreadyRecvOfferSdp = false;
        mAlreadyRecvRemoteCandidates.clear();
        initBandWidthController();
        MediaCodecSupportedCodecs.postReportTask();
        if (HmRtcGlobalConfig.rtcOperationDelaySdk.isEnable()) {
            mOperationDelayReport = new HmOperationDelayReport();
            mOperationDelayReport.startReport(
                    HmRtcGlobalConfig.rtcOperationDelaySdk.getIntervalMs(),
                    HmRtcGlobalConfig.rtcOperationDelaySdk.isDebugLog(),
                    HmRtcGlobalConfig.rtcOperationDelaySdk.getMaxDelayMs(),
                    HmRtcGlobalConfig.rtcOperationDelaySdk.getSaltMs(),
                    this
            );
            // The proxy sink reports operation delay only while the SDK report is enabled.
            // Otherwise the proxy is left without a report.
            remoteProxyRenderer.setOperationDelayReport(mOperationDelayReport);
        }
    }
}
