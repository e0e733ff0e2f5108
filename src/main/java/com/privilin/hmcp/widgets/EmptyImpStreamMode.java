package com.privilin.hmcp.widgets;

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
import com.privilin.hmcp.listeners.ColorModeListener;
import com.privilin.hmcp.listeners.HmFrameCallback;
import com.privilin.hmcp.listeners.HmStreamerIPCallback;
import com.privilin.hmcp.listeners.HmcpVideoPlayerListener;
import com.privilin.hmcp.listeners.IOperationDelayCallback;
import com.privilin.hmcp.listeners.IRenderViewBase;
import com.privilin.hmcp.listeners.IStreamModel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import tv.privilin.ijk.media.player.IMediaPlayer;

/**
 * Stream model of a view that plays through a player handed in by the application
 * (setCustomVideoView): the view itself drives the player, so every call here does nothing.
 */
public class EmptyImpStreamMode implements IStreamModel {

    @Override
    public Bitmap getShortcut() {
        return null;
    }

    @Override
    public ELivingCapabilityStatus getLivingCapabilityStatus(ELivingCapabilityStatus eLivingCapabilityStatus) {
        // The given status is handed back unchanged.
        return eLivingCapabilityStatus;
    }

    @Override
    public IMediaPlayer getIMediaPlayer(boolean isBest) {
        // No player here, so callers that use the player through this model must handle null.
        return null;
    }

    @Override
    public IRenderViewBase getRenderView() {
        // No render view either; callers get null.
        return null;
    }

    @Override
    public ResolutionInfo getResolution(List<ResolutionInfo> resolutionInfoList, String id, String defaultId) {
        // Null even when the list holds a match or defaultId is set.
        return null;
    }

    @Override
    public String getBoardType() {
        return null;
    }

    @Override
    public String getEncodeVideoUrl() {
        return null;
    }

    @Override
    public String getStreamUrl() {
        return null;
    }

    @Override
    public String getStreamingDomain() {
        return null;
    }

    @Override
    public SwitchStreamTypeData getSwitchStreamTypeData(int apkType, PlayStreamPayloadData curPlayStreamData) {
        return null;
    }

    @Override
    public VideoDelayInfo getClockDiffVideoLatencyInfo() {
        return null;
    }

    @Override
    public boolean getVideoLatency() {
        // No latency is ever measured by this model.
        return false;
    }

    @Override
    public boolean handlePermissionResult() {
        return false;
    }

    @Override
    public boolean isMatchStreamType(PlayStreamPayloadData data) {
        // Always false, so with this model playPreparation hands every stream to changeStreamType
        // and never reaches initUrl.
        return false;
    }

    @Override
    public boolean isPlaying() {
        // Reports not playing even while the view's own player plays.
        return false;
    }

    @Override
    public boolean isValidate(PlayStreamPayload playStreamPayload) {
        // Every payload is reported as invalid.
        return false;
    }

    @Override
    public boolean playForTesting(PlayTestData data) {
        return false;
    }

    @Override
    public int getCurrentBitRate() {
        // Bit rate and stream type are always 0.
        return 0;
    }

    @Override
    public int getStreamType() {
        return 0;
    }

    @Override
    public void changeRenderRotation(int rotation) {
    }

    @Override
    public void connectAccProxy(String address, int port, String account, String token) {
    }

    @Override
    public void disconnectAccProxy() {
    }

    @Override
    public void doOperationNetTraceRoute(String content) {
    }

    /**
     * Nothing is held, so releasing does nothing.
     */
    @Override
    public void doPlayerRelease() {
    }

    @Override
    public void handleSpecialBundle(Bundle bundle) {
    }

    @Override
    public void init(Context context, AbsIjkVideoView ijkVideoView, HmcpRequest hmcpRequest) {
    }

    @Override
    public void initMetaInfo(HashMap<String, String> metaInfos) {
    }

    @Override
    public void initUrl(PlayStreamPayloadData data) {
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onClockDiffChange(int diffTime) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onDetachedFromWindow() {
    }

    @Override
    public void onFirstDiffClockSuccess() {
    }

    @Override
    public void onFirstFrameArrival() {
    }

    @Override
    public void onGlobalLayout() {
    }

    @Override
    public void onPLayerError() {
    }

    @Override
    public void onReceiveMetaInfos(Map<String, List<ResolutionInfo>> map) {
    }

    @Override
    public void onStopInternal() {
    }

    @Override
    public void parseBoardType(String boardType) {
    }

    @Override
    public void release() {
    }

    @Override
    public void releaseNotStop() {
    }

    @Override
    public void replay() {
    }

    @Override
    public void rfreshStoken() {
    }

    @Override
    public void setColorMode(ColorMode colorMode, ColorModeListener colorModeListener) {
    }

    @Override
    public void setGSMUrl(String url) {
    }

    @Override
    public void setHmFrameCallback(HmFrameCallback callback) {
    }

    @Override
    public void setHmStreamerIPCallback(HmStreamerIPCallback callback) {
    }

    @Override
    public void setHmcpVideoPlayerListener(HmcpVideoPlayerListener listener) {
    }

    @Override
    public void setImageSize() {
    }

    @Override
    public void setOperationDelayCallback(IOperationDelayCallback callback) {
    }

    @Override
    public void setRender() {
    }

    @Override
    public void start2Play(SdkStreamPayloadData playStreamData) {
    }

    /**
     * start2Play still connects the instance channels after this returns.
     */
    @Override
    public void startPlay(SdkStreamPayloadData playStreamData) {
    }

    @Override
    public void stop() {
    }

    @Override
    public void stopFrameDataProxy() {
    }

    @Override
    public void stopPlay() {
    }

    @Override
    public void stopPlay(boolean retainLastFrame, boolean stopMediaCodec) {
    }

    @Override
    public void switchMobileNetworkTransport(boolean isOn) {
    }

    @Override
    public void turnOffSound() {
    }

    @Override
    public void turnOnSound() {
    }

    @Override
    public void updateRenderview() {
    }
}
