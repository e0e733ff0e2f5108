/*
 * Adapts WebRTC streaming to the IStreamModel contract used by the host video view. init builds
 * one RtcPlayer bound to that view and the request manager, and many of the other methods forward
 * to the player or to its HmRtcAdapter after a null check. initUrl copies signaling, TURN and room
 * fields out of the play payload, and startPlay later hands them to the player, so initUrl has to
 * run first. setGSMUrl wires the SDP exchange over HTTP through Volley, sending a local answer or
 * an offer request and feeding a returned offer back to the adapter.
 */
package com.privilin.hmcp.rtc.widgets;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.ColorMode;
import com.privilin.hmcp.beans.GamePlatformType;
import com.privilin.hmcp.beans.PlayStreamPayload;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.PlayTestData;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.SdkStreamPayloadData;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.business.display.HmScreenMonitor;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.StreamType;
import com.privilin.hmcp.listeners.ColorModeListener;
import com.privilin.hmcp.listeners.HmFrameCallback;
import com.privilin.hmcp.listeners.HmStreamerIPCallback;
import com.privilin.hmcp.listeners.HmcpVideoPlayerListener;
import com.privilin.hmcp.listeners.IOperationDelayCallback;
import com.privilin.hmcp.listeners.IRenderViewBase;
import com.privilin.hmcp.listeners.IStreamModel;
import com.privilin.hmcp.listeners.StreamingCallback;
import com.privilin.hmcp.proto.GSSDK;
import com.privilin.hmcp.rtc.widgets.beans.RtcTurnInfo;
import com.privilin.hmcp.rtc.widgets.beans.RtcVideoDelayInfo;
import com.privilin.hmcp.utils.GameActionUtil;
import com.privilin.hmcp.utils.HmNetWorkManager;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.ProtoBufUtil;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.privilin.hmcp.widgets.AbsIjkVideoView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.SessionDescription;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.privilin.PrivilinDataChannel;
import org.webrtc.privilin.HmFrameDelayInfo;
import org.webrtc.privilin.HmRtcAdapter;
import org.webrtc.privilin.HmRtcGlobalConfig;
import org.webrtc.privilin.audio.HmAudioManager;
import org.webrtc.privilin.listeners.HmGSCallback;
import org.webrtc.privilin.listeners.HmProtoCallback;
import org.webrtc.privilin.util.RtcProtoBufUtil;

import tv.privilin.ijk.media.player.IMediaPlayer;

/**
 * Holds the connection fields written by initUrl and the single RtcPlayer created by init. Until
 * init succeeds the player stays null, and methods guarded by isPlayerNull return null, false, 0
 * or nothing.
 */
public class RtcModel implements IStreamModel {

    private static final String TAG = RtcModel.class.getSimpleName();
    /**
     * The TURN auth string is split on this separator into user name and password, so "user:pw"
     * gives user "user" and password "pw".
     */
    private static final String AUTH_SEPARATOR = ":";
    /**
     * Application context taken in init; used for the record-permission check in
     * onFirstFrameArrival and for the toast in playForTesting.
     */
    protected Context mAppContext;
    /**
     * Host view that supplies the frame data proxy, the clock-diff value, the platform type, the
     * permission flags and the resolution list used throughout this class.
     */
    private AbsIjkVideoView ijkVideoView;
    protected HmcpRequest mRequestManager;
    /**
     * Room, signaling, TURN and instance fields are written by initUrl and read by startPlay,
     * getEncodeVideoUrl and getStreamingDomain.
     */
    protected String mRoomId;
    protected String mSignalV2Url;
    protected String mSignalUrl;
    /**
     * Only the non-X86 branch of initUrl assigns this field, so on X86 it keeps whatever value it
     * had before.
     */
    protected String mCoTurnUrl;
    protected String mTurnUrl;
    protected String mTurnUserName;
    protected String mTurnPassword;
    protected String mInstanceIP;
    protected String mIpV6TurnUrl;
    private RtcPlayer rtcPlayer;
    /**
     * Set by parseBoardType, and null whenever the URL cannot be parsed; read by getBoardType and
     * copied into the latency info.
     */
    protected String boardType;

    @Override
    public void init(Context context, AbsIjkVideoView ijkVideoView, HmcpRequest hmcpRequest) {
        // On any null argument the model logs, records an event and returns with rtcPlayer still
        // null, so every later guarded call takes its early-return path.
        if (context == null || ijkVideoView == null || hmcpRequest == null) {
            String msg = "init fail, context is " + context
                    + " ijkVideoView is " + ijkVideoView
                    + " hmcpRequest is " + hmcpRequest;
            LogUtils.e(TAG, msg);
            CountlyUtil.recordEvent("12200", msg);
            return;
        }
        this.ijkVideoView = ijkVideoView;
        // The model keeps only the application context, while RtcPlayer receives the context
        // exactly as it was passed in.
        mAppContext = context.getApplicationContext();
        mRequestManager = hmcpRequest;
        rtcPlayer = new RtcPlayer(context, ijkVideoView, hmcpRequest);
        // The video view is set up right after the player is constructed, before any other call
        // can reach the player.
        rtcPlayer.initVideoView(context);
    }


    public RtcPlayer getRtcPlayer() {
        return rtcPlayer;
    }

    @Override
    public IRenderViewBase getRenderView() {
        if (isPlayerNull())
            return null;
        return rtcPlayer.getRenderView();
    }

