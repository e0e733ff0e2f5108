/*
 * Bridges the RTC engine's static hooks in VRtcContext to the app's reporting, logging and crash
 * handling. After registerCallbacks installs this object as event reporter, logger writer and
 * throwable handler, the engine reaches report, write and onException. report switches on the
 * event type and casts params to the shape that event carries (JSONObject, Object[] tuple, Bundle
 * or Long). It then feeds the quality collector, perf statistics, stream state, the optional stats
 * parser and app listeners. Decoded-size changes go to the render view through updateVideoSize,
 * and decoder adjustment requests become control packets sent over the player connection.
 */
package com.draletro.adapter.xrtc.base.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.draletro.adapter.contract.RenderViewContract;
import com.draletro.adapter.xrtc.base.event.VideoEventDispatcher;
import com.draletro.adapter.xrtc.base.stat.WebRtcStatsParser;
import com.draletro.adapter.xrtc.base.util.DecoderInfoHelper;
import com.draletro.adapter.xrtc.base.util.NumberUtils;
import com.draletro.adapter.xrtc.base.util.XRtcLog;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.perfstatics.PerfStatistics;
import com.draletro.core.datareport.qualityReport.QualityReportManager;
import com.draletro.core.exception.CrashHandler;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.api.PlayFrameRate;
import com.draletro.play.api.PlayQualityLevel;
import com.draletro.play.binding.monitor.StreamMonitor;
import com.draletro.play.binding.video.VideoCapabilityUtil;
import com.draletro.play.binding.video.ViewManager;
import com.draletro.play.utils.AppExecutors;
import com.draletro.play.utils.BundleUtil;
import com.draletro.play.utils.CallbackExecutor;
import com.draletro.player.PlayerControl;

import io.welvilio.MediaCodecUtils;
import io.welvilio.VRtcContext;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 中转信息
 */
public class RtcEngineMediator implements VRtcContext.EventReporter, VRtcContext.LoggerWriter, VRtcContext.ThrowableEvent {
    /**
     * Set after the first decoder-exception report and never cleared in this class, so each
     * instance posts that report at most once.
     */
    private boolean exceptionReported;
    private boolean codecBlockReported;
    /**
     * Optional sink for decode times, frame counts and default size. Every use checks it for null,
     * so the other collectors still receive events when no parser is set.
     */
    private WebRtcStatsParser statListener;

    public RtcEngineMediator() {
    }

    /**
     * 注册回调
     */
    public void registerCallbacks() {
        // Installs this instance as all three engine hooks; report, write and onException are
        // reached only through these.
        VRtcContext.setEventReporter(this);
        VRtcContext.setLoggerWriter(this);
        VRtcContext.setThrowableEvent(this);

    }

    /**
     * 设置渲染周期内旋转角度
     */
    public void setRotateDegree(int rotateDegree) {
        VRtcContext.setRotateDegree(rotateDegree);
    }

    /**
     * 设置上下文信息
     */
    public void setContext(Context context) {
        VRtcContext.setContext(context);
    }

    /**
     * 设置画布
     */
    public void setTargetSurface(SurfaceHolder holder) {
        VRtcContext.setTargetSurface(holder);
    }

    /**
     * 更新播放面板监听
     */
    public void setStatListener(WebRtcStatsParser statListener) {
        this.statListener = statListener;
    }

    /**
     * 设置视频输出
     */
    public void setDumpVideo(boolean dumpVideo) {
        VRtcContext.setDumpVideo(dumpVideo);
    }


    /**
     * 反注册回调
     */
    public void unregisterCallbacks() {
        // Clears the same three hooks set by registerCallbacks; the parser set through
        // setStatListener is kept.
        VRtcContext.setEventReporter(null);
        VRtcContext.setLoggerWriter(null);
        VRtcContext.setThrowableEvent(null);
    }

    public void setRenderType(boolean needSetFPS) {
        // Maps the flag to the engine's render-type code: true gives 1 and false gives 2.
        VRtcContext.setRenderType(needSetFPS ? 1 : 2);
    }

    public void setForeground(boolean isForeground) {
        VRtcContext.setForeground(isForeground);
    }

    @Override
    public void onException(Throwable throwable) {
        VIULogger.water(VIULogger.WATER, "VRTCEngineMediator", "RTC onException: " + VIULogger.toPrintText(throwable));
        // Logs the engine's throwable, then hands it to the crash handler as if it were uncaught
        // on the main thread.
        CrashHandler.getInstance().uncaughtException(Looper.getMainLooper().getThread(), throwable);
    }

