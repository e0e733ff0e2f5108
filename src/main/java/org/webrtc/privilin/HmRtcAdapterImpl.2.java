package org.webrtc.privilin;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.zallenor.AndroidVideoDecoder;
import org.zallenor.DirectSurfaceVideoDecoder;
import org.zallenor.EglBase;
import org.zallenor.IceCandidate;
import org.zallenor.Logging;
import org.zallenor.PeerConnectionFactory;
import org.zallenor.SessionDescription;
import org.zallenor.ShareStreamingManager;
import org.zallenor.SurfaceViewDsRenderer;
import org.zallenor.SurfaceViewRenderer;
import org.zallenor.TextureViewDsRenderer;
import org.zallenor.TextureViewRenderer;
import org.zallenor.VideoSink;
import org.zallenor.audio.WebRtcAudioTrack;
import org.zallenor.log.WebrtcLoggableHelp;
import org.json.JSONObject;
import org.webrtc.privilin.beans.CameraConfig;
import org.webrtc.privilin.beans.GamePlatformType;
import org.webrtc.privilin.camera.HmCameraManager;
import org.webrtc.privilin.util.ExceptionUtils;

public class HmRtcAdapterImpl
        implements AppRTCClient.SignalingEvents, PeerConnectionClient.PeerConnectionEvents,
        WebSocketSignalClient.IWebSocketSignalClientEvent
        , ShareStreamingManager.KeyFrameRequestCallBack{
    private static final String TAG = HmRtcAdapterImpl.class.getSimpleName();

    private Handler mMainHandler;
    private Handler sMainHandler;
    private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
    private boolean isPlaying;
    private List<VideoSink> remoteSinks;
    private HmRtcCommandFilter mCommandFilter;
    private PeerConnectionClient peerConnectionClient;
    private WeakReference<Context> mContextRef;
    private HmFrameDelayInfo mFrameDelayInfo;
    private String mGSUrl;

    private SurfaceViewRenderer mSurfaceRenderer;
    private TextureViewRenderer mTextureRenderer;
    private SurfaceViewDsRenderer mSurfaceDsRenderer;
    private TextureViewDsRenderer mTextureDsRenderer;

    private ProxyVideoSink remoteProxyRenderer;

    private boolean mCacheSwitchToCellularConnection;

    private long mFrameWidth, mFrameHeigh;

    private String mCacheAccProxyIp;
    private int mCacheAccProxyPort;
    private String mCacheAccProxyUser;
    private String mCacheAccProxyPW;
    private GamePlatformType mGamePlatformType = GamePlatformType.ARM;
    private GamePlatformType mRealGamePlatformType = GamePlatformType.ARM;

    /** 
     * java端主动请求i帧，保证java层业务流程正确
     * */
    @Override
    public void requestKeyFrame() {
        // Both decoder paths are asked for a key frame, because either one may be the active
        // decoder.
        AndroidVideoDecoder.requestKeyFrame();
        DirectSurfaceVideoDecoder.requestKeyFrame();
    }

    private CameraConfig mCameraConfig;
    public void setCameraConfig(CameraConfig config){
        mCameraConfig = config;
    }

    private Object mStreamerCallbackLock = new Object();
    private HmStreamerCallback mStreamerCallback;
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
        // A handler left over from an earlier connect means disconnect was skipped. Its looper is
        // quit so the old HandlerThread ends instead of leaking, and it is replaced below.
        if(mMainHandler != null){
            Logging.e(TAG, "Did u forget call disconnect?");
            mMainHandler.getLooper().quit();
            mMainHandler = null;
        }

        // Each init starts a fresh HandlerThread named after the class, and mMainHandler runs on
        // its looper. Work posted to the old handler before the quit above is dropped.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        mMainHandler = new Handler(handlerThread.getLooper());

        // Dispatches internal events to the streamer callback on the main thread
        sMainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Every dispatch holds mStreamerCallbackLock, so setHmStreamerCallback cannot swap
                // or clear the callback between the null check and the call. A callback that
                // blocks will therefore also block setHmStreamerCallback.
                synchronized (mStreamerCallbackLock) {
                switch (msg.what){
                    case 0:
                        String errorMsg = String.valueOf(msg.obj);
                        if (mStreamerCallback != null) {
                            mStreamerCallback.onRtcError(errorMsg);
                        }
                        break;
                    case 1:
                        String reason = String.valueOf(msg.obj);
                        // Unlike case 6, a connect failure here is not lost when no callback is
                        // set: it falls back to reportError.
                        if (mStreamerCallback != null) {
                            mStreamerCallback.onConnectFailed(reason);
                        } else {
                            reportError(reason);
                        }
                        break;
                    case 6:
                        String failReason = String.valueOf(msg.obj);
                        // Without a callback this failure is dropped silently.
                        if (mStreamerCallback != null) {
                            mStreamerCallback.onConnectFailed(failReason);
                        }
                        break;
                    case 14:
                        try {
                            if (mStreamerCallback != null) {
                                mStreamerCallback.onConnected();
                            }
                        } catch (Exception e) {
                            throwExceptionMsg("onConnected-->" + ExceptionUtils.toString(e));
                        }
                        break;
                    case 15:
                        try {
                            Logging.i(TAG, "P2P disconnected");
                            String reason_socket_offline = String.valueOf(msg.obj);
                            if(mStreamerCallback != null) {
                                // A disconnect whose reason is "PEER_CONNECTION_FAILED", in any
                                // letter case, is not reported as onDisconnect. Every other reason
                                // is reported with the fixed string "onLostAllConnection", not the
                                // original reason.
                                if (!"PEER_CONNECTION_FAILED".equalsIgnoreCase(reason_socket_offline)) {
                                    mStreamerCallback.onDisconnect("onLostAllConnection");
                                }
                            }
                        } catch (Exception e) {
                            throwExceptionMsg("onDisconnected-->" + ExceptionUtils.toString(e));
                        }
                        break;
                    case 16:
                        if (mStreamerCallback != null) {
                            // The width and height are read when the message is handled, not when
                            // it was posted. A later resolution change overwrites them first.
                            mStreamerCallback.onFrameResolution(mFrameWidth, mFrameHeigh);
                        }
                        break;
                    case 3:
                        try {
                            SessionDescription remoteAnswerSdp = (SessionDescription) msg.obj;
                            if (mStreamerCallback != null) {
                                // msg.obj must be a SessionDescription. A wrong type or a null
                                // throws here, and the error goes to throwExceptionMsg instead of
                                // crashing the main thread.
                                mStreamerCallback.onSignalReceiveMessage(remoteAnswerSdp.type.canonicalForm(), remoteAnswerSdp.description);

                            }
                        } catch (Exception e) {
                            throwExceptionMsg("onRemoteDescription-->" + ExceptionUtils.toString(e));
                        }
                        break;
                    case 9:
                        if (mStreamerCallback != null) {
                            Bundle bundle = msg.getData();
                            String to = bundle.getString("to");
                            String type = bundle.getString("type");

                            // msg.obj is cast without a check and has no try block here, so a
                            // sender must post a JSONObject or null.
                            JSONObject data = (JSONObject) msg.obj;
                            mStreamerCallback.onSignalSendMessage(to, type, data);
                        }
                        break;
                    case 8:
                        if (mStreamerCallback != null) {
                            mStreamerCallback.onSignalConnected();
                        }
                        break;
                    case 7:
                        String cause = String.valueOf(msg.obj);
                        if (mStreamerCallback != null) {
                            mStreamerCallback.onSignalStatus(cause);
                        }
                        break;
                    case 10:
                        // 如果是海马玩，经过proxy的接流，不用再次发起start
                        if (mStreamerCallback != null && TextUtils.isEmpty(mGSUrl)) {
                            mStreamerCallback.onCreateAnswer();
                        }
                        break;
                    case 31:
                        if(mStreamerCallback != null){
                            mStreamerCallback.onSignalV2Connected();
                        }
                        break;
                    case 30:
                        String cause_v2 = String.valueOf(msg.obj);
                        if(mStreamerCallback != null){
                            mStreamerCallback.onSignalV2Status(cause_v2);
                        }
                        break;
                    case 4:
                        try {
                            IceCandidate iceCandidate = (IceCandidate) msg.obj;
                            if(mStreamerCallback != null){
                                // The candidate's sdp string goes in the first argument with an
                                // empty second argument. This is unlike case 3, which passes the
                                // type first and the description second.
                                mStreamerCallback.onSignalReceiveMessage(iceCandidate.sdp, "");

                            }
                        } catch (Exception e) {
                            throwExceptionMsg("onRemoteIceCandidate-->" + ExceptionUtils.toString(e));
                        }
                        break;
                    case 40:
                        try {
                            Logging.i(TAG, "P2P switch to rtmp");
                            if(mStreamerCallback != null){
                                mStreamerCallback.onSwitchToRtmpStreaming();
                            }
                        } catch (Exception e) {
                            throwExceptionMsg("onSwitchToRtmpStreaming-->" + ExceptionUtils.toString(e));
                        }
                        break;
                    case 19:
                        switchDisplayView();
                        break;
                    case 50:
                        String socketMsg = String.valueOf(msg.obj);
                        if (mStreamerCallback != null) {
                            Logging.i(TAG, "call mStreamerCallback.onAccProxyConnectStateChange code:" + socketMsg);
                            // msg.obj must print as a decimal integer. Otherwise Integer.valueOf
                            // throws NumberFormatException, and nothing in this case catches it.
                            mStreamerCallback.onAccProxyConnectStateChange(Integer.valueOf(socketMsg));
                        }

                        break;
                    case 51:
                        Bundle b = msg.getData();
                        if (b != null) {
                            String connectionCode = b.getString("code");
                            String connectionType = b.getString("network_type");
                            if (mStreamerCallback != null) {
                                Logging.i(TAG, "call mStreamerCallback.onSwitchConnectionCallback code:" +
                                        connectionCode + " network_type:" + connectionType);
                                // Both "code" and "network_type" must be decimal integer strings,
                                // for the same reason as case 50. A missing key gives null, which
                                // also throws.
                                mStreamerCallback.onSwitchConnectionCallback(Integer.valueOf(connectionCode), Integer.valueOf(connectionType));
                            }
                        }
                        break;
                    case 17:
                        Bundle exBundle = msg.getData();
                        // With no data bundle, the callback gets a null message and report_only
                        // defaults to true. That default also applies when the bundle lacks the
                        // key.
                        String throw_exception_msg = null;
                        boolean report_only = true;
                        if(exBundle != null){
                            report_only = exBundle.getBoolean("report_only", true);
                            throw_exception_msg = exBundle.getString("throw_exception_msg");
                        }

                        if(mStreamerCallback != null){
                            mStreamerCallback.onCatchExceptionMsg(throw_exception_msg, report_only);
                        }

                        break;
                    case 18:
                        Bundle b1 = msg.getData();
                        if (b1 != null) {
                            String codec_name = b1.getString("codec_name");
                            // Bundle.getShort returns 0 for missing keys, so an absent fps, width
                            // or height arrives as 0 rather than failing.
                            short fps = b1.getShort("fps");
                            short width = b1.getShort("width");
                            short height = b1.getShort("height");
                            if (mStreamerCallback != null) {
                                mStreamerCallback.onRemoteVideoEncodeAdaptation(codec_name, fps, width, height);
                            }
                        }
                        break;
                    case 52:
                    case 53:
                        // Cases 52 and 53 share this body and differ only in the MsgId. The text
                        // is encoded with the platform default charset, and the time argument is
                        // always 0.
                        String infoStr = String.valueOf(msg.obj);
                        if (mStreamerCallback != null) {
                            HmStreamerCallback.MsgPayload msgPayload = new HmStreamerCallback.MsgPayload();
                            msgPayload.bytes = infoStr.getBytes();
                            msgPayload.reserve = null;
                            if (msg.what == 52) {
                                mStreamerCallback.onCommonMessage(HmStreamerCallback.MsgId.kVideoFrameDelayFromCapToDec, 0L, msgPayload);
                            } else {
                                mStreamerCallback.onCommonMessage(HmStreamerCallback.MsgId.kStreamerBwe, 0L, msgPayload);
                            }
                        }
                        break;
                    case 54:
                        if(mStreamerCallback != null){
                            mStreamerCallback.onX86InputOpen();
                        }
                        break;
                    case 56:
                        Bundle b2 = msg.getData();
                        if(b2 != null){
                            String payload = b2.getString("payload");
                            String recvTime = b2.getString("recvTime");
                            if(mStreamerCallback != null){
                                Logging.i(TAG, "call mStreamerCallback.onX86InputPong payload:" + payload + " recvTime:" + recvTime);
                                try {
                                    // A recvTime that is not a number is caught and only logged as
                                    // a warning, so the pong is dropped.
                                    mStreamerCallback.onX86InputPong(payload, Long.valueOf(recvTime));
                                }catch (Exception e){
                                    Logging.w(TAG, "call mStreamerCallback.onX86InputPong error:" + e.toString());
                                }
                            }
                        }
                        break;
                    case 55:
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

    public HmFrameDelayInfo getFrameDelayInfo(){
        // This returns the field as is, so the result is null until a delay info has been set.
        return mFrameDelayInfo == null ? null : mFrameDelayInfo;
    }

    public void setSpeakerMute(boolean mute) {
        WebRtcAudioTrack.setSpeakerMute(mute);
    }

    /**
     * 初始化Render，随后创建Peerconnection并发起呼叫
     */
    public void createConnect(WebrtcLoggableHelp loggableHelp) {
        try {

            Logging.i(TAG, "create connect");

            // isPlaying is cleared before any setup, so a failed connect leaves it false.
            isPlaying = false;

            resetStreamInfo();

            // HmRtcGlobalConfig.rtcForceEgl10 selects the EGL 1.0 path when it is set.
            final EglBase eglBase = EglBase.create(HmRtcGlobalConfig.rtcForceEgl10);

            final VideoSink localView = HmRtcAdapterImpl.this.initRender(eglBase);

            // This exception is caught by the catch block below and reported through
            // throwExceptionMsg. It is not thrown to the caller.
            if (localView == null) {
                throw new NullPointerException("ViewRenderer is not Null, must pass SurfaceViewRenderer or TextureViewRenderer");
            }

            if (remoteProxyRenderer != null) {
                // The direct-surface target prefers the SurfaceView renderer and uses the
                // TextureView one only when no SurfaceView DS renderer is set.
                remoteProxyRenderer.setTarget(localView, mSurfaceDsRenderer != null? mSurfaceDsRenderer:mTextureDsRenderer, sMainHandler);
            }

            if (remoteSinks != null) {
                // The proxy renderer is added on every createConnect call.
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
                // Stats events on the previous client are turned off, with a 1000 ms period,
                // before the reference is replaced below.
                peerConnectionClient.enableStatsEvents(false, 1000);
            }

            peerConnectionClient = new PeerConnectionClient(context.getApplicationContext(), eglBase,
                    peerConnectionParameters, this , loggableHelp);
            PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();

            // The platform types and command listener must be set before
            // createPeerConnectionFactory, so the factory is built with them.
            peerConnectionClient.setGamePlatform(mGamePlatformType);
            peerConnectionClient.setRealGamePlatform(mRealGamePlatformType);
            peerConnectionClient.mCommandListener = mCommandFilter;
            peerConnectionClient.createPeerConnectionFactory(options);

            startCall();

            // A cached acceleration proxy is applied only after startCall. A port of 0 or an empty
            // IP means no proxy was cached.
            if(!TextUtils.isEmpty(mCacheAccProxyIp) && mCacheAccProxyPort != 0){
                peerConnectionClient.ConnectAccProxy(mCacheAccProxyIp, mCacheAccProxyPort, mCacheAccProxyUser, mCacheAccProxyPW);
            }

            if(mCacheSwitchToCellularConnection){
                // The cached cellular switch is replayed once the client exists.
                SwitchToCellularConnection(mCacheSwitchToCellularConnection);
                // 提前为false，防止多次调用引起内部代码重复进入
                mCacheSwitchToCellularConnection = false;
            }

        } catch (Exception e) {
            throwExceptionMsg("create connect-->" + ExceptionUtils.toString(e));
        }

    }

    /**
     * Only SurfaceViewRenderer and TextureViewRenderer are stored. Any other sink type leaves both
     * fields unchanged.
     */
    private void initRenderInstance(VideoSink renderSink){
        if (renderSink instanceof SurfaceViewRenderer){
            mSurfaceRenderer = (SurfaceViewRenderer) renderSink;
        }else if( renderSink instanceof TextureViewRenderer){
            mTextureRenderer = (TextureViewRenderer) renderSink;
        }
    }
}