    @Override
    public void setHmcpVideoPlayerListener(HmcpVideoPlayerListener listener) {
        if (isPlayerNull())
            return;
        rtcPlayer.setHmcpVideoPlayerListener(listener);
    }

    @Override
    public void connectAccProxy(String sessionId, int proxyIp, String proxyPort, String token) {
        if (isPlayerNull())
            return;
        rtcPlayer.connectAccProxy(sessionId, proxyIp, proxyPort, token);
    }

    @Override
    public void disconnectAccProxy() {
        if (isPlayerNull())
            return;
        rtcPlayer.disconnectAccProxy();
    }

    @Override
    public void switchMobileNetworkTransport(boolean isForceCloseProxy) {
        if (isPlayerNull())
            return;
        rtcPlayer.switchMobileNetworkTransport(isForceCloseProxy);
    }

    @Override
    public void releaseScreenShot() {
        rtcPlayer.unbindEGLSurface();
    }

    @Override
    public boolean isPlaying() {
        if (isPlayerNull())
            return false;
        return rtcPlayer.isPlaying();
    }

    @Override
    public void setRender() {
        if (isPlayerNull())
            return;
        // The render type is read from the HmcpManager singleton on each call, so a changed view
        // type takes effect on the next setRender.
        int renderType = HmcpManager.getInstance().getVideoViewType();
        rtcPlayer.setRender(renderType);
    }

    /**
     * Each call that finds no player logs and records an event, so every guarded method called
     * before a successful init produces one report.
     */
    public boolean isPlayerNull() {
        if (rtcPlayer == null) {
            LogUtils.e(TAG, "rtcPlayer is null");
            CountlyUtil.recordEvent("12200", "rtcPlayer is null");
            return true;
        } else
            return false;
    }

    /**
     * Returns true only when signalUrl, coTurnUrl and roomId are all non-empty; the TURN URL and
     * auth are not checked here.
     */
    @Override
    public boolean isValidate(PlayStreamPayload payload) {
        if (payload == null)
            return false;
        PlayStreamPayloadData data = payload.data;
        if (data == null || data.webRtcInfo == null)
            return false;
        String signalUrl = data.webRtcInfo.signalUrl;
        String coTurnUrl = data.webRtcInfo.coTurnUrl;
        String roomId = data.webRtcInfo.roomId;
        if (TextUtils.isEmpty(signalUrl) || TextUtils.isEmpty(coTurnUrl) || TextUtils.isEmpty(roomId)) {
            return false;
        }
        return true;
    }

    @Override
    public SwitchStreamTypeData getSwitchStreamTypeData(int switchStreamType, PlayStreamPayloadData playData) {
        // Clears the Countly recorder callback set on HmRtcAdapter before handing the session over
        // to another stream type.
        HmRtcAdapter.setCountlyEventRecorderCallback(null);
        SwitchStreamTypeData data = new SwitchStreamTypeData();
        data.mCloudId = mRequestManager.getCloudId();
        // The target stream type is always RTMP, while apkType carries the type the caller asked
        // for and playData is passed through unchanged.
        data.streamType = StreamType.RTMP;
        data.apkType = switchStreamType;
        data.playData = playData;
        return data;
    }

    /**
     * Returns UNKNOWN when there is no player, no adapter, no frame delay info or no codec name.
     * For an "h265" codec (any case) it returns UNSUPPORTED, unless CONFIG_FORCE_H264 is set, in
     * which case the input status is returned. Any other codec also returns the input status.
     */
    @Override
    public ELivingCapabilityStatus getLivingCapabilityStatus(ELivingCapabilityStatus status) {
        if (isPlayerNull() || rtcPlayer.getmHmRtcAdapter() == null) {
            return ELivingCapabilityStatus.UNKNOWN;
        } else {
            HmFrameDelayInfo hmFrameDelayInfo = rtcPlayer.getmHmRtcAdapter().getFrameDelayInfo();
            if (hmFrameDelayInfo == null)
                return ELivingCapabilityStatus.UNKNOWN;
            String codecName = hmFrameDelayInfo.getCodecName();
            if (TextUtils.isEmpty(codecName))
                return ELivingCapabilityStatus.UNKNOWN;
            if ("h265".equalsIgnoreCase(codecName)) {
                if (Constants.CONFIG_FORCE_H264)
                    return status;
                else
                    return ELivingCapabilityStatus.UNSUPPORTED;
            }

        }
        return status;
    }

    @Override
    public void onStopInternal() {
        if (isPlayerNull())
            return;
        // Undoes the registration made in onAttachedToWindow; onDetachedFromWindow does the same.
        if (rtcPlayer.getmHmRtcAdapter() != null) {
            rtcPlayer.getmHmRtcAdapter().unRegisterPermissionHandler();
        }
    }

    @Override
    public IMediaPlayer getIMediaPlayer(boolean isLandscape) {
        if (isPlayerNull())
            return null;
        return rtcPlayer.getIMediaPlayer(isLandscape);
    }

    @Override
    public String getStreamUrl() {
        if (isPlayerNull())
            return null;
        return rtcPlayer.getStreamUrl();
    }

    @Override
    public Bitmap getShortcut() {
        if (isPlayerNull())
            return null;
        return rtcPlayer.getShortcut();
    }

    @Override
    public void setImageSize() {
        if (isPlayerNull())
            return;
        rtcPlayer.setImageSize();
    }

    @Override
    public ResolutionInfo getResolution(List<ResolutionInfo> resolutionList, String currentResolutionId, String currentBitRate) {
        if (isPlayerNull())
            return null;
        return rtcPlayer.getResolution(resolutionList, currentResolutionId, currentBitRate);
    }

