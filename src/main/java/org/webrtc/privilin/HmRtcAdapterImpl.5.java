package org.webrtc.privilin;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import org.zallenor.IceCandidate;
import org.zallenor.Logging;
import org.zallenor.ShareStreamingManager;
import org.zallenor.StatsReport;
import org.zallenor.SurfaceViewRenderer;
import org.zallenor.TextureViewRenderer;
import org.webrtc.privilin.beans.GamePlatformType;
import org.webrtc.privilin.countly.RtcCountlyUtil;
import org.webrtc.privilin.util.ExceptionUtils;

public class HmRtcAdapterImpl implements AppRTCClient.SignalingEvents,
        PeerConnectionClient.PeerConnectionEvents, WebSocketSignalClient.IWebSocketSignalClientEvent, ShareStreamingManager.KeyFrameRequestCallBack
{
    private static final String TAG = HmRtcAdapterImpl.class.getSimpleName();

    private WeakReference<Context> mContextRef;
    private SurfaceViewRenderer mSurfaceRenderer;
    private TextureViewRenderer mTextureRenderer;

    private PeerConnectionClient peerConnectionClient;
    private SocketIORTCClient appRtcClient;
    private WebSocketRTCClient mWebSocketClient;

    private HmFrameDelayInfo mFrameDelayInfo;

    private boolean isReceivedStreamerAvDelayInfo = false;
    private long callStartedTimeMs;
    private boolean mRtcDisconnected;
    Boolean currentConnectStatus = false;
    private boolean isPlaying = false;

    /**
     * Sends the removed local ICE candidates to the signaling server.
     */
    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates, final Object sender) {
        // Callbacks from a PeerConnectionClient that has since been replaced are dropped and only
        // recorded, so a stale connection can never drive the current session's state or UI.
        if(peerConnectionClient != sender) {
            RtcCountlyUtil.recordEvent(13586, "onIceCandidatesRemoved,current:" + peerConnectionClient + "expired:" + sender);
            return;
        }

        Context context = mContextRef == null ? null : mContextRef.get();
        if (null == context) {
            Logging.e(TAG, "Fatal error: context is null when onIceCandidatesRemoved.");
            RtcCountlyUtil.recordEvent(12200, "context is null when onIceCandidatesRemoved");
            return;
        }
        // The signaling send runs on the handler thread. A false result means no handler was
        // available, and then the UI notification is skipped as well.
        boolean result = postRunnableToThread(new Runnable() {
            @Override
            public void run() {
                // Removals are sent only over the Socket.IO client. When the WebSocket client is
                // in use nothing is sent from here.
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
            RtcCountlyUtil.recordEvent(12200, "mMainHandler is null when onIceCandidatesRemoved");
            return;
        }
        processRunOnUiThread(13, candidates, null);
    }

    // -----Implementation of PeerConnectionClient.PeerConnectionEvents.---------
    @Override
    public void onConnected(final Object sender) {
        if(peerConnectionClient != sender) {
            RtcCountlyUtil.recordEvent(13586, "onConnected,current:" + peerConnectionClient + "expired:" + sender);
            return;
        }

        RtcCountlyUtil.recordEvent(13216);
        currentConnectStatus = true;
        Logging.e(TAG, "peerConnectionClient onConnected:" + currentConnectStatus);
        isPlaying = true;
        // Connection time is measured from callStartedTimeMs, so that field must be set before the
        // call starts for this delta to mean anything.
        long timeDelta = System.currentTimeMillis() - callStartedTimeMs;
        //连接耗时计算
        mFrameDelayInfo.setNetTime(timeDelta);

        Context context = mContextRef == null ? null : mContextRef.get();
        if (null == context) {
            Logging.e(TAG, "Fatal error: context is null when onConnected.");
            RtcCountlyUtil.recordEvent(12200, "context is null when onConnected");
            return;
        }
        boolean result = postRunnableToThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stats polling is started on the handler thread with a 1000 ms interval once
                    // the connection is up. Until then, parseStreamerInfo receives nothing.
                    peerConnectionClient.enableStatsEvents(true, 1000);
                } catch (Exception e) {
                    throwExceptionMsg("onConnected-->" + ExceptionUtils.toString(e));
                }
            }
        });
        if(!result) {
            Logging.e(TAG, "Fatal error: mMainHandler is null when onConnected.");
            RtcCountlyUtil.recordEvent(12200, "mMainHandler is null when onConnected");
            return;
        }
        processRunOnUiThread(14, null, null);
        if (HmRtcGlobalConfig.rtc_upload_video_on) {
            GamePlatformType type = GamePlatformType.ARM;
        }
        if (HmRtcGlobalConfig.rtcEnableShareStreaming) {
            // The key-frame callback is registered only after connecting and is cleared again in
            // onDisconnected, so requests never reach a disconnected session.
            ShareStreamingManager.getInstance().setKeyFrameRequestCallBack(this);
        }
    }

    @Override
    public void onKeyFrameRequested() {
        Logging.d(TAG, "onKeyFrameRequested");
        requestKeyFrame();
    }

    @Override
    public void onReConnected(final Object sender) {
        if(peerConnectionClient != sender) {
            RtcCountlyUtil.recordEvent(13586, "onReConnected,current:" + peerConnectionClient + "expired:" + sender);
            return;
        }

        RtcCountlyUtil.recordEvent(13451);
        currentConnectStatus = true;
        Logging.e(TAG, "peerConnectionClient onReConnected:" + currentConnectStatus);
    }

    @Override
    public void onDisconnected(final String error_str, final Object sender) {
        if(peerConnectionClient != sender) {
            RtcCountlyUtil.recordEvent(13586, "onDisconnected,current:" + peerConnectionClient + "expired:" + sender);
            return;
        }

        if("PEER_CONNECTION_FAILED".equalsIgnoreCase(error_str)) {
            RtcCountlyUtil.recordEvent(13450);
        }
        if("ICE_CONNECTION_FAILED".equalsIgnoreCase(error_str)) {
            RtcCountlyUtil.recordEvent(13228);
        }

        currentConnectStatus = false;
        Logging.e(TAG, "peerConnectionClient onDisconnected:" + currentConnectStatus);
        Context context = mContextRef == null ? null : mContextRef.get();
        if (null == context) {
            Logging.e(TAG, "Fatal error: context is null when onDisconnected.");
            return;
        }
        // Below API 21 the renderer EGL surfaces are released when the connection drops. On newer
        // versions this step is skipped.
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
        // The disconnect flag is set before the UI is notified. When the context is already gone,
        // the method returns earlier and neither happens.
        mRtcDisconnected = true;
        processRunOnUiThread(15, error_str, null);
        if (HmRtcGlobalConfig.rtcEnableShareStreaming) {
            ShareStreamingManager.getInstance().clearKeyFrameRequestCallBack();
        }
    }

    @Override
    public void onSwitchToRtmpStreaming(final Object sender) {
        if(peerConnectionClient != sender) {
            RtcCountlyUtil.recordEvent(13586, "onSwitchToRtmpStreaming,current:" + peerConnectionClient + "expired:" + sender);
            return;
        }
        processRunOnUiThread(40, null, null);
    }

    @Override
    public void onAccProxyConnectStateChange(int code, final Object sender) {
        if(peerConnectionClient != sender) {
            RtcCountlyUtil.recordEvent(13586, "onAccProxyConnectStateChange,current:" + peerConnectionClient + "expired:" + sender);
            return;
        }
        Logging.i(TAG, "onAccProxyConnectStateChange code:" + code);
        processRunOnUiThread(50, code + "", null);
    }

    @Override
    public void onSwitchConnectionCallback(int code, int networkType, final Object sender) {
        if(peerConnectionClient != sender) {
            RtcCountlyUtil.recordEvent(13586, "onSwitchConnectionCallback,current:" + peerConnectionClient + "expired:" + sender);
            return;
        }
        // The code and network type are passed as strings in a Bundle because processRunOnUiThread
        // carries either a single string or a bundle.
        Bundle bundle = new Bundle();
        bundle.putString("code", code + "");
        bundle.putString("network_type", networkType + "");
        processRunOnUiThread(51, null, bundle);
    }

    @Override
    public void onCountlyCallback(final int code, final long value, final String message) {
        // Some native countly codes map to dedicated handlers, such as the IDR arrive, decode,
        // ready and render timings, which receive the numeric value as a string. All other codes
        // are recorded locally as they are.
        switch(code) {
            case 13593:
                processRunOnUiThread(52, message, null);
                break;
            case 13320:
                onConnectionIPChanged(message);
                break;
            case 12200:
                onRtcNativeWarning(message);
                break;
            case 13248:
                onIDRArrived(String.valueOf(value));
                break;
            case 13249:
                onIDRDecoded(String.valueOf(value));
                break;
            case 13234:
                onIDRReadyToRender(String.valueOf(value));
                break;
            case 13588:
                onIDRRendered(String.valueOf(value));
                break;

            default:
                recordCountlyEventLocal(code, message, value);
                break;
        }
    }
    @Override
    public void onX86DataChannelOpen(final Object sender) {
        if(peerConnectionClient != sender) {
            RtcCountlyUtil.recordEvent(13586, "onX86DataChannelOpen, current:" + peerConnectionClient + "expired:" + sender);
            return;
        }
        processRunOnUiThread(54, null, null);
    }

    @Override
    public void onX86DataChannelClose(final Object sender) {
        if(peerConnectionClient != sender) {
            RtcCountlyUtil.recordEvent(13586, "onX86DataChannelClose, current:" + peerConnectionClient + "expired:" + sender);
            return;
        }
        processRunOnUiThread(55, null, null);
    }

    @Override
    public void onX86DataChannelPong(String payload, long recvTime, final Object sender) {
        if(peerConnectionClient != sender) {
            RtcCountlyUtil.recordEvent(13586, "onX86DataChannelPong, current:" + peerConnectionClient + "expired:" + sender);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("payload", payload + "");
        bundle.putString("recvTime", recvTime + "");
        processRunOnUiThread(56, null, bundle);
    }

    private static final int STREAMER_STATS_NUM = -1;

    /**
     * Converts a streamer stat string to a long. The result is -1 for null, zero or non-numeric
     * input; any other number is returned unchanged.
     */
    private long getStreamerStatLong(String value) {
        if(value == null) {
            return STREAMER_STATS_NUM;
        }
        // The starting value -1 is what is returned when parsing throws, matching
        // STREAMER_STATS_NUM for a null value.
        long ret = -1;
        try {
            ret = Long.parseLong(value);
            // A reported zero is folded into -1 together with null and unparsable input, so
            // consumers see a single "no value" marker instead of a misleading zero.
            if(ret == 0) {
                ret = -1;
            }
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * Reads the per-item streamer stats (bandwidth, fps, kbps, audio delays, weak-network data)
     * into mFrameDelayInfo. Null rows are skipped.
     */
    private void parseStreamerInfo(StatsReport.Value[][] values) {
        if(null == values) {
            Logging.d(TAG, "parseStreamerInfo values null");
            return;
        }
        // Stats are ignored while the connection is down, so values from a dropped session are not
        // written into the frame delay info.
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
                        // This flag is set even when the delay value failed to parse, because it
                        // records that the streamer sent the field, not that it was valid.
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
                    // A failing entry only skips that one value. The remaining values and rows of
                    // the report are still parsed.
                    continue;
                }
            }
        }
    }

    private void UpdateAudioDeviceState() {
        // Audio state is sampled only while connected.
        if(!currentConnectStatus) return;
         /**底层应用播放器 状态**/
        Context context = mContextRef == null ? null : mContextRef.get();
        if (null == context) {
            Logging.e(TAG, "Fatal error: context is null when getAudioDeviceState.");
            RtcCountlyUtil.recordEvent(12200, "context is null when getAudioDeviceState");
            mFrameDelayInfo.setAudioDeviceState("aaaaaaaaaaa");
            return;
        }

        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String bluetoothScoOn = mAudioManager.isBluetoothScoOn() ? "1" : "0";
        String speakerphoneOn =  mAudioManager.isSpeakerphoneOn() ? "1" : "0";
        String musicActive = mAudioManager.isMusicActive() ? "1" : "0";
        String volumeFixed = "";
        // isVolumeFixed needs API 21. On older devices the field stays empty.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            volumeFixed = mAudioManager.isVolumeFixed() ? "1" : "0";
        }
        String usage = "";
        int streamType = AudioManager.STREAM_MUSIC;
        String contentType="",flags="";
        // The attributes may be null, in which case content type, usage and flags stay empty.
        AudioAttributes mAudioAttributes = peerConnectionClient.getInUsedAudioAttributes();
        if(mAudioAttributes != null) {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                contentType = mAudioAttributes.getContentType() + "";
                usage = mAudioAttributes.getUsage() + "";
                flags = mAudioAttributes.getFlags() + "";
            }
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // The stream type defaults to STREAM_MUSIC and is taken from the in-use attributes
                // only on API 26 and above. Mute state, volume and max volume are all read for
                // this stream.
                streamType = mAudioAttributes.getVolumeControlStream();
            }
        }

        String streamMute = "";
        // isStreamMute needs API 23. Below that the mute field stays empty.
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
}
