/*
 * RtmpModel serves the RTMP stream type by building an RtmpPlayer in init and passing most
 * playback, sound, render and resolution calls on to it. init must succeed first. Until then
 * rtmpPlayer is null, and the methods guarded by isPlayerNull log and return null, false, 0 or
 * nothing. Video and audio URLs are stored by initUrl or playForTesting, then read by start2Play,
 * startPlay, the encode, domain and trace-route helpers. Latency info joins the native frame delay
 * from CcallJava with FPS and bitrate counters read from the shared AbsIjkVideoView. Several
 * interface hooks are empty or only log.
 */
package com.privilin.hmcp.rtmp.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewTreeObserver;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.ColorMode;
import com.privilin.hmcp.beans.FrameDelayInfo;
import com.privilin.hmcp.beans.PlayStreamPayload;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.PlayTestData;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.SdkStreamPayloadData;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.display.HmScreenMonitor;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.dns.DnsManager;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.StreamType;
import com.privilin.hmcp.listeners.ColorModeListener;
import com.privilin.hmcp.listeners.HmFrameCallback;
import com.privilin.hmcp.listeners.HmStreamerIPCallback;
import com.privilin.hmcp.listeners.HmcpVideoPlayerListener;
import com.privilin.hmcp.listeners.IOperationDelayCallback;
import com.privilin.hmcp.listeners.IRenderViewBase;
import com.privilin.hmcp.listeners.IStreamModel;
import com.privilin.hmcp.rtmp.widgets.beans.RtmpVideoDelayInfo;
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.FrameNetDelayInfo;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.NetworkUtil;
import com.privilin.hmcp.widgets.AbsIjkVideoView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.privilin.ijk.media.player.IMediaPlayer;
import tv.privilin.ijk.media.player.IjkMediaPlayer;

public class RtmpModel implements IStreamModel {

    private static final String TAG = RtmpModel.class.getSimpleName();
    /**
     * Stays null until init gets three non-null arguments; every delegate depends on it.
     */
    RtmpPlayer rtmpPlayer;//创建rtmp播放器对象
    private AbsIjkVideoView ijkVideoView;
    /**
     * Used only by getClockDiffVideoLatencyInfo to read the current native frame delay.
     */
    private CcallJava ccallJava;
    protected Context mAppContext;
    /**
     * Set by initUrl or playForTesting; not cleared by stop or release.
     */
    protected String mVideoUrl,mAudioUrl;

    protected HmcpRequest mRequestManager;

    @Override
    public void init(Context context, AbsIjkVideoView ijkVideoView, HmcpRequest hmcpRequest) {
        // If any argument is null, init logs, records event 12200 and returns with every field
        // unset, so later guarded calls see a null player.
        if (context == null || ijkVideoView == null || hmcpRequest == null) {
            String msg = "init fail, context is " + context + " ijkVideoView is " + ijkVideoView +
                    " hmcpRequest is " + hmcpRequest;
            LogUtils.e(TAG, msg);
            CountlyUtil.recordEvent("12200", msg);
            return;
        }
        this.ijkVideoView = ijkVideoView;
        mAppContext = context.getApplicationContext();
        mRequestManager = hmcpRequest;

        // The player must exist before initVideoView is called on it; ccallJava is created in the
        // same successful path.
        rtmpPlayer = new RtmpPlayer(context, ijkVideoView, mRequestManager);
        //实例化类Player并初始化
        ccallJava = new CcallJava();
        rtmpPlayer.initVideoView(context);
    }

    public RtmpPlayer getRtmpPlayer() {
        return rtmpPlayer;
    }

    @Override
    public IMediaPlayer getIMediaPlayer(boolean isBest) {
        if (isPlayerNull()) {
            return null;
        }
        return rtmpPlayer.getIMediaPlayer(isBest);
    }

    @Override
    public Bitmap getShortcut() {
        if (isPlayerNull()) {
            return null;
        }
        return rtmpPlayer.getShortcut();
    }