    @Override
    public void onAttachedToWindow() {
        if (isPlayerNull() || null == ijkVideoView) {
            return;
        }

        // Registers the host view as the adapter's permission handler while the view is attached.
        rtcPlayer.getmHmRtcAdapter().registerPermissionHandler(ijkVideoView);
    }

    @Override
    public int getCurrentBitRate() {
        if (isPlayerNull())
            return 0;
        return rtcPlayer.getCurrentBitRate();
    }

    @Override
    public int getStreamType() {
        // Fixed value for this model, returned whether or not the player exists.
        return 1;
    }


    @Override
    public void stopPlay(boolean isStopImmediate, boolean isRestartGame) {
        if (isPlayerNull())
            return;

        // Upload from the view is stopped before the player itself is stopped.
        if (ijkVideoView != null) {
            ijkVideoView.stopUploadX86();
        }

        rtcPlayer.stopPlay(isStopImmediate, isRestartGame);
    }


    @Override
    public void stopPlay() {
        if (isPlayerNull())
            return;
        rtcPlayer.stopPlay();
    }

    /**
     * Needs the player, the view and the frame proxy; if any of them is missing nothing is
     * stopped. Otherwise it stops the player, detaches the frame callback, resets the proxy and
     * stops upload, in that order.
     */
    @Override
    public void releaseNotStop() {
        if (isPlayerNull() || ijkVideoView == null || ijkVideoView.getmFrameDataProxy() == null) {
            return;
        }
        rtcPlayer.stopPlay();
        ijkVideoView.getmFrameDataProxy().setHmFrameCallback(null);
        ijkVideoView.getmFrameDataProxy().reset();
        ijkVideoView.stopUploadX86();
    }

    @Override
    public VideoDelayInfo getClockDiffVideoLatencyInfo() {
        // Builds the latency snapshot from the adapter's frame delay info and the view's current
        // clock-diff value. It returns null when any of the request manager, player, adapter or
        // view is missing, or when the adapter has no delay info yet.
        if (null != mRequestManager && rtcPlayer != null && rtcPlayer.getmHmRtcAdapter() != null && ijkVideoView != null) {
            HmFrameDelayInfo hmFrameDelayInfo = rtcPlayer.getmHmRtcAdapter().getFrameDelayInfo();
            if (hmFrameDelayInfo == null)
                return null;
            LogUtils.d(TAG, "hmFrameDelayInfo :" + hmFrameDelayInfo);
            RtcVideoDelayInfo mClockDiffVideoLatencyInfo =
                    new RtcVideoDelayInfo(hmFrameDelayInfo, ijkVideoView.getmClockDiffUse(), false);
            mClockDiffVideoLatencyInfo.setBoardType(getBoardType());

            // The (int) cast drops any fractional part, so if the getter returns 59.9 the real fps
            // is stored as 59.
            int fps = (int) mClockDiffVideoLatencyInfo.getVideoFps();
            mClockDiffVideoLatencyInfo.setGameRealFps(fps);

            // The decode and output frame rates are copied into their "real" counterparts, so each
            // pair reports the same value.
            mClockDiffVideoLatencyInfo.setRealFrameRateDecode(mClockDiffVideoLatencyInfo.getFrameRateDecode());

            mClockDiffVideoLatencyInfo.setRealFrameRateOutput(mClockDiffVideoLatencyInfo.getFrameRateOutput());

            return mClockDiffVideoLatencyInfo;
        }
        return null;
    }

    @Override
    public boolean isSupportFirstFrameOptimization() {
        return true;
    }

    @Override
    public void onFirstDiffClockSuccess() {
        LogUtils.i(TAG, "==start2Play first diff clock success");
    }

    /**
     * The new ping-pong time goes both to the player for input timing and to the view as the
     * clock-diff value used by getClockDiffVideoLatencyInfo.
     */
    @Override
    public void onClockDiffChange(int pingPongMs) {
        if (ijkVideoView == null) {
            return;
        }
        rtcPlayer.setInputPingPongMs(pingPongMs);
        ijkVideoView.setmClockDiffUse(pingPongMs);
    }

    @Override
    public void release() {
        if (isPlayerNull() || ijkVideoView == null || ijkVideoView.getmFrameDataProxy() == null) {
            return;
        }
        rtcPlayer.stopPlay();
        ijkVideoView.getmFrameDataProxy().setHmFrameCallback(null);
        ijkVideoView.getmFrameDataProxy().reset();
        ijkVideoView.stopUploadX86();
    }

    /**
     * Cancels the view's no-access timer and the player's connect-timeout and first-frame timers
     * while the token is refreshed.
     */
    @Override
    public void rfreshStoken() {
        if (isPlayerNull() || ijkVideoView == null)
            return;
        ijkVideoView.cleanTimerNoAccess();
        rtcPlayer.cancelConnectTimeOutTimer();
        rtcPlayer.cancelFirstFrameTimer();
    }

    @Override
    public void handleSpecialBundle(Bundle bundle) {
        if (null == bundle || ijkVideoView == null) {
            return;
        }
        // 0 disables, 1 enables; the value is clamped to that range
        ijkVideoView.setmSeiDataSwitch(bundle.getInt("sei", 0));
        LogUtils.d(TAG, "sei data-> app sei: " + ijkVideoView.getmSeiDataSwitch());
        // For example, a bundle value of 5 ends up as 1, and -3 ends up as 0; a bundle without
        // "sei" gives 0.
        ijkVideoView.setmSeiDataSwitch(Math.max(ijkVideoView.getmSeiDataSwitch(), 0));
        ijkVideoView.setmSeiDataSwitch(Math.min(ijkVideoView.getmSeiDataSwitch(), 1));
        LogUtils.d(TAG, "sei data-> app sei after check: " + ijkVideoView.getmSeiDataSwitch());
    }

