/*
 * Connects a cloud-streaming client to WebRTC. initAdapter reads the cloud config for the room,
 * sets up the renderers, the decoder switches and one signalling client. createConnect then builds
 * a PeerConnectionClient and starts the call. Offers and candidates arrive through socket.io
 * (signal v1), a websocket (signal v2) or, on the X86 path, an external GS callback; the first
 * offer applied wins and the other signalling client is released. Three threads share the state: a
 * private HandlerThread behind mMainHandler runs signalling and peer work in order, the Android
 * main looper behind sMainHandler delivers events to the streamer callback, and a stats thread
 * delivers snapshots to the player callback. Peer events carry their sender and are dropped when
 * it is no longer the current client. disconnect tears everything down so that initAdapter can run
 * again.
 */
package org.webrtc.privilin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import org.webrtc.AndroidVideoDecoder;
import org.webrtc.ContextUtils;
import org.webrtc.DirectSurfaceVideoDecoder;
import org.webrtc.EglBase;
import org.webrtc.EglRenderer;
import org.webrtc.HardwareVideoEncoderFactory;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaCodecSupportedCodecs;
import org.webrtc.MediaCodecVideoDecoderFactory;
import org.webrtc.NetworkMonitorAutoDetect;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;
import org.webrtc.RendererCommon;
import org.webrtc.RtcCountlyConstants;
import org.webrtc.SessionDescription;
import org.webrtc.ShareStreamingManager;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewDsRenderer;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.TextureViewDsRenderer;
import org.webrtc.TextureViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.audio.WebRtcAudioTrack;
import org.webrtc.log.WebrtcLoggableHelp;
import org.webrtc.utils.PerfdogJankCounter;

import org.webrtc.privilin.audio.HmAudioManager;
import org.webrtc.privilin.beans.CameraConfig;
import org.webrtc.privilin.beans.GamePlatformType;
import org.webrtc.privilin.camera.HmCameraManager;
import org.webrtc.privilin.camera.HmCameraSettings;
import org.webrtc.privilin.countly.RtcCountlyUtil;
import org.webrtc.privilin.enums.RtcErrorType;
import org.webrtc.privilin.listeners.HmGSCallback;
import org.webrtc.privilin.listeners.HmPermissionHandler;
import org.webrtc.privilin.listeners.HmProtoCallback;
import org.webrtc.privilin.util.ExceptionUtils;
import org.webrtc.privilin.util.RtcProtoBufUtil;

/**
 * Implements the listener interfaces of both signalling clients, of the peer connection client and
 * of the key-frame requester, so every event lands in this one object. The instance that last ran
 * initAdapter is also published statically for callbacks that arrive by method name.
 */