    @Override
    public void report(VRtcContext.VRTCEngineEvent event, Object params) {
        // Each case casts params to the type that event carries, so the engine and this switch
        // must agree per event or the cast throws ClassCastException.
        switch (event) {
            case EVENT_RECEIVE_FIRST_FRAME:
                // 收到首帧
                VideoEventDispatcher.getInstance().dispatchEvent(1, null, null);
                break;
            case EVENT_CODEC_CREATE:
                handleDecoderInfo((JSONObject) params);
                break;
            case EVENT_RECEIVE_FRAME:
                JSONObject json = (JSONObject) params;
                // revNs is the receive time in nanoseconds. The collector gets it converted to
                // milliseconds, while PerfStatistics gets the raw nanosecond value.
                long time = json.optLong("revNs");
                QualityReportManager.getInstance().getCollector().recordSample(0, (Integer) json.opt("size"), TimeUnit.NANOSECONDS.toMillis(time));

                int actualWidth = (int) json.opt("actualWidth");
                int actualHeight = (int) json.opt("actualHeight");

                // 解码画面分辨率
                if (actualWidth != 0 && actualHeight != 0) {
                    // A zero width or height leaves the stored decoded size unchanged.
                    DataCenter.getInstance().getStreamState().decodedWidth = actualWidth;
                    DataCenter.getInstance().getStreamState().decodedHeight = actualHeight;
                }

                PerfStatistics.getInstance().onFrameReceived(time);

                // Per-frame logging is gated by a debug setting because this event fires for every
                // received frame.
                if (DataCenter.getInstance().getDebugSettings().logFrameEvents) {
                    XRtcLog.logDebug("VRTCEngineMediator", "event=" + event.description());
                }
                break;
            case EVENT_DECODED_FRAME:
                Object[] decodeTuple = ((Object[]) params);
                // Element 0 is the receive time in ns and element 1 is the decode time in ms,
                // which NumberUtils.toInt narrows.
                long revNs = (long) decodeTuple[0];
                int decodeTimeMs = NumberUtils.toInt(decodeTuple[1]);

                // 解码耗时，ms
                if (statListener != null && decodeTimeMs > 0) {
                    // Only positive decode times reach the stats parser, but the collector below
                    // records the value even when it is zero.
                    statListener.addDecodeTime(decodeTimeMs);
                }

                PerfStatistics.getInstance().onFrameDecoded(revNs);
                QualityReportManager.getInstance().getCollector().recordFrame(0, TimeUnit.NANOSECONDS.toMillis(revNs), decodeTimeMs);
                break;
            case EVENT_RECEIVE_VIDEO_OP_DELAY:
                // Params is the decode-side operation delay as a Long. It becomes the collector
                // interval and is sent to app listeners with status code 4001, narrowed to int.
                QualityReportManager.getInstance().getCollector().setIntervalMs((Long) params);
                APPListenerHelper.getInstance().dispatchOnPlayStatusListener(4001, (int) (long) (Long) params, 0, 0, "解码操控延迟");
                break;
            case EVENT_RENDER_VIDEO_OP_DELAY:
                long interval = (Long) params;
                // The render-side delay (code 4002) is forwarded only when positive. Zero or
                // negative readings leave the collector, sampler and listeners untouched.
                if (interval > 0) {
                    QualityReportManager.getInstance().getCollector().setRttInterval((long) params);
                    StreamMonitor.getInstance().getSampler().recordInputDelay((int) (long) params);
                    APPListenerHelper.getInstance().dispatchOnPlayStatusListener(4002, (int) (long) (Long) params, 0, 0, "渲染操控延迟");
                }
                break;
            case EVENT_RENDER_FIRST_FRAME:
                // 首帧渲染
                VideoEventDispatcher.getInstance().dispatchEvent(2, null, null);
                break;
            case EVENT_RENDER_D_FRAME:
                Bundle bundle = (Bundle) params;
                // The stats parser's frame counter advances once for each rendered-frame event,
                // independent of frameIndex.
                int frameIndex = bundle.getInt("frameIndex");
                long renderMs = bundle.getLong("renderMs");
                reportFrameRendered(frameIndex, renderMs);

                if (statListener != null) {
                    statListener.countFrame();
                }
                break;
            case EVENT_RENDER_FRAME_DELAY:
                bundle = (Bundle) params;
                frameIndex = bundle.getInt("frameIndex");
                renderMs = bundle.getLong("renderMs");
                // A missing renderTimeMs defaults to 0 before it is narrowed to int.
                int rTimeMs = NumberUtils.toInt(bundle.getLong("renderTimeMs",0));
                QualityReportManager.getInstance().getCollector().recordFrameDelay(frameIndex, renderMs, rTimeMs);
                break;
            case EVENT_DECODER_EXCEPTION:
                // 解码异常事件
                if (!exceptionReported) {
                    // exceptionReported stays set after this post, so later decoder exceptions are
                    // dropped.
                    AppReportDispatcher.getInstance().postReport(ReportCode.CODE_DECODER_EXCEPTION,
                            "RTC Decoder exception:" + params);

                    exceptionReported = true;
                }
                break;
            case EVENT_DECODER_BLOCK:
                // 解码器阻塞
                if (!codecBlockReported) {
                    // Codec blocks follow the same once-only rule, and the bundle contents are
                    // printed into the message.
                    AppReportDispatcher.getInstance().postReport(ReportCode.CODE_PLAYER_CODEC_BLOCK,
                            "WebRTC Codec may be blocked!!!" + BundleUtil.toPrintBundle((Bundle) params));
                    codecBlockReported = true;
                }
                break;
            case EVENT_DECODE_HANDLE_REPORT:
                // Unlike decoder exceptions and codec blocks, adjustment attempts and successes
                // are posted every time they occur.
                AppReportDispatcher.getInstance().postReport(ReportCode.CODE_DECODER_TRY_ADJUST,
                        "RTC Decode handle:" + params);
                break;
            case EVENT_ADJUST_WORKED:
                AppReportDispatcher.getInstance().postReport(ReportCode.CODE_DECODER_WORKED,
                        "RTC Adjust worked now:" + params);
                break;
            case EVENT_DECODED_DIMENSION_CHANGED:
                // The tuple holds the new decoded width and height. Both the render view and the
                // stats parser's default size follow it.
                Object dTuple[] = (Object[]) params;
                int frameW = NumberUtils.toInt(dTuple[0]);
                int frameH = NumberUtils.toInt(dTuple[1]);
                XRtcLog.logCritical("VRTCEngineMediator", "Dimension changed frameW: " + frameW + ", frameH:" + frameH);
                updateVideoSize(frameW, frameH);
                if (statListener != null) {
                    statListener.setDefaultSize(frameW, frameH);
                }
                break;
            case EVENT_ADJUST_VEDIOINFO:
                handleDecodeAdjust((Bundle) params);
                break;
            case EVENT_MEDIACODEC_CONFIG_ERR:
                AppReportDispatcher.getInstance().postReport(ReportCode.CODE_MEDIACODEC_CONFIG_ERR,
                        "Exception Msg:" + params);
                break;

            default:
                break;
        }

    }