    @Override
    public void turnOffSound() {
        if (isPlayerNull())
            return;
        rtcPlayer.turnOffSound();
    }

    @Override
    public void turnOnSound() {
        if (isPlayerNull())
            return;
        rtcPlayer.turnOnSound();
    }

    public void turnDownSound() {
        if (isPlayerNull())
            return;
        rtcPlayer.turnDownSound();
    }

    /**
     * The X86 branch reads the top-level payload fields and clears the v2 signal URL. The other
     * branch reads webRtcInfo, and when webRtcInfo is null the stored fields keep their previous
     * values.
     */
    @Override
    public void initUrl(PlayStreamPayloadData payLoadData) {
        if (payLoadData == null) {
            return;
        }
        boolean isX86 = false;
        if (ijkVideoView != null) {
            if (ijkVideoView.mGamePlatformType == GamePlatformType.X86) {
                isX86 = true;
            }
        }
        if (isX86) {// for streamer2.0
            mSignalUrl = payLoadData.signalUrl;
            mRoomId = payLoadData.roomId;
            mSignalV2Url = "";
            mTurnUrl = payLoadData.turnUrl;
            mIpV6TurnUrl = payLoadData.ipV6TurnUrl;
            mTurnUserName = payLoadData.turnUserName;
            mTurnPassword = payLoadData.turnPassword;
            LogUtils.d(TAG, "initUrl x86 for streamer2.0:roomId=" + mRoomId + " signalUrl=" + mSignalUrl + " mTurnUrl=" + mTurnUrl + " mIpV6TurnUrl=" + mIpV6TurnUrl + " mTurnUserName=" + mTurnUserName);
        } else {
            String auth = null;
            if (payLoadData.webRtcInfo != null) {
                mSignalUrl = payLoadData.webRtcInfo.signalUrl;
                mRoomId = payLoadData.webRtcInfo.roomId;
                mSignalV2Url = payLoadData.signalV2Url;
                mCoTurnUrl = payLoadData.webRtcInfo.coTurnUrl;
                mTurnUrl = payLoadData.webRtcInfo.turnUrl;
                mIpV6TurnUrl = payLoadData.webRtcInfo.ipV6TurnUrl;
                auth = payLoadData.webRtcInfo.auth;
                if (!TextUtils.isEmpty(auth)) {
                    // With "a:b:c" the user is "a" and the password "b", and the rest is ignored.
                    // An auth string with no separator yields one element, so the previous
                    // credentials stay in place.
                    String[] authArray = auth.split(AUTH_SEPARATOR);
                    if (authArray.length > 1) {
                        mTurnUserName = authArray[0];
                        mTurnPassword = authArray[1];
                    }
                }

            }
            LogUtils.d(TAG, "initUrl ARM:roomId=" + mRoomId + " mSignalUrl=" + mSignalUrl + " mSignalV2Url=" + mSignalV2Url + " mCoTurnUrl=" + mCoTurnUrl + " mTurnUrl=" + mTurnUrl + " mIpV6TurnUrl=" + mIpV6TurnUrl + " mTurnUserName=" + mTurnUserName);
        }
        // The instance IP is reset to empty on both branches before startPlay passes it to the
        // player.
        mInstanceIP = "";
    }

    @Override
    public String getEncodeVideoUrl() {
        // Joins signal URL, coturn URL and room id with commas and URL-encodes the result, so
        // "s,c,r" becomes "s%2Cc%2Cr". A null field is concatenated as the text "null".
        return URLEncoder.encode(mSignalUrl + "," + mCoTurnUrl + "," + mRoomId);
    }

    /**
     * Splits the coturn URL on colons. "turn:h:3478" has three parts and yields "h". With more
     * parts, as in "turn:[::1]:3478", the first part plus its colon and the last colon plus port
     * are removed, leaving "[::1]". An empty URL, or one with no colon, gives null.
     */
    @Override
    public String getStreamingDomain() {
        if (TextUtils.isEmpty(mCoTurnUrl))
            return null;
        String[] urls = mCoTurnUrl.split(":");
        String domain = null;
        if (urls.length == 3) {
            domain = urls[1];
        } else if (urls.length > 1) {
            domain = mCoTurnUrl.replace(urls[0] + ":", "").replace(":" + urls[urls.length - 1], "");
        }
        return domain;
    }

    @Override
    public void start2Play(SdkStreamPayloadData sdkStreamPayLoadData) {
        // The view runs the play start itself; this only checks that both the player and the view
        // exist.
        if (isPlayerNull() || ijkVideoView == null)
            return;
        ijkVideoView.start2Play(sdkStreamPayLoadData);
    }

    @Override
    public void startPlay(SdkStreamPayloadData sdkStreamPayLoadData) {
        if (isPlayerNull() || ijkVideoView == null)
            return;

        // Bundles the TURN URLs and credentials stored by initUrl; if initUrl has not run, these
        // are null.
        RtcTurnInfo rtcTurnInfo = new RtcTurnInfo(mTurnUrl, mIpV6TurnUrl, mTurnUserName, mTurnPassword);
        rtcPlayer.startPlay(mSignalUrl, mCoTurnUrl, mSignalV2Url, mRoomId, mInstanceIP, sdkStreamPayLoadData, rtcTurnInfo);
    }