    @Override
    public ResolutionInfo getResolution(List<ResolutionInfo> resolutionInfoList, String id, String defaultId) {
        if (isPlayerNull()) {
            return null;
        }
        return rtmpPlayer.getResolution(resolutionInfoList, id, defaultId);
    }

    @Override
    public int getCurrentBitRate() {
        if (isPlayerNull()) {
            return 0;
        }
        return rtmpPlayer.getCurrentBitRate();
    }

    @Override
    public VideoDelayInfo getClockDiffVideoLatencyInfo() {
        // Returns null while the clock diff is exactly 0. A non-null mRequestManager means init
        // succeeded, so ccallJava is set when it is used below.
        if (mRequestManager == null ||
                FrameNetDelayInfo.getInstance().getClockDiffTime() == 0L ||
                ijkVideoView == null) {
            return null;
        }
        FrameDelayInfo frameDelayInfo = ccallJava.getFrameDelayInfoNow();
        LogUtils.d(TAG, "frameDelayInfo :" + frameDelayInfo);
        VideoDelayInfo info = new RtmpVideoDelayInfo(frameDelayInfo);
        // Each rate is the view's counter divided by its period, e.g. 300 over a period of 5 gives
        // 60; a period of 0 or less skips the setter and avoids division by zero.
        if (ijkVideoView.getmFPSPeriod() > 0) {
            info.setVideoFps(ijkVideoView.getmPlayerFPS() / ijkVideoView.getmFPSPeriod());
        }
        if (ijkVideoView.getmBandWidthPeriod() > 0) {
            info.setBitRate(ijkVideoView.getmPlayerBitRate() / ijkVideoView.getmBandWidthPeriod());
        }
        //设置解码方式
        if (info instanceof RtmpVideoDelayInfo) {
            ((RtmpVideoDelayInfo) info).setDecodeType(ijkVideoView.decodeType);
        }
        return info;
    }

    @Override
    public void updateRenderview() {

    }

    @Override
    public void setRender() {
        if (isPlayerNull()) {
            return;
        }
        // The render type comes from the global HmcpManager setting, not from this model.
        rtmpPlayer.setRender(HmcpManager.getInstance().getVideoViewType());
    }

    @Override
    public void stopPlay(boolean retainLastFrame, boolean stopMediaCodec) {
        if (isPlayerNull()) {
            return;
        }
        rtmpPlayer.stopPlay(retainLastFrame, stopMediaCodec);
    }

    @Override
    public boolean isPlaying(){
        if (isPlayerNull()) {
            return false;
        }
        return rtmpPlayer.isPlaying();
    }

    @Override
    public void stopPlay() {
        if (isPlayerNull()) {
            return;
        }
        rtmpPlayer.stopPlay();
    }

    @Override
    public void onStopInternal() {
    }

    @Override
    public void releaseNotStop() {
        // Runs the same stopPlay as stop and release; only doPlayerRelease calls release(true) on
        // the player.
        if (isPlayerNull()) {
            return;
        }
        rtmpPlayer.stopPlay();
    }
    //播放时钟同步结果成功

    @Override
    public void onFirstDiffClockSuccess() {
        if(ijkVideoView== null){
            return;
        }
        ijkVideoView.startReportClockDiffLatency();
    }

    @Override
    public void release() {
        if (isPlayerNull()) {
            return;
        }
        rtmpPlayer.stopPlay();
    }

    @Override
    public void setGSMUrl(String url) {
    }

    @Override
    public void onClockDiffChange(int diffTime) {
    }

    /**
     * Each null hit logs and records event 12200, so every guarded call made before init adds one
     * event.
     */
    public boolean isPlayerNull() {
        if (rtmpPlayer == null) {
            LogUtils.e(TAG, "rtmpPlayer is null");
            CountlyUtil.recordEvent("12200","rtmpPlayer is null" );
        }
        return rtmpPlayer == null;
    }


