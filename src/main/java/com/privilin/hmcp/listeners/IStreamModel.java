package com.privilin.hmcp.listeners;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import com.privilin.hmcp.beans.ColorMode;
import com.privilin.hmcp.beans.PlayStreamPayload;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.PlayTestData;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.SdkStreamPayloadData;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.widgets.AbsIjkVideoView;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.webrtc.privilin.PrivilinDataChannel;
import tv.privilin.ijk.media.player.IMediaPlayer;

/**
 * One stream implementation behind the video view: play control, rendering, sound, network and
 * data sending.
 */
public interface IStreamModel {
    void changeRenderRotation(int rotation);

    void connectAccProxy(String address, int port, String account, String token);

    void disconnectAccProxy();

    void doOperationNetTraceRoute(String content);

    void doPlayerRelease();

    /**
     * Default methods let a model leave out a feature; the defaults do nothing, or return false or
     * 0.
     */
    default void enableShareStream(boolean enable) {
    }

    String getBoardType();

    VideoDelayInfo getClockDiffVideoLatencyInfo();

    int getCurrentBitRate();

    String getEncodeVideoUrl();

    IMediaPlayer getIMediaPlayer(boolean isBest);

    ELivingCapabilityStatus getLivingCapabilityStatus(ELivingCapabilityStatus eLivingCapabilityStatus);

    IRenderViewBase getRenderView();

    ResolutionInfo getResolution(List<ResolutionInfo> resolutionInfoList, String id, String defaultId);

    Bitmap getShortcut();

    int getStreamType();

    String getStreamUrl();

    String getStreamingDomain();

    SwitchStreamTypeData getSwitchStreamTypeData(int apkType, PlayStreamPayloadData curPlayStreamData);

    boolean getVideoLatency();

    boolean handlePermissionResult();

    void handleSpecialBundle(Bundle bundle);

    default void imageEnhancement(boolean enable, float sharpness) {
    }

    /**
     * Gets the context, the video view and the request the model serves.
     */
    void init(Context context, AbsIjkVideoView ijkVideoView, HmcpRequest hmcpRequest);

    void initMetaInfo(HashMap<String, String> metaInfos);

    void initUrl(PlayStreamPayloadData data);

    /**
     * The data channel defaults to off, and so does first-frame optimization below.
     */
    default boolean isDatachannelEnable() {
        return false;

    }

    boolean isMatchStreamType(PlayStreamPayloadData data);

    boolean isPlaying();

    default boolean isSupportFirstFrameOptimization() {
        return false;

    }

    boolean isValidate(PlayStreamPayload playStreamPayload);

    void onAttachedToWindow();

    void onClockDiffChange(int diffTime);

    void onDestroy();

    void onDetachedFromWindow();

    void onFirstDiffClockSuccess();

    void onFirstFrameArrival();

    default void onGlobalLayout() {
    }

    /**
     * onPLayerError is spelled as declared; implementations must keep that spelling.
     */
    void onPLayerError();

    void onReceiveMetaInfos(Map<String, List<ResolutionInfo>> map);

    void onStopInternal();

    void parseBoardType(String boardType);

    boolean playForTesting(PlayTestData data);

    void release();

    void releaseNotStop();

    default void releaseScreenShot() {
    }

    void replay();

    default void requestKeyFrame() {
    }

    /**
     * rfreshStoken is spelled as declared; implementations must keep that spelling.
     */
    void rfreshStoken();

    /**
     * The default sends nothing and returns false.
     */
    default boolean sendEvent(byte[] buffer) {
        return false;

    }

    /**
     * The default sends nothing and returns false, whatever dataType is.
     */
    default boolean sendEventByDataType(int dataType, byte[] buffer) {
        return false;

    }

    /**
     * The default sends nothing and returns 0.
     */
    default int sendLargeData(byte[] data, PrivilinDataChannel.Listener listener) {
        return 0;

    }

    /**
     * The result comes back through colorModeListener, with success and a message.
     */
    void setColorMode(ColorMode colorMode, ColorModeListener colorModeListener);

    void setGSMUrl(String url);

    void setHmFrameCallback(HmFrameCallback callback);

    void setHmStreamerIPCallback(HmStreamerIPCallback callback);

    void setHmcpVideoPlayerListener(HmcpVideoPlayerListener listener);

    void setImageSize();

    default void setInputPingPongMs(int inputPingPongMs) {
    }

    void setOperationDelayCallback(IOperationDelayCallback callback);

    void setRender();

    default void setStreamingCallback(StreamingCallback streamingCallback) {
    }

    void start2Play(SdkStreamPayloadData playStreamData);

    void startPlay(SdkStreamPayloadData playStreamData);

    void stop();

    void stopFrameDataProxy();

    void stopPlay();

    void stopPlay(boolean retainLastFrame, boolean stopMediaCodec);

    /**
     * The default returns false whatever isSupport is.
     */
    default boolean switchBandWidthDetection(boolean isSupport) {
        return false;

    }

    void switchMobileNetworkTransport(boolean isOn);

    void turnOffSound();

    void turnOnSound();

    void updateRenderview();
}