    @Override
    public void onFirstFrameArrival() {
        // Clock-diff latency reporting starts once the first frame is shown.
        ijkVideoView.startReportClockDiffLatency();
        LogUtils.d(TAG, "onFirstFrameArrival rtc_upload_audio_on = " + HmRtcGlobalConfig.rtc_upload_audio_on);
        // Recording is considered only on X86 with upload audio enabled and operate permission
        // held, and only when the record mode is automatic or recording was already on.
        boolean recordPermission = ijkVideoView.mGamePlatformType == GamePlatformType.X86
                && HmRtcGlobalConfig.rtc_upload_audio_on
                && ijkVideoView.mHasOperatePermission
                && (Constants.CONFIG_RECORD_MODE == Constants.RECORD_MODE_AUTO || ijkVideoView.isRecordOn);
        if (recordPermission) {
            // With RECORD_AUDIO granted, recording starts and the flag is set. Otherwise the view
            // asks for the permission, but only when a player listener exists to receive the
            // result.
            if (GameActionUtil.isRecordPermissionAllowed(mAppContext)) {
                HmAudioManager.getInstance().startRecord();
                ijkVideoView.isRecordOn = true;
            } else {
                if (null == ijkVideoView.getHmcpPlayerListener()) {
                    LogUtils.e(TAG, "playerListener is empty");
                } else {
                    ijkVideoView.requestPermission(Manifest.permission.RECORD_AUDIO);
                }
            }
        }
    }

    @Override
    public void requestKeyFrame() {
        // The null check logs directly instead of calling isPlayerNull, so no event is recorded
        // here.
        if (rtcPlayer != null)
            rtcPlayer.requestKeyFrame();
        else
            LogUtils.e(TAG, "requestKeyFrame failed because rtcPlayer=null");
    }

    @Override
    public void enableShareStream(boolean enable) {
        if (rtcPlayer != null)
            rtcPlayer.enableShareStream(enable);
        else
            LogUtils.e(TAG, "enableShareStream failed because rtcPlayer=null");
    }

    /**
     * Playback for testing is not available on this model. It always returns false after showing a
     * toast and applying the test orientation.
     */
    @Override
    public boolean playForTesting(PlayTestData playTestData) {
        if (mAppContext != null && ijkVideoView != null) {
            Toast.makeText(mAppContext.getApplicationContext(), "RTC not support", Toast.LENGTH_SHORT).show();
            ijkVideoView.setOrientationInit(playTestData.orientation);
        }
        return false;
    }

    @Override
    public void onPLayerError() {
        // The constant is multiplied by 1000 before being passed to refreshStoken, so a value of 3
        // gives 3000.
        int delay = Constants.REFRESH_STOKEN_DELAY * 1000;
        String reason = "MediaPlayer onError";
        ijkVideoView.refreshStoken(delay, reason);
    }

    @Override
    public void onDestroy() {
        if (isPlayerNull())
            return;
        // The GS callback is cleared before disconnecting, so no further SDP requests are posted.
        // The frame proxy is then stopped and the request listeners are reset.
        rtcPlayer.getmHmRtcAdapter().registerGSCallback(null);
        rtcPlayer.disconnectRtc(true);
        stopFrameDataProxy();
        if (mRequestManager != null) {
            mRequestManager.resetListeners();
        }
    }

    @Override
    public void doPlayerRelease() {
        if (isPlayerNull())
            return;
        if (ijkVideoView != null) {
            ijkVideoView.stopUploadX86();
        }
        // Upload from the view is stopped before the player is released.
        rtcPlayer.release(true);
    }


    @Override
    public void stop() {
        if (isPlayerNull())
            return;
        if (ijkVideoView != null) {
            ijkVideoView.stopUploadX86();
        }
        rtcPlayer.stopPlay();
    }

    /**
     * Does nothing for this stream type.
     */
    @Override
    public void doOperationNetTraceRoute(String voutSignalUrl) {

    }

    /**
     * Without a player or adapter there is nothing to unregister, so the miss is logged and
     * recorded as an error event.
     */
    @Override
    public void onDetachedFromWindow() {
        if (rtcPlayer != null && rtcPlayer.getmHmRtcAdapter() != null) {
            rtcPlayer.getmHmRtcAdapter().unRegisterPermissionHandler();
        } else {
            LogUtils.i(TAG, "mHmRtcAdapter.unRegisterPermissionHandler failed, cause HmRtcAdapter is null when onDetachedFromWindow");
            CountlyUtil.recordErrorEvent("mHmRtcAdapter.unRegisterPermissionHandler failed, cause HmRtcAdapter is null" +
                    " when onDetachedFromWindow");
        }
    }

    /**
     * This model always reports false here.
     */
    @Override
    public boolean getVideoLatency() {
        return false;
    }

    /**
     * Detaches the frame callback and resets the proxy; this runs only when both the view and its
     * proxy exist.
     */
    @Override
    public void stopFrameDataProxy() {
        if (ijkVideoView != null && ijkVideoView.getmFrameDataProxy() != null) {
            ijkVideoView.getmFrameDataProxy().setHmFrameCallback(null);
            ijkVideoView.getmFrameDataProxy().reset();
        }
    }

