package org.webrtc.privilin;
import android.text.TextUtils;
import org.zallenor.Logging;
import org.zallenor.ShareStreamingManager;
import org.zallenor.StatsReport;
import org.zallenor.SurfaceViewDsRenderer;
import org.zallenor.SurfaceViewRenderer;
import org.zallenor.TextureViewDsRenderer;
import org.zallenor.TextureViewRenderer;

public class HmRtcAdapterImpl implements AppRTCClient.SignalingEvents, PeerConnectionClient.PeerConnectionEvents, WebSocketSignalClient.IWebSocketSignalClientEvent, ShareStreamingManager.KeyFrameRequestCallBack
{

    private static final String TAG = HmRtcAdapterImpl.class.getSimpleName();

    private SurfaceViewRenderer mSurfaceRenderer;
    private SurfaceViewDsRenderer mSurfaceDsRenderer;
    private TextureViewRenderer mTextureRenderer;
    private TextureViewDsRenderer mTextureDsRenderer;

    private HmFrameDelayInfo mFrameDelayInfo;
    private boolean isReceivedStreamerAvDelayInfo;
    long lastRtt;

    private boolean viewSwitchHappened;
    private WeaklyNetworkReport weaklyNetworkReport;

    Boolean currentConnectStatus = false;

    /**
     * Folds one batch of WebRTC stats reports into mFrameDelayInfo and, when it is set,
     * weaklyNetworkReport. A null array or a disconnected state leaves both untouched. Many
     * numeric fields are parsed without a try/catch, so one non-numeric value throws out of the
     * whole method and the rest of the batch is skipped.
     */
    private void parseStateIntoDelayInfo(StatsReport[] reports) {
        if (reports == null) {
            return;
        }
        // currentConnectStatus is a boxed Boolean, so unboxing it here throws if it is ever set to
        // null.
        if (!currentConnectStatus) {
            return;
        }
        for (StatsReport report : reports) {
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
                            // The stat arrives in seconds as a float and is stored in whole
                            // milliseconds. For example, "0.0425" becomes 42, because the cast
                            // truncates.
                            currentRoundTripTime = (long) (Float.parseFloat(value.value) * 1000);
                            if (isReceivedStreamerAvDelayInfo) {
                                // jitter is the change of the rtt since the previous sample
                                try {
                                    // On the first sample lastRtt is still 0, so the jitter fed in
                                    // equals the whole RTT. For example, a previous 40 ms and a
                                    // current 55 ms give 15.
                                    mFrameDelayInfo.setNetJitterDelay(adjustNetJitterDelayInfo((int) Math.abs(currentRoundTripTime - lastRtt)));
                                } catch (Exception e) {
                                    Logging.w(TAG, "setNetJitterDelay Exception:" + e.toString());
                                }
                            }

                            // lastRtt is updated even when delay info is not yet wanted, so the
                            // first jitter after isReceivedStreamerAvDelayInfo turns true is
                            // measured against the latest sample.
                            lastRtt = currentRoundTripTime;
                            break;
                        case "localCandidateId":
                            localCandidateId = value.value;
                            break;
                        case "remoteCandidateId":
                            remoteCandidateId = value.value;
                            break;
                        case "bytesReceived":
                            // There is no break here, so control falls into default, which only
                            // breaks. Anything added to default would also run for bytesReceived.
                            bytesReceived = Long.parseLong(value.value);
                        default:
                            break;
                    }
                }
                // Only the candidate pair flagged active is used. Values from inactive pairs are
                // parsed and then dropped, and a zero RTT never overwrites the stored one.
                if (googActiveConnection) {//从两个maybe获取当前正在使用链路的数值
                    if (currentRoundTripTime > 0) {
                        mFrameDelayInfo.setCurrentRoundTripTime(currentRoundTripTime);
                    }
                    // The trailing 1 matches the divide-by-one used for the audio and video
                    // bitrates below, which treats the byte difference as a per-interval rate.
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
                // The media kind is read by fixed position, index 2 for audio here and index 3 for
                // video below, not by name. A report with fewer values throws
                // ArrayIndexOutOfBoundsException, and a reordered one is silently misclassified.
                if ("audio".equals(report.values[2].value)) {
                    for (StatsReport.Value value : report.values) {
                        switch (value.name) {
                            case "packetsReceived":
                                if (weaklyNetworkReport != null) {
                                    int audioPackets = Integer.parseInt(value.value);
                                    weaklyNetworkReport.setReceivingAudioPackets(audioPackets);
                                    // The rate is the difference between this count and the last
                                    // stored count. For example, 5200 after 5000 gives 200.
                                    // Updating the last count is left to WeaklyNetworkReport.
                                    weaklyNetworkReport.setReceivingAudioPacketsRate(audioPackets - weaklyNetworkReport.getLastReceivingAudioPackets());
                                }
                                break;
                            case "bytesReceived":
                                long bytesAudioReceived = Long.parseLong(value.value);
                                mFrameDelayInfo.setBytesAudioReceived(bytesAudioReceived);
                                // The divisor of 1 means the value is bytes per stats interval,
                                // not bytes per second. For example, 120000 after 100000 gives
                                // 20000.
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
                                        // Raw delays pass through adjustAvDelayInfo with the
                                        // per-stage parameters from HmRtcGlobalConfig before they
                                        // are stored. They are only reported after the streamer's
                                        // delay info has arrived.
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
                                // The jitter cases below all follow the same rule: log only in
                                // weak-network debug mode, store only when a WeaklyNetworkReport
                                // exists, and swallow parse errors so that the remaining values
                                // still get read.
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
                    // A ds renderer takes priority unless a view switch has happened. In that case
                    // the EGL fps is reported as 0, and the render delay comes from the ds
                    // renderer.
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
                    // The texture-view branch runs after the surface-view branch and overwrites
                    // its fps and render delay whenever a texture renderer is present.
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
                                // Empty values and "unknow" in any letter case leave the
                                // previously stored codec name in place.
                                if (!TextUtils.isEmpty(value.value) && !"unknow".equals(value.value.toLowerCase())) {
                                    mFrameDelayInfo.setCodecName(value.value);
                                }
                                break;
                            case "codecImplementationName":
                                if (!TextUtils.isEmpty(value.value) && !"unknow".equals(value.value.toLowerCase())) {
                                    mFrameDelayInfo.setCodecImplementationName(value.value);
                                }
                                break;
                            case "googCurrentDelayMs":
                                mFrameDelayInfo.setDelayTime(Long.parseLong(value.value));
                                // The now-delay is copied from the value just stored, so both
                                // always hold the same number after this case.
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
                                // When a positive smooth-fps cap is configured, the reported rate
                                // is clamped to it. For example, with a cap of 60, a received 75
                                // becomes 60. The unclamped value is kept separately as the real
                                // rate.
                                googFrameRateReceived = (HmRtcGlobalConfig.getHmConstSmoothFps() > 0 && googFrameRateReceived > HmRtcGlobalConfig.getHmConstSmoothFps()) ? HmRtcGlobalConfig.getHmConstSmoothFps() : googFrameRateReceived;
                                mFrameDelayInfo.setFrameRateOutput(googFrameRateReceived);
                                mFrameDelayInfo.setRealFrameRateOutput(Long.parseLong(value.value));//真实输出帧率
                                break;
                            case "googFrameRateOutput":
                                //将输出帧率限制最高值
                                int googFrameRateOutput = Integer.parseInt(value.value);
                                // This uses the same clamping as the received rate. Both the
                                // clamped game fps and the real game fps come from the same
                                // string.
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
                                // This is bytes per interval again, measured against the last
                                // stored video byte count.
                                mFrameDelayInfo.setVideoBitrate((bytesReceived - mFrameDelayInfo.getLastVideoBytesReceived()) / 1);
                                break;
                            case "googTargetDelayMs":
                                mFrameDelayInfo.setTargetDelay(Long.parseLong(value.value));
                                break;
                            case "renderDroppedCount":
                                // An empty value counts as 0 instead of making the parse fail.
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
                                // The raw timing string is always logged before it is parsed, even
                                // when debug mode is off.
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
                            // Note that the key below is spelled "orginGoogFrameRateDecoded". The
                            // case must match that exact key the stats source emits.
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

}