public class HmRtcAdapterImpl implements AppRTCClient.SignalingEvents, PeerConnectionClient.PeerConnectionEvents,
        WebSocketSignalClient.IWebSocketSignalClientEvent, ShareStreamingManager.KeyFrameRequestCallBack {
    private static final String TAG = HmRtcAdapterImpl.class.getSimpleName();
    /**
     * Set at the end of initAdapter and cleared by disconnect, both under mInstanceLock.
     * nativeCallbackDirectly and HmCallbackRunnable reach the adapter only through this field, so
     * native callbacks made outside a session find it null.
     */
    private static HmRtcAdapterImpl mInstance = null;
    private static Object mInstanceLock = new Object();
    
    /**
     * Handed to the websocket client when it is created and cleared by disconnect.
     */
    private HmRtcEnvironment mRtcEnv;
    /**
     * initRenderInstance sets at most one of the two EGL renderers, from the type of the renderer
     * passed to initAdapter. The two Ds views are created beside the matching renderer by
     * createDsDisplayView, and only when view switching is enabled.
     */
    private TextureViewRenderer mTextureRenderer;
    private SurfaceViewRenderer mSurfaceRenderer;
    private TextureViewDsRenderer mTextureDsRenderer;
    private SurfaceViewDsRenderer mSurfaceDsRenderer;
    /**
     * Local camera preview sink, kept only when upload video is on so that renderRelease can
     * release it.
     */
    private VideoSink mLocalPreviewRenderer;

    /**
     * Signal v1 client. initAdapter creates it only when no signal v2 URL is given. The websocket
     * fallback check may also create it later, and it is released as soon as a v2 offer is
     * applied.
     */
    private SocketIORTCClient appRtcClient;
    /**
     * Signal v2 client. It is kept across sessions when the URL does not change, recreated when
     * the URL changes, and released once a v1 offer is applied.
     */
    private WebSocketRTCClient mWebSocketClient;
    private AppRTCClient.RoomConnectionParameters roomConnectionParameters;
    /**
     * Sinks handed to createPeerConnection for remote video. createConnect adds
     * remoteProxyRenderer, which forwards each frame to the EGL or Ds renderer.
     */
    private List<VideoSink> remoteSinks;
    private ProxyVideoSink remoteProxyRenderer;
    /**
     * Holds every parsed stat for the session. Its monitor also serialises stats parsing, snapshot
     * cloning and access to weaklyNetworkReportList.
     */
    private HmFrameDelayInfo mFrameDelayInfo;
    private WeaklyNetworkReport weaklyNetworkReport;
    private HmRtcCommandFilter mCommandFilter;
    private PerfdogJankCounter mJankCounter;
    private JankStatisticsTool mJankTool;
    private JankStatisticsTool.NativeJankInfo mNativeJankInfo;
    private HmOperationDelayReport mOperationDelayReport;
    private WeakReference<Context> mContextRef;
    /**
     * Handler of the "getStats thread", guarded by statsHandlerLock. It runs statRunnable and the
     * EGL error callbacks so that player callbacks stay off the adapter thread.
     */
    private Handler statsThreadHandler;


    private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
    private String mRoomId;
    private String mGSUrl;
    /**
     * The rotation passed to initAdapter, kept for the render-view events. The copy handed to the
     * peer parameters may be forced to 0 for texture views.
     */
    private int imageRotationDegree;
    /**
     * Set by onDisconnected and cleared by initAdapter. disconnect reads it to choose between
     * disconnecting the websocket client and only resetting it.
     */
    private boolean mRtcDisconnected;
    /**
     * Read and written on the adapter thread only, so the first offer applied (from v1 or v2) wins
     * and later offers are ignored until startCall, initAdapter or disconnect clears it.
     */
    private boolean mAlreadyRecvOfferSdp;
    /**
     * The socket.io options kept from initAdapter so that the websocket fallback check can build a
     * signal v1 client later.
     */
    private SocketIORTCClient.HmSocketIOOptions mIoOptions;
    /**
     * Comes from cloud config. It is turned off when the Ds view cannot be created, and it decides
     * whether the decoders and the display view choice use the Ds view.
     */
    private boolean isEnableViewSwitch;

    /**
     * Set through setCameraConfig and handed to the camera wrapper in initAdapter, so it must be
     * set before initAdapter to take effect.
     */
    private CameraConfig mCameraConfig;
    /**
     * Set by switchDisplayView. From then on the video stats read fps and render delay from the
     * EGL renderer instead of the Ds view.
     */
    private boolean viewSwitchHappened;
    private Object mMainHandlerLock = new Object();
    /**
     * Guards writes to mGSUrl and mGamePlatformType, which setGSUrl and initAdapter can change
     * from different threads.
     */
    private Object mSignalHttpSwitchToSignalV1V2Lock = new Object();
    private Object statsHandlerLock = new Object();
    /**
     * Decides the signalling path. Only setGSUrl sets it to X86, and initAdapter turns it back to
     * ARM when signal v1/v2 parameters are present.
     */
    private GamePlatformType mGamePlatformType = GamePlatformType.ARM;
    /**
     * The platform named by the isArm argument. It is not changed by the signalling fallback and
     * is given to the peer client and to isInputChannelEnabled.
     */
    private GamePlatformType mRealGamePlatformType = GamePlatformType.ARM;
    /**
     * Delay in ms before the websocket fallback check runs. initAdapter overwrites the default of
     * 1000 with the cloud value whenever a signal v2 URL is given.
     */
    private int TIMEOUT_WEBSOCKET_CHECK = 1000;
    /**
     * The last signal v2 URL used. initAdapter compares against it to decide whether the existing
     * websocket client can be reused.
     */
    private String mPrevSignalV2Url = "";
    /**
     * Sdp strings of remote candidates already added, used to skip duplicates. It is cleared on
     * each new session, call and applied offer.
     */
    private List<String> mAlreadyRecvRemoteCandidates = new ArrayList<>();

    /**
     * Must run before createConnect. setCameraConfig and setGSUrl must come first to have any
     * effect, and the context should be an Activity for the camera to be installed. It parses
     * cloud config for the room's cid, applies it to the renderers and to static decoder and
     * factory switches, and picks a signalling client. It then recreates the stats and adapter
     * threads and publishes this instance. Calling it again without disconnect returns early once
     * the previous context is still reachable.
     */
    public void initAdapter(HmRtcEnvironment env, Context context, VideoSink renderer, VideoSink localRenderer,
                            String coturnServer, String signalServer, String roomId, String signalV2Url, String version,
                            String instanceIP, SocketIORTCClient.HmSocketIOOptions options,
                            WebSocketSignalClient.IWebSocketSignalClientCallback callback, int imageRotation,
                            FrameLayout frameLayout, Boolean isArm) {
        // A null isArm is treated as ARM.
        if (isArm != null) {
            Logging.i(TAG, "initAdapter set gametype:" + (isArm ? "arm" : "x86"));
            mRealGamePlatformType = isArm ? GamePlatformType.ARM : GamePlatformType.X86;
        } else {
            mRealGamePlatformType = GamePlatformType.ARM;
        }

        // The filter posts through mCommnadThread to mMainHandler. That handler is only created
        // further down, so anything the filter posts before then is dropped with an error log.
        mCommandFilter = new HmRtcCommandFilter(mCommnadThread, mCommnadCallback);
        mCommandFilter.init();
        Logging.i(TAG, "init Adapter with signalServer: " + signalServer
                + " signalV2Server: " + signalV2Url
                + " version: " + version
                + " roomId: " + roomId
                + " coturnServer: " + coturnServer
                + " instanceIP: " + instanceIP);

        // Falls back from the X86 HTTP path to signal v1/v2 when the room id is non-empty and
        // either the signal server or the v2 URL is non-empty. For example, a room id plus a v2
        // URL turns an X86 session back to ARM and clears mGSUrl, so the signalling choice below
        // creates a signalling client.
        if (mGamePlatformType == GamePlatformType.X86
                && isPossibleLeaveHttpSignal(signalServer, roomId, signalV2Url)) {
            synchronized (mSignalHttpSwitchToSignalV1V2Lock) {
                mGamePlatformType = GamePlatformType.ARM;
                mGSUrl = "";
                Logging.i(TAG, "gametype is falsified to GamePlatformType.ARM for following signalv1/v2.");
            }
        }

        // A null coturn list becomes "", so RoomConnectionParameters and the websocket client
        // never receive null.
        String iceServersUrl = coturnServer;
        if (coturnServer == null) {
            iceServersUrl = "";
        }

        // Only the X86 path uses the coturn list parsed here; startCall hands it straight to the
        // peer connection. The other paths take their ICE servers from the signalling server.
        if (mGamePlatformType == GamePlatformType.X86) {
            CreateIceServers(iceServersUrl);
        }

        this.mRtcEnv = env;

        remoteSinks = new ArrayList<>();
        remoteProxyRenderer = new ProxyVideoSink();
        ContextUtils.initialize(context.getApplicationContext());
        // The camera wrapper needs an Activity. Any other context skips camera setup but the
        // adapter still starts.
        if (context instanceof Activity) {
            HmCameraWrapper.getInstance().installCamera((Activity) context);
            HmCameraWrapper.getInstance().setCameraConfig(mCameraConfig);
        } else {
            Logging.e(TAG, "Context isn't an Activity, we can't init camera.");
        }
        // A reachable context means an earlier initAdapter was not followed by disconnect, which
        // clears this reference. The call then stops here, and none of the remaining setup runs.
        if (mContextRef != null && mContextRef.get() != null) {
            Logging.e(TAG, "fatal error: don't init adapter multiple times.");
            return;
        } else {
            mContextRef = new WeakReference<>(context);
        }

        if (HmRtcGlobalConfig.rtc_upload_video_on) {
            HmCameraManager.getInstance().setContext(context);
            HmCameraManager.getInstance().setAdapter(this);
            mLocalPreviewRenderer = localRenderer;
            HmCameraManager.getInstance().setLocalRenderer(localRenderer);
        }
        // Must run before createDsDisplayView, which chooses a SurfaceView or TextureView Ds
        // renderer according to which EGL renderer was set here.
        initRenderInstance(renderer);
        mFrameDelayInfo = new HmFrameDelayInfo();
        mNativeJankInfo = new JankStatisticsTool.NativeJankInfo();

        mRoomId = roomId;
        imageRotationDegree = imageRotation;
        // The cid is the room id up to its first '-'. For example, "abc-123" gives "abc"; "-x", or
        // an id with no dash, gives the whole id; null gives "".
        String cid = roomId != null ? roomId.substring(0, roomId.indexOf("-") > 0 ? roomId.indexOf("-") : roomId.length()) : "";

        //get rtc switch in cloud config;
        try {
            // Loads the cloud switches for this cid into HmRtcGlobalConfig. Every config read
            // below depends on it. On failure the defaults already there are kept.
            HmRtcGlobalConfig.parseHmNewRtcConfig(cid);
        } catch (Exception e) {
            Logging.w(TAG, "parseHmNewRtcConfig Exception:" + e.toString());
        }
        
        //get wifi switch in cloud config;
        NetworkMonitorAutoDetect.getWifiSSIDSwitchOnCloudConfig = HmRtcGlobalConfig.rtcEnableGetWifiSsidDefault;
        
        this.isEnableViewSwitch = HmRtcGlobalConfig.rtcEnableSurfaceSwitch;
        
        // Runs after the cloud config is parsed, because it depends on rtcEnableSurfaceSwitch and
        // rtcUseDirectSurfaceView. The created Ds view is then linked to the EGL renderer so the
        // two can hand the decoder surface over.
        createDsDisplayView(frameLayout);
        if(mSurfaceRenderer!=null) {
            mSurfaceRenderer.setDsSurface(mSurfaceDsRenderer);
        }
        if(mTextureRenderer!=null){
            mTextureRenderer.setDsSurface(mTextureDsRenderer);
        }
        viewSwitchHappened=false;
        Logging.d(TAG,"configured openH265: " + HmRtcGlobalConfig.openH265());
        // H265 is switched on or off on both the decoder and the encoder factory, so both always
        // agree.
        if (HmRtcGlobalConfig.openH265()) {
            MediaCodecVideoDecoderFactory.turnOnH265(true);
            HardwareVideoEncoderFactory.turnOnH265(true);
        } else {
            MediaCodecVideoDecoderFactory.turnOnH265(false);
            HardwareVideoEncoderFactory.turnOnH265(false);
        }
        // The jank tool is told whether there is no SurfaceView renderer, and both renderers get
        // its receive counter, or null when no tool was created.
        mJankCounter=JankStatisticsTool.createEglRenderJankCounter();
        mJankTool=JankStatisticsTool.createJankTool(mSurfaceRenderer==null,mJankCounter);
        if(mJankTool!=null){
            mJankTool.create(cid);
        }
        // The same cloud image settings are applied to whichever renderer exists. The enhancement
        // strength is a percentage, so 50 becomes 0.5.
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
        // These are static decoder switches, so they apply to every decoder created afterwards in
        // the process, not only to this session.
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
        // Software decoding forces direct-surface rendering off below, because that mode hands the
        // decoder output surface straight to the view.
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
        // This writes the global config, so the override stays in effect for later sessions until
        // the cloud config is parsed again.
        if (!useHardwareDecoder) {
            Logging.i(TAG, "force rtcUseDirectSurfaceView to false caused by useCodecHwAcceleration==false");
            HmRtcGlobalConfig.rtcUseDirectSurfaceView = false;
        }
        
        // Picks the view whose surface the decoder renders into. When view switching is on, the Ds
        // view is used; otherwise the EGL renderer itself is used. Texture views get rotation 0 in
        // the peer parameters; SurfaceViews keep the requested rotation.
        if(HmRtcGlobalConfig.rtcUseDirectSurfaceView){
            if (isEnableViewSwitch) {
                if (mTextureDsRenderer != null) {
                    useDisplayView = mTextureDsRenderer;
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

        // Flex FEC is requested only when the cloud switch is on and the session stays on ARM
        // signalling. The display view and rotation chosen above go to the decoder through these
        // parameters.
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

        // This if has no braces and governs the whole if/else below. With a GS URL set (X86 HTTP
        // path), no signalling client is created or replaced here.
        if (TextUtils.isEmpty(mGSUrl))
            if (signalV2Url == null || signalV2Url.isEmpty()) {
                appRtcClient = new SocketIORTCClient(this, options);
                mWebSocketClient = null;
            } else {
                // 检查信令V2的URL是否变化，根据需要重新连接
                TIMEOUT_WEBSOCKET_CHECK = HmRtcGlobalConfig.rtc_signalv2_signalv1delaytime;
                // A websocket client kept from the previous session is reused when the v2 URL is
                // unchanged. A different URL disconnects the old client and builds a new one.
                if (mWebSocketClient == null) {
                    mWebSocketClient = new WebSocketRTCClient(context, iceServersUrl, cid, signalV2Url, version, this, callback, mRtcEnv);
                    Logging.i(TAG, "new signalV2Server creating HmWebSocketClient");
                } else if (!TextUtils.equals(signalV2Url, mPrevSignalV2Url)) {
                    mWebSocketClient.disconnect();
                    mWebSocketClient = null;
                    Logging.i(TAG, "changing signalV2Server recreating HmWebSocketClient");
                    mWebSocketClient = new WebSocketRTCClient(context, iceServersUrl, cid, signalV2Url, version, this, callback, mRtcEnv);
                    Logging.i(TAG, "new signalV2Server creating HmWebSocketClient");
                }
                // Signal v1 is not created yet on the v2 path. The options are kept so that the
                // fallback check can create it.
                mIoOptions = options;
                appRtcClient = null;
                mPrevSignalV2Url = signalV2Url;
            }

        // create weak network report
        if (HmRtcGlobalConfig.rtcEnableWeaklyNetReport) {
            weaklyNetworkReport = new WeaklyNetworkReport();
        }

        // Quits any stats thread left from an earlier session before starting a fresh one, so that
        // only one stats looper exists per adapter.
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
        // Published only after both handlers exist, so nativeCallbackDirectly never sees an
        // instance without an adapter thread during a normal init.
        synchronized (mInstanceLock) {
            mInstance = this;
        }
        // Per-session flags start clean, so an offer or candidate from the previous session does
        // not block this one.
        mRtcDisconnected = false;
        mAlreadyRecvOfferSdp = false;
        mAlreadyRecvRemoteCandidates.clear();
        // Must follow initHmAdapterHandler, because the controller is built with sMainHandler,
        // which that method creates.
        initBandWidthController();
        MediaCodecSupportedCodecs.postReportTask();
        // The proxy sink reports each frame's input timestamp to this report, which measures
        // operation delay at the configured interval.
        if (HmRtcGlobalConfig.rtcOperationDelaySdk.isEnable()) {
            mOperationDelayReport = new HmOperationDelayReport();
            mOperationDelayReport.startReport(
                    HmRtcGlobalConfig.rtcOperationDelaySdk.getIntervalMs(),
                    HmRtcGlobalConfig.rtcOperationDelaySdk.isDebugLog(),
                    HmRtcGlobalConfig.rtcOperationDelaySdk.getMaxDelayMs(),
                    HmRtcGlobalConfig.rtcOperationDelaySdk.getSaltMs(),
                    this
            );
            remoteProxyRenderer.setOperationDelayReport(mOperationDelayReport);
        }
    }

    private final static int VideoWidthForLowPerformanceDevice = 640;
    private final static int VideoHeightForLowPerformanceDevice = 480;
    private final static int VideoFrameRateForLowPerformanceDevice = 30;
    private final static int VideoMinBitrate = 5;

    private static final int MEDIA_CODEC_RENDER_MODE_YUV = 0;
    private static final int MEDIA_CODEC_RENDER_MODE_SURFACETEXTURE = 1;
    private static final int MEDIA_CODEC_RENDER_MODE_SURFACEVIEW = 2;
    /**
     * Shared by all instances. It is set by setCountlyEventRecorderCallback and used by both
     * recordCountlyEvent variants.
     */
    private static HmCountlyEventRecorderCallback sgCountlyEventRecorderCallback;
    /**
     * The adapter's own HandlerThread, named after TAG. It serialises signalling and peer work.
     * Its being non-null is also the check that marks a live session for processRunOnUiThread and
     * postRunnableToUiThread.
     */
    private Handler mMainHandler;
    /**
     * Swapped under mStreamerCallbackLock. The main-looper dispatcher holds that lock for each
     * whole message, so the callback cannot change halfway through one.
     */
    private HmStreamerCallback mStreamerCallback;
    private Object mStreamerCallbackLock = new Object();
    private HmPlayerCallback mPlayerCallback;
    private Object mPlayerCallbackLock = new Object();
    private HmGSCallback gsCallback;
    /**
     * Set once the current resolution has been reported, so the callback fires once per distinct
     * size. resetStreamInfo and a size change clear it.
     */
    private boolean isCalled;
    /**
     * Cleared by createConnect and set by onConnected.
     */
    private boolean isPlaying;
    private PeerConnectionClient peerConnectionClient;
    /**
     * Set by startCall. onConnected subtracts it to store the connect time in mFrameDelayInfo.
     */
    private long callStartedTimeMs;
    /**
     * Set when the streamer first reports audioCaptureDelay. Until then, rtt jitter, audio decode
     * and render delays, and video render delay are not filled in.
     */
    private boolean isReceivedStreamerAvDelayInfo;
    // PC Stats Ready
    private long mFrameWidth;
    private long mFrameHeigh;
    private int owner;
    /**
     * State of the rtt-jitter window in adjustNetJitterDelayInfo: the value published to stats,
     * the largest value in the current window, and the number of samples in that window.
     */
    private int actualNetJitterMs;
    private int maxNetJitterMs;
    private int maxNetJitterCounts;
    /**
     * A cellular switch requested before a peer client existed. createConnect applies it once and
     * clears it.
     */
    private boolean mCacheSwitchToCellularConnection;
    /**
     * TURN servers parsed from the coturn list, used only on the X86 path.
     */
    private List<PeerConnection.IceServer> iceServers = new ArrayList<>();
    /**
     * Time of the last resolution callback, copied into each weak-network report.
     */
    private long resolutionChangedTime;
    /**
     * Previous rtt sample in ms. The next googCandidatePair rtt is compared with it to get jitter.
     */
    long lastRtt;
    /**
     * Handler on the Android main looper. Every streamer-callback message and the display-view
     * switch are dispatched through it.
     */
    private Handler sMainHandler;
    /**
     * Counts streamer weak-network strings that passed the basic checks. Strings are ignored until
     * it exceeds WeaklyNetworkReport.START_STREAMER_WEAKLY_INFO.
     */
    private int streamerWeaklyInfoCount;

    /**
     * Accelerator proxy settings given before a peer client existed. createConnect applies them
     * when the ip is non-empty and the port is non-zero; disconnect and DisconnectAccProxy clear
     * them.
     */
    private String mCacheAccProxyIp;
    private int mCacheAccProxyPort;
    private String mCacheAccProxyUser;
    private String mCacheAccProxyPW;
    /**
     * Runs on the stats thread after each stats parse. It clones mFrameDelayInfo under its lock so
     * that the player callback reads a consistent snapshot while the next stats parse may already
     * be writing.
     */
    final Runnable statRunnable = new Runnable() {
        @Override
        public void run() {
            Object[] wnarray = null;
            HmFrameDelayInfo frameDelayInfo = null;
            synchronized (mFrameDelayInfo) {
                try {
                    frameDelayInfo = (HmFrameDelayInfo) mFrameDelayInfo.clone();
                    // The weak-network list is drained under the same lock the stats callback
                    // appends with. A batch is only returned once 10 reports have accumulated, so
                    // it goes out about every tenth stats cycle.
                    wnarray = weaklyNetworkReportToArray();
                } catch (CloneNotSupportedException e) {
                    Logging.e(TAG, "CloneNotSupportedException:" + e.toString());
                }
            }
            if (null != frameDelayInfo) {
                final HmFrameDelayInfo frameInfoLocal = frameDelayInfo;
                synchronized (mPlayerCallbackLock) {
                    if (mPlayerCallback != null) {
                        // Delay info is sent only when the snapshot is valid; bitrate, fps and
                        // decode time are always sent.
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
    private static final int STAT_CALLBACK_PERIOD = 1000;

    private final RenderEventCallback renderEventCallback = new RenderEventCallback();
    /**
     * Receives first-frame and resolution events from whichever renderer initRender initialised.
     */
    private class RenderEventCallback implements RendererCommon.RendererEvents {


        @Override
        public void onFirstFrameRendered() {
            Logging.d(TAG, "first video frame will be rendering");
            // The first rendered frame is reported with the current wall-clock time in ms, like
            // the native first-frame stages that onCountlyCallback forwards.
            onIDRRendered(String.valueOf(System.currentTimeMillis()));
        }

        @Override
        public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
            Logging.d(TAG, "Frame Resolution Changed:" + videoWidth + "x" + videoHeight);
            // The received size is stored for stats before receiveFrameResolution decides whether
            // to call back.
            mFrameDelayInfo.setFrameWidthReceived(videoWidth);
            mFrameDelayInfo.setFrameHeightReceived(videoHeight);
            receiveFrameResolution(videoWidth, videoHeight);
        }
    }

    /**
     * Weak-network reports as strings, one per stats cycle, appended and drained under the
     * mFrameDelayInfo monitor.
     */
    private ArrayList<String> weaklyNetworkReportList = new ArrayList<>();

    // Reports EGL renderer failures to countly and forwards them to the player callback.
    private EglRenderer.ErrorCallback eglRendererErrorCallback = new EglRenderer.ErrorCallback() {
        @Override
        public void onGlOutOfMemory(final Exception e) {
            if (e == null) {
                return;
            }
            // The error is recorded at once on the renderer's thread. The player callback is
            // reached later on the stats thread, and nothing is delivered once that thread is
            // gone, since the failed post is ignored.
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_ON_EGL_RENDERER_OUT_OF_MEMORY, ExceptionUtils.toString(e));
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
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_ON_EGL_RENDERER_RUNTIME_EXCEPTION, ExceptionUtils.toString(e));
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
     * Used inside anonymous and inner classes, where this would mean the inner object.
     */
    HmRtcAdapterImpl myself = this;

    // Falls back to socket.io signalling when the websocket client has not received an offer yet.
    private Runnable mWSClientCheckRunable = new Runnable() {
        @Override
        public void run() {
            try {
                // Runs on the adapter thread, TIMEOUT_WEBSOCKET_CHECK ms after startCall connected
                // the websocket. A client already released by a v1 offer ends the check.
                if (mWebSocketClient == null) {
                    return;
                }
                if (mWebSocketClient.offerReceived()) {
                    Logging.i(TAG, "wsclient have received offer sdp.");
                    return;
                }
                Logging.i(TAG, "wsclient not received offer to try socket.io");
                // Signal v1 now runs alongside the websocket. The first offer applied releases the
                // other client: onRemoteDescription drops the websocket, and
                // onWebSocketRemoteDescription drops socket.io.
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
     * True from onConnected or onReConnected until onDisconnected. Stats parsing and audio-state
     * sampling are skipped while it is false.
     */
    Boolean currentConnectStatus = false;

    /**
     * Values of Message.what for sMainHandler. Some ids, such as MSG_ON_CONNECT_ROOM,
     * MSG_ON_LOCAL_DESCRIPTION_SET and MSG_ON_ICE_CANDIDATE, have no case in the dispatcher and
     * reach its default branch.
     */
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
     * Bundle keys used by MSG_ON_CHANNEL_SEND_MESSAGE for the message type and its destination.
     */
    public static final String ON_CHANNEL_SEND_MESSAGE_TYPE = "type";
    public static final String ON_CHANNEL_SEND_MESSAGE_TO = "to";

    /**
     * Turns available-bandwidth stats into streamer callbacks. It is created by
     * initBandWidthController and stopped by disconnect.
     */
    private HmBandWidthController mHmBandWidthController;
    /**
     * Called with the signal server, room id and v2 URL in that order. It returns true when the
     * second argument is non-empty and at least one of the other two is non-empty; for example,
     * ("", "r1", "x") gives true and ("s", "", "x") gives false.
     */
    private boolean isPossibleLeaveHttpSignal(String streamId, String region, String sdp) {
        return (region != null && region.length() > 0) &&
                (
                        ((streamId != null && streamId.length() > 0))
                                || (sdp != null && sdp.length() > 0)
                );
    }
    /**
     * Forwards messages and input-transport state from the command filter straight to the streamer
     * callback, on whichever thread the filter calls from.
     */
    private HmRtcCommandFilter.Listener mCommnadCallback = new HmRtcCommandFilter.Listener() {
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
    /**
     * Lets the command filter schedule its work on the adapter thread; a delay of 0 or less posts
     * at once. Before initAdapter creates the adapter handler, and after disconnect, runnables are
     * dropped with an error log.
     */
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

            if (delayMills > 0) {
                mainHandler.postDelayed(runnable, delayMills);
            } else {
                mainHandler.post(runnable);
            }
        }
    };

    /** 
     * java端主动请求i帧，保证java层业务流程正确
     * */
    @Override
    public void requestKeyFrame() {
        // Both decoder implementations are asked, since either may be decoding depending on the
        // direct-surface setting. onKeyFrameRequested routes share-streaming requests here as
        // well.
        AndroidVideoDecoder.requestKeyFrame();
        DirectSurfaceVideoDecoder.requestKeyFrame();
    }
    /**
     * Only takes effect when called before initAdapter, which hands the value to the camera
     * wrapper.
     */
    public void setCameraConfig(CameraConfig config){
        mCameraConfig = config;
    }
    public void setHmStreamerCallback(HmStreamerCallback cb) {
        synchronized (mStreamerCallbackLock) {
            mStreamerCallback = cb;
            Logging.d(TAG, "setHmStreamerCallback - callback=" + cb);
        }
    }


    /**
     * 初始化内部使用的Handler
     */
    private void initHmAdapterHandler() {
        // A handler still present means disconnect was skipped. Its looper is quit so that two
        // adapter threads never run at once.
        if(mMainHandler != null){
            Logging.e(TAG, "Did u forget call disconnect?");
            mMainHandler.getLooper().quit();
            mMainHandler = null;
        }

        // A fresh thread for each session. disconnect quits it, which drops any work still queued.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        mMainHandler = new Handler(handlerThread.getLooper());

        // Dispatches internal events to the streamer callback on the main thread
        sMainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The whole switch runs under mStreamerCallbackLock, so a callback swapped from
                // another thread takes effect only between messages.
                synchronized (mStreamerCallbackLock) {
                switch (msg.what){
                    case MSG_REPORT_ERROR:
                        String errorMsg = String.valueOf(msg.obj);
                        if (mStreamerCallback != null) {
                            mStreamerCallback.onRtcError(errorMsg);
                        }
                        break;
                    case MSG_CONNECT_FAILED_INTERNAL:
                        String reason = String.valueOf(msg.obj);
                        // Unlike MSG_ON_CHANNEL_ERROR, a connect failure here is not lost when no callback is
                        // set: it falls back to reportError.
                        if (mStreamerCallback != null) {
                            mStreamerCallback.onConnectFailed(reason);
                        } else {
                            reportError(reason);
                        }
                        break;
                    case MSG_ON_CHANNEL_ERROR:
                        String failReason = String.valueOf(msg.obj);
                        if (mStreamerCallback != null) {
                            mStreamerCallback.onConnectFailed(failReason);
                        }
                        break;
                    case MSG_ON_CONNECTED:
                        try {
                            if (mStreamerCallback != null) {
                                mStreamerCallback.onConnected();
                            }
                        } catch (Exception e) {
                            throwExceptionMsg("onConnected-->" + ExceptionUtils.toString(e));
                        }
                        break;
                    case MSG_ON_DISCONNECTED:
                        try {
                            Logging.i(TAG, "P2P disconnected");
                            String reason_socket_offline = String.valueOf(msg.obj);
                            if(mStreamerCallback != null) {
                                // Disconnects caused by a peer-connection failure are not reported
                                // as onDisconnect, since onPeerConnectionError already reports
                                // PEER_CONNECTION_FAILED through onConnectFailed. Any other
                                // reason, including "" from forceDisconnectRTC, is.
                                if (!"PEER_CONNECTION_FAILED".equalsIgnoreCase(reason_socket_offline)) {
                                    mStreamerCallback.onDisconnect("onLostAllConnection");
                                }
                            }
                        } catch (Exception e) {
                            throwExceptionMsg("onDisconnected-->" + ExceptionUtils.toString(e));
                        }
                        break;
                    case MSG_CALLBACK_FRAME_RESOLUTION:
                        if (mStreamerCallback != null) {
                            mStreamerCallback.onFrameResolution(mFrameWidth, mFrameHeigh);
                        }
                        break;
                    case MSG_ON_REMOTE_DESCRIPTION:
                        try {
                            // Both the v1 and the v2 paths send the offer here, so the callback
                            // receives the canonical type (for example "offer") and the raw sdp
                            // text.
                            SessionDescription remoteAnswerSdp = (SessionDescription) msg.obj;
                            if (mStreamerCallback != null) {
                                mStreamerCallback.onSignalReceiveMessage(remoteAnswerSdp.type.canonicalForm(), remoteAnswerSdp.description);

                            }
                        } catch (Exception e) {
                            throwExceptionMsg("onRemoteDescription-->" + ExceptionUtils.toString(e));
                        }
                        break;
                    case MSG_ON_CHANNEL_SEND_MESSAGE:
                        if (mStreamerCallback != null) {
                            Bundle bundle = msg.getData();
                            // The destination and type come from the Bundle, and the payload from
                            // msg.obj. On the websocket path the destination is always "".
                            String to = bundle.getString(ON_CHANNEL_SEND_MESSAGE_TO);
                            String type = bundle.getString(ON_CHANNEL_SEND_MESSAGE_TYPE);

                            JSONObject data = (JSONObject) msg.obj;
                            mStreamerCallback.onSignalSendMessage(to, type, data);
                        }
                        break;
                    case MSG_ON_CHANNEL_CONNECTED:
                        if (mStreamerCallback != null) {
                            mStreamerCallback.onSignalConnected();
                        }
                        break;
                    case MSG_ON_CHANNEL_CONNECT_STATUS:
                        String cause = String.valueOf(msg.obj);
                        if (mStreamerCallback != null) {
                            mStreamerCallback.onSignalStatus(cause);
                        }
                        break;
                    case MSG_ON_LOCAL_DESCRIPTION_CREATED:
                        // 如果是海马玩，经过proxy的接流，不用再次发起start
                        if (mStreamerCallback != null && TextUtils.isEmpty(mGSUrl)) {
                            mStreamerCallback.onCreateAnswer();
                        }
                        break;
                    case MSG_ON_SINGALEV2_CONNECTED:
                        if(mStreamerCallback != null){
                            mStreamerCallback.onSignalV2Connected();
                        }
                        break;
                    case MSG_ON_SINGALEV2_CONNECT_STATUS:
                        String cause_v2 = String.valueOf(msg.obj);
                        if(mStreamerCallback != null){
                            mStreamerCallback.onSignalV2Status(cause_v2);
                        }
                        break;
                    case MSG_ON_REMOTE_ICE_CANDIDATE:
                        try {
                            IceCandidate iceCandidate = (IceCandidate) msg.obj;
                            if(mStreamerCallback != null){
                                // The candidate's sdp string goes in the first argument with an
                                // empty second argument. This is unlike MSG_ON_REMOTE_DESCRIPTION, which passes the
                                // type first and the description second.
                                mStreamerCallback.onSignalReceiveMessage(iceCandidate.sdp, "");

                            }
                        } catch (Exception e) {
                            throwExceptionMsg("onRemoteIceCandidate-->" + ExceptionUtils.toString(e));
                        }
                        break;
                    case MSG_ON_SWITCH_TO_RTMP:
                        try {
                            Logging.i(TAG, "P2P switch to rtmp");
                            if(mStreamerCallback != null){
                                mStreamerCallback.onSwitchToRtmpStreaming();
                            }
                        } catch (Exception e) {
                            throwExceptionMsg("onSwitchToRtmpStreaming-->" + ExceptionUtils.toString(e));
                        }
                        break;
                    case MSG_ON_SWITCH_DISPLAY_VIEW:
                        // Runs on the main looper because it changes view visibility.
                        // ProxyVideoSink sends this message when frames move back to the EGL
                        // renderer.
                        switchDisplayView();
                        break;
                    case MSG_ON_ACCPROXY_CONNECT_STATE_CHANGE:
                        String socketMsg = String.valueOf(msg.obj);
                        if (mStreamerCallback != null) {
                            Logging.i(TAG, "call mStreamerCallback.onAccProxyConnectStateChange code:" + socketMsg);
                            // onAccProxyConnectStateChange sends the code as a decimal string, so
                            // Integer.valueOf gets back the original int. Any other text would
                            // throw NumberFormatException out of handleMessage.
                            mStreamerCallback.onAccProxyConnectStateChange(Integer.valueOf(socketMsg));
                        }

                        break;
                    case MSG_ON_SWITCH_CONNECT_CALLBACK:
                        Bundle b = msg.getData();
                        if (b != null) {
                            String connectionCode = b.getString("code");
                            String connectionType = b.getString("network_type");
                            if (mStreamerCallback != null) {
                                Logging.i(TAG, "call mStreamerCallback.onSwitchConnectionCallback code:" +
                                        connectionCode + " network_type:" + connectionType);
                                // Both "code" and "network_type" must be decimal integer strings,
                                // for the same reason as MSG_ON_ACCPROXY_CONNECT_STATE_CHANGE. A missing key gives null, which
                                // also throws.
                                mStreamerCallback.onSwitchConnectionCallback(Integer.valueOf(connectionCode), Integer.valueOf(connectionType));
                            }
                        }
                        break;
                    case MSG_THROW_EXCEPTION_MSG:
                        Bundle exBundle = msg.getData();
                        String throw_exception_msg = null;
                        boolean report_only = true;
                        if(exBundle != null){
                            // A missing Bundle or key counts as report-only. Only
                            // onPeerErrorFromWebrtcCpp sends false.
                            report_only = exBundle.getBoolean("report_only", true);
                            throw_exception_msg = exBundle.getString("throw_exception_msg");
                        }

                        if(mStreamerCallback != null){
                            mStreamerCallback.onCatchExceptionMsg(throw_exception_msg, report_only);
                        }

                        break;
                    case MSG_REMOTE_VIDEO_ENCODE_ADAPTATION:
                        Bundle encodeBundle = msg.getData();
                        if (encodeBundle != null) {
                            String codec_name = encodeBundle.getString("codec_name");
                            // The values are stored as shorts by onRemoteVideoEncodeAdaptation, so
                            // a width of 40000 arrives here as -25536.
                            short fps = encodeBundle.getShort("fps");
                            short width = encodeBundle.getShort("width");
                            short height = encodeBundle.getShort("height");
                            if (mStreamerCallback != null) {
                                mStreamerCallback.onRemoteVideoEncodeAdaptation(codec_name, fps, width, height);
                            }
                        }
                        break;
                    case MSG_ON_VIDEO_FRAME_ELAPSED_TIME:
                    case MSG_ON_STREAMER_BWE:
                        // Both cases share this body and differ only in the MsgId. The text
                        // is encoded with the platform default charset, and the time argument is
                        // always 0.
                        String infoStr = String.valueOf(msg.obj);
                        if (mStreamerCallback != null) {
                            HmStreamerCallback.MsgPayload msgPayload = new HmStreamerCallback.MsgPayload();
                            msgPayload.bytes = infoStr.getBytes();
                            msgPayload.reserve = null;
                            if (msg.what == MSG_ON_VIDEO_FRAME_ELAPSED_TIME) {
                                mStreamerCallback.onCommonMessage(HmStreamerCallback.MsgId.kVideoFrameDelayFromCapToDec, 0L, msgPayload);
                            } else {
                                mStreamerCallback.onCommonMessage(HmStreamerCallback.MsgId.kStreamerBwe, 0L, msgPayload);
                            }
                        }
                        break;
                    case MSG_ON_X86_INPUT_OPEN:
                        if(mStreamerCallback != null){
                            mStreamerCallback.onX86InputOpen();
                        }
                        break;
                    case MSG_ON_X86_INPUT_PONG:
                        Bundle pongBundle = msg.getData();
                        if(pongBundle != null){
                            String payload = pongBundle.getString("payload");
                            String recvTime = pongBundle.getString("recvTime");
                            if(mStreamerCallback != null){
                                Logging.i(TAG, "call mStreamerCallback.onX86InputPong payload:" + payload + " recvTime:" + recvTime);
                                try {
                                    // recvTime was sent as the decimal text of a long. A parse
                                    // failure is logged and the pong is not delivered.
                                    mStreamerCallback.onX86InputPong(payload, Long.valueOf(recvTime));
                                }catch (Exception e){
                                    Logging.w(TAG, "call mStreamerCallback.onX86InputPong error:" + e.toString());
                                }
                            }
                        }
                        break;
                    case MSG_ON_X86_INPUT_CLOSE:
                        if(mStreamerCallback != null){
                            mStreamerCallback.onX86InputClose();
                        }
                        break;
                    default:
                        break;
                }
                }
            }
        };
    }

    /**
     * Null before initAdapter. After that it is the live object that the stats thread updates, not
     * a snapshot.
     */
    public HmFrameDelayInfo getFrameDelayInfo(){
        return mFrameDelayInfo == null ? null : mFrameDelayInfo;
    }

    /**
     * A static switch in the audio track, so it applies to playback in the whole process.
     */
    public void setSpeakerMute(boolean mute) {
        WebRtcAudioTrack.setSpeakerMute(mute);
    }

    /**
     * 初始化Render，随后创建Peerconnection并发起呼叫
     */
    public void createConnect(WebrtcLoggableHelp loggableHelp) {
        // Must follow initAdapter. It creates a new EGL context, initialises the renderer, points
        // the proxy sink at it and closes any previous peer client before creating a new one. Then
        // startCall begins signalling, and any accelerator proxy or cellular switch cached while
        // no client existed is applied. Any failure, including a null context from an earlier
        // disconnect, is reported through throwExceptionMsg.
        try {

            Logging.i(TAG, "create connect");

            isPlaying = false;

            // Clears the resolution and its callback flag, so the new stream's first size is
            // reported even if it matches the last one.
            resetStreamInfo();

            // Each call creates a new EGL base. The renderers and the peer client's decoders share
            // its context for this connection.
            final EglBase eglBase = EglBase.create(HmRtcGlobalConfig.rtcForceEgl10);

            final VideoSink localView = HmRtcAdapterImpl.this.initRender(eglBase);

            if (localView == null) {
                throw new NullPointerException("ViewRenderer is not Null, must pass SurfaceViewRenderer or TextureViewRenderer");
            }

            // Frames go to the EGL renderer, or to the Ds view when their texture id is negative.
            // The Ds target is the SurfaceView one if it exists, otherwise the TextureView one,
            // which may also be null.
            if (remoteProxyRenderer != null) {
                remoteProxyRenderer.setTarget(localView, mSurfaceDsRenderer != null? mSurfaceDsRenderer:mTextureDsRenderer, sMainHandler);
            }

            if (remoteSinks != null) {
                remoteSinks.add(remoteProxyRenderer);
            }

            if (HmRtcGlobalConfig.rtc_upload_video_on) {
                HmCameraManager.getInstance().setLocalVideoSink(eglBase , new ProxyVideoSink());
            }

            Context context = mContextRef == null ? null : mContextRef.get();
            if(context == null){
                Logging.e(TAG, "Context ref is null when create Connection");
            }

            if (peerConnectionClient != null) {
                // Stats events on the previous client are turned off, with a 1000 ms period, and
                // the client is closed before the reference is replaced below.
                peerConnectionClient.enableStatsEvents(false, 1000);
                PeerConnectionClient oldClient = peerConnectionClient;
                peerConnectionClient = null;
                oldClient.close();
            }

            // A null context reference makes this line throw, and the catch below turns it into an
            // exception report.
            peerConnectionClient = new PeerConnectionClient(context.getApplicationContext(), eglBase,
                    peerConnectionParameters, this , loggableHelp);
            PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();

            // The platform and command listener are set before the factory is created, so the peer
            // client has them from its first event.
            peerConnectionClient.setGamePlatform(mGamePlatformType);
            peerConnectionClient.setRealGamePlatform(mRealGamePlatformType);
            peerConnectionClient.mCommandListener = mCommandFilter;
            peerConnectionClient.createPeerConnectionFactory(options);

            startCall();

            // Cached values from ConnectAccProxy are applied only after startCall, once the client
            // exists. They stay cached until disconnect or DisconnectAccProxy.
            if(!TextUtils.isEmpty(mCacheAccProxyIp) && mCacheAccProxyPort != 0){
                peerConnectionClient.ConnectAccProxy(mCacheAccProxyIp, mCacheAccProxyPort, mCacheAccProxyUser, mCacheAccProxyPW);
            }

            if(mCacheSwitchToCellularConnection){
                SwitchToCellularConnection(mCacheSwitchToCellularConnection);
                // 提前为false，防止多次调用引起内部代码重复进入
                mCacheSwitchToCellularConnection = false;
            }

        } catch (Exception e) {
            throwExceptionMsg("create connect-->" + ExceptionUtils.toString(e));
        }

    }

    /**
     * Only SurfaceViewRenderer and TextureViewRenderer are recognised. Any other sink leaves both
     * fields null, so createConnect later fails with its NullPointerException.
     */
    private void initRenderInstance(VideoSink renderSink){
        if (renderSink instanceof SurfaceViewRenderer){
            mSurfaceRenderer = (SurfaceViewRenderer) renderSink;
        }else if( renderSink instanceof TextureViewRenderer){
            mTextureRenderer = (TextureViewRenderer) renderSink;
        }
    }

    public void setHmPlayerCallback(HmPlayerCallback callback) {
        synchronized (mPlayerCallbackLock) {
            mPlayerCallback = callback;
        }
    }

    /**
     * Initialises any Ds view, then the EGL renderer, with SCALE_ASPECT_FILL and the shared error
     * callback. It returns the EGL renderer, or null when there is none. A SurfaceView renderer
     * returns early, so the TextureView branches run only when no SurfaceView renderer exists.
     */
    private VideoSink initRender(EglBase mRootEglBase) {
        VideoSink videoSink = null;
        if (mSurfaceDsRenderer != null) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_RENDER_VIEW_TYPE,
                    "DS render view type is SurfaceView,layout is:" + mSurfaceDsRenderer.getRenderLayout() +
                            ",imageRotationDegree:" + imageRotationDegree);
            mSurfaceDsRenderer.init(renderEventCallback);
            mSurfaceDsRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            Logging.d(TAG, "initRender: thread = " + Thread.currentThread() +
                    " ,mSurfaceDsRenderer = " + mSurfaceDsRenderer);
        }
        if (mSurfaceRenderer != null) {
            videoSink = mSurfaceRenderer;
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_RENDER_VIEW_TYPE,
                    "render view type is SurfaceView,layout is:" + mSurfaceRenderer.getRenderLayout() +
                            ",imageRotationDegree:" + imageRotationDegree);
            // With a Ds view beside it, the EGL renderer is not switched to direct surface, since
            // the Ds view receives the decoder surface; without one it follows the global setting.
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
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_RENDER_VIEW_TYPE,
                    "DS render view type is TextureView,layout is:" + mTextureDsRenderer.getRenderLayout() +
                            ",imageRotationDegree:" + imageRotationDegree);
            mTextureDsRenderer.init(renderEventCallback);
            mTextureDsRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            Logging.d(TAG, "initRender: thread = " + Thread.currentThread() +
                    " ,mTextureDsRenderer = " + mTextureDsRenderer);
        }
        if (mTextureRenderer != null) {
            videoSink = mTextureRenderer;
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_RENDER_VIEW_TYPE,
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


    /**
     * Can be called from any thread and more than once. It stops the stats and adapter threads,
     * releases the signalling clients, the peer client, the renderers, camera, audio and bandwidth
     * controller, and clears cached proxy settings. It then clears the context reference so that
     * initAdapter may run again.
     */
    public void disconnect() {
        Logging.e(TAG, "Call disconnect.");
        synchronized (statsHandlerLock) {
            if (statsThreadHandler != null) {
                // The quit is posted as a runnable, so stats work already queued, such as a
                // pending statRunnable or error callback, still runs first.
                statsThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        statsThreadHandler.getLooper().quit();
                        statsThreadHandler = null;
                    }
                });
            }
        }
        synchronized (mInstanceLock) {
            // The camera is uninstalled only on API 21 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                HmCameraWrapper.getInstance().uninstallCamera();
            }
            mInstance = null;
        }
        if (mCommandFilter != null) {
            mCommandFilter.uninit();
        }
        synchronized (mMainHandlerLock) {
            if (mMainHandler != null) {
                mMainHandler.getLooper().quit();
                mMainHandler = null;
            }
        }
        // preRelease runs before the peer client is closed; the full disconnect of signal v1
        // follows after it.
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
        // Clearing the targets makes the proxy drop any frame still arriving from the decoder
        // while the renderers are released.
        if (remoteProxyRenderer != null) {
            remoteProxyRenderer.setTarget(null, null, null);
        }
        if (HmRtcGlobalConfig.rtc_upload_video_on) {
            HmCameraManager.getInstance().setLocalProxyVideoSinkTarget(null);
            HmCameraManager.getInstance().release();
        }
        if (HmRtcGlobalConfig.rtcEnableShareStreaming) {
            ShareStreamingManager.getInstance().stop();
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_SHARE_STREAMING_STOP);
        }
        if (remoteSinks != null) {
            remoteSinks.clear();
        }
        // The peer client is closed before the signalling client disconnects, so no answer or
        // candidate is sent for a closing connection.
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
        // Renderers are released after the peer connection is closed, so the decoder no longer
        // writes into their surfaces.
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
        // Offer and candidate state is cleared so that a new session is not taken as a duplicate.
        mAlreadyRecvOfferSdp = false;
        mAlreadyRecvRemoteCandidates.clear();
        mCacheAccProxyIp = "";
        mCacheAccProxyPort = 0;
        mCacheAccProxyUser = "";
        mCacheAccProxyPW = "";
        Logging.e(TAG, "Call disconnect end.");
    }

    /**
     * Each renderer is released and its field nulled, so a second call does nothing. Ds views are
     * hidden first so they leave the layout before their surfaces go away.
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
        // The local preview is released only when upload video is on, matching initAdapter, which
        // only keeps it then.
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
     * The error is recorded even without a session. The streamer callback gets onRtcError on the
     * main looper only while the context and adapter handler still exist.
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
        processRunOnUiThread(MSG_REPORT_ERROR, errorMessage, null);
    }

    /**
     * Records the sent answer sdp, join and candidate messages for stats. The first argument is
     * not read. A JSON error in an answer is recorded as an error event and an empty sdp is logged
     * instead.
     */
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
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_SENT_ANSWER, sdp);
            return;
        }

        if ("join".equalsIgnoreCase(type)) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_SENT_JOIN);
            return;
        }

        if ("candidate".equalsIgnoreCase(type)) {
            String candidate = "";
            try {
                candidate = msgJO.getString("candidate");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_SENT_CANDIDATE, candidate);
        }
    }

    /**
     * Always recorded. The streamer callback gets onConnectFailed, or onRtcError when no callback
     * is set, only while a session is live.
     */
    public void connectFailedInternal(String description) {
        RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_CONNECT_FAIL, description);
        Context context = mContextRef == null ? null : mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when connectFailedInternal.");
            return;
        }
        processRunOnUiThread(MSG_CONNECT_FAILED_INTERNAL, description, null);
    }


    /**
     * Splits "url@user:password". For example, "turn:h:3478?transport=tcp@u:p" gives the URL
     * "turn:h:3478?transport=tcp", user "u" and password "p". Only the text between the first and
     * second colon of the credential part becomes the password. A missing '@' or ':' returns null.
     */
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
     * Parses a comma-separated list. An entry starting with "stun:" is rewritten to "turn:". An
     * entry is kept only if it contains '@' and "transport=tcp" and starts with "turn:", so plain
     * STUN or UDP servers never reach the X86 peer connection.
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
     * Resets the offer and candidate state, then starts one path. X86 builds the peer connection
     * at once with the coturn list. The websocket path connects and schedules the socket.io
     * fallback check. Otherwise socket.io joins the room. Exceptions from the clients are
     * reported, not thrown.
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
            throwExceptionMsg("connectToRoom-->" + ExceptionUtils.toString(e));
        }
    }

    /**
     * Posts to the adapter thread. The lock keeps disconnect from nulling the handler between the
     * check and the post. False means the session is gone and the work was dropped.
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

    /**
     * Same pattern as postRunnableToThread, for the stats thread.
     */
    private boolean postRunnableToStatThread(Runnable runnable) {
        synchronized (statsHandlerLock) {
            if (statsThreadHandler == null) {
                return false;
            }
            statsThreadHandler.post(runnable);
            return true;
        }
    }

    /**
     * Signal v1 room join. The peer connection is built on the adapter thread with the server's
     * ICE list; createPeerConnectionInternal ignores the call if an earlier path has already built
     * one.
     */
    @Override
    public void onConnectedToRoom(final List<PeerConnection.IceServer> iceServers) {
        Context context = mContextRef == null ? null : mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when onConnectedToRoom.");
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_COUNTLY_ERROR, "Context is null when onConnectedToRoom");
            return;
        }
        if (!postRunnableToThread(new Runnable() {
            @Override
            public void run() {
                Logging.d(TAG, "creating PeerConnection by SignalV1");
                createPeerConnectionInternal(iceServers);
            }
        })) {
            Logging.e(TAG, "Fatal error: mMainHandler is null when onConnectedToRoom.");
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_COUNTLY_ERROR, "mMainHandler is null when onConnectedToRoom");
            return;
        }

        // MSG_ON_CONNECT_ROOM has no case in the dispatcher, so this message reaches its default
        // branch.
        processRunOnUiThread(MSG_ON_CONNECT_ROOM, iceServers, null);
    }

    /**
     * Disconnects a websocket client on the main looper, so that onRemoteDescription does not
     * block the adapter thread. A failure is reported, not thrown.
     */
    private class SignalV2ReleaseRunnable implements Runnable {
        private WebSocketRTCClient wsSocket;
        SignalV2ReleaseRunnable(WebSocketRTCClient wsSocketClient) {
            wsSocket = wsSocketClient;
        }

        @Override
        public void run() {
            try {
                if (wsSocket != null) {
                    wsSocket.disconnect();
                    wsSocket = null;
                }
            } catch (Exception exception) {
                myself.throwExceptionMsg("Exception, call: SignalV2ReleaseRunnable, " + exception.toString());
            }
        }
    }

    // Callback fired once remote SDP is received.
    @Override
    public void onRemoteDescription(final SessionDescription sdp) {
        // The platform is read under the lock that setGSUrl writes with, so the signal type
        // recorded for the offer matches the path that is in use.
        synchronized (mSignalHttpSwitchToSignalV1V2Lock) {
            if (mGamePlatformType == GamePlatformType.X86) {
                RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_RECEIVED_OFFER_SIGNAL_TYPE,"signalhttp");
            } else {
                RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_RECEIVED_OFFER_SIGNAL_TYPE,"signalv1");
            }
        }

        RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_RECEIVE_OFFER,sdp.description);

        Context context = mContextRef == null ? null : mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when onRemoteDescription.");
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_COUNTLY_ERROR,"Context is null when onRemoteDescription");
            return;
        }

        // The offer is applied on the adapter thread, which gives it a fixed order with candidates
        // and the websocket fallback check.
        boolean sucess = postRunnableToThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mAlreadyRecvOfferSdp) {
                        Logging.e(TAG, "Already set remote description.");
                        return;
                    }

                    //断开socket v2
                    if (mWebSocketClient != null) {
                        // The field is nulled here, so answers and candidates from now on go
                        // through socket.io, the path that delivered this offer.
                        postRunnableToUiThread(new SignalV2ReleaseRunnable(mWebSocketClient));
                        mWebSocketClient = null;
                    }

                    try {
                        // If setting the offer fails, the flag stays false, so a later offer from
                        // either path can still be applied.
                        peerConnectionClient.setRemoteDescription(sdp);
                    } catch (Exception exception) {
                        throwExceptionMsg("onRemoteDescription-->" + ExceptionUtils.toString(exception));
                        return;
                    }

                    mAlreadyRecvOfferSdp = true;
                    mAlreadyRecvRemoteCandidates.clear();
                } catch (Exception exception) {
                    throwExceptionMsg("onRemoteDescription-->" + ExceptionUtils.toString(exception));
                }
            }
        });
        if (!sucess) {
            Logging.e(TAG, "Fatal error: mMainHandler is null when onRemoteDescription.");
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_COUNTLY_ERROR,"mMainHandler is null when onRemoteDescription");
            return;
        }

        processRunOnUiThread(MSG_ON_REMOTE_DESCRIPTION, sdp, null);
    }

    /**
     * Data-channel bytes from the current peer client go to the streamer callback under its lock.
     * Messages from a replaced client are only recorded.
     */
    @Override
    public void onMessage(final byte[] payload, Object rtcInstance) {
        if (peerConnectionClient != rtcInstance) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_PEER_CONNECTION_NOT_EQUAL,
                    "onMessage,current:" + peerConnectionClient +
                            "expired:" + rtcInstance);
            return;
        }

        synchronized (mStreamerCallbackLock) {
            if (mStreamerCallback != null) {
                mStreamerCallback.onMessage(payload);
            } else {
                Logging.e(TAG, "mStreamCallback is null");
            }
        }
    }

    /**
     * JSON data-channel messages are wrapped as a kGeneralJson common message with time 0.
     */
    @Override
    public void onDcJsonMessage(final byte[] payload, Object rtcInstance) {
        if (peerConnectionClient != rtcInstance) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_PEER_CONNECTION_NOT_EQUAL,
                    "onDcJsonMessage, current:" + peerConnectionClient +
                            "expired:" + rtcInstance);
            return;
        }

        synchronized (mStreamerCallbackLock) {
            if (mStreamerCallback != null) {
                HmStreamerCallback.MsgPayload pData = new HmStreamerCallback.MsgPayload();
                pData.bytes = payload;
                pData.reserve = null;
                mStreamerCallback.onCommonMessage(HmStreamerCallback.MsgId.kGeneralJson, 0L, pData);
            } else {
                Logging.e(TAG, "mStreamCallback is null");
            }
        }
    }

    @Override
    public void onThrowSignalExceptionMsg(String message) {
        throwExceptionMsg(message);
    }

    @Override
    public void onReportEvent(int id, String msg) {
        RtcCountlyUtil.recordEvent(id, msg);
    }

    /**
     * Unlike throwExceptionMsg, this marks the message as not report-only for the streamer
     * callback.
     */
    public void onPeerErrorFromWebrtcCpp(String errorMsg) {
        internalThrowExceptionMsg(errorMsg, false);
    }

    /**
     * Handled as a disconnect of the current client with an empty reason. The message text is not
     * used.
     */
    @Override
    public void forceDisconnectRTC(String msg) {
        onDisconnected("", peerConnectionClient);
    }

    /**
     * Shared by signal v1 and v2 (through onWebSocketRemoteIceCandidate). Each candidate is
     * recorded, then added on the adapter thread unless its sdp was already seen.
     */
    @Override
    public void onRemoteIceCandidate(final IceCandidate candidate) {
        RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_RECEIVE_CANDIDATE,candidate.sdp);

        Context context = mContextRef == null ? null : mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when onRemoteIceCandidate.");
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_COUNTLY_ERROR,"context is null when onRemoteIceCandidate");
            return;
        }

        boolean sucess = postRunnableToThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (peerConnectionClient == null) {
                        Logging.e(
                                TAG, "Received ICE candidate for a non-initialized peer connection.");
                        throwExceptionMsg("onRemoteIceCandidate-->" + "peerConnectionClient is null");
                        return;
                    }

                    //去除重复candidate
                    if (mAlreadyRecvRemoteCandidates.contains(candidate.sdp)) {
                        Logging.e(TAG, "Already Received ICE candidate for peer connection.");
                        return;
                    }

                    // The sdp is marked as seen before it is added, so a candidate whose add
                    // throws is not retried when it arrives again.
                    mAlreadyRecvRemoteCandidates.add(candidate.sdp);
                    peerConnectionClient.addRemoteIceCandidate(candidate);
                } catch (Exception exception) {
                    throwExceptionMsg("onRemoteIceCandidate-->" + ExceptionUtils.toString(exception));
                }
            }
        });
        if (!sucess) {
            Logging.e(TAG, "Fatal error: mMainHandler is null when onRemoteIceCandidate.");
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_COUNTLY_ERROR,"mMainHandler is null when onRemoteIceCandidate");
            return;
        }

        processRunOnUiThread(MSG_ON_REMOTE_ICE_CANDIDATE, candidate, null);
    }

    /**
     * Removals are passed to the peer client on the adapter thread. A null client is only logged,
     * unlike the add path, which also reports an exception.
     */
    @Override
    public void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates) {
        Context context = mContextRef == null ? null : mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when onRemoteIceCandidatesRemoved.");
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_COUNTLY_ERROR,"context is null when onRemoteIceCandidatesRemoved");
            return;
        }

        boolean sucess = postRunnableToThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (peerConnectionClient == null) {
                        Logging.e(TAG,
                                "Received ICE candidate removals for a non-initialized peer connection.");
                        return;
                    }
                    peerConnectionClient.removeRemoteIceCandidates(candidates);
                } catch (Exception exception) {
                    throwExceptionMsg("onRemoteIceCandidateRemoved-->" + ExceptionUtils.toString(exception));
                }
            }
        });
        if (!sucess) {
            Logging.e(TAG, "Fatal error: mMainHandler is null when onRemoteIceCandidatesRemoved.");
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_COUNTLY_ERROR,"mMainHandler is null when onRemoteIceCandidatesRemoved");
            return;
        }

        processRunOnUiThread(MSG_ON_REMOTE_ICE_CANDIDATES_REMOVED, candidates, null);
    }

    /**
     * The signal v1 channel closed. The streamer callback hears onSignalDisconnected on the main
     * looper while the session is live.
     */
    @Override
    public void onChannelClose() {
        RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_SIGNAL_DISCONNECTED);
        postRunnableToUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (mStreamerCallbackLock) {
                    if (mStreamerCallback != null) {
                        mStreamerCallback.onSignalDisconnected();
                    }
                }
            }
        });
    }

    @Override
    public void onChannelError(final String description) {
        // Only "connect_error" is passed to the UI path as MSG_ON_CHANNEL_ERROR; every other description is
        // handled as an error through reportError.
        if ("connect_error".equals(description)) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_CONNECT_FAIL,description);

            Context context = mContextRef == null ? null : mContextRef.get();
            if (context == null) {
                Logging.e(TAG, "Fatal error: context is null when onChannelError.");
                return;
            }

            processRunOnUiThread(MSG_ON_CHANNEL_ERROR, description, null);
        } else {
            reportError(description);
        }
    }


    /**
     * On the X86 path the GS callback is told that the peer connection exists, with a null sdp and
     * the local flag set. Other platforms do nothing here.
     */
    @Override
    public void onCreatePeerConnectionSuccess(Object rtcInstance) {
        if (peerConnectionClient != rtcInstance) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_PEER_CONNECTION_NOT_EQUAL,
                    "onCreatePeerConnectionSuccess,current:" + peerConnectionClient +
                            "expired:" + rtcInstance);
            return;
        }

        synchronized (mMainHandlerLock) {
            if (mMainHandler == null) {
                Logging.e(TAG, "mMainHandler is empty");
                return;
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mGamePlatformType == GamePlatformType.X86) {
                        remoteSdpOperate(null, true);
                    }
                }
            });
        }

    }

    /**
     * Status text is recorded when non-empty and always forwarded while the session is live.
     */
    @Override
    public void onChannelConnectStatus(final String status) {
        if (!TextUtils.isEmpty(status)) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_SIGNAL_STATUS,status);
        }
        Context context = mContextRef == null ? null : mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when onChannelConnectStatus.");
            return;
        }

        processRunOnUiThread(MSG_ON_CHANNEL_CONNECT_STATUS, status, null);
    }

    /**
     * After the signal v1 channel connects, the join message is sent on the adapter thread. It is
     * sent only when a peer client exists that is not yet ICE-connected and signal v1 is still
     * active; each other case is reported as an exception.
     */
    @Override
    public void onChannelConnected() {
        RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_SIGNAL_CONNECT_SUCCESS);

        Context context = mContextRef == null ? null : mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when onChannelConnected.");
            return;
        }

        boolean sucess = postRunnableToThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (peerConnectionClient == null) {
                        onThrowPeerExceptionMsg("Fatal error: peerConnectionClient is null when send join msg.", peerConnectionClient);
                        return;
                    }
                    if (peerConnectionClient.isICEConnected()) {
                        onThrowPeerExceptionMsg("Fatal error: Send join on CONNECTED state.", peerConnectionClient);
                        return;
                    }

                    if (appRtcClient != null) {
                        appRtcClient.sendJoinMsgToRoom();
                    } else {
                        onThrowPeerExceptionMsg("Fatal error: appRtcClient is null when send join msg.", peerConnectionClient);
                    }
                } catch (Exception exception) {
                    throwExceptionMsg("onChannelConnected-->" + ExceptionUtils.toString(exception));
                }
            }
        });
        if (!sucess) {
            Logging.e(TAG, "Fatal error: mMainHandler is null when onChannelConnected.");
            return;
        }

        processRunOnUiThread(MSG_ON_CHANNEL_CONNECTED, null, null);
    }

    /**
     * Outgoing signal v1 messages are recorded, then handed to the streamer callback with the
     * event as destination and the second argument as type.
     */
    @Override
    public void onChannelSendMessage(final String event, final String uniq, final JSONObject params) {
        Context context = mContextRef == null ? null : mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when onChannelSendMessage.");
            return;
        }

        reportSendMessage(event, uniq, params);

        Bundle data = new Bundle();
        data.putString(ON_CHANNEL_SEND_MESSAGE_TO, event);
        data.putString(ON_CHANNEL_SEND_MESSAGE_TYPE, uniq);
        processRunOnUiThread(MSG_ON_CHANNEL_SEND_MESSAGE, params, data);
    }

    // This method is called when the local description for peer has been created.
    @Override
    public void onLocalDescriptionCreated(final SessionDescription sdp, Object rtcInstance) {
        // Records the answer creation. The UI message then asks the streamer callback to start,
        // which is skipped when a GS URL is set.
        if (peerConnectionClient != rtcInstance) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_PEER_CONNECTION_NOT_EQUAL,
                    "onLocalDescriptionCreated,current:" + peerConnectionClient +
                            "expired:" + rtcInstance);
            return;
        }

        RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_CREATE_ANSWER);

        Context context = mContextRef == null ? null : mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when callbackCreateAnswer.");
            return;
        }

        processRunOnUiThread(MSG_ON_LOCAL_DESCRIPTION_CREATED, sdp, null);
    }

    /**
     * Sends the answer on the adapter thread. On X86 it goes to the GS callback with the local
     * flag cleared; otherwise through the websocket if it is still active, else through socket.io.
     */
    @Override
    public void onLocalDescriptionSet(final SessionDescription sdp, Object rtcInstance) {
        if (peerConnectionClient != rtcInstance) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_PEER_CONNECTION_NOT_EQUAL,
                    "onLocalDescriptionSet,current:" + peerConnectionClient +
                            "expired:" + rtcInstance);
            return;
        }

        Context context = mContextRef == null ? null : mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when onLocalDescription.");
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_COUNTLY_ERROR,"context is null when onLocalDescriptionSet");
            return;
        }

        boolean success = postRunnableToThread(new Runnable() {
            @Override
            public void run() {
                // The path is chosen when the runnable runs, not when the event arrived, so a
                // client released in between is not used.
                if (mGamePlatformType == GamePlatformType.X86) {
                    remoteSdpOperate(sdp, false);
                } else if (mWebSocketClient != null) {
                    mWebSocketClient.sendAnswer(sdp);
                } else if (appRtcClient != null) {
                    try {
                        appRtcClient.sendAnswerSdp(sdp);
                    } catch (Exception exception) {
                        throwExceptionMsg("sendAnswerSdp-->" + ExceptionUtils.toString(exception));
                    }
                }
            }
        });
        if (!success) {
            Logging.e(TAG, "Fatal error: mMainHandler is null when onLocalDescriptionSet.");
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_COUNTLY_ERROR,"mMainHandler is null when onLocalDescriptionSet");
            return;
        }

        processRunOnUiThread(MSG_ON_LOCAL_DESCRIPTION_SET, sdp, null);
    }

    // Send Ice candidate to the other participant.
    @Override
    public void onIceCandidate(final IceCandidate candidate, Object rtcInstance) {
        // Drops candidates from a replaced client. Accepted ones are recorded before the context
        // check.
        if (peerConnectionClient != rtcInstance) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_PEER_CONNECTION_NOT_EQUAL,
                    "onIceCandidate,current:" + peerConnectionClient +
                            "expired:" + rtcInstance);
            return;
        }

        Context context = mContextRef == null ? null : mContextRef.get();
        RtcCountlyUtil.recordEvent(13254,candidate.toString());
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when onIceCandidate.");
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_COUNTLY_ERROR,"context is null when onIceCandidate");
            return;
        }

        boolean success = postRunnableToThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A cloud rule can drop all local candidates for this room. If the check
                    // itself throws, the failure is reported and the candidate is still sent.
                    if (HmRtcGlobalConfig.dropClientCandidate(mRoomId)) {
                        return;
                    }
                } catch (Exception exception) {
                    throwExceptionMsg("onIceCandidate-->" + ExceptionUtils.toString(exception));
                }

                //忽略host Candidate
                if (candidate.isHostGenaration()) {
                    Logging.i(TAG, "Ignore this Local Candidate, don't send to ROM.");
                    return;
                }

                // The websocket is preferred while it exists. Candidates go to socket.io only
                // after a v1 offer has released it, or when v2 was never used.
                if (mWebSocketClient != null) {
                    mWebSocketClient.sendIceCandidate(candidate);
                } else if (appRtcClient != null) {
                    try {
                        appRtcClient.sendLocalIceCandidate(candidate);
                    } catch (Exception exception) {
                        throwExceptionMsg("sendLocalIceCandidate-->" + ExceptionUtils.toString(exception));
                    }
                }
            }
        });
        if (!success) {
            Logging.e(TAG, "Fatal error: mMainHandler is null when onIceCandidate.");
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_COUNTLY_ERROR,"mMainHandler is null when onIceCandidate");
            return;
        }

        processRunOnUiThread(MSG_ON_ICE_CANDIDATE, candidate, null);
    }

    /**
     * Sends the removed local ICE candidates to the signaling server.
     */
    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates, final Object sender) {
        if(peerConnectionClient != sender) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_PEER_CONNECTION_NOT_EQUAL, "onIceCandidatesRemoved,current:" + peerConnectionClient + "expired:" + sender);
            return;
        }

        Context context = mContextRef == null ? null : mContextRef.get();
        if (null == context) {
            Logging.e(TAG, "Fatal error: context is null when onIceCandidatesRemoved.");
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_COUNTLY_ERROR, "context is null when onIceCandidatesRemoved");
            return;
        }
        boolean result = postRunnableToThread(new Runnable() {
            @Override
            public void run() {
                // Only signal v1 is sent removals; while a websocket client exists they are not
                // sent anywhere.
                if (mWebSocketClient == null && appRtcClient != null) {
                    try {
                        appRtcClient.sendLocalIceCandidateRemovals(candidates);
                    } catch (Exception e) {
                        throwExceptionMsg("sendLocalIceCandidateRemovals-->" + ExceptionUtils.toString(e));
                    }
                }
            }
        });
        if(!result) {
            Logging.e(TAG, "Fatal error: mMainHandler is null when onIceCandidatesRemoved.");
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_COUNTLY_ERROR, "mMainHandler is null when onIceCandidatesRemoved");
            return;
        }
        processRunOnUiThread(MSG_ON_ICE_CANDIDATES_REMOVED, candidates, null);
    }

    // -----Implementation of PeerConnectionClient.PeerConnectionEvents.---------
    @Override
    public void onConnected(final Object sender) {
        // Marks the session connected, stores the time since startCall as the connect time, and
        // turns on stats every 1000 on the adapter thread. It then notifies the streamer callback
        // and, when share streaming is on, registers for key-frame requests.
        if(peerConnectionClient != sender) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_PEER_CONNECTION_NOT_EQUAL, "onConnected,current:" + peerConnectionClient + "expired:" + sender);
            return;
        }

        RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_CONNECT_SUCCESS);
        currentConnectStatus = true;
        Logging.e(TAG, "peerConnectionClient onConnected:" + currentConnectStatus);
        isPlaying = true;
        long timeDelta = System.currentTimeMillis() - callStartedTimeMs;
        //连接耗时计算
        mFrameDelayInfo.setNetTime(timeDelta);

        Context context = mContextRef == null ? null : mContextRef.get();
        if (null == context) {
            Logging.e(TAG, "Fatal error: context is null when onConnected.");
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_COUNTLY_ERROR, "context is null when onConnected");
            return;
        }
        boolean result = postRunnableToThread(new Runnable() {
            @Override
            public void run() {
                try {
                    peerConnectionClient.enableStatsEvents(true, 1000);
                } catch (Exception e) {
                    throwExceptionMsg("onConnected-->" + ExceptionUtils.toString(e));
                }
            }
        });
        if(!result) {
            Logging.e(TAG, "Fatal error: mMainHandler is null when onConnected.");
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_COUNTLY_ERROR, "mMainHandler is null when onConnected");
            return;
        }
        processRunOnUiThread(MSG_ON_CONNECTED, null, null);
        if (HmRtcGlobalConfig.rtc_upload_video_on) {
            GamePlatformType type = GamePlatformType.ARM;
        }
        if (HmRtcGlobalConfig.rtcEnableShareStreaming) {
            ShareStreamingManager.getInstance().setKeyFrameRequestCallBack(this);
        }
    }

    /**
     * Share streaming asks for a key frame, which is requested from both decoders.
     */
    @Override
    public void onKeyFrameRequested() {
        Logging.d(TAG, "onKeyFrameRequested");
        requestKeyFrame();
    }

    /**
     * Only restores the connected flag, so stats parsing resumes. No callback is sent.
     */
    @Override
    public void onReConnected(final Object sender) {
        if(peerConnectionClient != sender) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_PEER_CONNECTION_NOT_EQUAL, "onReConnected,current:" + peerConnectionClient + "expired:" + sender);
            return;
        }

        RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_PEER_CONN_RE_CONNECTED);
        currentConnectStatus = true;
        Logging.e(TAG, "peerConnectionClient onReConnected:" + currentConnectStatus);
    }

    /**
     * Records the failure kind, stops stats parsing and sets mRtcDisconnected. disconnect
     * therefore resets the websocket client instead of disconnecting it, and a later initAdapter
     * with the same v2 URL can reuse it.
     */
    @Override
    public void onDisconnected(final String error_str, final Object sender) {
        if(peerConnectionClient != sender) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_PEER_CONNECTION_NOT_EQUAL, "onDisconnected,current:" + peerConnectionClient + "expired:" + sender);
            return;
        }

        if("PEER_CONNECTION_FAILED".equalsIgnoreCase(error_str)) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_PEER_CONN_DISCONNECT);
        }
        if("ICE_CONNECTION_FAILED".equalsIgnoreCase(error_str)) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_ICE_CONNECTION_FAILED);
        }

        currentConnectStatus = false;
        Logging.e(TAG, "peerConnectionClient onDisconnected:" + currentConnectStatus);
        Context context = mContextRef == null ? null : mContextRef.get();
        if (null == context) {
            Logging.e(TAG, "Fatal error: context is null when onDisconnected.");
            return;
        }
        if(android.os.Build.VERSION.SDK_INT < 21) {
            // Below API 21 the EGL surfaces of the renderers are released here.
            Logging.e(TAG, "Android API " + android.os.Build.VERSION.SDK_INT + " is lower than 21,executing the following code");
            if(null != mSurfaceRenderer) {
                mSurfaceRenderer.releaseEglSurface();
            }
            if(null != mTextureRenderer) {
                mTextureRenderer.releaseEglSurface();
            }
        }
        // Set before the UI message, so a disconnect triggered from the streamer callback already
        // sees it.
        mRtcDisconnected = true;
        processRunOnUiThread(MSG_ON_DISCONNECTED, error_str, null);
        if (HmRtcGlobalConfig.rtcEnableShareStreaming) {
            ShareStreamingManager.getInstance().clearKeyFrameRequestCallBack();
        }
    }

    @Override
    public void onSwitchToRtmpStreaming(final Object sender) {
        if(peerConnectionClient != sender) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_PEER_CONNECTION_NOT_EQUAL, "onSwitchToRtmpStreaming,current:" + peerConnectionClient + "expired:" + sender);
            return;
        }
        processRunOnUiThread(MSG_ON_SWITCH_TO_RTMP, null, null);
    }

    /**
     * The code travels as a decimal string; the dispatcher parses it back with Integer.valueOf.
     */
    @Override
    public void onAccProxyConnectStateChange(int code, final Object sender) {
        if(peerConnectionClient != sender) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_PEER_CONNECTION_NOT_EQUAL, "onAccProxyConnectStateChange,current:" + peerConnectionClient + "expired:" + sender);
            return;
        }
        Logging.i(TAG, "onAccProxyConnectStateChange code:" + code);
        processRunOnUiThread(MSG_ON_ACCPROXY_CONNECT_STATE_CHANGE, code + "", null);
    }

    /**
     * Both ints travel as strings in the Bundle and are parsed back in the dispatcher.
     */
    @Override
    public void onSwitchConnectionCallback(int code, int networkType, final Object sender) {
        if(peerConnectionClient != sender) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_PEER_CONNECTION_NOT_EQUAL, "onSwitchConnectionCallback,current:" + peerConnectionClient + "expired:" + sender);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("code", code + "");
        bundle.putString("network_type", networkType + "");
        processRunOnUiThread(MSG_ON_SWITCH_CONNECT_CALLBACK, null, bundle);
    }

    /**
     * Native events are routed by code. The four first-frame stages pass value as a timestamp
     * string that the onIDR methods parse back to a long. The IP list and native warnings have
     * their own handlers. Any other code goes to the recorder callback with value as the event
     * time.
     */
    @Override
    public void onCountlyCallback(final int code, final long value, final String message) {
        switch(code) {
            case RtcCountlyConstants.RTC_VIDEO_FRAME_ELAPSED_TIME:
                processRunOnUiThread(MSG_ON_VIDEO_FRAME_ELAPSED_TIME, message, null);
                break;
            case RtcCountlyConstants.RTC_STREAMER_IP_ADDRESS:
                onConnectionIPChanged(message);
                break;
            case RtcCountlyConstants.RTC_COUNTLY_ERROR:
                onRtcNativeWarning(message);
                break;
            case RtcCountlyConstants.RTC_FIRST_FRAME_RECVED:
                onIDRArrived(String.valueOf(value));
                break;
            case RtcCountlyConstants.RTC_FIRST_FRAME_DECODED:
                onIDRDecoded(String.valueOf(value));
                break;
            case RtcCountlyConstants.RTC_FIRST_FRAME_READY_TO_RENDER:
                onIDRReadyToRender(String.valueOf(value));
                break;
            case RtcCountlyConstants.RTC_FIRST_FRAME_RENDERED:
                onIDRRendered(String.valueOf(value));
                break;

            default:
                recordCountlyEventLocal(code, message, value);
                break;
        }
    }
    /**
     * The X86 input data channel opened; the streamer callback hears it on the main looper.
     */
    @Override
    public void onX86DataChannelOpen(final Object sender) {
        if(peerConnectionClient != sender) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_PEER_CONNECTION_NOT_EQUAL, "onX86DataChannelOpen, current:" + peerConnectionClient + "expired:" + sender);
            return;
        }
        processRunOnUiThread(MSG_ON_X86_INPUT_OPEN, null, null);
    }

    @Override
    public void onX86DataChannelClose(final Object sender) {
        if(peerConnectionClient != sender) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_PEER_CONNECTION_NOT_EQUAL, "onX86DataChannelClose, current:" + peerConnectionClient + "expired:" + sender);
            return;
        }
        processRunOnUiThread(MSG_ON_X86_INPUT_CLOSE, null, null);
    }

    /**
     * A null payload becomes the string "null" through the concatenation. recvTime is rebuilt from
     * its decimal text in the dispatcher.
     */
    @Override
    public void onX86DataChannelPong(String payload, long recvTime, final Object sender) {
        if(peerConnectionClient != sender) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_PEER_CONNECTION_NOT_EQUAL, "onX86DataChannelPong, current:" + peerConnectionClient + "expired:" + sender);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("payload", payload + "");
        bundle.putString("recvTime", recvTime + "");
        processRunOnUiThread(MSG_ON_X86_INPUT_PONG, null, bundle);
    }

    private static final int STREAMER_STATS_NUM = -1;

    /**
     * A missing, zero or unparsable value all map to -1. For example, "25" gives 25, while "0",
     * "abc" and null give -1.
     */
    private long getStreamerStatLong(String value) {
        if(value == null) {
            return STREAMER_STATS_NUM;
        }
        long ret = -1;
        try {
            ret = Long.parseLong(value);
            if(ret == 0) {
                ret = -1;
            }
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * Reads the streamer's own stats, one group per inner array. Each value is matched by name and
     * failures skip just that value. Names not listed go to fillJankInfo. Nothing is read before
     * the connection is up.
     */
    private void parseStreamerInfo(StatsReport.Value[][] values) {
        if(null == values) {
            Logging.d(TAG, "parseStreamerInfo values null");
            return;
        }
        if(!currentConnectStatus) return;
        for (StatsReport.Value[] itemVal : values) { //itemVal - kbps, fps ....
            if(null == itemVal) {
                Logging.d(TAG, "parseStreamerInfo val null");
                continue;
            }
            for (StatsReport.Value val : itemVal) {
                try {
                    if ("available_bw_kbps".equals(val.name)) {
                        updateAvailableBandWidth(getLong(val.value, -1));
                    } else if("inputFps".equals(val.name)) {
                        mFrameDelayInfo.setStreamerInputFps(getStreamerStatLong(val.value));
                    } else if("sendFps".equals(val.name)) {
                        mFrameDelayInfo.setStreamerSendFps(getStreamerStatLong(val.value));
                    } else if("sendKbps".equals(val.name)) {
                        mFrameDelayInfo.setStreamerSendKbps(getStreamerStatLong(val.value));
                    } else if ("audioCaptureDelay".equals(val.name)) {
                        try{
                            int audioCaptureDelay = adjustAvDelayInfo("audio capture delay", Integer.parseInt(val.value),
                                    HmRtcGlobalConfig.hmRtcAvDelaySdk.mAudioCaptureParameters);
                            mFrameDelayInfo.setAudioCaptureDelay(audioCaptureDelay);
                        }catch (Exception e){
                            Logging.w(TAG, "parseStreamerInfo audioCaptureDelay value is illegal");
                        }
                        // Set even when the value cannot be parsed. Because this runs after
                        // parseStateIntoDelayInfo within a stats cycle, the delays that depend on
                        // it start filling on the next cycle.
                        isReceivedStreamerAvDelayInfo = true;
                    } else if ("audioEncodeDelay".equals(val.name)) {
                        try{
                            int audioEncodeDelay = adjustAvDelayInfo("audio encode delay", Integer.parseInt(val.value),
                                    HmRtcGlobalConfig.hmRtcAvDelaySdk.mAudioEncodeParameters);
                            mFrameDelayInfo.setAudioEncodeDelay(audioEncodeDelay);
                        }catch (Exception e){
                            Logging.w(TAG, "audioEncodeDelay value is illegal");
                        }
                    } 
                    else if("streamerWeaklyNet".equals(val.name)) {
                        if(HmRtcGlobalConfig.rtcEnableWeaklyNetDebug) {
                            Logging.d(TAG, "streamerWeaklyNet:" + val.value);
                        }
                        try {
                            parseStreamerWeaklyInfo(val.value);
                        }catch (Exception e) {
                            Logging.w(TAG, "parseStreamerWeaklyInfo streamerWeaklyNet exception:" + e.toString());
                        }
                    }
                    else {
                        /**stall --- 上报卡顿信息**/
                        mFrameDelayInfo.fillJankInfo(val.name, val.value);
                    }
                } catch (Exception e) {
                    continue;
                }
            }
        }
    }

    /**
     * Samples the audio output state into a 12-field string for the stats snapshot. Fields that
     * need a newer API level stay empty. Stream type defaults to STREAM_MUSIC unless API 26+
     * attributes from the peer client give another.
     */
    private void UpdateAudioDeviceState() {
        if(!currentConnectStatus) return;
         /**底层应用播放器 状态**/
        Context context = mContextRef == null ? null : mContextRef.get();
        if (null == context) {
            Logging.e(TAG, "Fatal error: context is null when getAudioDeviceState.");
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_COUNTLY_ERROR, "context is null when getAudioDeviceState");
            mFrameDelayInfo.setAudioDeviceState("aaaaaaaaaaa");
            return;
        }

        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String bluetoothScoOn = mAudioManager.isBluetoothScoOn() ? "1" : "0";
        String speakerphoneOn =  mAudioManager.isSpeakerphoneOn() ? "1" : "0";
        String musicActive = mAudioManager.isMusicActive() ? "1" : "0";
        String volumeFixed = "";
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            volumeFixed = mAudioManager.isVolumeFixed() ? "1" : "0";
        }
        String usage = "";
        int streamType = AudioManager.STREAM_MUSIC;
        String contentType="",flags="";
        AudioAttributes mAudioAttributes = peerConnectionClient.getInUsedAudioAttributes();
        if(mAudioAttributes != null) {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                contentType = mAudioAttributes.getContentType() + "";
                usage = mAudioAttributes.getUsage() + "";
                flags = mAudioAttributes.getFlags() + "";
            }
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // The mute and volume fields below use this stream type, so they describe the
                // stream the peer client is playing on.
                streamType = mAudioAttributes.getVolumeControlStream();
            }
        }

        String streamMute = "";
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            streamMute = mAudioManager.isStreamMute(streamType) ? "1" : "0";
        }

        // Fields joined by "a": mode, stream type, content type, usage, flags, bluetooth SCO,
        // speakerphone, music active, stream mute, volume fixed, volume, max volume
        String mutiString =  mAudioManager.getMode() + "a" +
                streamType  + "a" +
                contentType  + "a" +
                usage  + "a" +
                flags  + "a" +
                bluetoothScoOn  + "a" +
                speakerphoneOn  + "a" +
                musicActive  + "a" +
                streamMute  + "a" +
                volumeFixed  + "a" +
                mAudioManager.getStreamVolume(streamType)   + "a" +
                mAudioManager.getStreamMaxVolume(streamType)   + "";

        mFrameDelayInfo.setAudioDeviceState(mutiString);
    }

    /**
     * Copies the legacy stats report into mFrameDelayInfo and the weak-network report while
     * connected: the active candidate pair gives rtt, jitter and total bitrate, VideoBwe gives CPU
     * figures, and the audio and video ssrc reports give most media fields. A value that fails to
     * parse throws to onPeerConnectionStatsReady, which ends this cycle's parsing.
     */
    private void parseStateIntoDelayInfo(StatsReport[] reports) {
        if (reports == null) {
            return;
        }
        if (!currentConnectStatus) {
            return;
        }
        for (StatsReport report : reports) {
            // Several candidate pairs may be reported; only the active one updates rtt and
            // bitrate. Jitter, however, is computed from every pair's rtt in report order.
            if ("googCandidatePair".equals(report.type)) {
                String localCandidateId = null;
                String remoteCandidateId = null;
                long currentRoundTripTime = 0;
                long bytesReceived = 0;
                boolean googActiveConnection = false;
                for (StatsReport.Value value : report.values) {
                    switch (value.name) {
                        case "googActiveConnection":
                            googActiveConnection = Boolean.parseBoolean(value.value);
                            break;
                        case "currentRoundTripTime":
                            // Rtt arrives in seconds. For example, "0.045" becomes 45 ms, and if
                            // the last sample was 30 ms, the jitter sample is |45 - 30| = 15 ms.
                            currentRoundTripTime = (long) (Float.parseFloat(value.value) * 1000);
                            if (isReceivedStreamerAvDelayInfo) {
                                // jitter is the change of the rtt since the previous sample
                                try {
                                    mFrameDelayInfo.setNetJitterDelay(adjustNetJitterDelayInfo((int) Math.abs(currentRoundTripTime - lastRtt)));
                                } catch (Exception e) {
                                    Logging.w(TAG, "setNetJitterDelay Exception:" + e.toString());
                                }
                            }

                            lastRtt = currentRoundTripTime;
                            break;
                        case "localCandidateId":
                            localCandidateId = value.value;
                            break;
                        case "remoteCandidateId":
                            remoteCandidateId = value.value;
                            break;
                        case "bytesReceived":
                            bytesReceived = Long.parseLong(value.value);
                        default:
                            break;
                    }
                }
                if (googActiveConnection) {//从两个maybe获取当前正在使用链路的数值
                    // A zero rtt leaves the stored value unchanged.
                    if (currentRoundTripTime > 0) {
                        mFrameDelayInfo.setCurrentRoundTripTime(currentRoundTripTime);
                    }
                    mFrameDelayInfo.updateTotalBitrate(bytesReceived, localCandidateId, remoteCandidateId, 1);
                }
            }
            if ("VideoBwe".equals(report.type)) {
                for (StatsReport.Value value : report.values) {
                    switch (value.name) {
                        case "privilinCpu":
                            //传递cpu使用率
                            try {
                                mFrameDelayInfo.setPrivilinCpu(Integer.parseInt(value.value));
                            } catch (Exception e) {
                                Logging.w(TAG, "setPrivilinCpu Exception:" + e.toString());
                            }
                            break;
                        case "privilinSysCpu":
                            try {
                                mFrameDelayInfo.setSystemCpu(Integer.parseInt(value.value));
                            } catch (Exception e) {
                                Logging.w(TAG, "privilinSysCpu Exception:" + e.toString());
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            if ("ssrc".equals(report.type)) {
                // The media kind is read by position: the third value for audio, the fourth for
                // video. An ssrc report with fewer values throws and ends this cycle's parsing.
                if ("audio".equals(report.values[2].value)) {
                    for (StatsReport.Value value : report.values) {
                        switch (value.name) {
                            case "packetsReceived":
                                if (weaklyNetworkReport != null) {
                                    int audioPackets = Integer.parseInt(value.value);
                                    weaklyNetworkReport.setReceivingAudioPackets(audioPackets);
                                    // The packet rate is the change since the last stored count.
                                    // For example, 5200 now and 5150 before gives 50 for this
                                    // interval.
                                    weaklyNetworkReport.setReceivingAudioPacketsRate(audioPackets - weaklyNetworkReport.getLastReceivingAudioPackets());
                                }
                                break;
                            case "bytesReceived":
                                long bytesAudioReceived = Long.parseLong(value.value);
                                mFrameDelayInfo.setBytesAudioReceived(bytesAudioReceived);
                                // Bitrate here is just the byte difference since the previous
                                // sample, one per stats interval.
                                mFrameDelayInfo.setBitrateAudio((bytesAudioReceived - mFrameDelayInfo.getLastAudioBytesReceived()) / 1);
                                break;
                            case "audioOutputLevel":
                                int audioLevel = Integer.parseInt(value.value);
                                mFrameDelayInfo.setAudioLevel(audioLevel);
                                break;
                            case "privilinAudioDecodeDelay":
                                if (isReceivedStreamerAvDelayInfo) {
                                    try {
                                        int originalAudioDecodeDelay = Integer.parseInt(value.value);
                                        int audioDecodeDelay = adjustAvDelayInfo("audio decode delay", originalAudioDecodeDelay, HmRtcGlobalConfig.hmRtcAvDelaySdk.mAudioDecodeParameters);
                                        mFrameDelayInfo.setAudioDecodeDelay(audioDecodeDelay);
                                    } catch (Exception e) {
                                        Logging.w(TAG, "privilinAudioDecodeDelay Exception:" + e.toString());
                                    }
                                }
                                break;
                            case "privilinAudioRenderDelay":
                                if (isReceivedStreamerAvDelayInfo) {
                                    try {
                                        int originalAudioRenderDelay = Integer.parseInt(value.value);
                                        int audioRenderDelay = adjustAvDelayInfo("audio render delay", originalAudioRenderDelay, HmRtcGlobalConfig.hmRtcAvDelaySdk.mAudioPlayParameters);
                                        mFrameDelayInfo.setAudioRenderDelay(audioRenderDelay);
                                    } catch (Exception e) {
                                        Logging.w(TAG, "privilinAudioRenderDelay Exception:" + e.toString());
                                    }
                                }
                                break;
                            case "googAvgJitterReceived":
                                if (HmRtcGlobalConfig.rtcEnableWeaklyNetDebug) {
                                    Logging.d(TAG, "googAvgJitterReceived:" + value.value);
                                }
                                if (weaklyNetworkReport != null) {
                                    try {
                                        int jitter = Integer.parseInt(value.value);
                                        weaklyNetworkReport.setAvgJitter(jitter);
                                    } catch (Exception e) {
                                        Logging.w(TAG, "googAvgJitterReceived Exception:" + e.toString());
                                    }
                                }
                                break;
                            case "googMedianJitterReceived":
                                if (HmRtcGlobalConfig.rtcEnableWeaklyNetDebug) {
                                    Logging.d(TAG, "googMedianJitterReceived:" + value.value);
                                }
                                if (weaklyNetworkReport != null) {
                                    try {
                                        int jitter = Integer.parseInt(value.value);
                                        weaklyNetworkReport.setMedianJitter(jitter);
                                    } catch (Exception e) {
                                        Logging.w(TAG, "googMedianJitterReceived Exception:" + e.toString());
                                    }
                                }
                                break;
                            case "googDeltaJitterReceived":
                                if (HmRtcGlobalConfig.rtcEnableWeaklyNetDebug) {
                                    Logging.d(TAG, "googDeltaJitterReceived:" + value.value);
                                }
                                if (weaklyNetworkReport != null) {
                                    try {
                                        int jitter = Integer.parseInt(value.value);
                                        weaklyNetworkReport.setDeltaJitter(jitter);
                                    } catch (Exception e) {
                                        Logging.w(TAG, "googDeltaJitterReceived Exception:" + e.toString());
                                    }
                                }
                                break;
                            case "googMaxJitterReceived":
                                if (HmRtcGlobalConfig.rtcEnableWeaklyNetDebug) {
                                    Logging.d(TAG, "googMaxJitterReceived:" + value.value);
                                }
                                if (weaklyNetworkReport != null) {
                                    try {
                                        int jitter = Integer.parseInt(value.value);
                                        weaklyNetworkReport.setMaxJitter(jitter);
                                    } catch (Exception e) {
                                        Logging.w(TAG, "googMaxJitterReceived Exception:" + e.toString());
                                    }
                                }
                                break;
                            case "googMinJitterReceived":
                                if (HmRtcGlobalConfig.rtcEnableWeaklyNetDebug) {
                                    Logging.d(TAG, "googMinJitterReceived:" + value.value);
                                }
                                if (weaklyNetworkReport != null) {
                                    try {
                                        int jitter = Integer.parseInt(value.value);
                                        weaklyNetworkReport.setMinJitter(jitter);
                                    } catch (Exception e) {
                                        Logging.w(TAG, "googMinJitterReceived Exception:" + e.toString());
                                    }
                                }
                                break;
                            case "googJitterReceived":
                                if (HmRtcGlobalConfig.rtcEnableWeaklyNetDebug) {
                                    Logging.d(TAG, "googJitterReceived:" + value.value);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }

                if ("video".equals(report.values[3].value)) {
                    // Until the view switch, the Ds view renders without EGL, so fps is reported
                    // as 0 and its own render delay is used. After the switch the EGL renderer
                    // supplies both.
                    if (mSurfaceDsRenderer != null && !viewSwitchHappened) {
                        mFrameDelayInfo.setFrameRateEglRender(0);
                        if (isReceivedStreamerAvDelayInfo) {
                            mFrameDelayInfo.setVideoRenderDelay(adjustAvDelayInfo("video render delay", (int) mSurfaceDsRenderer.getRenderDelayMs(), HmRtcGlobalConfig.hmRtcAvDelaySdk.mVideoPlayParameters));
                        }
                    } else if (mSurfaceRenderer != null) {
                        mFrameDelayInfo.setFrameRateEglRender(mSurfaceRenderer.getEglRenderFps());
                        if (isReceivedStreamerAvDelayInfo) {
                            mFrameDelayInfo.setVideoRenderDelay(adjustAvDelayInfo("video render delay", (int) mSurfaceRenderer.getRenderDelayMs(), HmRtcGlobalConfig.hmRtcAvDelaySdk.mVideoPlayParameters));
                        }
                    }
                    if (mTextureDsRenderer != null && !viewSwitchHappened) {
                        mFrameDelayInfo.setFrameRateEglRender(0);
                        if (isReceivedStreamerAvDelayInfo) {
                            mFrameDelayInfo.setVideoRenderDelay(adjustAvDelayInfo("video render delay", (int) mTextureDsRenderer.getRenderDelayMs(), HmRtcGlobalConfig.hmRtcAvDelaySdk.mVideoPlayParameters));
                        }
                    } else if (mTextureRenderer != null) {
                        mFrameDelayInfo.setFrameRateEglRender(mTextureRenderer.getEglRenderFps());
                        if (isReceivedStreamerAvDelayInfo) {
                            mFrameDelayInfo.setVideoRenderDelay(adjustAvDelayInfo("video render delay", (int) mTextureRenderer.getRenderDelayMs(), HmRtcGlobalConfig.hmRtcAvDelaySdk.mVideoPlayParameters));
                        }
                    }
                    for (StatsReport.Value value : report.values) {
                        switch (value.name) {
                            case "googCodecName":
                                // "unknow" is compared in lower case, so any capitalisation of it
                                // leaves the previous codec name in place.
                                if (!TextUtils.isEmpty(value.value) && !"unknow".equals(value.value.toLowerCase())) {
                                    mFrameDelayInfo.setCodecName(value.value);
                                }
                                break;
                            case "codecImplementationName":
                                if (!TextUtils.isEmpty(value.value) && !"unknow".equals(value.value.toLowerCase())) {
                                    mFrameDelayInfo.setCodecImplementationName(value.value);
                                }
                                break;
                            // The current delay is stored twice, as the delay time and as the
                            // current delay.
                            case "googCurrentDelayMs":
                                mFrameDelayInfo.setDelayTime(Long.parseLong(value.value));
                                mFrameDelayInfo.setNowDelayTime(mFrameDelayInfo.getDelayTime());
                                break;
                            case "googDecodeMs":
                                mFrameDelayInfo.setDecodeTime(Integer.parseInt(value.value));
                                break;
                            case "googRenderDelayMs":
                                mFrameDelayInfo.setRenderTime(Integer.parseInt(value.value));
                                break;
                            case "googFrameWidthReceived":
                            case "googFrameHeightReceived":
                                break;
                            case "googFrameRateReceived":
                                //将视频接收帧率限制最高值
                                long googFrameRateReceived = Long.parseLong(value.value);
                                // The displayed rate is capped at the smooth fps when that is
                                // positive, and the real value is kept separately. For example, a
                                // cap of 60 turns 75 into 60, while the real rate stays 75; a cap
                                // of 0 or less leaves 75.
                                googFrameRateReceived = (HmRtcGlobalConfig.getHmConstSmoothFps() > 0 && googFrameRateReceived > HmRtcGlobalConfig.getHmConstSmoothFps()) ? HmRtcGlobalConfig.getHmConstSmoothFps() : googFrameRateReceived;
                                mFrameDelayInfo.setFrameRateOutput(googFrameRateReceived);
                                mFrameDelayInfo.setRealFrameRateOutput(Long.parseLong(value.value));//真实输出帧率
                                break;
                            case "googFrameRateOutput":
                                //将输出帧率限制最高值
                                int googFrameRateOutput = Integer.parseInt(value.value);
                                googFrameRateOutput = (HmRtcGlobalConfig.getHmConstSmoothFps() > 0 && googFrameRateOutput > HmRtcGlobalConfig.getHmConstSmoothFps()) ? HmRtcGlobalConfig.getHmConstSmoothFps() : googFrameRateOutput;
                                mFrameDelayInfo.setGameFps(googFrameRateOutput);
                                mFrameDelayInfo.setGameRealFps(Integer.parseInt(value.value));//真实输出帧率
                                break;
                            case "googFrameRateDecoded":
                                //将解码帧率限制最高值
                                long googFrameRateDecoded = Long.parseLong(value.value);
                                googFrameRateDecoded = (HmRtcGlobalConfig.getHmConstSmoothFps() > 0 && googFrameRateDecoded > HmRtcGlobalConfig.getHmConstSmoothFps()) ? HmRtcGlobalConfig.getHmConstSmoothFps() : googFrameRateDecoded;
                                mFrameDelayInfo.setFrameRateDecode(googFrameRateDecoded);
                                mFrameDelayInfo.setRealFrameRateDecode(Long.parseLong(value.value));//真实解码帧率
                                break;

                            case "googJitterBufferMs":
                                mFrameDelayInfo.setJitterBuffer(Long.parseLong(value.value));
                                break;
                            case "googContentType":
                                mFrameDelayInfo.setContentType(value.value);
                                break;

                            case "googNacksSent":
                                mFrameDelayInfo.setNacksSent(Long.parseLong(value.value));
                                break;
                            case "googPlisSent":
                                mFrameDelayInfo.setPliSent(Long.parseLong(value.value));
                                break;
                            case "packetsReceived":
                                mFrameDelayInfo.setPacketsReceived(Long.parseLong(value.value));
                                break;
                            case "packetsLost":
                                mFrameDelayInfo.setPacketsLost(Long.parseLong(value.value));
                                break;
                            case "framesDecoded":
                                mFrameDelayInfo.setReciveFrameCount(Integer.parseInt(value.value));
                                break;
                            case "bytesReceived":
                                long bytesReceived = Long.parseLong(value.value);
                                mFrameDelayInfo.setVideoBytesReceived(bytesReceived);
                                // Video bitrate is the byte difference since the previous sample,
                                // one per stats interval.
                                mFrameDelayInfo.setVideoBitrate((bytesReceived - mFrameDelayInfo.getLastVideoBytesReceived()) / 1);
                                break;
                            case "googTargetDelayMs":
                                mFrameDelayInfo.setTargetDelay(Long.parseLong(value.value));
                                break;
                            case "renderDroppedCount":
                                // An empty value counts as 0.
                                mFrameDelayInfo.setDiscardFrameCount(value.value.isEmpty() ? 0 : Long.parseLong(value.value));
                                break;
                            case "renderDroppedRate":
                                mFrameDelayInfo.setDiscardFrameRate(value.value.isEmpty() ? 0 : Integer.parseInt(value.value));
                                break;
                            case "privilinFecPackets":
                                int fecPackets = Integer.parseInt(value.value);
                                mFrameDelayInfo.setFecPackets(fecPackets);
                                break;
                            case "privilinFecRecovered":
                                int fecRecovered = Integer.parseInt(value.value);
                                mFrameDelayInfo.setFecRecovered(fecRecovered);
                                break;
                            case "googTimingFrameInfo":
                                String timingFrameInfo = value.value;
                                Logging.d(TAG, "googTimingFrameInfo->" + timingFrameInfo);
                                ParseVideoTimingFrameInfo(timingFrameInfo);
                                break;
                            case "googRtt":
                                if (HmRtcGlobalConfig.rtcEnableWeaklyNetDebug) {
                                    Logging.d(TAG, "googRtt->" + value.value);
                                }
                                if (weaklyNetworkReport != null) {
                                    int rtt = Integer.parseInt(value.value);
                                    weaklyNetworkReport.setReceivingRtt(rtt);
                                }
                                break;
                            // Logged at error level only when weak-network debugging is on.
                            case "privilinRemoteToLocalClockOffset":
                                int remoteToLocalClockOffset = Integer.parseInt(value.value);
                                if (HmRtcGlobalConfig.rtcEnableWeaklyNetDebug) {
                                    Logging.e(TAG, "privilinRemoteToLocalClockOffset: " + remoteToLocalClockOffset);
                                }
                                // Integer.MAX_VALUE means the offset is not known
                                if (remoteToLocalClockOffset != Integer.MAX_VALUE) {
                                    mFrameDelayInfo.setRemoteToLocalClockOffset(remoteToLocalClockOffset);
                                    if (weaklyNetworkReport != null) {
                                        weaklyNetworkReport.setRemoteToLocalClockOffset(remoteToLocalClockOffset);
                                    }
                                }
                                break;

                            case "privilinFreezeCount":
                                mFrameDelayInfo.setFreezeCount(Integer.parseInt(value.value));
                                break;
                            case "privilinJankCount":
                                mFrameDelayInfo.setJankCount(Integer.parseInt(value.value));
                                break;
                            case "privilinFreezeDuration":
                                mFrameDelayInfo.setFreezeDuration(Integer.parseInt(value.value));
                                break;
                            case "privilinJankDuration":
                                mFrameDelayInfo.setJankDuration(Integer.parseInt(value.value));
                                break;
                            case "privilinDecodeVariance":
                                mFrameDelayInfo.setDecodeVariance(Integer.parseInt(value.value));
                                break;
                            case "privilinRenderVariance":
                                mFrameDelayInfo.setRenderVariance(Integer.parseInt(value.value));
                                break;
                            case "originGoogFrameRateReceived":
                                mFrameDelayInfo.setOriginFrameRateReceived(Integer.parseInt(value.value));
                                break;
                            case "orginGoogFrameRateDecoded":
                                mFrameDelayInfo.setOriginFrameRateDecode(Integer.parseInt(value.value));
                                break;
                            case "originGoogFrameRateOutput":
                                mFrameDelayInfo.setOriginFrameRateRendered(Integer.parseInt(value.value));
                                break;
                            case "originPrivilinFreezeCount":
                                mFrameDelayInfo.setOriginFreezeCount(Long.parseLong(value.value));
                                break;
                            case "originPrivilinJankCount":
                                mFrameDelayInfo.setOriginJankCount(Long.parseLong(value.value));
                                break;
                            case "originPrivilinFreezeDuration":
                                mFrameDelayInfo.setOriginFreezeDuration(Long.parseLong(value.value));
                                break;
                            case "originPrivilinJankDuration":
                                mFrameDelayInfo.setOriginJankDuration(Long.parseLong(value.value));
                                break;
                            case "originPrivilinDecodeVariance":
                                mFrameDelayInfo.setOriginDecodeVariance(Integer.parseInt(value.value));
                                break;
                            case "originPrivilinRenderVariance":
                                mFrameDelayInfo.setOriginRenderVariance(Integer.parseInt(value.value));
                                break;
                            case "privilinFreezeInterVals":
                                if (HmRtcGlobalConfig.rtcEnableWeaklyNetDebug) {
                                    Logging.e(TAG, "privilinFreezeInterVals:" + value.value);
                                }
                                if (weaklyNetworkReport != null) {
                                    weaklyNetworkReport.setFreezeIntervals(value.value);
                                }
                                break;
                            default:
                                //填充卡顿参数
                                mFrameDelayInfo.fillJankInfo(value.name, value.value);
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Signal v2 join. The peer connection is built on the adapter thread;
     * createPeerConnectionInternal skips it if another path already built one.
     */
    @Override
    public void onWebSocketConnected(final List<PeerConnection.IceServer> iceServers) {
        Context context = this.mContextRef == null ? null : this.mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when onConnectedToRoom.");
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_COUNTLY_ERROR, "Context is null when onConnectedToRoom");
            return;
        }

        boolean result = postRunnableToThread(new Runnable() {
            @Override
            public void run() {
                Logging.d(TAG, "creating PeerConnection by SignalV2");
                HmRtcAdapterImpl.this.createPeerConnectionInternal(iceServers);
            }
        });
        if (!result) {
            Logging.e(TAG, "Fatal error: mMainHandler is null when onWebSocketConnected.");
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_COUNTLY_ERROR, "mMainHandler is null when onWebSocketConnected");
        }
    }

    /**
     * Signal v2 status text is recorded when non-empty and passed to onSignalV2Status on the main
     * looper.
     */
    @Override
    public void onWebSocketConnectStatus(String desc) {
        if(!(TextUtils.isEmpty(desc))){
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_SIGNALV2_STATUS,desc);
        }
        Context context = this.mContextRef == null ? null : this.mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when onChannelConnectStatus.");
            return;
        }

        processRunOnUiThread(MSG_ON_SINGALEV2_CONNECT_STATUS, desc, null);
    }

    /**
     * No context check here; processRunOnUiThread's handler check alone decides whether the
     * callback is reached.
     */
    @Override
    public void onWebSocketHandShakeSucceed() {
        Logging.d(TAG, "onWebSocketHandShakeSucceed.");
        RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_SIGNALV2_CONNECT_SUCCESS);
        processRunOnUiThread(MSG_ON_SINGALEV2_CONNECTED, null, null);
    }

    /**
     * The streamer callback hears onSignalV2Disconnected on the main looper while the session is
     * live; the state argument is not used.
     */
    @Override
    public void onWebSocketDisconnected(int state) {
        RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_SIGNALV2_DISCONNECTED);
        postRunnableToUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (mStreamerCallbackLock) {
                    if (null != mStreamerCallback) {
                        mStreamerCallback.onSignalV2Disconnected();
                    }
                }
            }
        });
    }

    /**
     * The v2 counterpart of onRemoteDescription. The first offer applied wins, the socket.io
     * client is released, and the streamer callback hears onSignalV2RecvOffer before the generic
     * remote-description message.
     */
    @Override
    public void onWebSocketRemoteDescription(final SessionDescription sdp) {
        RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_RECEIVE_OFFER, sdp.description);
        RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_RECEIVED_OFFER_SIGNAL_TYPE,"signalv2");
        Context context = this.mContextRef == null ? null : this.mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when onRemoteDescription.");
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_COUNTLY_ERROR, "Context is null when onRemoteDescription");
            return;
        }

        final boolean result = postRunnableToThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mAlreadyRecvOfferSdp) {
                        Logging.e(TAG, "Already set remote description.");
                        return;
                    }

                    // 收到 SignalV2 的 offer 后，先释放 SignalV1 客户端
                    if (null != appRtcClient) {
                        appRtcClient.preRelease();
                        appRtcClient.disconnectFromRoom();
                        appRtcClient = null;
                    }
                    // The socket.io client is already gone at this point, so answers and
                    // candidates go through the websocket.
                    peerConnectionClient.setRemoteDescription(sdp);
                    postRunnableToUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mStreamerCallbackLock) {
                                if (null != mStreamerCallback) {
                                    mStreamerCallback.onSignalV2RecvOffer();
                                }
                            }
                        }
                    });
                    RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_SIGNALV2_RECVOFFER);

                    mAlreadyRecvOfferSdp = true;
                    mAlreadyRecvRemoteCandidates.clear();
                }catch (Exception exception){
                    throwExceptionMsg("onRemoteDescription-->" + ExceptionUtils.toString(exception));
                }
            }
        });

        if (!result) {
            Logging.e(TAG, "Fatal error: mMainHandler is null when onWebSocketRemoteDescription.");
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_COUNTLY_ERROR, "mMainHandler is null when onWebSocketRemoteDescription");
            return;
        }

        processRunOnUiThread(MSG_ON_REMOTE_DESCRIPTION, sdp, null);
    }

    /**
     * Websocket candidates share the v1 handling and its duplicate list; the extra text is not
     * used.
     */
    @Override
    public void onWebSocketRemoteIceCandidate(final IceCandidate candidate, String extra) {
        onRemoteIceCandidate(candidate);
    }

    /**
     * Outgoing websocket messages are recorded and sent to the streamer callback with an empty
     * destination.
     */
    @Override
    public void onWebSocketSendMessage(String msgType, JSONObject msgObj) {
        Context context = this.mContextRef == null ? null : this.mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when onChannelSendMessage.");
            return;
        }

        reportSendMessage("", msgType, msgObj);

        Bundle eb = new Bundle();
        eb.putString(ON_CHANNEL_SEND_MESSAGE_TO, "");
        eb.putString(ON_CHANNEL_SEND_MESSAGE_TYPE, msgType);
        processRunOnUiThread(MSG_ON_CHANNEL_SEND_MESSAGE, msgObj, eb);
    }

    @Override
    public void onWebSocketRecvExtMessage(String streamId) {
        Logging.d(TAG, "onWebSocketRecvExtMessage: " + streamId);
    }

    /**
     * The stream id is passed as the disconnect reason, so it reaches the UI check against
     * "PEER_CONNECTION_FAILED" like any other reason.
     */
    @Override
    public void onWebSocketForceDisconnectRTC(final String streamId) {
        onDisconnected(streamId, peerConnectionClient);
    }

    /**
     * @notice 打开推流摄像头
     */
    public void startCameraCapture() {
        HmCameraManager.getInstance().startVideoSource();
    }

    /**
     * @notice 关闭推流摄像头
     */
    public void stopCameraCapture() {
        HmCameraManager.getInstance().stopVideoSource();
    }

    /**
     * @notice 打开语音输入
     */
    public void startAudioRecorder() {
        HmAudioManager.getInstance().startRecord();
    }

    /**
     * @notice 关闭语音输入
     */
    public void stopAudioRecorder() {
        HmAudioManager.getInstance().stopRecord();
    }

    /**
     * @notice 设置推流启动录制的摄像头参数
     * @param hdcs 摄像头参数
     */
    public void setCameraCaptureFormat(HmCameraSettings hdcs) {
        HmCameraManager.getInstance().setCameraCaptureFormat(hdcs);
    }

    /**
     * @notice 修改推流录制的摄像头参数
     * @param hdcs 摄像头参数
     */
    public void changeCameraCaptureFormat(HmCameraSettings hdcs) {
        HmCameraManager.getInstance().changeCameraCaptureFormat(hdcs);
    }

    /**
     * @notice 设置推流最大码率
     * @param bitrate 码率值(Kbps)
     */
    public void setCameraMaxBitrate(int bitrate) {
        HmCameraManager.getInstance().setVideoBitrate(bitrate, 1);
    }

    /**
     * @notice 设置推流最小码率
     * @param bitrate 码率值(Kbps)
     */
    public void setCameraMinBitrate(int bitrate) {
        HmCameraManager.getInstance().setVideoBitrate(bitrate, 0);
    }

    /**
     * Scales camera capture down to at most 640x480 at 30 fps and turns direct-surface rendering
     * on. Bitrates are scaled by the ratio of pixel rates, with a floor of 5 kbps. For example,
     * 1280x720 at 60 fps with 1000 to 4000 kbps gives a scale of 9216000/55296000, about 0.167, so
     * 640x480 at 30 fps with 166 to 666 kbps. Width and height are capped separately, so a 16:9
     * source becomes 4:3.
     */
    private void overrideConfiguration() {
        if (!HmRtcGlobalConfig.rtcUseDirectSurfaceView) {
            Logging.d(TAG, "overrideConfiguration: rtcUseDirectSurfaceView forcedly value change from false to true.");
            HmRtcGlobalConfig.rtcUseDirectSurfaceView = true;
        }

        if (mSurfaceRenderer != null) {
            mSurfaceRenderer.setUseTextureCloningFlag(false);
            Logging.d(TAG, "overrideConfiguration: TextureCloningFlag of mSurfaceRenderer is set to false.");
        }

        if (mTextureRenderer != null) {
            mTextureRenderer.setUseTextureCloningFlag(false);
            Logging.d(TAG, "overrideConfiguration: TextureCloningFlag of mTextureRenderer is set to false.");
        }

        HmCameraSettings hmCameraSettings = HmCameraManager.getInstance().getHmCameraSettings();
        int width = hmCameraSettings.getWidth();
        int height = hmCameraSettings.getHeight();
        int frameRate = hmCameraSettings.getFrameRate();
        int minBitRate = HmCameraManager.getInstance().getMinBitrate();
        int maxBitRate = HmCameraManager.getInstance().getMaxBitrate();

        int expectedWidth = Math.min(width, 640);
        int expectedHeight = Math.min(height, 480);
        int expectedFrameRate = Math.min(frameRate, 30);
        float bitrateScale = (float)(expectedWidth * expectedHeight * expectedFrameRate)/(width * height * frameRate);

        int expectedMinBitRate = Math.max((int)(minBitRate * bitrateScale), 5);
        int expectedMaxBitrate = Math.max((int)(maxBitRate * bitrateScale), 5);

        Logging.d(TAG, "overrideConfiguration: VideoCapture&Encode "
                + width + "x" + height + ", " + frameRate + "fps, " + "[" + minBitRate + "kbps, " + maxBitRate + "kbps]  -> "
                + expectedWidth + "x" + expectedHeight + ", " + expectedFrameRate + "fps, " + "[" + expectedMinBitRate + "kbps, " + expectedMaxBitrate + "kbps] ");

        setCameraMinBitrate(expectedMinBitRate);
        setCameraMaxBitrate(expectedMaxBitrate);
        HmCameraSettings expectedVideoSize = new HmCameraSettings(expectedWidth, expectedHeight, expectedFrameRate);
        setCameraCaptureFormat(expectedVideoSize);
    }

    /**
     * Parses the comma-separated timing info of a frame. Fewer than 16 fields is ignored. Capture
     * delay is encode start minus capture, encode delay is encode finish minus encode start, and
     * the interval is decode finish minus capture. For example, 1000, 1008, 1020 and 1090 give 8,
     * 12 and 90 ms. An interval above the threshold times 1000 is shown as -1. Parse errors are
     * logged and nothing is stored.
     */
    private void ParseVideoTimingFrameInfo(String infoString) {
        try {
            String[] delayInfos = infoString.split("\\,");
            if (delayInfos == null || delayInfos.length < 16) {
                return;
            }

            long videoRtpTimestamp = Long.parseLong(delayInfos[0]);
            long videoCaptureTimeMs = Long.parseLong(delayInfos[1]);
            long videoEncodeStartMs = Long.parseLong(delayInfos[2]);
            long videoEncodeFinishMs = Long.parseLong(delayInfos[3]);
            long videoPacketizationFinishMs = Long.parseLong(delayInfos[4]);
            long videoPacerExitMs = Long.parseLong(delayInfos[5]);
            long videoNetworkTimestampMs = Long.parseLong(delayInfos[6]);
            long videoNetwork2TimestampMs = Long.parseLong(delayInfos[7]);
            long videoReceiveStartMs = Long.parseLong(delayInfos[8]);
            long videoReceiveFinishMs = Long.parseLong(delayInfos[9]);
            long videoDecodeStartMs = Long.parseLong(delayInfos[10]);
            long videoDecodeFinishMs = Long.parseLong(delayInfos[11]);
            long videoRenderTimeMs = Long.parseLong(delayInfos[12]);
            // 第 13、14 项仅做格式校验
            Long.parseLong(delayInfos[13]);
            Long.parseLong(delayInfos[14]);
            long videoDecodeDelayMs = Long.parseLong(delayInfos[15]);

            if (HmRtcGlobalConfig.hmRtcAvDelaySdk.isDebugLog) {
                Logging.d(TAG, "videoRtpTimestamp:" + videoRtpTimestamp +
                        ",videoCaptureTimeMs:" + videoCaptureTimeMs +
                        ",videoEncodeStartMs:" + videoEncodeStartMs +
                        ",videoEncodeFinishMs:" + videoEncodeFinishMs +
                        ",videoPacketizationFinishMs:" + videoPacketizationFinishMs +
                        ",videoPacerExitMs:" + videoPacerExitMs +
                        ",videoNetworkTimestampMs:" + videoNetworkTimestampMs +
                        ",videoNetwork2TimestampMs:" + videoNetwork2TimestampMs +
                        ",videoReceiveStartMs:" + videoReceiveStartMs +
                        ",videoReceiveFinishMs:" + videoReceiveFinishMs +
                        ",videoDecodeStartMs:" + videoDecodeStartMs +
                        ",videoDecodeFinishMs:" + videoDecodeFinishMs +
                        ",videoRenderTimeMs:" + videoRenderTimeMs +
                        ",videoRenderTimeMs:" + videoRenderTimeMs +
                        ",videoDecodeDelayMs:" + videoDecodeDelayMs +
                        "IntervalFromVideoCaptureToDecoded:" + (videoDecodeFinishMs - videoCaptureTimeMs));
            }

            int videoCaptureDelay = (int) (videoEncodeStartMs - videoCaptureTimeMs);
            int videoEncodeDelay = (int) (videoEncodeFinishMs - videoEncodeStartMs);
            long intervalMs = videoDecodeFinishMs - videoCaptureTimeMs;
            int IntervalFromVideoCaptureToDecoded = (int) intervalMs;

            if (intervalMs > HmRtcGlobalConfig.hmRtcAvDelaySdk.videoFromCapToDecodedThreshold * 1000) {
                IntervalFromVideoCaptureToDecoded = -1; //如果延时有问题就不显示
            }

            videoCaptureDelay = adjustAvDelayInfo("video capture delay", videoCaptureDelay, HmRtcGlobalConfig.hmRtcAvDelaySdk.mVideoCaptureParameters);
            videoEncodeDelay = adjustAvDelayInfo("video encode delay", videoEncodeDelay, HmRtcGlobalConfig.hmRtcAvDelaySdk.mVideoEncodeParameters);
            videoDecodeDelayMs = adjustAvDelayInfo("video decode delay", (int) videoDecodeDelayMs, HmRtcGlobalConfig.hmRtcAvDelaySdk.mVideoDecodeParameters);

            mFrameDelayInfo.setVideoCaptureDelay(videoCaptureDelay);
            mFrameDelayInfo.setVideoEncodeDelay(videoEncodeDelay);
            mFrameDelayInfo.setVideoDecodeDelay((int) videoDecodeDelayMs);
            mFrameDelayInfo.setIntervalFromVideoCaptureToDecoded(IntervalFromVideoCaptureToDecoded);
        } catch (Exception e) {
            Logging.d(TAG, "ParseTimingFrameInfo Exception:" + e.toString());
        }
    }

    /**
     * Tunes a raw delay with the cloud parameters for its stage. When the A/V delay feature is off
     * it returns 0, so every delay field fed through it reads 0.
     */
    private static int adjustAvDelayInfo(String delayType, int delayInMs, HmAVDelayCloudConfig.AVDelayTuneValue mTuneValue) {
        if (HmRtcGlobalConfig.hmRtcAvDelaySdk.enable) {
            int adjustedDelayInMs = HmAVDelayCloudConfig.calculateParameters(delayInMs, mTuneValue);
            if (HmRtcGlobalConfig.hmRtcAvDelaySdk.isDebugLog) {
                Logging.d(TAG, "original " + delayType + " in MS:" + delayInMs + ","
                        + "adjusted " + delayType + " in MS:" + adjustedDelayInMs);
            }
            return adjustedDelayInMs;
        }
        return 0;
    }

    /**
     * Publishes the largest tuned jitter of each five-sample window. The first sample of a session
     * is published at once. For example, samples 10, 30, 20, 5 and 15 return 10 four times, then
     * 30 on the fifth, when the window restarts. Returns 0 when the A/V delay feature is off.
     */
    private int adjustNetJitterDelayInfo(int NetJitterMs) {
        if (HmRtcGlobalConfig.hmRtcAvDelaySdk.enable) {
            int adjustedDelayInMs = HmAVDelayCloudConfig.calculateParameters(NetJitterMs, HmRtcGlobalConfig.hmRtcAvDelaySdk.mNetJitterParameters);
            if (HmRtcGlobalConfig.hmRtcAvDelaySdk.isDebugLog) {
                Logging.d(TAG, "original net jitter in MS:" + NetJitterMs + ","
                        + "adjusted net jitter in MS:" + adjustedDelayInMs);
            }

            if (adjustedDelayInMs > maxNetJitterMs) {
                maxNetJitterMs = adjustedDelayInMs;
                if (actualNetJitterMs == 0) {
                    actualNetJitterMs = adjustedDelayInMs;
                }
            }

            if (maxNetJitterCounts++ >= 4) {
                actualNetJitterMs = maxNetJitterMs;
                maxNetJitterCounts = 0;
                maxNetJitterMs = 0;
            }

            return actualNetJitterMs;
        }
        return 0;
    }

    /**
     * Creates the Ds view beside the EGL renderer when view switching and direct surface are both
     * on, centred and inserted at child index 2 of the layout. A layout with fewer than two
     * children, or a null layout, makes the insert throw. Switching is then turned off and the EGL
     * renderer is used alone.
     */
    private void createDsDisplayView(FrameLayout layout) {
        if (isEnableViewSwitch && HmRtcGlobalConfig.rtcUseDirectSurfaceView) {
            try {
                View renderUI;
                if(mSurfaceRenderer != null) {
                    renderUI = new SurfaceViewDsRenderer(layout.getContext());
                }
                else{
                    renderUI = new TextureViewDsRenderer(layout.getContext());
                }
                Logging.d(TAG, "onCreateDsView begin");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Logs the view size once after the first layout; the listener removes itself
                    // on its first call.
                    renderUI.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            renderUI.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            final int measuredWidth = renderUI.getMeasuredWidth();
                            final int measuredHeight = renderUI.getMeasuredHeight();
                            final int width = renderUI.getWidth();
                            final int height = renderUI.getHeight();

                            String loginfo = (renderUI instanceof SurfaceViewRenderer ? "Surface " : "Texture ") + "RenderView size: measuredWidth=" + measuredWidth + ", measuredHeight=" + measuredHeight + ", width=" + width + ", height=" + height;
                            Logging.d(TAG, loginfo);

                        }
                    });
                }

                FrameLayout.LayoutParams rllp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rllp.gravity = Gravity.CENTER;
                renderUI.setLayoutParams(rllp);
                layout.addView(renderUI, 2);
                if(mSurfaceRenderer != null) {
                    mSurfaceDsRenderer = (SurfaceViewDsRenderer) renderUI;
                }
                else{
                    mTextureDsRenderer = (TextureViewDsRenderer) renderUI;
                }
                Logging.d(TAG, "onCreateDsView finish");
            } catch (Exception e) {
                Logging.d(TAG, "createDsDisplayView failed:" + e.toString());
                isEnableViewSwitch = false;
            }
        }
    }

    /**
     * Called on the main looper when frames return to the EGL renderer. It hides the Ds view and
     * shows the EGL renderer for whichever pair exists. The flag set here moves the video stats
     * source to the EGL renderer.
     */
    public void switchDisplayView(){
        if(mSurfaceDsRenderer != null && mSurfaceRenderer != null) {
            mSurfaceDsRenderer.setVisibility(View.GONE);
            mSurfaceRenderer.setVisibility(View.VISIBLE);
            mSurfaceDsRenderer.setZOrderOnTop(true);
            Logging.d(TAG, "onSurfaceSwitch:mSurfaceRenderer");
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_DISPLAY_VIEW_SWITCH, "onSurfaceSwitch:mSurfaceRenderer");
        }
        if(mTextureDsRenderer != null && mTextureRenderer != null) {
            mTextureDsRenderer.setVisibility(View.GONE);
            mTextureRenderer.setVisibility(View.VISIBLE);
            Logging.d(TAG, "@@@@onSurfaceSwitch:mTextureDsRenderer");
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_DISPLAY_VIEW_SWITCH, "onSurfaceSwitch:mTextureDsRenderer");
        }

        viewSwitchHappened = true;
    }


    /**
     * False when there is no peer client; otherwise the client's answer.
     */
    protected boolean isRtcUploadVideoChannelAvailable() {
        if (peerConnectionClient == null) {
            return false;
        } else {
            return peerConnectionClient.isRtcUploadVideoChannelAvailable();
        }
    }

    public boolean isRtcUploadAudioChannelAvailable() {
        if (peerConnectionClient == null) {
            return false;
        } else {
            return peerConnectionClient.isRtcUploadAudioChannelAvailable();
        }
    }

    /**
     * Returns the collected reports and empties the list once at least 10 have been collected and
     * reporting is on; otherwise returns null and keeps the list. The caller holds the
     * mFrameDelayInfo monitor.
     */
    public Object[] weaklyNetworkReportToArray() {
        if (HmRtcGlobalConfig.rtcEnableWeaklyNetReport && weaklyNetworkReportList.size() >= 10) {
            Object[] itemArray = weaklyNetworkReportList.toArray();
            weaklyNetworkReportList.clear();
            return itemArray;
        }

        return null;
    }

    /**
     * Joins the string items with commas and records them as one weak-network event. For example,
     * ["a", "b", "c"] gives "a,b,c". Null and non-string items are skipped.
     */
    public void reportWeaklyNetwork(Object[] itemArray) {
        int itemArrLength = itemArray.length;
        String sendData = "";
        int i = -1;
        for (Object item : itemArray) {
            i++;
            if (item == null) {
                continue;
            }

            if (item instanceof String) {
                if (i == itemArrLength - 1) {
                    sendData += (String)item;
                } else {
                    sendData += (String)item + ",";
                }
            }
        }

        if (HmRtcGlobalConfig.rtcEnableWeaklyNetDebug) {
            Logging.d(TAG, "=reportWeaklyNetwork===16004 =" + sendData);
        }
        RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_WEAKLY_NETWORK_REPORT, sendData);
    }

    /**
     * Parses the streamer's weak-network string once the client knows the clock offset. It takes 5
     * or 6 comma fields; the first field, and the first number of each "x:y" pair in the sixth
     * field (pairs separated by ';'), are shifted by the offset. For example,
     * "1000,2,3,4,5,1010:800" with an offset of 50 stores 1050, and the pair (1060, 800). The
     * first START_STREAMER_WEAKLY_INFO accepted strings are ignored.
     */
    private void parseStreamerWeaklyInfo(String streamerWeaklyInfo) {
        if (weaklyNetworkReport == null) {
            Logging.w(TAG, "parseStreamerWeaklyInfo weaklyNetworkReport null");
            return;
        }

        int remoteToLocalClockOffset = weaklyNetworkReport.getRemoteToLocalClockOffset();
        if (remoteToLocalClockOffset == Integer.MAX_VALUE) {
            Logging.w(TAG, "parseStreamerWeaklyInfo client has not remoteToLocalClockOffset");
            return;
        }

        if (streamerWeaklyInfo == null || streamerWeaklyInfo.isEmpty()) {
            Logging.w(TAG, "parseStreamerWeaklyInfo streamerWeaklyInfo null or empty");
            return;
        }

        streamerWeaklyInfoCount ++;
        if (streamerWeaklyInfoCount <= WeaklyNetworkReport.START_STREAMER_WEAKLY_INFO) {
            return;
        }
        String[] weaklyInfos = streamerWeaklyInfo.split(",");
        if (weaklyInfos.length < 5 || weaklyInfos.length > 6) {
            Logging.w(TAG, "parseStreamerWeaklyInfo length is not right");
            return;
        }

        WeaklyNetworkReport.StreamerWeaklyNetInfo streamerWeaklyNetInfo = new WeaklyNetworkReport.StreamerWeaklyNetInfo(
                Long.parseLong(weaklyInfos[0]) + remoteToLocalClockOffset,
                Long.parseLong(weaklyInfos[1]),
                Long.parseLong(weaklyInfos[2]),
                Long.parseLong(weaklyInfos[3]),
                Long.parseLong(weaklyInfos[4]));
        if (weaklyInfos.length < 6) {
            weaklyNetworkReport.addStreamerWeaklyNetInfo(streamerWeaklyNetInfo);
            return;
        }

        String[] bweInfos = weaklyInfos[5].split(";");
        for (String bweInfo:bweInfos) {
            String[] bweInfoItem = bweInfo.split(":");
            if (bweInfoItem.length != 2) {
                Logging.d(TAG, "parseStreamerWeaklyInfo bwe bandwidth or time error");
                continue;
            }
            streamerWeaklyNetInfo.addBweInfo(Long.parseLong(bweInfoItem[0]) + remoteToLocalClockOffset, Long.parseLong(bweInfoItem[1]));
        }

        weaklyNetworkReport.addStreamerWeaklyNetInfo(streamerWeaklyNetInfo);

        // The raw bandwidth-estimate text is passed to the UI thread as MSG_ON_STREAMER_BWE only when this
        // report is enabled.
        if (HmRtcGlobalConfig.rtcEnableVideoFrameElapsedTimeReport) {
            processRunOnUiThread(MSG_ON_STREAMER_BWE, weaklyInfos[5], null);
        }
    }

    /**
     * A port of 0 or less is rejected, and an empty ip means the loopback address 127.0.0.1.
     * Without a peer client the settings are cached for createConnect; otherwise they go to the
     * client at once. It returns true whenever the port is accepted.
     */
    public boolean ConnectAccProxy(String ip, int port, String username, String password) {
        if (port <= 0) {
            Logging.e(TAG,"ConnectAccProxy illegal port:" + port);
            return false;
        }
        if (null == ip || TextUtils.isEmpty(ip)) {
            ip = "127.0.0.1";
        }

        Logging.i(TAG,"ConnectAccProxy ip:" + ip + " port:" + port);
        if (null == peerConnectionClient) {
            mCacheAccProxyIp = ip;
            mCacheAccProxyPort = port;
            mCacheAccProxyUser = username;
            mCacheAccProxyPW = password;
        } else {
            peerConnectionClient.ConnectAccProxy(ip, port, username, password);
        }
        return true;
    }

    /**
     * Cleared even without a peer client, so a cached proxy is never applied later.
     */
    public void DisconnectAccProxy() {
        Logging.i(TAG,"DisconnectAccProxy");
        if (null != peerConnectionClient) {
            peerConnectionClient.DisconnectAccProxy();
        }

        mCacheAccProxyIp = "";
        mCacheAccProxyPort = 0;
        mCacheAccProxyUser = "";
        mCacheAccProxyPW = "";
    }


    /**
     * Without a peer client the request is cached. createConnect applies it only when it is true.
     */
    public void SwitchToCellularConnection(boolean bCellularCon) {
        if (null == peerConnectionClient) {
            mCacheSwitchToCellularConnection = bCellularCon;
        } else {
            peerConnectionClient.SwitchToCellularConnection(bCellularCon);
        }
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public int getOwner() {
        return this.owner;
    }

    /**
     * Returns the parsed value, or the default for null or unparsable text. For example, "512"
     * gives 512 and "x" gives the default.
     */
    private long getLong(String str, long defaultValue) {
        if (str == null) {
            return defaultValue;
        }

        try {
            return Long.parseLong(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Replaces any previous controller. Its observer forwards each available-bandwidth value to
     * the streamer callback as an AvailableBandWidth common message, under the callback lock.
     */
    void initBandWidthController() {
        Logging.d("bw", "initBandWidthController");
        if (mHmBandWidthController != null) {
            mHmBandWidthController.stop();
        }
        mHmBandWidthController = new HmBandWidthController(sMainHandler, new HmBandWidthController.Observer() {
            @Override
            public void onAvailableBandWidth(long lAvailableKbps) {
                synchronized (mStreamerCallbackLock) {
                    if (mStreamerCallback != null) {
                        mStreamerCallback.onCommonMessage(HmStreamerCallback.MsgId.AvailableBandWidth, lAvailableKbps, null);
                    }
                    Logging.d(HmBandWidthController.kModuleName,
                            "AvailableBandWidthKbps:" + lAvailableKbps
                                    + "," + (mStreamerCallback != null ? "have " : "no ") + "mStreamerCallback.");
                }
            }
        });
    }

    void uninitBandWidthController() {
        Logging.d("bw", "uninitBandWidthController");

        if (mHmBandWidthController != null) {
            mHmBandWidthController.stop();
            mHmBandWidthController = null;
        }
    }

    /**
     * Called from streamer stats with -1 when the value is missing. Controller errors are
     * swallowed so that they never stop the stats parse.
     */
    private void updateAvailableBandWidth(long lAvailableKbps) {
        try {
            if (mHmBandWidthController != null) {
                mHmBandWidthController.onUpdateAvailableBandWidth(lAvailableKbps);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Routes a named setting. A traffic-stats name runs its value as a command and returns false.
     * A name the bandwidth controller recognises is passed as name + "." + value and its result
     * returned. Anything else is only logged and returns false.
     */
    public boolean setParameter(String parameterName, String parameterValue) {
        boolean pRet = false;
        if (HmRtcParameterHelper.TrafficStats.IsMatched(parameterName)) {
            if (!TextUtils.isEmpty(parameterValue)) {
                TrafficStatsHelper.executeCommand(parameterValue);
            }
        } else if (mHmBandWidthController != null && !TextUtils.isEmpty(parameterName) && !TextUtils.isEmpty(parameterValue)) {
            if (HmBandWidthController.isMatchedModuleName(parameterName)) {
                pRet = mHmBandWidthController.executeCommand(parameterName + "." + parameterValue);
                return pRet;
            }
        }

        Logging.d(TAG, "setParameter type" + (parameterName == null ? "null" : parameterName)
                + "paramter:" + (parameterValue == null ? "null" : parameterValue));
        return pRet;
    }

    public boolean setLongParameter(String parameterName, long parameterValue) {
        boolean parameterHandled = false;

        Logging.d(TAG, "setLongParameter type" + (parameterName == null ? "null" : parameterName)
                + "paramter:" + parameterValue);
        return parameterHandled;
    }

    public void setInputPingPongMs(int inputPingPongMs) {
    }

    /**
     * Has no effect unless initAdapter created the operation-delay report.
     */
    public void SetOperationDelayEvent(IOperationDelayEvent operationDelayEvent) {
        if (mOperationDelayReport != null) {
            mOperationDelayReport.setOperationDelayEvent(operationDelayEvent);
        }
    }

    /**
     * Calls a public method that takes one String on the published adapter, by name. For example,
     * ("onIDRArrived", "12345") runs onIDRArrived("12345") on the adapter thread. A missing method
     * throws, and the failure is reported through throwExceptionMsg.
     */
    static class HmCallbackRunnable implements Runnable {
        private String mMethodName;
        private String mParam;

        @Override
        public void run() {
            synchronized (mInstanceLock) {
                try {
                    if (mInstance != null) {
                        // Invokes the named single-String-argument method on the current instance
                        Method methodCall = mInstance.getClass().getMethod(mMethodName, Class.forName("java.lang.String"));
                        if (methodCall != null) {
                            methodCall.invoke(mInstance, mParam);
                        } else {
                            mInstance.throwExceptionMsg("Exception, method: " + mMethodName + " is not implement.");
                        }
                    } else {
                        Logging.e(TAG, "HmRtcAdapterImpl instance is null, quit this runnable.");
                    }
                } catch (Exception e) {
                    mInstance.throwExceptionMsg("Exception, call: " + mMethodName + ", " + e.toString());
                }

            }
        }

        public HmCallbackRunnable(String methodName, String param) {
            mMethodName = methodName;
            mParam = param;
        }
    }

    @Override
    public void onIceConnected(Object callBackParam) {
    }

    @Override
    public void onIceDisconnected(Object callBackParam) {
    }

    /**
     * The single sink in remoteSinks. It chooses per frame between the EGL renderer and the Ds
     * view, and reports each frame's input timestamp to the operation-delay report.
     */
    public static class ProxyVideoSink implements VideoSink {
        private VideoSink target;
        private VideoSink targetDs;
        private boolean isFirst = true;
        private Object lock = new Object();

        private Handler sMainHandler;

        private HmOperationDelayReport operationDelayReport;

        /**
         * Frames whose buffer is a texture with a negative id go to the secondary sink. When
         * frames move back to the primary sink, MSG_ON_SWITCH_DISPLAY_VIEW is posted once per switch, and isFirst
         * arms the next switch.
         */
        @Override
        public void onFrame(VideoFrame frame) {
            // The lock keeps setTarget from changing the targets halfway through a frame.
            synchronized (lock) {
                if (target == null) {
                    Logging.d(HmRtcAdapterImpl.TAG, "Dropping frame in proxy because target is null.");
                    return;
                }
                if (targetDs != null) {
                    VideoFrame.Buffer vb = frame.getBuffer();
                    // A texture frame with a negative texture id goes to the secondary sink
                    if (vb instanceof VideoFrame.TextureBuffer
                            && ((VideoFrame.TextureBuffer) vb).getTextureId() < 0) {
                        targetDs.onFrame(frame);
                        isFirst = true;
                    } else {
                        if (isFirst) {
                            // Without a handler the frame is dropped, and isFirst stays set, so
                            // the switch is tried again on the next frame.
                            if (sMainHandler == null) {
                                Logging.e(HmRtcAdapterImpl.TAG, "Fatal error: sMainHandler is null when processRunOnUiThread.");
                                RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_COUNTLY_ERROR, "sMainHandler is null when onFrame");
                                return;
                            }
                            Message message = sMainHandler.obtainMessage(HmRtcAdapterImpl.MSG_ON_SWITCH_DISPLAY_VIEW);
                            message.obj = null;
                            message.setData(null);
                            sMainHandler.sendMessage(message);
                            isFirst = false;
                            Logging.d(HmRtcAdapterImpl.TAG, "@@@@begin to switch");
                        }
                        target.onFrame(frame);
                    }
                } else {
                    target.onFrame(frame);
                }
            }

            // Frames with an input timestamp of 0 or less are not counted.
            if (operationDelayReport != null) {
                if (frame.getInputTimestampMs() > 0) {
                    operationDelayReport.addOperationDelay(frame.getInputTimestampMs());
                }
            }
        }

        /**
         * Re-arms the switch message, so the first EGL-path frame after new targets triggers
         * switchDisplayView. createConnect sets the targets; disconnect clears them.
         */
        public void setTarget(VideoSink target, VideoSink targetDs, Handler handler) {
            synchronized (lock) {
                this.target = target;
                this.targetDs = targetDs;
                isFirst = true;
                sMainHandler = handler;
            }
        }

        public void setOperationDelayReport(HmOperationDelayReport operationDelayReport) {
            this.operationDelayReport = operationDelayReport;
        }
    }

    /**
     * Writes the global switch, which decides whether the next peer connection starts share
     * streaming and whether disconnect stops it.
     */
    public void enableShareStreaming(boolean isEnable) {
        HmRtcGlobalConfig.rtcEnableShareStreaming = isEnable;
        if (isEnable) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_SHARE_STREAMING_START);
        }
    }

    /**
     * Applied only to an existing peer client; it is not cached for a later one.
     */
    public void setAudioAttributes(AudioAttributes audioAttributes) {
        if (peerConnectionClient != null) {
            Logging.d(TAG, "setAudioAttributes");
            peerConnectionClient.setAudioAttributes(audioAttributes);
        } else {
            Logging.d(TAG, "Not setAudioAttributes");
        }
    }

    /**
     * Returns -1 without a peer client; otherwise the client's result.
     */
    public int sendToRemoteInput(int subType, byte[] data) {
        if (peerConnectionClient != null) {
            return peerConnectionClient.sendToRemoteInput(subType, data);
        }

        return -1;
    }

    /**
     * The X86 input channel counts as always enabled; other platforms ask the data-channel switch.
     */
    public boolean isInputChannelEnabled() {
        if (mRealGamePlatformType == GamePlatformType.X86) {
            return true;
        }
        return HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable();
    }

    public boolean isRotationSupported () {

        // Rotation is not supported only when a direct SurfaceView renderer is in use
        if (HmRtcGlobalConfig.rtcUseDirectSurfaceView && mSurfaceRenderer != null) {
            return false;
        }
        return true;
    }

    /**
     * Builds the peer connection once; later calls from another signalling path are ignored. A
     * camera capturer and local sink are added only when video is enabled in the parameters and
     * upload video is on. A null ICE list uses an empty list and does not start share streaming.
     */
    private void createPeerConnectionInternal(List<PeerConnection.IceServer> iceServers) {
        try {
            if (peerConnectionClient.peerconnectionCreated()) {
                Logging.e(TAG, "peercontion has created.");
                return;
            }

            VideoCapturer videoCapturer = null;
            if (peerConnectionParameters.videoCallEnabled) {
                if (HmRtcGlobalConfig.rtc_upload_video_on) {
                    Logging.d(TAG, "Call createVideoCapturer() in onConnectedToRoom.");
                    videoCapturer = HmCameraManager.getInstance().createVideoCapturer();
                }
            }
            String strIceServerList = "";
            if (iceServers != null) {
                for(PeerConnection.IceServer iceServer : iceServers) {
                    strIceServerList += iceServer.toString() + "\n";
                }
            }
            Logging.d(TAG, "PeerConnection will apply iceServers: " + strIceServerList);
            if (iceServers == null) {
                if (false == HmRtcGlobalConfig.rtc_upload_video_on) {
                    peerConnectionClient.createPeerConnection(remoteSinks, new ArrayList<>());
                } else {
                    peerConnectionClient.createPeerConnection(HmCameraManager.getInstance().getLocalProxyVideoSink(), remoteSinks, videoCapturer, new ArrayList<>());
                }
            } else {
                if (false == HmRtcGlobalConfig.rtc_upload_video_on) {
                    peerConnectionClient.createPeerConnection(remoteSinks, iceServers);
                } else {
                    peerConnectionClient.createPeerConnection(HmCameraManager.getInstance().getLocalProxyVideoSink(), remoteSinks, videoCapturer, iceServers);
                }
                if (HmRtcGlobalConfig.rtcEnableShareStreaming) {
                    ShareStreamingManager.getInstance().start();
                }
            }

        } catch (Exception e) {
            throwExceptionMsg("onConnectedToRoomInternal-->" + ExceptionUtils.toString(e));
        }

    }


    /**
     * Runs once per stats interval for the current client. Under the mFrameDelayInfo lock it
     * parses the legacy report, the streamer values and the audio state, then stores a
     * weak-network snapshot. After the lock it queues statRunnable for the player callback and
     * feeds the jank tool.
     */
    @Override
    public void onPeerConnectionStatsReady(final StatsReport[] reports, final StatsReport.Value[][] streamValues, Object currentPC) {
        if (peerConnectionClient != currentPC) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_PEER_CONNECTION_NOT_EQUAL, "onPeerConnectionStatsReady,current:" + peerConnectionClient + "expired:" + currentPC);
            return;
        }
        synchronized (mFrameDelayInfo) {
            try {
                parseStateIntoDelayInfo(reports);
                parseStreamerInfo(streamValues);
                UpdateAudioDeviceState();
                if(mJankTool != null) {
                    // The native jank figures are copied before the Java jank counter overwrites
                    // them below, so the jank tool receives the native values.
                    mNativeJankInfo.jankDuration = mFrameDelayInfo.getJankDuration();
                    mNativeJankInfo.bigJankDuration = mFrameDelayInfo.getFreezeDuration();
                    mNativeJankInfo.jankCount = mFrameDelayInfo.getJankCount();
                    mNativeJankInfo.bigJankCount = mFrameDelayInfo.getFreezeCount();
                    mNativeJankInfo.fps = mFrameDelayInfo.getGameFps();
                }

                // Without direct surface the EGL renderer draws every frame, so jank counts from
                // its counter replace the native ones.
                if (!HmRtcGlobalConfig.rtcUseDirectSurfaceView) {
                    if (mJankCounter != null) {
                        PerfdogJankCounter.JankInfo jankInfo = mJankCounter.getJankInfo(null);
                        mFrameDelayInfo.setJankCount((int) jankInfo.jankCount);
                        mFrameDelayInfo.setFreezeCount((int) jankInfo.bigJankCount);
                        mFrameDelayInfo.setJankDurationFromJava((int) jankInfo.jankDuration);
                        mFrameDelayInfo.setFreezeDurationFromJava((int) jankInfo.bigJankDuration);
                        if (weaklyNetworkReport != null) {
                            weaklyNetworkReport.setFreezeIntervals(jankInfo.jankIntervals);
                        }
                    }
                }

                // Builds one report string per stats cycle and resets the report for the next one;
                // statRunnable sends them in batches of 10.
                if (weaklyNetworkReport != null) {
                    weaklyNetworkReport.setReceivingVideoBitrate(mFrameDelayInfo.getVideoBitrate());
                    weaklyNetworkReport.setReceivingVideoPacketsRate(mFrameDelayInfo.getPacketsPercentDiff());
                    weaklyNetworkReport.setPacketsLostRate(mFrameDelayInfo.getPacketsLostRate());
                    weaklyNetworkReport.setResolutionChanged(mFrameWidth,mFrameHeigh,resolutionChangedTime);
                    weaklyNetworkReport.setReportTime(System.currentTimeMillis());
                    String weaklyNetworkReportStr = weaklyNetworkReport.toString();
                    weaklyNetworkReport.reset();
                    if (HmRtcGlobalConfig.rtcEnableWeaklyNetDebug) {
                        Logging.d(TAG, "weaklyNetworkReport:" + weaklyNetworkReportStr);
                    }
                    weaklyNetworkReportList.add(weaklyNetworkReportStr);
                }

            } catch (Exception e) {
                Logging.e(TAG, "parseStateIntoDelayInfo has a Exception:" + e.toString());
            }
        }
        // Posted outside the lock so that the stats thread can take it to clone the snapshot.
        postRunnableToStatThread(statRunnable);
        JankStatisticsTool jankTool = mJankTool;
        if(jankTool != null) {
            jankTool.update(mNativeJankInfo);
        }
    }

    /**
     * The newer stats format; only rtt and total bitrate of the best candidate pair are read from
     * it.
     */
    @Override
    public void onPeerConnectionStatsReady(RTCStatsReport report, Object currentPC) {
        if (peerConnectionClient != currentPC) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_PEER_CONNECTION_NOT_EQUAL, "onPeerConnectionStatsReady,current:" + peerConnectionClient + "expired:" + currentPC);
            return;
        }
        parseRTCStatsReport(report);
    }

    /**
     * ICE and peer-connection failures go to onConnectFailed; any other description goes to
     * onRtcError.
     */
    @Override
    public void onPeerConnectionError(final String description, Object currentPC) {

        if (peerConnectionClient != currentPC) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_PEER_CONNECTION_NOT_EQUAL, "onPeerConnectionError,current:" + peerConnectionClient + "expired:" + currentPC);
            return;
        }
        Logging.d(TAG, "==HmRtcAdapterImpl->onPeerConnectionError");
        if ("ICE_CONNECTION_FAILED".equals(description)){
            connectFailedInternal(description);
        } else if ("PEER_CONNECTION_FAILED".equals(description)) {
            connectFailedInternal(description);
        } else {
            reportError(description);
        }
    }

    /**
     * SDP errors from the current client are treated as connect failures.
     */
    @Override
    public void onSDPError(String description, Object currentPC) {
        if (peerConnectionClient != currentPC) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_PEER_CONNECTION_NOT_EQUAL, "onSDPError,current:" + peerConnectionClient + "expired:" + currentPC);
            return;
        }
        connectFailedInternal(description);
    }

    @Override
    public void onThrowPeerExceptionMsg(String msg, Object currentPC) {
        if (peerConnectionClient != currentPC) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_PEER_CONNECTION_NOT_EQUAL, "onThrowPeerExceptionMsg,current:" + peerConnectionClient + "expired:" + currentPC);
            return;
        }
        throwExceptionMsg(msg);
    }

    /**
     * Dimensions and fps are stored as shorts in the Bundle, so values above 32767 wrap, for
     * example 40000 to -25536.
     */
    @Override
    public void onRemoteVideoEncodeAdaptation(String codecName, int fps, int width, int height, Object currentPC) {
        if (peerConnectionClient != currentPC) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_PEER_CONNECTION_NOT_EQUAL, "onRemoteVideoEncodeAdaptation,current:" + peerConnectionClient + "expired:" + currentPC);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("codec_name", codecName);
        bundle.putShort("fps", (short) fps);
        bundle.putShort("width", (short) width);
        bundle.putShort("height", (short) height);
        processRunOnUiThread(MSG_REMOTE_VIDEO_ENCODE_ADAPTATION, null, bundle);
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Resets the frame resolution and the resolution callback flag.
     */
    public void resetStreamInfo() {
        mFrameHeigh = 0;
        mFrameWidth = 0;
        isCalled = false;
    }

    // PC Stats Report (For RTCStatisticsReport)
    private void parseRTCStatsReport(RTCStatsReport report) {
        // Rtt is read in seconds and stored in ms, for example 0.032 gives 32. A value that cannot
        // be parsed skips the rest of that pair, including its bitrate.
        Map<String, RTCStats> statsMap = report.getStatsMap();
        for (RTCStats stats : statsMap.values()) {
            if ("candidate-pair".equals(stats.getType())) {
                Map<String, Object> members = stats.getMembers();
                if (members.containsKey("best_connection") &&
                        Boolean.parseBoolean(members.get("best_connection").toString())) {
                    if (members.containsKey("currentRoundTripTime")) {
                        Object roundTripTimeObj = members.get("currentRoundTripTime");
                        try {
                            double roundTripTimeDouble = Double.parseDouble(roundTripTimeObj.toString());
                            long roundTripTimeLong = (long) (roundTripTimeDouble * 1000.0);
                            mFrameDelayInfo.setCurrentRoundTripTime(roundTripTimeLong);
                        } catch (NumberFormatException ignore) {
                            continue;
                        }
                    }
                    if (members.containsKey("bytesReceived")) {
                        mFrameDelayInfo.updateTotalBitrate(members, 1);
                    }
                }
            }
        }
    }

    /**
     * A new size re-arms the callback. For example, 1280x720 reports once; a repeat of 1280x720
     * does not; 1920x1080 reports again.
     */
    private void receiveFrameResolution(long width, long height) {
        if (!(this.mFrameWidth == width && this.mFrameHeigh == height )) {
            this.isCalled = false;
        }
        this.mFrameWidth = width;
        this.mFrameHeigh = height;
        callbackFrameResolution();
    }

    /**
     * A zero width or height is never reported. The flag is set before the context check, so a
     * size dropped for a missing context is not retried.
     */
    private void callbackFrameResolution() {

        if (mFrameWidth == 0 || mFrameHeigh == 0 || isCalled) {
            return;
        }
        Logging.i(TAG, "Fast resolution-> " + mFrameWidth + " * " + mFrameHeigh);
        isCalled = true;

        WeakReference<Context> contextRef = mContextRef;
        Context context = contextRef == null ? null : contextRef.get();
        if(context == null){
            Logging.i(TAG, "Fatal error: context is null when callbackFrameResolution.");
            return;
        }
        resolutionChangedTime = System.currentTimeMillis();
        processRunOnUiThread(MSG_CALLBACK_FRAME_RESOLUTION, null, null);
    }

    /**
     * Sends the message to onCatchExceptionMsg as report-only.
     */
    public void throwExceptionMsg(String msg) {
        internalThrowExceptionMsg(msg, true);
    }

    /**
     * Always records a non-empty message. The streamer callback gets it only while the context and
     * adapter handler exist.
     */
    private void internalThrowExceptionMsg(String msg, boolean reportOnly) {
        if(TextUtils.isEmpty(msg) == false) {
            RtcCountlyUtil.recordErrorEvent(msg);
        }
        WeakReference<Context> contextRef = mContextRef;
        Context context = contextRef == null ? null : contextRef.get();
        if(context == null){
            Logging.e(TAG, "Fatal error: context is null when throwExceptionMsg.");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("report_only", reportOnly);
        bundle.putString("throw_exception_msg", msg);
        processRunOnUiThread(MSG_THROW_EXCEPTION_MSG, null, bundle);

    }

    public static void setCountlyEventRecorderCallback(HmCountlyEventRecorderCallback callback) {
        sgCountlyEventRecorderCallback = callback;
    }

    public static boolean isCountlyEventRecorderCallbackSet() {
        return null != sgCountlyEventRecorderCallback;
    }

    /**
     * Stamps the event with the current time, unlike recordCountlyEventLocal, which takes the time
     * from its caller.
     */
    public static void recordCountlyEvent(int count,String log_desc) {
        try {
            if(sgCountlyEventRecorderCallback != null) {
                sgCountlyEventRecorderCallback.recordCountlyEvent("" + count,log_desc !=null?log_desc : "",System.currentTimeMillis());
            } else {
                Logging.e(TAG, "recordCountlyEvent error  callback is empty ");
            }
        } catch (Exception e) {
            Logging.e(TAG, "recordCountlyEvent got Exception: " + e.toString());
        }
    }

    /**
     * Used by onCountlyCallback for codes it has no handler for, with the native value as the
     * event time.
     */
    public void recordCountlyEventLocal(int count,String log_desc, long eventTime) {
        try {
            if(sgCountlyEventRecorderCallback != null) {
                sgCountlyEventRecorderCallback.recordCountlyEvent("" + count,log_desc !=null?log_desc : "", eventTime);
            } else {
                Logging.e(TAG, "recordCountlyEventLocal error  callback is empty ");
            }
        } catch (Exception e) {
            Logging.e(TAG, "recordCountlyEventLocal got Exception: " + e.toString());
        }
    }

    /**
     * Entry point for native callbacks by method name. The call runs later on the adapter thread
     * through HmCallbackRunnable, so it is dropped when no session is live.
     */
    public static void nativeCallbackDirectly(String type, String content) {
        try {
            synchronized (mInstanceLock) {
                if (mInstance.mMainHandler == null) {
                    Logging.e(TAG, "Adapter was not init or disconnected.");
                    return;
                }
                Runnable runnable = new HmCallbackRunnable(type, content);
                mInstance.mMainHandler.post(runnable);
            }
        } catch (Exception e) {
            Logging.w(TAG, "nativeCallbackDirectly Exception:" + e.toString());
        }
    }

    /**
     * Records the list, then parses it as JSON on the main looper and passes it to
     * onCurrentIpAddress. Text that is not a JSON object is logged and not delivered.
     */
    public void onConnectionIPChanged(final String ipList) {
        Logging.i(TAG, "Current remote streaming ip list: " + ipList);
        if (ipList != null) {
            RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_STREAMER_IP_ADDRESS, ipList);
        }
        postRunnableToUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (mStreamerCallbackLock) {
                    if (mStreamerCallback == null) {
                        return;
                    }
                    try {
                        JSONObject ipListObj = new JSONObject(ipList);
                        mStreamerCallback.onCurrentIpAddress(ipListObj);
                    } catch (Exception e) {
                        Logging.e(TAG, "Failed to parse ipList json string: ", e);
                    }
                }
            }
        });
    }

    /**
     * The timestamp must be the decimal text of a long, as onCountlyCallback produces it; other
     * text throws NumberFormatException to the caller after the event is recorded.
     */
    public void onIDRArrived(String timestamp) {
        RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_FIRST_FRAME_RECVED, "Time: " + timestamp);
        synchronized (mPlayerCallbackLock) {
            if (mPlayerCallback == null) {
                return;
            }
            mPlayerCallback.onIDRArrived(Long.parseLong(timestamp));
        }
    }

    public void onIDRDecoded(String timestamp) {
        RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_FIRST_FRAME_DECODED, "Time: " + timestamp);
        synchronized (mPlayerCallbackLock) {
            if (mPlayerCallback == null) {
                return;
            }
            mPlayerCallback.onIDRDecoded(Long.parseLong(timestamp));
        }
    }

    public void onIDRReadyToRender(String timestamp) {
        RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_FIRST_FRAME_READY_TO_RENDER, "Time: " + timestamp);
        synchronized (mPlayerCallbackLock) {
            if (mPlayerCallback == null) {
                return;
            }
            mPlayerCallback.onIDRReadyToRender(Long.parseLong(timestamp));
        }
    }

    public void onIDRRendered(String timestamp) {
        RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_FIRST_FRAME_RENDERED, "Time: " + timestamp);
        synchronized (mPlayerCallbackLock) {
            if (mPlayerCallback == null) {
                return;
            }
            mPlayerCallback.onIDRRendered(Long.parseLong(timestamp));
        }
    }

    public void onRtcNativeWarning(String errMsg) {
        RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_COUNTLY_ERROR, errMsg);
    }

    /**
     * Reads the field once, so disconnect nulling it cannot cause a null dereference here.
     */
    public boolean isConnected() {
        PeerConnectionClient localClient = peerConnectionClient;
        if (localClient == null) {
            return false;
        }
        return localClient.isICEConnected();
    }

    // Run runnable on ui-thread, process the response
    private void processRunOnUiThread(int msg_what, Object msg_obj, Bundle msg_data) {
        // The adapter handler only decides whether the session is live; the message itself goes to
        // the main looper, whose dispatcher calls the streamer callback.
        synchronized (mMainHandlerLock) {
            if (mMainHandler == null) {
                Logging.e(TAG, "Fatal error: mMainHandler is null when processRunOnUiThread.");
                RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_COUNTLY_ERROR, "mMainHandler is null when processRunOnUiThread");
                return;
            }
        }
        Message msg = sMainHandler.obtainMessage(msg_what);
        msg.obj = msg_obj;
        msg.setData(msg_data);
        sMainHandler.sendMessage(msg);
    }

    /**
     * Returns true even when the main-looper handler is missing and nothing was posted; false only
     * when the session is gone.
     */
    private boolean postRunnableToUiThread(Runnable runnable) {
        synchronized (mMainHandlerLock) {
            if (mMainHandler == null) {
                Logging.e(TAG, "Fatal error: mMainHandler is null when postRunnableToUiThread.");
                return false;
            }
        }
        Handler mainHandler = sMainHandler;
        if (mainHandler != null) {
            mainHandler.post(runnable);
        }
        return true;
    }

    /**
     * create hm dc.
     *
     * @return null if p2p connection client is null.
     */
    public HmDCDevice createHmDCDevice(String connectionId) {
        // Reads the field once so that a concurrent disconnect cannot null it between the check
        // and the call.
        PeerConnectionClient localClient = peerConnectionClient;
        if (localClient == null) {
            return null;
        }
        return localClient.createHmDCDevice(connectionId);
    }

    /**
     * register authority handler,it's method same with {@link HmPermissionHandler}
     */
    public void registerPermissionHandler(HmPermissionHandler handler){
        // Forwarded to the camera wrapper, which asks for camera permission through it.
        HmCameraWrapper.getInstance().registerPermissionHandler(handler);
    }

    public void unRegisterPermissionHandler(){
        HmCameraWrapper.getInstance().unRegisterPermissionHandler();
    }

    /**
     * Needed on the X86 path, where answers and peer-created events go to this callback. Without
     * it remoteSdpOperate only logs an error.
     */
    public void registerGSCallback(HmGSCallback callback){
        gsCallback = callback;
    }

    /**
     * register privilin-proto util.
     */
    public void registerProtoUtilsCallback(HmProtoCallback callback){
        RtcProtoBufUtil.registerCallback(callback);
    }

    public void setActivityIntent(Intent intent){
        HmCameraManager.getInstance().setActivityIntent(intent);
    }

    /**
     * callback sdp to the outer sdk with the given flag.
     */
    private void remoteSdpOperate(SessionDescription sdp, boolean local) {
        // The field is read once. The sdp is null with the local flag set when the peer connection
        // was just created, and it is the local answer with the flag cleared once it has been set.
        HmGSCallback callback = gsCallback;
        if (callback == null) {
            Logging.e(TAG, "gsCallback is null");
            return;
        }
        callback.callBackToSaasSdk(sdp,local);
    }
    /**
     * Switches signalling to the X86 HTTP path. It must be called before initAdapter, which reads
     * the platform and may switch it back to ARM when signal v1/v2 parameters are present.
     */
    public void setGSUrl(final String gsUrl) {
        synchronized (mSignalHttpSwitchToSignalV1V2Lock) {
            mGSUrl = gsUrl;
            mGamePlatformType = GamePlatformType.X86;
        }
    }

    public String getGSUrl() {
        return mGSUrl;
    }

    /**
     * send raw data to peer
     * @return false if there is no peer connection client, otherwise the client's result.
     */
    public boolean sendData(byte [] data){
        // Returns false without a peer client; otherwise the client's result.
        Logging.d(TAG, "sendData:" + Arrays.toString(data));
        PeerConnectionClient localClient = peerConnectionClient;
        if (localClient == null) {
            return false;
        }else {
            return localClient.sendData(data);
        }
    }

    /**
     * send text to peer.
     * @return false if there is no peer connection client, otherwise the client's result.
     */
    public boolean sendText(String data){
        PeerConnectionClient localClient = peerConnectionClient;
        if (localClient == null) {
            return false;
        }else {
            return localClient.sendText(data);
        }
    }

    /**
     * Sending data block(array of bytes) with specified listener. The listener includes callback
     * for data progress and sending result.
     *
     * @param data     The data block
     * @param listener The listener
     * @return -1 if there is no peer connection client, otherwise the client's result.
     */
    public int x86SendLargeDataBlcok(byte[] data, PrivilinDataChannel.Listener listener) {
        // Returns SEND_RET_FAILED without a peer client; otherwise the client's error code.
        PeerConnectionClient localClient = peerConnectionClient;
        if (localClient == null) {
            return PrivilinDataChannel.Handler.SEND_RET_FAILED;
        } else {
            int errCode = localClient.x86SendLargeDataBlcok(data, listener);
            return errCode;
        }
    }
}