    @Override
    public boolean isValidate(PlayStreamPayload playStreamPayload) {
        if (playStreamPayload == null) {
            return false;
        }
        PlayStreamPayloadData data = playStreamPayload.data;
        if (data == null) {
            return false;
        }

        // All three URLs must be non-empty, although initUrl stores only the video and audio ones.
        return !TextUtils.isEmpty(data.videoUrl) && !TextUtils.isEmpty(data.audioUrl) && !TextUtils.isEmpty(data.inputUrl);
    }

    @Override
    public void handleSpecialBundle(Bundle bundle) {
        // Because getString defaults to "RTMP", a bundle with no streamType is treated as RTMP and
        // gets sei 0; other stream types leave the bundle unchanged.
        if (bundle != null && "RTMP".equals(bundle.getString("streamType", "RTMP"))) {
            bundle.putInt("sei", 0);
        }
    }

    @Override
    public IRenderViewBase getRenderView() {
        if (isPlayerNull()) {
            return null;
        }
        return rtmpPlayer.getRenderView();
    }

    @Override
    public void setHmFrameCallback(HmFrameCallback callback) {
    }

    @Override
    public void setOperationDelayCallback(IOperationDelayCallback callback) {
    }

    @Override
    public String getStreamUrl() {
        if (isPlayerNull()) {
            return null;
        }
        return rtmpPlayer.getStreamUrl();
    }

    @Override
    public void setImageSize() {
        if (isPlayerNull()) {
            return;
        }
        rtmpPlayer.setImageSize();
    }

    @Override
    public void setHmcpVideoPlayerListener(HmcpVideoPlayerListener listener) {
        if (isPlayerNull()) {
            return;
        }
        rtmpPlayer.setHmcpVideoPlayerListener(listener);
    }

    @Override
    public void turnOffSound() {
        if (isPlayerNull()) {
            return;
        }
        rtmpPlayer.turnOffSound();
    }

    @Override
    public void turnOnSound() {
        if (isPlayerNull()) {
            return;
        }
        rtmpPlayer.turnOnSound();
    }

    public void turnDownSound() {
        if (isPlayerNull()) {
            return;
        }
        rtmpPlayer.turnDownSound();
    }

    @Override
    public void initMetaInfo(HashMap<String, String> metaInfos) {
        // This delegate has no null check, so init must have created the player first.
        rtmpPlayer.initMetaInfo(metaInfos);
    }

    @Override
    public String getBoardType() {
        return null;
    }

    @Override
    public void parseBoardType(String boardType) {
    }

    @Override
    public ELivingCapabilityStatus getLivingCapabilityStatus(ELivingCapabilityStatus eLivingCapabilityStatus) {
        return eLivingCapabilityStatus;
    }

    @Override
    public boolean handlePermissionResult() {
        return false;
    }

    @Override
    public void connectAccProxy(String address, int port, String account, String token) {
        LogUtils.d(TAG, "rtmp不支持");
    }

    @Override
    public void disconnectAccProxy() {
        LogUtils.d(TAG, "rtmp不支持");
    }

    @Override
    public void switchMobileNetworkTransport(boolean isOn) {
        LogUtils.d(TAG, "rtmp不支持");
    }

    @Override
    public void setColorMode(ColorMode colorMode, ColorModeListener colorModeListener) {
        LogUtils.d(TAG, "set color mode fail, RTMP is not support");
        // The listener always gets false with the message; a null listener is allowed.
        if(colorModeListener!=null) {
            colorModeListener.onColorModeResult(false, "set color mode fail, RTMP is not support");
        }
    }