    @Override
    public void write(String tag, int priority, String message) {
        // Priorities above 4 go to the critical log and the rest to the debug log; for example, 5
        // is logged as critical and 4 as debug.
        if (priority > 4) {
            // error
            XRtcLog.logCritical(tag, message);
        } else {
            // debug
            XRtcLog.logDebug(tag, message);
        }
    }

    /**
     * Pushes the decoded size to the current play view, swapping width and height when the engine
     * rotation is not a multiple of 180. For example, 1920x1080 at 90 degrees becomes
     * updateWHVideoSize(1080, 1920), while at 0 or 180 it stays 1920x1080. Nothing happens without
     * a view or when its stream view is not a RenderViewContract.
     */
    private void updateVideoSize(int frameW, int frameH) {
        LightPlayView playView = ViewManager.getInstance().getView();
        if (playView != null) {
            SurfaceView surfaceView = playView.getStreamView();
            if (surfaceView instanceof RenderViewContract) {
                RenderViewContract xSurfaceViewRenderer = (RenderViewContract) surfaceView;
                int rotateDegree = VRtcContext.getRotateDegree();
                if (rotateDegree % 180 == 0) {
                    xSurfaceViewRenderer.updateWHVideoSize(frameW, frameH);
                } else {
                    xSurfaceViewRenderer.updateWHVideoSize(frameH, frameW);
                }
            }
        }
    }

