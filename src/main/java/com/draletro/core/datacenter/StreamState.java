/*
 * Shared, mutable state of one video stream: the chosen frame rate, quality level and resolution,
 * orientation and screen mode, per-session crypto material, and live network, decode and render
 * figures kept in public fields. The setters for frame rate and quality level also derive
 * fpsSetting and the pixel size. initDefaults applies those derivations and also sets the start
 * time, version strings, a key and a nonce. The stats getters choose between two sets of fields
 * depending on whether RtcConfig.getProtocolType() is 1, and read them through
 * DataCenter.getInstance().getStreamState() rather than through this object.
 */
package com.draletro.core.datacenter;

import com.draletro.adapter.contract.RtcConfig;
import com.draletro.core.api.EScreenMode;
import com.draletro.core.common.log.VIULogger;
import com.draletro.play.api.EDataScene;
import com.draletro.play.api.PlayBitRate;
import com.draletro.play.api.PlayFrameRate;
import com.draletro.play.api.PlayOrientation;
import com.draletro.play.api.PlayQualityLevel;
import com.draletro.play.api.VideoColorSpace;
import com.draletro.play.binding.monitor.handle.ReportKeys;

import io.welvilio.VRtcContext;

import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class StreamState {

    public int minRetry;
    public int maxRetry;
    public float scaleX;
    public float scaleY;
    public float scaleFactor;


    public enum ConnectStatus {
        launch,
        webrtc_signal_connect,
        webrtc_consult,
        webrtc_p2p_connect,
        ready_first_frame,
        success
    }
    private ConnectStatus connectStatus;
    public PlayFrameRate frameRate = PlayFrameRate.F30;
    public PlayQualityLevel qualityLevel = PlayQualityLevel.P720;

    /**
     * Holds a PlayBitRate ordinal when set through setBitRate, or a raw level when set through
     * setBitRateLevel. getBitrate falls back to it when bitrateKbps is 0.
     */
    public int bitRateLevel = 1;
    public PlayOrientation orientation = PlayOrientation.LANDSCAPE;
    public boolean hasCalledOrientation = false;

    public int fpsSetting = 30;
    public int width = 1280;
    public int height = 720;
    public boolean enableStreamHdr = true;
    public boolean fullScreen = false;
    public EScreenMode screenMode=EScreenMode.FIX;
    public String sdkVersion;
    public int bitrateKbps;
    public String coreVersion;
    public int videoKbps;
    /**
     * aesKey and randomNonce are filled by initDefaults; aesKey stays null if the platform has no
     * AES key generator.
     */
    public SecretKey aesKey;
    public int randomNonce;
    public int safeAreaTop;
    public int safeAreaBottom;
    public int cutoutHeight;
    public VideoColorSpace csMode = VideoColorSpace.VIDEO_CS_DEFAULT;
    public StreamConfig streamConfig;

    private long startTimeMs;
    private EDataScene videoScene=EDataScene.DATA_SCENE_NONE;
    private EDataScene audioScene=EDataScene.DATA_SCENE_NONE;

    /**
     * These figures are volatile, so a write on one thread is visible to reads on another without
     * locking.
     */
    public volatile int rttMs;
    public volatile int pacingValue;
    public volatile int jitterMs;

    /**
     * Width for 16:9 by integer division, except that 480 maps to 848 where the formula would give
     * 853; 1440 gives 2560.
     */
    private int widthForHeight(int height){
        return height==480?848:height*16/9;
    }
    private SecretKey generateAesKey() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(128);
            return keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Any int, negative values included, from a fresh SecureRandom on each call.
     */
    private int randomNonce() {
        return new SecureRandom().nextInt();
    }

    /**
     * Under protocol 1, count is ignored and the singleton's bytesPerSec is returned, truncated to
     * int. Otherwise count is cast, which keeps only the low 32 bits for values above
     * Integer.MAX_VALUE.
     */
    public int resolveCount(long count){
        if(RtcConfig.getProtocolType()  == 1){
            return (int)(DataCenter.getInstance().getStreamState().bytesPerSec);
        }else {
            return (int)(count);
        }
    }

    /**
     * Restores the five values below to their defaults but leaves width and height at the last
     * resolution, since setQualityLevel is not called. initDefaults re-derives them from the
     * restored level.
     */
    public void reset(){
        frameRate = PlayFrameRate.F30;
        qualityLevel = PlayQualityLevel.P720;
        bitRateLevel = 1;
        fpsSetting = 30;
        hasCalledOrientation = false;
    }

    public void setResolution(int width, int height) {
        VIULogger.water(VIULogger.WATER,"DataCenter","API-> setResolution="+width+"x"+height);
        this.width = width;
        this.height = height;
    }

    public void setScreenMode(EScreenMode mode) {
        // Only EScreenMode.FULL turns fullScreen on; any other mode, or null, turns it off.
        boolean fullScreen = mode==EScreenMode.FULL;
        VIULogger.water(VIULogger.WATER,"DataCenter","API-> setFullScreen="+fullScreen);
        this.fullScreen = fullScreen;
        this.screenMode=mode;
    }

    public void setConnectStatus(ConnectStatus status) {
        // status must be non-null, since name() is called on it for the log before it is stored.
        VIULogger.water(VIULogger.WATER,"DataCenter","API-> current LsConnectStatus= "+status.name());
        this.connectStatus = status;
    }

    public void setAudioScene(EDataScene audioScene) {
        VIULogger.water(VIULogger.WATER,"DataCenter","API-> setAudioDateScene="+audioScene);
        this.audioScene=audioScene;
        // Stores the scene and pushes its code to VRtcContext; a null scene is stored and then
        // throws on getCode. setVideoScene does the same.
        VRtcContext.setAudioScene(audioScene.getCode());
    }

    public void setBitRate(PlayBitRate bitRate) {
        VIULogger.water(VIULogger.WATER,"DataCenter","API-> setBitRate="+bitRate);
        // Stores the enum ordinal, so the level number depends on the declaration order of the
        // PlayBitRate constants.
        this.bitRateLevel=bitRate.ordinal();
    }

    public void setFrameRate(PlayFrameRate frameRate) {
        this.frameRate = frameRate;
        int fps;
        // F60 gives 60 and F120 gives 120; F30 and any other constant give 30. fpsSetting is then
        // written through setFpsSetting, which logs it.
        switch (frameRate){
            case F30:
            default:
                fps=30;
                break;
            case F60:
                fps=60;
                break;
            case F120:
                fps=120;
                break;
        }
        setFpsSetting(fps);
    }



    public void setOrientation(PlayOrientation orientation) {
        VIULogger.water(VIULogger.WATER,"DataCenter","API-> setOrientation="+orientation);
        this.orientation = orientation;
    }

    public void setQualityLevel(PlayQualityLevel level) {
        VIULogger.water(VIULogger.WATER,"DataCenter","API-> setQualityLevel="+level);
        this.qualityLevel = level;
        int width,height;
        // Maps each level to a pixel size and applies it with setResolution, replacing any size
        // set directly before. P360 gives 640x360, P480 gives 848x480 through widthForHeight, P720
        // and unknown levels give 1280x720, P1080 gives 1920x1080, P1440 gives 2560x1440 and P4K
        // gives 3840x2160. A null level is stored and then throws on the switch.
        switch (level){
            case P360:
                width = 640;
                height = 360;
                break;
            case P720:
            default:
                width = 1280;
                height = 720;
                break;
            case P480:
                height = 480;
                width = widthForHeight(height);
                break;
            case P1080:
                width = 1920;
                height = 1080;
                break;
            case P1440:
                height = 1440;
                width = widthForHeight(height);
                break;
            case P4K:
                width = 3840;
                height = 2160;
                break;
        }
        setResolution(width, height);
    }


    public int vqLevel ;
    public int vqHeight ;
    public int vqFps ;
    public int vqBitrate ;
    public int srRatio;
    public int bufferMs;
    /**
     * Reads nine bytes in order, advancing the buffer position and using the buffer's byte order:
     * a signed byte, two shorts and an int. A level byte of 0xFF reads as -1. Fewer than nine
     * remaining bytes throw BufferUnderflowException after the earlier fields are already written.
     * srRatio is not read here; the log shows its current value.
     */
    public void parseVqInfo(ByteBuffer buf) {
        // 逐个读取字段
        vqLevel = buf.get();
        vqHeight = buf.getShort();
        vqFps = buf.getShort();
        vqBitrate = buf.getInt();

        VIULogger.water(VIULogger.WATER, "VQ_INFO",
                "vq_level:" + vqLevel +
                        ",vq_height:" + vqHeight +
                        ",vq_fps:" + vqFps +
                        ",vq_bitrate:" + vqBitrate +
                        ",sr_ratio:" + srRatio);

    }

    public void setEnableStreamHdr(boolean enableStreamHdr) {
        VIULogger.water(VIULogger.WATER,"DataCenter","API-> setEnableStreamHdr="+enableStreamHdr);
        this.enableStreamHdr = enableStreamHdr;
    }

    public void setBitrateKbps(int bitrateKbps) {
        VIULogger.water(VIULogger.WATER,"DataCenter","API-> setBitrateKbps="+bitrateKbps);
        this.bitrateKbps = bitrateKbps;
    }

    public void setVideoScene(EDataScene videoScene) {
        VIULogger.water(VIULogger.WATER,"DataCenter","API-> setVideoDateScene="+videoScene);
        this.videoScene=videoScene;
        VRtcContext.setVideoScene(videoScene.getCode());
    }

    public void setHasCalledOrientation(boolean hasCalledOrientation) {
        VIULogger.water(VIULogger.WATER,"DataCenter","API-> setHasCallSetOrientationI="+hasCalledOrientation);
        this.hasCalledOrientation = hasCalledOrientation;
    }

    public void setBitRateLevel(int bitRate) {
        VIULogger.water(VIULogger.WATER,"DataCenter","API-> setBitRateLevelInt="+bitRate);
        this.bitRateLevel = bitRate;
    }

    /**
     * Under protocol 1 this is totalBytes in KiB by integer division, so 5000 bytes give 4.
     * Otherwise it returns bufferMs.
     */
    public int getBandwidth(){
        if(RtcConfig.getProtocolType()  == 1){
            return (int)(DataCenter.getInstance().getStreamState().totalBytes / 1024);
        }else {
            return DataCenter.getInstance().getStreamState().bufferMs;
        }
    }
    public volatile long bytesPerSec = 0;
    public void setCutoutHeight(int cutoutHeight) {
        VIULogger.water(VIULogger.SERVER,"DataCenter","API-> setCutoutHeight="+cutoutHeight);
        this.cutoutHeight = cutoutHeight;
    }

    /**
     * Prefers an explicit bitrateKbps and falls back to bitRateLevel only while bitrateKbps is 0.
     */
    public int getBitrate(){
        if(bitrateKbps != 0){
            return bitrateKbps;
        }else {
            return bitRateLevel;
        }
    }

    public void setPacing(int value){
        this.pacingValue = value;
    }

    public int getBitRateLevel() {
        return bitRateLevel;
    }

    public void setFpsSetting(int fpsSetting) {
        VIULogger.water(VIULogger.WATER,"DataCenter","API-> setFpsSetting="+fpsSetting);
        this.fpsSetting = fpsSetting;
    }

    /**
     * Protocol 1 reports packetLossPct; otherwise pacingValue is returned in its place.
     */
    public int getPacketLoss(){
        if(RtcConfig.getProtocolType()  == 1){
            return (DataCenter.getInstance().getStreamState().packetLossPct);
        }else {
            return (DataCenter.getInstance().getStreamState().pacingValue);
        }
    }
    public volatile int  packetLossPct;

    public void setRttMs(int rttMs) {
        this.rttMs = rttMs;
    }

    /**
     * Under protocol 1, loadFactor is scaled and truncated, so 0.257 gives 25. Otherwise the
     * stored frameDropPct is returned.
     */
    public int getFrameDropPct(){
        if(RtcConfig.getProtocolType()  == 1){
            return (int)(DataCenter.getInstance().getStreamState().loadFactor * 100);
        }else {
            return DataCenter.getInstance().getStreamState().frameDropPct;
        }
    }
    public volatile double loadFactor;
    public int frameDropPct;

    public void setFrameDropPct(int frameDropPct) {
        this.frameDropPct = frameDropPct;
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    public void setAudioLatencyMs(int audioLatencyMs) {
        this.audioLatencyMs = audioLatencyMs;
    }

    public int audioLatencyMs;

    public int getPendingCount() {
        return pendingCount;
    }

    public void setDecoderType(int decoderType) {
        this.decoderType = decoderType;
    }

    public int decoderType;
    private int pendingCount = 0;

    /**
     * Protocol 1 returns jitterMs; otherwise rttMs is returned.
     */
    public int getJitterMs(){
        if(RtcConfig.getProtocolType()  == 1){
            return (DataCenter.getInstance().getStreamState().jitterMs);
        }else {
            return (DataCenter.getInstance().getStreamState().rttMs);
        }
    }

    public void setBufferMs(int bufferMs) {
        this.bufferMs = bufferMs;
    }

    public ConnectStatus getConnectStatus() {
        return connectStatus;
    }

    public volatile long uploadBytes;
    public volatile long downloadBytes;
    public volatile long renderBytes;
    public volatile long audioBytes;
    public volatile long videoBytes;
    public volatile long totalBytes;

    /**
     * Under protocol 1 this is uploadBytes divided by 1024. Otherwise it is baseLatencyMs plus
     * ReportKeys.rateOffset, with the offset added only when the base is non-zero, so a base of 0
     * gives 0. getDownloadKbps uses the same fallback, so both return the same number outside
     * protocol 1.
     */
    public int getUploadKbps(){
        if(RtcConfig.getProtocolType() == 1){
            return (int)(DataCenter.getInstance().getStreamState().uploadBytes / 1024);
        }else {
            int base = DataCenter.getInstance().getStreamState().baseLatencyMs;
            return base + ReportKeys.rateOffset*((base == 0) ? 0 :1) ;
        }
    }
    public int baseLatencyMs;
    public int getDownloadKbps(){
        if(RtcConfig.getProtocolType() == 1){
            return (int)(DataCenter.getInstance().getStreamState().downloadBytes / 1024);
        }else {
            int base = DataCenter.getInstance().getStreamState().baseLatencyMs;
            return base + ReportKeys.rateOffset*((base == 0) ? 0 :1) ;
        }
    }

    public EDataScene getVideoScene(){
     return videoScene;
    }

    /**
     * The render, video and audio rates exist only under protocol 1, as their byte counters
     * divided by 1024; any other protocol returns 0.
     */
    public int getRenderKbps(){
        if(RtcConfig.getProtocolType() == 1){
            return (int)(DataCenter.getInstance().getStreamState().renderBytes / 1024);
        }else {
            return 0;
        }
    }
    public int getVideoKbps(){
        if(RtcConfig.getProtocolType() == 1){
            return (int)(DataCenter.getInstance().getStreamState().videoBytes / 1024);
        }else {
            return 0;
        }
    }
    public int getAudioKbps(){
        if(RtcConfig.getProtocolType() == 1){
            return (int)(DataCenter.getInstance().getStreamState().audioBytes / 1024);
        }else {
            return 0;
        }
    }

    /**
     * Re-applies the current frame rate and quality level so that fpsSetting, width and height
     * match them, which overwrites any earlier setResolution. Each call also restarts startTimeMs
     * and makes a new AES key and nonce, so a second call changes the key.
     */
    public void initDefaults(){
        setFrameRate(frameRate);
        setQualityLevel(qualityLevel);
        startTimeMs = System.currentTimeMillis();
        sdkVersion = "7.1.409.0";
        coreVersion = "3.15.0.164";
        aesKey = generateAesKey();
        randomNonce = randomNonce();
    }

    // ---- live figures filled by the player, the decoders and the stats reporters ----
    public int streamId;
    public int streamMode;
    public int speedKbps;
    public int audioRate;
    public int receiveFps;
    public int renderFps;
    public int targetFps;
    public int lossRank;
    public int lossRate;
    public int ratio = 1;
    public int frameWidth;
    public int frameHeight;
    public int decodedWidth;
    public int decodedHeight;
    public int realWidth;
    public int realHeight;
    public int videoWidth;
    public int videoHeight;
    public int displayWidth;
    public int displayHeight;
    public int widthPixels;
    public int heightPixels;
    public int renderFrameRate;
    public int frameRateReceived;
    public int frameRateDecoded;
    public int roundTripMs;
    public int rtt;
    public long rttTotal;
    public int delay;
    public int networkDelay;
    public int dropCount;
    public int retryCount;
    public int pingLost;
    public float pingMinTime;
    public float pingMaxTime;
    public int hitchCount;
    public long hitchTime;
    public int renderFrames;
    public long renderTime;
    public int decodedFrames;
    public long decodeTime;
    public long totalReceivedBitrate;
    public long videoTotalBitrate;
    public long videoMediaBitrate;
    public long videoFecBitrate;
    public long videoRetransmitBitrate;
    public long audioTotalBitrate;
    public int streamFlag;
    public int maxRefreshRate;
    public int decoderState;
    public boolean hdrEnabled;
    public boolean hevc10Requested;
    public int statPrimary;
    public int statSecondary;
    public int statExtra;

    public int getStreamMode() {
        return streamMode;
    }

    public int getReceiveFps() {
        return receiveFps;
    }

    public int getLossRate() {
        return lossRate;
    }

    public void setRenderFps(int renderFps) {
        this.renderFps = renderFps;
    }

    /**
     * Round trip from a one-way delay sample, capped at 999 ms like the other RTT figures.
     */
    public int calculateRtt(int oneWayDelay) {
        // For example, a delay of 120 gives 240 and 600 gives 999; negative input stays negative.
        return Math.min(oneWayDelay * 2, 999);
    }

    /**
     * Any negative value shows as --, 0 gives 0ms and 45 gives 45ms.
     */
    public String formatRtt(int rttMs) {
        return rttMs < 0 ? "--" : rttMs + "ms";
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setNetworkDelay(int networkDelay) {
        this.networkDelay = networkDelay;
    }

    public void setJitter(int jitter) {
        this.jitterMs = jitter;
    }

    public void setHdrEnabled(boolean hdrEnabled) {
        this.hdrEnabled = hdrEnabled;
    }

    public void updateStatPrimary(int value) {
        this.statPrimary = value;
    }

    public void updateStatSecondary(int value) {
        this.statSecondary = value;
    }

    public void updateStatExtra(int value) {
        this.statExtra = value;
    }

    public long getTotalBitrate() {
        return totalReceivedBitrate;
    }

    public long getVideoRecvBitrate() {
        return videoTotalBitrate;
    }

    public long getVideoMediaBitrate() {
        return videoMediaBitrate;
    }

    public long getVideoFecBitrate() {
        return videoFecBitrate;
    }

    public long getVideoRetransBitrate() {
        return videoRetransmitBitrate;
    }

    public long getAudioRecvBitrate() {
        return audioTotalBitrate;
    }

    public int getRecvFrameRate() {
        return frameRateReceived;
    }

    public int getDecodeFrameRate() {
        return frameRateDecoded;
    }


    /**
     * The quality level asked of the server (PlayQualityLevel ordinal).
     */
    public int getVideoLevel() {
        // A null level yields 0, the same number as the first declared PlayQualityLevel constant.
        return qualityLevel == null ? 0 : qualityLevel.ordinal();
    }


    public int encodeQuality;
    public int remoteInputMode;
    public int audioConfig;
    public int clientId;
    public int orientationMode;

    public int getAudioConfig() {
        return audioConfig;
    }

    public int getClientId() {
        return clientId;
    }

    public int getOrientationMode() {
        return orientationMode;
    }
}