    @Override
    public void start2Play(SdkStreamPayloadData playStreamData) {
       // With async DNS parsing on, ijkVideoView.start2Play runs in the callback after URL
       // conversion; otherwise conversion finishes synchronously first. In both cases the view
       // starts only after conversion.
       if(DnsManager.getInstance().mOpenAsyncParser){
           LogUtils.d(TAG,"convertVideoAndAudioPathASync start");
           rtmpPlayer.convertVideoAndAudioPathASync(mVideoUrl, mAudioUrl, () -> ijkVideoView.start2Play(playStreamData));
        }else{
           LogUtils.d(TAG,"convertVideoAndAudioPathSync start");
            rtmpPlayer.convertVideoAndAudioPathSync(mVideoUrl, mAudioUrl);
            ijkVideoView.start2Play(playStreamData);
        }
    }

    @Override
    public void startPlay(SdkStreamPayloadData playStreamData) {
        if (isPlayerNull()) {
            return;
        }
        // Uses the stored URLs; if initUrl or playForTesting has not run, both are passed as null.
        rtmpPlayer.startPlay(mVideoUrl, mAudioUrl);
    }

    @Override
    public void initUrl(PlayStreamPayloadData data) {
        // A null payload keeps the URLs from the previous call.
        if (data == null) return;
        mVideoUrl = data.videoUrl;
        mAudioUrl = data.audioUrl;
    }

    @Override
    public void rfreshStoken() {
    }