    /**
     * Latency is recorded on the calling thread, while the listener dispatch runs on
     * CallbackExecutor with the captured frame index and time.
     */
    private void reportFrameRendered(int frameIndex, long renderMs) {
        QualityReportManager.getInstance().getCollector().recordLatency(0, renderMs);
        CallbackExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                APPListenerHelper.getInstance().dispatchFrameRendered(frameIndex, renderMs);
            }
        });
    }


    /**
     * adjust_Type selects the request: 1 is resolution, 2 is frame rate and 3 is codec switch. A
     * missing type (-1) or any other value does nothing.
     */
    private void handleDecodeAdjust(Bundle bundle) {
        // 自动调整
        int adjustType = bundle.getInt("adjust_Type", -1);
        if (adjustType == 1) {
            // 调整分辨率
            int reqW = bundle.getInt("reqW", -1);
            int reqH = bundle.getInt("reqH", -1);
            // The smaller side picks the quality level, so 1920x1080 and 1080x1920 both look up
            // 1080. When fromHeight returns null, neither the state nor the connection is touched.
            PlayQualityLevel level = PlayQualityLevel.fromHeight(Math.min(reqH, reqW));
            if (level != null) {
                XRtcLog.logWarn("VRTCEngineMediator", "handleDecodeAdjust Resolution: videoW=" + reqW + ", videoH=" + reqH);
                DataCenter.getInstance().getStreamState().setQualityLevel(level);
                PlayerControl.getInstance().getConnection().sendControlPacket(PacketCreator.createResolutionAdjust(reqW, reqH));
            }
        } else if (adjustType == 2) {
            // 调整帧率
            int reqFps = bundle.getInt("reqFps", -1);
            if (reqFps > 0) {
                PlayFrameRate playFrameRate = PlayFrameRate.fpsToEnum(reqFps);
                DataCenter.getInstance().getStreamState().setFrameRate(playFrameRate);
                // The packet is built from the stream state's frameRate read back after
                // setFrameRate, not from reqFps directly.
                byte[] body = PacketCreator.createFrameRateAdjust(DataCenter.getInstance().getStreamState().frameRate);
                XRtcLog.logWarn("VRTCEngineMediator", "handleDecodeAdjust Fps: videoFps=" + reqFps);
                PlayerControl.getInstance().getConnection().sendControlPacket(body);
            }
        } else if (adjustType == 3) {
            // 调整编码
            String reqVideoType = bundle.getString("reqVideoType", "");
            int reqW = bundle.getInt("reqW", -1);
            int reqH = bundle.getInt("reqH", -1);
            PlayQualityLevel level = PlayQualityLevel.fromHeight(Math.min(reqH, reqW));
            if (level != null) {
                // Resolution is applied here only when the bundle also carries a positive
                // resolution value.
                int resolution = bundle.getInt("resolution", -1);
                if (resolution > 0) {
                    XRtcLog.logWarn("VRTCEngineMediator", "handleDecodeAdjust VideoEncode: videoW=" + reqW + ", videoH=" + reqH);
                    DataCenter.getInstance().getStreamState().setQualityLevel(level);
                    PlayerControl.getInstance().getConnection().sendControlPacket(PacketCreator.createResolutionAdjust(reqW, reqH));
                }
            }

            // The codec flag and profile packet are sent even if the resolution step was skipped.
            // Any type other than "video/hevc", including the empty default, clears useHevc.
            DataCenter.getInstance().getDebugSettings().useHevc = "video/hevc".equals(reqVideoType);
            int profile = VideoCapabilityUtil.getCodecProfile();
            PlayerControl.getInstance().getConnection().sendControlPacket(PacketCreator.createCodecProfile(profile));
            XRtcLog.logWarn("VRTCEngineMediator", "handleDecodeAdjust VideoEncode: reqVideoType=" + reqVideoType + ", profile=" + profile);
        }
    }

    /**
     * Logs the decoder description and sizes the render view from width and height, which optInt
     * returns as 0 when absent. The codec info dump runs on the disk IO executor instead of the
     * engine's callback thread.
     */
    private void handleDecoderInfo(JSONObject json) {
        String codecName = json.optString("codecName", "");
        String mimeType = json.optString("mimeType", "");
        String logInfo = DecoderInfoHelper.describeDecoder(codecName, mimeType);
        XRtcLog.logCritical("VRTCEngineMediator", "DecoderInfo: " + logInfo);
        int width = json.optInt("width");
        int height = json.optInt("height");
        updateVideoSize(width, height);

        AppExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                String dump = MediaCodecUtils.codecInfoDump();
                XRtcLog.logCritical("VRTCEngineMediator", dump);
            }
        });
    }
}
