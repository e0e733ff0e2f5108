package io.welvilio;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;

/**
 * Process-wide state shared between the SDK and the VRtc engine: render target, decode switches,
 * image ratios and the hooks through which the engine logs, reports events and throws.
 */
public class VRtcContext {

    /**
     * Each event carries a readable description, read through description(); params depend on the
     * event.
     */
    public enum VRTCEngineEvent {
        EVENT_RECEIVE_FIRST_FRAME("接收到第一帧"),
        EVENT_CODEC_CREATE("创建解码器"),
        EVENT_RECEIVE_FRAME("收到帧"),
        EVENT_DECODED_FRAME("解码完成"),
        EVENT_DECODED_DIMENSION_CHANGED("解码分辨率变化"),
        EVENT_RENDER_FIRST_FRAME("渲染第一帧"),
        EVENT_RENDER_D_FRAME("渲染帧"),
        EVENT_RENDER_FRAME_DELAY("渲染延迟"),
        EVENT_RECEIVE_VIDEO_OP_DELAY("收到操控延迟数据"),
        EVENT_RENDER_VIDEO_OP_DELAY("渲染操控延迟"),
        EVENT_MEDIACODEC_CONFIG_ERR("解码器配置失败"),
        EVENT_DECODER_BLOCK("解码阻塞"),
        EVENT_DECODER_EXCEPTION("解码器异常"),
        EVENT_DECODE_HANDLE_REPORT("解码处理策略"),
        EVENT_ADJUST_VEDIOINFO("调整视频参数"),
        EVENT_ADJUST_WORKED("调整生效");

        private final String description;

        VRTCEngineEvent(String description) {
            this.description = description;
        }

        public String description() {
            return description;
        }
    }

    public interface EventReporter {
        void report(VRTCEngineEvent event, Object params);
    }

    public interface LoggerWriter {
        void write(String tag, int priority, String message);
    }

    public interface ThrowableEvent {
        void onException(Throwable throwable);
    }

    public interface OnAudioDataCallBack {
        void onAudioDecodeInit(int sampleRate, int channels);

        void onDecodedAudioData(ByteBuffer buffer, long timestamp);
    }

    public interface OnVideoCodecCallBack {
        void decodeInit(int width, int height, VideoCodecMimeType mimeType);

        VideoCodecStatus decodeFrame(ByteBuffer buffer, int size, int width, int height);

        void onDecodedFrameData(VideoFrame.I420Buffer buffer, int width, int height, int strideY, int strideUV,
                                long timestamp);
    }

    /**
     * Every field is static and volatile, so each write is seen at once by other threads; there is
     * no lock, so several settings never change as one step.
     */
    private static volatile Context context;
    private static volatile SurfaceHolder targetSurfaceHolder;
    private static volatile int rotateDegree;
    private static volatile int renderType;
    /**
     * Starts true, so the app counts as in the foreground until told otherwise.
     */
    private static volatile boolean foreground = true;
    private static volatile boolean dumpVideo;
    private static volatile boolean dumpFrameStat;
    private static volatile boolean showPts;
    private static volatile int pacingMode;
    private static volatile boolean disableDecode;
    private static volatile boolean forceSoftDecode;
    private static volatile boolean disableDowngradeStrategy;
    private static volatile boolean decodeHwChangeDoNotReInit;
    /**
     * Normal is both the starting value and the one setNetworkPriorityDefault and clear restore.
     */
    private static volatile RtcNetworkPriority networkPriority = RtcNetworkPriority.Normal;
    private static volatile float brightnessRatio;
    private static volatile float contrastRatio;
    private static volatile float saturationRatio;
    private static volatile int sharpRatio;
    private static volatile int audioScene;
    private static volatile int videoScene;

    private static volatile EventReporter eventReporter;
    private static volatile LoggerWriter loggerWriter;
    private static volatile ThrowableEvent throwableEvent;
    private static volatile OnVideoCodecCallBack videoDecodeListener;
    private static volatile OnAudioDataCallBack audioDataListener;

    /**
     * Asked before the engine loads its native library; true means the library is already
     * loaded by the host.
     */
    public static Boolean onLoadWelvilio() {
        // Always false: the host never reports the native library as already loaded.
        return false;
    }

    public static void logWrite(String tag, int priority, String message) {
        // Each hook is read into a local once, so a concurrent clear cannot null it between the
        // check and the call; with no hook set, the call is dropped.
        LoggerWriter writer = loggerWriter;
        if (writer != null) {
            writer.write(tag, priority, message);
        }
    }

    public static void eventReport(VRTCEngineEvent event, Object params) {
        EventReporter reporter = eventReporter;
        if (reporter != null) {
            reporter.report(event, params);
        }
    }

    public static void onException(Throwable throwable) {
        ThrowableEvent handler = throwableEvent;
        if (handler != null) {
            handler.onException(throwable);
        }
    }