    /**
     * Disconnects the RTC session with a false flag and records the replay; it does not start a
     * new connection itself.
     */
    @Override
    public void replay() {
        if (isPlayerNull())
            return;
        rtcPlayer.disconnectRtc(false);
        CountlyUtil.recordEvent("13232", "rePlay");
    }

    /**
     * Always reports the permission result as handled.
     */
    @Override
    public boolean handlePermissionResult() {
        return true;
    }

    /**
     * Only the "WEBRTC" entry is used; a missing key stores null. The resolution list is reapplied
     * only when both the list and the current resolution id are present.
     */
    @Override
    public void onReceiveMetaInfos(Map<String, List<ResolutionInfo>> metaInfos) {
        if (ijkVideoView == null)
            return;
        ijkVideoView.setmResolutionList(metaInfos.get("WEBRTC"));
        if (ijkVideoView.getResolutionList() != null && ijkVideoView.getCurrenteResolutionID() != null) {
            ijkVideoView.setResolutionList(ijkVideoView.getResolutionList(),
                    ijkVideoView.getCurrenteResolutionID(), false, false);
        }
    }

    /**
     * Silently ignored when there is no player.
     */
    @Override
    public void initMetaInfo(HashMap<String, String> metaData) {
        if (rtcPlayer != null)
            rtcPlayer.initMetaInfo(metaData);
    }

    /**
     * Looks in the text between "url=" and the first "st=" after it for the first "a.b.c.d:port". Port 7681
     * selects the I/II board string, and any other port selects III. If either marker is missing,
     * or no address is found, boardType becomes null.
     */
    @Override
    public void parseBoardType(String url) {
        if (TextUtils.isEmpty(url)) {
            LogUtils.e(TAG, "inputUrl is empty");
            boardType = null;
            return;
        }
        // Works on a copy of the input; the start and end markers are searched in that copy.
        String videoUrl = new String(url);
        String urlStartFlag = "url=";
        String urlEndFlag = "st=";
        //从url字段开始
        int startIndex = videoUrl.indexOf(urlStartFlag);
        int endIndex = videoUrl.indexOf(urlEndFlag, startIndex);
        // Only an "st=" that comes after "url=" is taken as the end marker, so the end index is
        // never lower than the start index.
        if (!(startIndex >= 0 && endIndex >= 0)) {
            boardType = null;
            return;
        }
        String subString = videoUrl.substring(startIndex, endIndex);
        if (TextUtils.isEmpty(subString)) {
            boardType = null;
            return;
        }
        // Matches four dot-separated digit runs, a colon and a digit run; the ranges of the
        // numbers are not checked, and find stops at the first match.
        String regex = "(\\d+\\.\\d+\\.\\d+\\.\\d+)\\:(\\d+)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(subString);
        //没找到匹配的项
        if (!matcher.find()) {
            boardType = null;
        } else {
            //ip
            String ip = matcher.group(1);
            String port = matcher.group(2);

            if (TextUtils.isEmpty(port)) {
                return;
            }
            // The port is compared as text, so "07681" falls to the III branch.
            if ("7681".equals(port)) {
                boardType = ResourceManager.getString(R.string.privilin_hmcp_board_type_i_ii);
            } else {
                boardType = ResourceManager.getString(R.string.privilin_hmcp_board_type_iii);
            }
        }
    }

    @Override
    public String getBoardType() {
        return boardType;
    }

    /**
     * The stream type must equal "WEBRTC" exactly, case-sensitive; the result is also stored on
     * the cloud play info when that info exists.
     */
    @Override
    public boolean isMatchStreamType(PlayStreamPayloadData playStreamPayLoadData) {
        if (ijkVideoView == null || playStreamPayLoadData == null) {
            return false;
        }

        boolean ret = "WEBRTC".equals(playStreamPayLoadData.streamType);
        if (ijkVideoView.getCloudPlayInfo() != null) {
            ijkVideoView.getCloudPlayInfo().isMatchStreamType = ret;
        } else {
            LogUtils.d(TAG, "cloudPlayInfo == null,can't set ijkVideoView.getCloudPlayInfo().isMatchStreamType = isMatch");
        }
        return ret;
    }

    @Override
    public void setHmFrameCallback(HmFrameCallback callback) {
        if (isPlayerNull())
            return;
        rtcPlayer.setHmFrameCallback(callback);
    }

    @Override
    public void setHmStreamerIPCallback(HmStreamerIPCallback callback) {
        if (isPlayerNull())
            return;
        rtcPlayer.setHmStreamerIPCallback(callback);
    }

    @Override
    public void setOperationDelayCallback(IOperationDelayCallback callback) {
        if (isPlayerNull())
            return;
        rtcPlayer.setOperationDelayCallback(callback);
    }