    @Override
    public void changeRenderRotation(int rotation) {
        if (rtmpPlayer == null) return;
        // The rotation and a layout request are applied at once. On API 16 and above, a one-shot
        // layout listener also compares the laid-out size with the view's show size. For example,
        // 1080x1920 against a show size of 1920x1080 triggers another requestLayout.
        final IRenderView renderView = rtmpPlayer.getRenderView();
        if(renderView==null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            renderView.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if(renderView==null || ijkVideoView == null) return;
                    int vw = renderView.getView().getWidth();
                    int vh = renderView.getView().getHeight();
                    int showWidth = ijkVideoView.getmShowWidth();
                    int showHeight = ijkVideoView.getmShowHeight();
                    LogUtils.d(HmScreenMonitor.TAG, "onGlobalLayout: " + vw + "; " + vh + "-----" + showWidth + "; " + showHeight);

                    //有时候宽度改变了，有时候高度改变了，都要调用，所以只能这样写
                    if (showWidth != vw || showHeight != vh) {
                        LogUtils.d(HmScreenMonitor.TAG, "onGlobalLayout: request layout");
                        renderView.requestLayout();
                    }
                    //Android API 16以上可以global事件了，否则可能报错, 所以加了个version判断
                    renderView.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
        renderView.setVideoRotation(rotation);
        renderView.requestLayout();


    }




    @Override
    public void replay() {
    }

    @Override
    public String getEncodeVideoUrl() {
        // A null URL is encoded as an empty string; the single-argument URLEncoder.encode uses the
        // platform default charset.
        String videoUrl = mVideoUrl == null ? "" : mVideoUrl;
        return URLEncoder.encode(videoUrl);
    }

    @Override
    public String getStreamingDomain() {
        // Parsing errors are printed and give null; a URL without a host also leads to null from
        // getHost.
        if (!TextUtils.isEmpty(mVideoUrl)) {
            try {
                return Uri.parse(mVideoUrl).getHost();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void doOperationNetTraceRoute(String content) {
        if (TextUtils.isEmpty(mVideoUrl)) {
            return;
        }
        // When the payload has no data, ping gets an empty host and counts of 0. Ping targets
        // data.host, while trace route targets the stored video URL.
        PlayStreamPayload bean = JSON.parseObject(content, PlayStreamPayload.class);
        PlayStreamPayloadData data = bean.data;
        String ip = "";
        int pingCount=0,pingSize=0,traceRouteCount=0;
        if(data!=null){
            ip = data.host;
            pingCount = data.pingTimes;
            pingSize = data.pingSize;
            traceRouteCount = data.traceTimes;
        }
        HmcpManager.getInstance().doNetPing(ip, pingCount, pingSize,null);
        HmcpManager.getInstance().doTraceRoute(mAppContext,mVideoUrl,traceRouteCount,null);
    }

    @Override
    public boolean playForTesting(PlayTestData data) {
        // Overwrites both stored URLs and always reports success.
        mVideoUrl = data.videoUrl;
        mAudioUrl = data.audioUrl;
        return true;
    }

    @Override
    public boolean getVideoLatency() {
        // True only while the clock diff is 0, and false once any non-zero diff has been recorded.
        if (FrameNetDelayInfo.getInstance().getClockDiffTime() == 0L) {
            return true;
        }
        return false;
    }

    @Override
    public void onReceiveMetaInfos(Map<String, List<ResolutionInfo>> map) {
        if(ijkVideoView== null){
            return;
        }
        // The list is chosen by the exact key "RTMP"; a missing key passes null to the view.
        ijkVideoView.setmResolutionList(map.get("RTMP"));
    }

    public void startStastics(int videoFPSPeriod, int bandWidthPeriod, int bandWidthPeak, int decodeTime) {
        // The native call is skipped if any of the first three values is negative, e.g. (1, 1, -1,
        // 5); decodeTime is not checked.
        if (videoFPSPeriod >= 0 && bandWidthPeriod >= 0 && bandWidthPeak >= 0) {
            IjkMediaPlayer.native_startStastics(videoFPSPeriod, bandWidthPeriod, bandWidthPeak, decodeTime);
        }
    }

    @Override
    public int getStreamType() {
        return 0;
    }

    @Override
    public void onPLayerError(){
        if(ijkVideoView == null){
            return;
        }
        boolean isConnect = NetworkUtil.isNetworkConnected(mAppContext);
        // The delay passed is REFRESH_STOKEN_DELAY multiplied by 1000, together with current
        // connectivity.
        ijkVideoView.refreshStoken(Constants.REFRESH_STOKEN_DELAY * 1000, "MediaPlayer onError", true, isConnect);
    }

    @Override
    public void onFirstFrameArrival(){
        if(ijkVideoView == null){
            return;
        }
        // Statistics start at the first frame, using the periods the view holds at that moment.
        startStastics(ijkVideoView.getmFPSPeriod(), ijkVideoView.getmBandWidthPeriod(), ijkVideoView.getmBandWidthPeak(), ijkVideoView.getmDecodeTimePeriod());
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onDetachedFromWindow() {
    }

    @Override
    public void doPlayerRelease() {
        if (isPlayerNull()) {
            return;
        }
        rtmpPlayer.release(true);
    }

    @Override
    public void stop() {
        if (isPlayerNull()) {
            return;
        }
        rtmpPlayer.stopPlay();
    }

    @Override
    public void stopFrameDataProxy() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean isMatchStreamType(PlayStreamPayloadData data) {
        if (ijkVideoView == null || data == null) return false;
        // Case-sensitive exact match; when cloudPlayInfo exists, the result is also stored on it
        // for other readers.
        boolean isMatchStreamType = "RTMP".equals(data.streamType);
        if (ijkVideoView.getCloudPlayInfo() != null) {
            ijkVideoView.getCloudPlayInfo().isMatchStreamType = isMatchStreamType;
        } else {
            LogUtils.d(TAG, "cloudPlayInfo == null,can't set ijkVideoView.getCloudPlayInfo().isMatchStreamType");
        }
        return isMatchStreamType;
    }

    @Override
    public void setHmStreamerIPCallback(HmStreamerIPCallback callback) {

    }


    /**
     * 构建切换到WEBRTC流的数据
     *
     * @param apkType
     * @return
     */
    @Override
    public SwitchStreamTypeData getSwitchStreamTypeData(int apkType, PlayStreamPayloadData curPlayStreamData) {
        // Always targets WEBRTC with the current cloud id; mRequestManager is read without a
        // check, so init must have succeeded.
        SwitchStreamTypeData data = new SwitchStreamTypeData();
        data.mCloudId = mRequestManager.getCloudId();
        data.streamType = StreamType.WEBRTC;
        data.apkType = apkType;
        data.playData = curPlayStreamData;
        return data;
    }
}