    public static void postDecodeInitEvent(int width, int height, VideoCodecMimeType mimeType) {
        OnVideoCodecCallBack listener = videoDecodeListener;
        if (listener != null) {
            listener.decodeInit(width, height, mimeType);
        }
    }

    /**
     * Hands an undecoded frame to the app; null when no app decoder listens.
     */
    public static VideoCodecStatus postDecodeFrameEvent(ByteBuffer buffer, int width, int height, int frameType) {
        OnVideoCodecCallBack listener = videoDecodeListener;
        if (listener != null) {
            // size comes from buffer.remaining(), so the buffer's position must sit at the frame
            // start when it is passed in.
            return listener.decodeFrame(buffer, buffer.remaining(), width, height);
        }
        return null;
    }

    public static void setEventReporter(EventReporter reporter) {
        eventReporter = reporter;
    }

    public static void setLoggerWriter(LoggerWriter writer) {
        loggerWriter = writer;
    }

    public static void setThrowableEvent(ThrowableEvent event) {
        throwableEvent = event;
    }

    public static void setVideoDecodeListener(OnVideoCodecCallBack listener) {
        videoDecodeListener = listener;
    }

    public static void setAudioDataListener(OnAudioDataCallBack listener) {
        audioDataListener = listener;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void setTargetSurface(SurfaceHolder holder) {
        targetSurfaceHolder = holder;
    }

    public static SurfaceHolder getTargetSurfaceHolder() {
        return targetSurfaceHolder;
    }

    public static Surface getTargetSurface() {
        SurfaceHolder holder = targetSurfaceHolder;
        // Null when no holder is set; otherwise the holder's current Surface.
        return holder != null ? holder.getSurface() : null;
    }

    public static int getRotateDegree() {
        return rotateDegree;
    }

    public static void setRotateDegree(int degree) {
        rotateDegree = degree;
    }

    public static void setRenderType(int type) {
        renderType = type;
    }

    public static boolean isForeground() {
        return foreground;
    }

    public static void setForeground(boolean isForeground) {
        foreground = isForeground;
    }

    public static boolean getDumpVideo() {
        return dumpVideo;
    }

    public static void setDumpVideo(boolean dump) {
        dumpVideo = dump;
    }

    public static void setDumpFrameStat(boolean dump) {
        dumpFrameStat = dump;
    }

    public static void setShowPts(boolean show) {
        showPts = show;
    }

    public static boolean isDisableDecode() {
        return disableDecode;
    }

    public static void setDisableDecode(boolean disable) {
        disableDecode = disable;
    }

    public static void setForceSoftDecode(boolean force) {
        forceSoftDecode = force;
    }

    public static boolean isDisableDowngradeStrategy() {
        return disableDowngradeStrategy;
    }

    public static void setDisableDowngradeStrategy(boolean disable) {
        disableDowngradeStrategy = disable;
    }

    public static boolean isDecodeHwChangeDoNotReInit() {
        return decodeHwChangeDoNotReInit;
    }

    public static void setDecodeHwChangeDoNotReInit(boolean doNotReInit) {
        decodeHwChangeDoNotReInit = doNotReInit;
    }

    /** The SDK sets no forced refresh; the decoder keeps its own pacing. */
    public static boolean isForceRefresh() {
        return false;
    }

    /** The decoders' pacing mode from the session's debug settings; 0 or less is none. */
    public static int pacingMode() {
        return pacingMode;
    }

    public static void setPacingMode(int mode) {
        pacingMode = mode;
    }

    public static RtcNetworkPriority getNetworkPriority() {
        return networkPriority;
    }

    public static void setNetworkPriority(RtcNetworkPriority priority) {
        networkPriority = priority;
    }

    public static void setNetworkPriorityDefault() {
        networkPriority = RtcNetworkPriority.Normal;
    }

    public static void setBrightnessRatio(float ratio) {
        brightnessRatio = ratio;
    }

    public static void setContrastRatio(float ratio) {
        contrastRatio = ratio;
    }

    public static void setSaturationRatio(float ratio) {
        saturationRatio = ratio;
    }

    public static int getSharpRatio() {
        return sharpRatio;
    }

    public static void setSharpRatio(int ratio) {
        sharpRatio = ratio;
    }

    public static void setAudioScene(int scene) {
        audioScene = scene;
    }

    public static void setVideoScene(int scene) {
        videoScene = scene;
    }

    /**
     * Drops the hooks and render target left from a session; the switches set by the app stay.
     */
    public static void clear() {
        eventReporter = null;
        loggerWriter = null;
        throwableEvent = null;
        videoDecodeListener = null;
        audioDataListener = null;
        // After this, getTargetSurface returns null until a new holder is set.
        targetSurfaceHolder = null;
        networkPriority = RtcNetworkPriority.Normal;
    }
}