    /**
     * Points the adapter at the GS URL and registers the callback the adapter calls with either a
     * local answer or a request for a remote offer.
     */
    @Override
    public void setGSMUrl(final String gsmUrl) {
        rtcPlayer.getmHmRtcAdapter().setGSUrl(gsmUrl);
        rtcPlayer.getmHmRtcAdapter().registerGSCallback(new HmGSCallback() {
            @Override
            public void callBackToSaasSdk(SessionDescription sessionDescription, final boolean isAskOffer) {
                JSONObject request = new JSONObject();
                JSONObject sdp = new JSONObject();
                try {
                    LogUtils.e(TAG, "setGSMUrl gs = " + gsmUrl);
                    Uri uri = Uri.parse(gsmUrl);
                    // The cid query parameter of the GS URL is sent as a number in the request
                    // body.
                    String cid = uri.getQueryParameter("cid");
                    // An offer request sends type "AskOffer" with an empty sdp and option 1. An
                    // answer sends type "Answer" with the local description and option 2.
                    if (isAskOffer) {
                        CountlyUtil.recordEvent("13262");
                        sdp.put("type", "AskOffer");
                        sdp.put("sdp", "");
                        request.put("option", 1);

                    } else {
                        CountlyUtil.recordEvent("13268");
                        sdp.put("type", "Answer");
                        CountlyUtil.recordEvent("13224", sessionDescription.description);
                        sdp.put("sdp", sessionDescription.description);
                        request.put("option", 2);
                    }
                    String jsonSDP = sdp.toString();
                    request.put("cid", Long.parseLong(cid));
                    // The sdp JSON is Base64-encoded with DEFAULT flags, so long bodies contain
                    // line breaks, and the result is sent in client_sdp.
                    request.put("client_sdp", Base64.encodeToString(jsonSDP.getBytes(), Base64.DEFAULT));
                    LogUtils.d(TAG, "request = " + request.toString() + "; jsonSDP=" + sdp.toString());
                } catch (JSONException e) {
                    LogUtils.e(TAG, "error = " + e.getMessage());
                    CountlyUtil.recordEvent("13217");
                    if (isAskOffer)
                        CountlyUtil.recordEvent("13264", e.getMessage());
                    else
                        CountlyUtil.recordEvent("13270", e.getMessage());

                    rtcPlayer.getmHmRtcAdapter().connectFailedInternal("rtc sdp connect error   (isAskOffer = " + isAskOffer + ")  msg = " + e.getMessage());
                    return;
                }
                // Volley sends a request that has a JSON body as a POST to the GS URL.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(gsmUrl,
                        request,
                        new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    LogUtils.d(TAG, response.toString());
                                    // The "ret" field holds a JSON string that is parsed again.
                                    // When "ret" is missing, optString returns "", parsing it
                                    // throws, and the catch below fails the connection.
                                    String ret = response.optString("ret");
                                    JSONObject jsonObject = new JSONObject(ret);
                                    int result = jsonObject.optInt("result");
                                    // A result of 0 is success; any other value fails the
                                    // connection and reports that code.
                                    if (result == 0) {
                                        if (isAskOffer) {
                                            CountlyUtil.recordEvent("13241");
                                            // The offer arrives Base64-encoded in gsproxy_sdp. It
                                            // is decoded, parsed as JSON, and its "sdp" field
                                            // becomes the remote OFFER handed to the adapter.
                                            String gssdp = response.optString("gsproxy_sdp");
                                            CountlyUtil.recordEvent("13263", gssdp);
                                            gssdp = new String(Base64.decode(gssdp.getBytes(), Base64.DEFAULT));
                                            JSONObject jsonsdp = new JSONObject(gssdp);
                                            CountlyUtil.recordEvent("13221");
                                            CountlyUtil.recordEvent("13222");
                                            SessionDescription remoteSdp = new SessionDescription(SessionDescription.Type.OFFER, jsonsdp.optString("sdp"));
                                            if (rtcPlayer.getmHmRtcAdapter() != null) {
                                                rtcPlayer.getmHmRtcAdapter().onRemoteDescription(remoteSdp);
                                            } else {
                                                LogUtils.e(TAG, "peerConnectionClient is null ");
                                            }

                                        } else {
                                            // A successful answer post only records events; no
                                            // further step is taken here.
                                            CountlyUtil.recordEvent("13225");
                                            CountlyUtil.recordEvent("13269");
                                        }
                                    } else {
                                        if (isAskOffer) {
                                            CountlyUtil.recordEvent("13264", "errorCode = " + result);
                                            CountlyUtil.recordEvent("13220");
                                        } else
                                            CountlyUtil.recordEvent("13270", "errorCode = " + result);
                                        CountlyUtil.recordEvent("13217");
                                        LogUtils.e(TAG, "rtc sdp connect errorCode = " + result);
                                        rtcPlayer.getmHmRtcAdapter().connectFailedInternal("rtc sdp connect error   (isAskOffer = " + isAskOffer + ") errorCode = " + result);
                                    }
                                } catch (JSONException e) {
                                    if (isAskOffer) {
                                        CountlyUtil.recordEvent("13264", e.getMessage());
                                        CountlyUtil.recordEvent("13220");
                                    } else
                                        CountlyUtil.recordEvent("13270", e.getMessage());
                                    CountlyUtil.recordEvent("13217");
                                    LogUtils.e(TAG, "rtc sdp connect error =" + e.getMessage(), e);
                                    rtcPlayer.getmHmRtcAdapter().connectFailedInternal("rtc sdp connect error   (isAskOffer = " + isAskOffer + ") msg = " + e.getMessage());
                                }
                            }
                        },
                        new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (isAskOffer) {
                                    CountlyUtil.recordEvent("13264", error.getMessage());
                                    CountlyUtil.recordEvent("13220");
                                } else
                                    CountlyUtil.recordEvent("13270", error.getMessage());
                                CountlyUtil.recordEvent("13217");
                                LogUtils.e(TAG, "rtc sdp connect error =" + error.getMessage(), error);
                                rtcPlayer.getmHmRtcAdapter().connectFailedInternal("rtc sdp connect error   (isAskOffer = " + isAskOffer + ") msg = " + error.getMessage());

                            }
                        });
                // The request goes on the shared queue from HmNetWorkManager, and the listeners
                // above run when Volley delivers the outcome.
                HmNetWorkManager.getRequestQueue().add(jsonObjectRequest);

            }
        });
        rtcPlayer.getmHmRtcAdapter().registerProtoUtilsCallback(new HmProtoCallback() {

            // Every status type maps to STATUS_HIDE, because that is both the default and the only
            // mapped case; the bytes come from ProtoBufUtil.
            @Override
            public byte[] handleProtoResult(RtcProtoBufUtil.StatusType statusType) {
                GSSDK.StatusType mStatusType = GSSDK.StatusType.STATUS_HIDE;
                if (RtcProtoBufUtil.StatusType.STATUS_HIDE == statusType) {
                    mStatusType = GSSDK.StatusType.STATUS_HIDE;
                }
                return ProtoBufUtil.getIMStatusData(mStatusType);
            }

        });
    }

    @Override
    public boolean isDatachannelEnable() {
        return rtcPlayer.inputDatachannelEnable();
    }

    @Override
    public void setInputPingPongMs(int inputPingPongMs) {
        if (rtcPlayer == null) {
            LogUtils.e(TAG, "setStreamingCallback rtcPlayer is null");
            return;
        }
        rtcPlayer.setInputPingPongMs(inputPingPongMs);
    }

    /**
     * Returns false when there is no adapter; otherwise it returns whatever sendData reports.
     */
    @Override
    public boolean sendEvent(byte[] buffer) {
        HmRtcAdapter hmRtcAdapter = rtcPlayer.getmHmRtcAdapter();
        if (hmRtcAdapter == null) {
            LogUtils.e(TAG, "RtcAdapter is null");
            return false;
        }
        return rtcPlayer.getmHmRtcAdapter().sendData(buffer);
    }

    @Override
    public boolean sendEventByDataType(int dataType, byte[] buffer) {
        HmRtcAdapter hmRtcAdapter = rtcPlayer.getmHmRtcAdapter();
        if (hmRtcAdapter == null) {
            LogUtils.e(TAG, "RtcAdapter is null");
            return false;
        }
        // A result of -1 from sendToRemoteInput maps to false, and any other value maps to true.
        return rtcPlayer.getmHmRtcAdapter().sendToRemoteInput(dataType, buffer) != -1;
    }

    @Override
    public int sendLargeData(byte[] data, PrivilinDataChannel.Listener listener) {
        HmRtcAdapter hmRtcAdapter = rtcPlayer.getmHmRtcAdapter();
        if (hmRtcAdapter == null) {
            LogUtils.e(TAG, "RtcAdapter is null");
            return -1;
        }
        // Returns -1 when there is no adapter; otherwise it returns the adapter's result for the
        // blocking large-data send.
        return rtcPlayer.getmHmRtcAdapter().x86SendLargeDataBlcok(data, listener);
    }

    @Override
    public void updateRenderview() {

    }

    /**
     * Applies the rotation and requests a layout at once. On API 16 and later it also adds a
     * one-shot layout listener: after the next layout it compares the render view size with the
     * view's show size, requests one more layout if they differ, then removes itself.
     */
    @Override
    public void changeRenderRotation(int rotation) {
        if (rtcPlayer == null) {
            return;
        }

        IRenderView renderView = rtcPlayer.getRenderView();
        if (renderView == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            renderView.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (renderView != null && ijkVideoView != null) {
                        int curWidth = renderView.getView().getWidth();
                        int curHeight = renderView.getView().getHeight();
                        int showWidth = ijkVideoView.getmShowWidth();
                        int showHeight = ijkVideoView.getmShowHeight();
                        LogUtils.d(HmScreenMonitor.TAG, "onGlobalLayout: " + curWidth + "; " + curHeight + "-----" + showWidth + "; " + showHeight);
                        if (showWidth != curWidth || showHeight != curHeight) {
                            LogUtils.d(HmScreenMonitor.TAG, "onGlobalLayout: request layout");
                            renderView.requestLayout();
                        }
                        renderView.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
        renderView.setVideoRotation(rotation);
        renderView.requestLayout();
    }

    @Override
    public void setColorMode(ColorMode colorMode, ColorModeListener listener) {

        // Without a player the listener, if given, is told the change failed, with a message.
        if (rtcPlayer != null) {
            rtcPlayer.setColorMode(colorMode, listener);
        } else {
            LogUtils.d(TAG, "setColorMode play is not init");
            if (listener != null) {
                listener.onColorModeResult(false, "setColorMode play is not init");
            }
        }
    }

    @Override
    public boolean switchBandWidthDetection(boolean isSupport) {
        // Returns false without a player; otherwise it returns the player's result.
        if (rtcPlayer == null) {
            LogUtils.e(TAG, "switchBandWidthDetection rtcPlayer is null");
            return false;
        }
        return rtcPlayer.switchBandWidthDetection(isSupport);
    }

    @Override
    public void setStreamingCallback(StreamingCallback streamingCallback) {
        if (rtcPlayer == null) {
            LogUtils.e(TAG, "setStreamingCallback rtcPlayer is null");
            return;
        }
        rtcPlayer.setStreamingCallback(streamingCallback);
    }

    @Override
    public void imageEnhancement(boolean enable, float sharpness) {
        // Without a player the call is dropped and recorded as an error event.
        if (rtcPlayer != null) {
            rtcPlayer.imageEnhancement(enable, sharpness);
        } else {
            CountlyUtil.recordErrorEvent("imageEnhancement rtcPlayer is null");
        }
    }

}
