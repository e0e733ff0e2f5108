/*
 * Decodes compressed video through an Android MediaCodec hardware codec and hands the decoded
 * frames to a VideoDecoder.Callback. initDecode sets up the codec. It outputs to a
 * SurfaceTexture-backed Surface when a shared EGL context exists, and to byte buffers otherwise.
 * decode copies each encoded frame into a codec input buffer. A dedicated output thread then
 * loops, dequeuing decoded buffers until running is cleared, and delivers texture frames through
 * onFrame or I420 copies of byte output. The decoder and output threads share the frame dimensions
 * under dimensionLock, the frameInfos FIFO that pairs inputs with outputs, and the one-slot
 * renderedTextureMetadata under its own lock. Failures are mapped to a returned status by the
 * strategy DecodeAdjustManager picks, and a size or rotation change in decode rebuilds the codec.
 */
package io.welvilio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import io.welvilio.perf.DecodedTextureQueue;
import io.welvilio.perf.FrameTracker;
import io.welvilio.perf.PacingHandler;
import io.welvilio.perf.PerfMonitor;
import io.welvilio.vr.DecodeAdjustManager;
import io.welvilio.vr.DecodeStrategy;
import io.welvilio.vr.DecoderMonitor;
import io.welvilio.vr.VideoDump;
import io.welvilio.vr.VideoFrameReleaseHelperV2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/** Android hardware video decoder. */
public class AndroidVideoDecoder23 implements VideoDecoder, VideoSink {
    /**
     * Each output poll waits at most 100 ms, which also bounds how long the output loop takes to
     * notice that running was cleared.
     */
    private static final int DEQUEUE_OUTPUT_BUFFER_TIMEOUT_US = 100000;

    /** Timeout for codec releasing. */
    private static final int MEDIA_CODEC_RELEASE_TIMEOUT_MS = 5000;

    /**
     * decode waits up to 500 ms for a free input buffer before treating the frame as a failure
     * with code 2.
     */
    private static final int DEQUEUE_INPUT_TIMEOUT_US = 500000;
    private static final String MEDIA_FORMAT_KEY_STRIDE = "stride";
    private static final String MEDIA_FORMAT_KEY_SLICE_HEIGHT = "slice-height";
    /**
     * The crop keys give inclusive pixel bounds, so reformat computes size as right - left + 1.
     */
    private static final String MEDIA_FORMAT_KEY_CROP_LEFT = "crop-left";
    private static final String MEDIA_FORMAT_KEY_CROP_RIGHT = "crop-right";
    private static final String MEDIA_FORMAT_KEY_CROP_BOTTOM = "crop-bottom";
    private static final String MEDIA_FORMAT_KEY_CROP_TOP = "crop-top";

    private static final String TAG = "AndroidVideoDecoder";

    /**
     * Wrapper through which every configure, queue, dequeue and release goes; it is null outside
     * an init/release cycle, which decode reports as UNINITIALIZED.
     */
    private MediaCodecWrapper codec;

    private final String codecName;
    private final VideoCodecMimeType codecType;
    /**
     * Receives decoded frames from both delivery paths; release nulls it, so initDecode must run
     * again before decoding resumes.
     */
    private VideoDecoder.Callback callback;
    private final EglBase.Context sharedContext;
    private final BlockingDeque<Long> textureNs = new LinkedBlockingDeque<>();

    /**
     * Written by the decoder thread in initDecodeInternal and by reformat on the output thread;
     * readers copy them under dimensionLock.
     */
    private int width;
    private int height;
    /**
     * Start equal to width and height and are replaced by codec-reported values in reformat, then
     * clamped to at least width and height.
     */
    private int stride;
    private int sliceHeight;
    /**
     * Checked in the constructor; in byte-buffer mode reformat replaces it with the output
     * format's value, which selects the copy routine in deliverByteFrame.
     */
    private int colorFormat;
    private int rotationDegrees;
    /**
     * Once true, reformat no longer adopts a new size and instead stops the output thread.
     */
    private boolean hasDecodedFirstFrame;
    /**
     * Set for every fresh codec and whenever DecoderMonitor.outputRender reports a nonzero result;
     * until a key frame is queued, decode returns NO_OUTPUT for other frames.
     */
    private boolean keyFrameRequired;

    private final Object dimensionLock = new Object();
    /**
     * FIFO with one entry per queued input, polled once per decoded output, so entries match
     * outputs only if the codec emits frames in input order.
     */
    private final BlockingDeque<FrameInfo> frameInfos;

    private VideoDecoder.Event event;

    private Thread outputThread;
    private ThreadUtils.ThreadChecker outputThreadChecker;
    private ThreadUtils.ThreadChecker decoderThreadChecker;
    /**
     * Cleared by releaseInternal or stopOnOutputThread; the output loop checks it between polls.
     */
    private volatile boolean running;
    /**
     * Set on the output thread; read and cleared by releaseInternal after the join.
     */
    private volatile Exception shutdownException;

    private final DecodedTextureQueue textureMetadataQueue = new DecodedTextureQueue();

    private final MediaCodecWrapperFactory mediaCodecWrapperFactory;

    /**
     * One-slot handoff between output and texture threads: set just before a buffer is rendered to
     * the surface and consumed by onFrame; while it is set, further output buffers are dropped.
     */
    private volatile DecodedTextureMetadata renderedTextureMetadata;
    private final Object renderedTextureMetadataLock;

    private Surface surface;
    private SurfaceTextureHelper surfaceTextureHelper;
    private long lastReleaseMs;

    /**
     * Ensures EVENT_RECEIVE_FIRST_FRAME is reported once per decoder instance; reinitDecode does
     * not reset it.
     */
    private boolean mIsReceiveFirstFrame = false;

    /**
     * Raised by mDecoderErrorEvent and consumed by decode, so one error notice causes one strategy
     * query on the decoder thread.
     */
    private AtomicBoolean mDecodeMaybeError = new AtomicBoolean(false);

    /**
     * Counts inputs that were queued to the codec without error.
     */
    private int framesDecoded = 0;

    /**
     * Selects how deliverTextureFrame releases output buffers; the constructor sets NONE. V1 and
     * V2 get their handlers on the output thread.
     */
    private int pacingMode = PACING_MODE_NONE;

    private static final int PACING_MODE_NONE = 1;
    private static final int PACING_MODE_V1 = 2;
    private static final int PACING_MODE_V2 = 3;

    private DecodeAdjustManager mDecodeAdjust;
    private VideoFrameReleaseHelperV2 videoFrameReleaseHelper;

    /**
     * Created only in PACING_MODE_V1; runs the delayed render-or-drop of output buffers.
     */
    private Handler mReleaseHandler;
    /**
     * Created only in PACING_MODE_V2; receives output indices with their computed release times.
     */
    private PacingHandler mPacingHandler;

    /**
     * Handler thread for MediaCodec asynchronous callbacks on API 23 and up; releaseInternal quits
     * it.
     */
    private HandlerThread mCbThread;
    private Handler callbackHandler;

    /**
     * Second MediaCodec instance created under the same codec name; it is only given the
     * asynchronous callback and released in releaseInternal, while all decoding goes through
     * codec.
     */
    private MediaCodec mediaCodec;
    private LinkedList<Integer> pendingIndexQueue;
    private LinkedList<EncodedImage> pendingImageQueue;

    private static final String seiHeaderType = "000165";

    private VideoDump mVideoDump;
    private DecoderMonitor mDecoderMonitor;
    private FrameTracker mFrameTracker;

    private MediaCodec.Callback asyncCallback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            VRtcContext.logWrite(TAG, Log.DEBUG, "onInputBufferAvailable.index=" + index);
            pendingIndexQueue.add(index);
            if(pendingImageQueue.size() > 0 && pendingIndexQueue.size() > 0){
                EncodedImage encodedImage = pendingImageQueue.poll();
            }
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            VRtcContext.logWrite(TAG, Log.DEBUG, "onOutputBufferAvailable.index=" + index);

        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {

        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            VRtcContext.logWrite(TAG, Log.DEBUG, "onOutputFormatChanged.");

        }
    };

    private VideoCodecStatus queueMediaCodec(EncodedImage encodedImage, int index) {
        return VideoCodecStatus.OK;
    }

    /**
     * Reused for every EVENT_RECEIVE_FRAME report; each frame overwrites the same four keys before
     * reporting.
     */
    JSONObject mJSONObject = new JSONObject();

    /**
     * Construct a new Android hardware video decoder with the specified color format.
     *
     * @param codecName the hardware codec implementation to use
     * @param codecType the type of the given compressed format
     * @param colorFormat the color format used by the output surface
     * @param sharedContext the shared EGL context
     */
    AndroidVideoDecoder23(MediaCodecWrapperFactory mediaCodecWrapperFactory, String codecName,
                          VideoCodecMimeType codecType, int colorFormat, EglBase.Context sharedContext) {
        // Rejecting the color format before any field is stored makes construction fail fast with
        // IllegalArgumentException.
        if (!isSupportedColorFormat(colorFormat)) {
            VRtcContext.logWrite(TAG, 8, "Unsupported color format: " + colorFormat);
            throw new IllegalArgumentException("Unsupported color format: " + colorFormat);
        }
        VRtcContext.logWrite(TAG, 9, "ctor name: " + codecName + " type: " + codecType + " color format: "
                + colorFormat + " context: " + sharedContext);
        this.mediaCodecWrapperFactory = mediaCodecWrapperFactory;
        this.codecName = codecName;
        this.codecType = codecType;
        this.colorFormat = colorFormat;
        this.sharedContext = sharedContext;
        renderedTextureMetadataLock = new Object();

        frameInfos = new LinkedBlockingDeque<>();

        mDecoderMonitor = new DecoderMonitor();
        // mFrameTracker stays null when tracking is disabled, and every per-frame use checks for
        // null.
        if (FrameTracker.ENABLE) {
            mFrameTracker = FrameTracker.getInstance();
        }
        mDecodeAdjust = DecodeAdjustManager.getInstance();

        videoFrameReleaseHelper = new VideoFrameReleaseHelperV2(VRtcContext.getContext());

        pacingMode = PACING_MODE_NONE;
    }
    @Override
    public VideoCodecStatus initDecode(VideoDecoderSettings settings, VideoDecoder.Callback decodeCallback) {
        // The checker created here is the one that initDecodeInternal, decode and reinitDecode
        // later check against.
        this.decoderThreadChecker = new ThreadUtils.ThreadChecker();
        this.callback = decodeCallback;
        try {
            // Texture output is used only when a shared EGL context exists and the helper is
            // created. Otherwise surface stays null, so the codec is configured with an explicit
            // color format and the output thread takes the byte-buffer path.
            if (sharedContext != null) {
                surfaceTextureHelper = createSurfaceTextureHelper();
                if (surfaceTextureHelper != null) {
                    surface = new Surface(surfaceTextureHelper.getSurfaceTexture());
                    // Registers this decoder as the VideoSink, so each texture the codec renders
                    // arrives in onFrame.
                    surfaceTextureHelper.startListening(this);
                }
            }
            // Any exception during setup, including from the helper, is reported and turned into
            // ERROR instead of being thrown to the caller.
            return initDecodeInternal(settings.width, settings.height);
        } catch (Exception e) {
            VRtcContext.onException(e);
            return VideoCodecStatus.ERROR;
        }
    }

    @Override
    public VideoCodecStatus decode(EncodedImage frame, VideoDecoder.DecodeInfo decodeInfo) {
        try {
            return decodeInternal(frame, decodeInfo);
        } catch (Exception e) {
            VRtcContext.onException(e);
            return VideoCodecStatus.ERROR;
        }
    }

    @Override
    public String getImplementationName() {
        return codecName;
    }

    @Override
    public VideoCodecStatus release() {
        try {
            VRtcContext.logWrite(TAG, Log.DEBUG, "release..");
            // The output thread is joined and the codec released before the surface and its helper
            // are torn down; a TIMEOUT status still lets the teardown below run.
            VideoCodecStatus status = releaseInternal();
            if (surface != null) {
                releaseSurface();
                surface = null;
                surfaceTextureHelper.stopListening();
                surfaceTextureHelper.dispose();
                surfaceTextureHelper = null;
            }
            // Cleared under the same lock onFrame and the pacing runnable use, so neither sees a
            // half-reset slot.
            synchronized (renderedTextureMetadataLock) {
                renderedTextureMetadata = null;
            }
            callback = null;
            frameInfos.clear();
            I420BufferPool.getInstance().releaseAll();
            return status;
        } catch (Exception e) {
            VRtcContext.onException(e);
            return VideoCodecStatus.ERROR;
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void startRender() {

    }

    private VideoCodecStatus initDecodeInternal(int width, int height) {
        // With decoding disabled, no codec or output thread is created; only an init event is
        // posted, and decode takes its matching shortcut.
        if(VRtcContext.isDisableDecode()){
            VRtcContext.postDecodeInitEvent(width, height, codecType);
            return VideoCodecStatus.OK;
        }
        decoderThreadChecker.checkIsOnValidThread();
        VRtcContext.logWrite(TAG, 8, "initDecodeInternal name: " + codecName + " type: " + codecType
                + " width: " + width + " height: " + height + ", WELVILIO_VER:1.0.1, SHARE_LIB_VER:6.0.8");
        // A non-null output thread means the previous codec was never released; returning
        // FALLBACK_SOFTWARE avoids starting a second output loop.
        if (outputThread != null) {
            VRtcContext.logWrite(TAG, Log.ERROR, "initDecodeInternal called while the codec is already running");
            return VideoCodecStatus.FALLBACK_SOFTWARE;
        }

        // The dump exists only when this flag is set, and decode and releaseInternal check the
        // same flag before touching it.
        if(VRtcContext.getDumpVideo()){
            mVideoDump = new VideoDump(VRtcContext.getContext(), codecType.name());
            mVideoDump.start();
        }

        if (mFrameTracker != null) {
            mFrameTracker.init();
        }

        if (videoFrameReleaseHelper != null) {
            videoFrameReleaseHelper.onStarted();
        }
        // Note: it is not necessary to initialize dimensions under the lock, since codec
        // is not used by other threads here.
        this.width = width;
        this.height = height;
        // Remembered so decode can detect a rotation change and rebuild the codec.
        this.rotationDegrees = VRtcContext.getRotateDegree();
        // Default to an unpadded layout until reformat reports the codec's real stride and slice
        // height.
        this.stride = width;
        this.sliceHeight = height;
        hasDecodedFirstFrame = false;
        // A newly configured codec needs a key frame before any delta frame can decode.
        keyFrameRequired = true;

        // Gives the monitor the error event that raises mDecodeMaybeError.
        mDecoderMonitor.initDecoder(width, height, mDecoderErrorEvent);
        mDecodeAdjust.onDecodeInit(codecType.mimeType(), codecName, width, height);

        try {
            mediaCodec = MediaCodec.createByCodecName(codecName);
            codec = mediaCodecWrapperFactory.createByCodecName(codecName);
        } catch (IOException e) {
            VRtcContext.logWrite(TAG, Log.ERROR, "Cannot create media decoder " + codecName);
            // A creation failure is not thrown; DecodeAdjustManager's strategy decides between
            // retry, software fallback and error.
            return handleCreateCodecError(e);
        }

        // setCallback on MediaCodec exists from API 23 (M); the callbacks run on mCbThread's
        // looper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asynchronous codec callbacks run on their own handler thread.
            mCbThread = new HandlerThread("mediacodec_cb_thread");
            mCbThread.start();
            callbackHandler = new Handler(mCbThread.getLooper());
            mediaCodec.setCallback(asyncCallback, callbackHandler);
        }

        pendingImageQueue = new LinkedList<>();
        pendingIndexQueue = new LinkedList<>();

        try {
            MediaFormat format = MediaFormat.createVideoFormat(codecType.mimeType(), width, height);
            // The color format matters only for byte-buffer output; with a surface the codec
            // renders directly, so no format is requested.
            if (surface == null) {
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
            }

            codec.configure(format, surface, null, 0);
            codec.start();

        } catch (IllegalStateException | IllegalArgumentException e) {
            VRtcContext.logWrite(TAG, Log.ERROR, "initDecode failed, exception:" + e.getMessage());
            // release() also disposes the surface and clears the callback before the strategy
            // picks the status, so a retry must begin with initDecode.
            release();
            return handleCreateCodecError(e);
        }

        // running must be true before the thread starts, or its loop would exit at once and
        // release the new codec.
        running = true;
        outputThread = createOutputThread();
        outputThread.start();

        VRtcContext.logWrite(TAG, 8, "initDecodeInternal done");
        return VideoCodecStatus.OK;
    }

    private VideoCodecStatus handleCreateCodecError(Throwable throwable) {
        // Maps the creation strategy: FALLBACK_SOFTWARE to FALLBACK_SOFTWARE, RETRY_ONLY to
        // RETRY_CREATE_DECODER, any other reason to ERROR.
        DecodeStrategy strategy = mDecodeAdjust.onCreateDecoderException(1, throwable);
        if (strategy.reason == DecodeStrategy.FALLBACK_SOFTWARE) {
            return VideoCodecStatus.FALLBACK_SOFTWARE;
        } else if (strategy.reason == DecodeStrategy.RETRY_ONLY) {
            return VideoCodecStatus.RETRY_CREATE_DECODER;
        } else {
            return VideoCodecStatus.ERROR;
        }
    }

    private VideoCodecStatus decodeInternal(EncodedImage frame, VideoDecoder.DecodeInfo decodeInfo) {
        long nowNs = System.nanoTime();
        // The capture time in microseconds becomes the codec's presentation time, so output
        // info.presentationTimeUs keys the same frame; for example 33366000 ns gives 33366 us.
        long pts = TimeUnit.NANOSECONDS.toMicros(frame.captureTimeNs);
        if(mFrameTracker != null){
            mFrameTracker.onFrameRev(pts, nowNs/1000);
        }

        // Decode-disabled path: SEI is parsed, receive and first-frame events are reported, and
        // the frame goes to postDecodeFrameEvent, whose non-null status wins over OK.
        if(VRtcContext.isDisableDecode()) {
            SeiHelper.handleSeiData(frame.buffer, codecType, frame.buffer.remaining(), true);
            try {
                mJSONObject.put("size", frame.buffer.remaining());
                mJSONObject.put("actualWidth", frame.encodedWidth);
                mJSONObject.put("actualHeight", frame.encodedHeight);
                mJSONObject.put("revNs", nowNs);
                VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RECEIVE_FRAME, mJSONObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RECEIVE_FIRST_FRAME, 0);
            VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RENDER_FIRST_FRAME, 0);
            VideoCodecStatus status = VRtcContext.postDecodeFrameEvent(frame.buffer, frame.encodedWidth, frame.encodedHeight, frame.frameType.ordinal());
            if(status != null){
                return status;
            }
            return VideoCodecStatus.OK;
        }

        // Checks run cheapest first: thread, initialization, missing buffer, then empty buffer,
        // each before any codec call.
        decoderThreadChecker.checkIsOnValidThread();
        if (codec == null || callback == null) {
            VRtcContext.logWrite(TAG, 9,
                    "decode uninitalized, codec: " +  (codec != null) + ", callback: " + callback);
            return VideoCodecStatus.UNINITIALIZED;
        }

        if (frame.buffer == null) {
            VRtcContext.logWrite(TAG, Log.ERROR, "decode() - no input data");
            return VideoCodecStatus.ERR_PARAMETER;
        }

        int codeLen = frame.buffer.remaining();
        if (codeLen == 0) {
            VRtcContext.logWrite(TAG, Log.ERROR, "decode() - input buffer empty");
            return VideoCodecStatus.ERR_PARAMETER;
        }

        try {
            mJSONObject.put("size", codeLen);
            mJSONObject.put("actualWidth", frame.encodedWidth);
            mJSONObject.put("actualHeight", frame.encodedHeight);
            mJSONObject.put("revNs", nowNs);
            VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RECEIVE_FRAME, mJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!mIsReceiveFirstFrame) {
            VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RECEIVE_FIRST_FRAME, null);
            mIsReceiveFirstFrame = true;
        }

        // Load dimensions from shared memory under the dimension lock.
        final int width;
        final int height;
        // Snapshot under the lock, since reformat on the output thread may rewrite these fields.
        synchronized (dimensionLock) {
            width = this.width;
            height = this.height;
        }

        // The product test skips frames that carry no encoded size. A 1280x720 frame reaching a
        // codec configured for 640x360 rebuilds it at 1280x720, which also sets keyFrameRequired
        // again.
        if (frame.encodedWidth * frame.encodedHeight > 0
            && (frame.encodedWidth != width || frame.encodedHeight != height)) {
            VRtcContext.logWrite(TAG, Log.DEBUG,
                "frame.encodeWidth = " + frame.encodedWidth + ", frame.encodedHeight = "
                    + frame.encodedHeight + ", width = " + width + ", height = " + height);
            VideoCodecStatus status = reinitDecode(frame.encodedWidth, frame.encodedHeight);
            if (status != VideoCodecStatus.OK) {
                return status;
            }
        }

        // A rotation change also rebuilds the codec; initDecodeInternal then records the new
        // rotation.
        if (VRtcContext.getRotateDegree() != rotationDegrees) {
            VRtcContext.logWrite(TAG, Log.DEBUG,
                    "VRtcContext.getRotateDegree=" + VRtcContext.getRotateDegree() + ", rotationDegrees="
                            + rotationDegrees);
            VideoCodecStatus status = reinitDecode(frame.encodedWidth, frame.encodedHeight);
            if (status != VideoCodecStatus.OK) {
                return status;
            }
        }

        // Also covers the frame that just triggered a rebuild: it must itself be a key frame, or
        // it is refused with NO_OUTPUT.
        if (keyFrameRequired) {
            // Need to process a key frame first.
            if (frame.frameType != EncodedImage.FrameType.VideoFrameKey) {
                VRtcContext.logWrite(TAG, Log.ERROR, "decode() - key frame required first");
                return VideoCodecStatus.NO_OUTPUT;
            }
            VRtcContext.logWrite(TAG, Log.INFO, "decode() - key frame received.");
        }

        mDecoderMonitor.decodeInput(frame.frameType == EncodedImage.FrameType.VideoFrameKey);
        // compareAndSet clears the flag in the same step, so a notice raised concurrently by the
        // monitor is never lost or handled twice.
        if (mDecodeMaybeError.compareAndSet(true, false)) {
            VideoCodecStatus status = handleFrameRateLow();
            if (status != VideoCodecStatus.OK) {
                return status;
            }
        }

        int index = -1;
        try {
            // The codes 1 to 5 passed to dequeueInputError and handleDecodeError mark the failing
            // step: 1 dequeue threw, 2 no buffer in time, 3 getInputBuffers threw, 4 buffer too
            // small, 5 queueing threw.
            index = codec.dequeueInputBuffer(DEQUEUE_INPUT_TIMEOUT_US /* timeoutUs */);
        } catch (IllegalStateException e) {
            VRtcContext.logWrite(TAG, Log.ERROR, "dequeueInputBuffer failed" + Log.getStackTraceString(e));
            mDecoderMonitor.dequeueInputError(1);
            return handleDecodeError(1, e);
        }
        if (index < 0) {
            VRtcContext.logWrite(TAG, Log.ERROR, "decode() - no HW buffers available; decoder falling behind");
            mDecoderMonitor.dequeueInputError(2);
            return handleDecodeError(2, null);
        }

        if(mFrameTracker != null){
            mFrameTracker.onCodecDeque(pts, System.nanoTime() / 1000L);
        }
        ByteBuffer buffer;
        try {
            // Input buffers are indexed by the index dequeueInputBuffer returned.
            buffer = codec.getInputBuffers()[index];
        } catch (IllegalStateException e) {
            VRtcContext.logWrite(TAG, Log.ERROR, "getInputBuffers failed" + Log.getStackTraceString(e));
            mDecoderMonitor.dequeueInputError(3);
            return handleDecodeError(3, e);
        }

        // A payload larger than the hardware buffer cannot be queued partially, so the frame is
        // refused with code 4.
        if (buffer.capacity() < codeLen) {
            VRtcContext.logWrite(TAG, Log.ERROR, "decode() - HW buffer too small");
            mDecoderMonitor.dequeueInputError(4);
            return handleDecodeError(4, null);
        }

        // The dump path copies into an array and restores the source position so both the dump and
        // the codec get the full payload; the other path consumes frame.buffer directly.
        if(VRtcContext.getDumpVideo()){
            int originPosition = frame.buffer.position();
            byte[] bytes = new byte[frame.buffer.remaining()];
            frame.buffer.get(bytes);
            frame.buffer.position(originPosition);
            mVideoDump.write(bytes);
            buffer.put(bytes);
        } else {
            buffer.put(frame.buffer);
        }

        SeiHelper.handleSeiData(buffer, codecType, codeLen, false);

        // The FrameInfo is offered before queueing so the output thread finds it even if the
        // output appears immediately; on a queue failure pollLast removes exactly this entry.
        FrameInfo frameInfo = new FrameInfo(nowNs, SystemClock.elapsedRealtime(), frame.rotation);
        frameInfos.offer(frameInfo);

        try {
            if(mFrameTracker != null){
                mFrameTracker.onStartDecode(pts, System.nanoTime() / 1000L);
            }

            // Offset 0 and length codeLen cover the whole payload; pts is the key the output side
            // sees again.
            codec.queueInputBuffer(index, 0 /* offset */, codeLen, pts, 0 /* flags */);
        } catch (IllegalStateException e) {
            VRtcContext.logWrite(TAG, Log.ERROR, "queueInputBuffer failed" + Log.getStackTraceString(e));
            frameInfos.pollLast();
            mDecoderMonitor.dequeueInputError(5);
            return handleDecodeError(5, e);
        }
        // Cleared only after a successful queue, so a key frame that fails to queue keeps the
        // requirement.
        if (keyFrameRequired) {
            keyFrameRequired = false;
        }

        ++framesDecoded;

        return VideoCodecStatus.OK;
    }
    public String log(ByteBuffer buffer){
        return "position:" + buffer.position() + ",limit:" + buffer.limit() + ",capacity" + buffer.capacity();
    }

    private VideoCodecStatus handleDecodeError(int code, Throwable throwable) {
        // Maps the decode strategy: FALLBACK_SOFTWARE to FALLBACK_SOFTWARE; CHANGE_ENCODE and
        // REDUCE_RESOLUTION return OK although this frame was not queued; any other reason returns
        // ERROR.
        DecodeStrategy strategy = mDecodeAdjust.onDecodeException(code, null, throwable);
        if (strategy.reason == DecodeStrategy.FALLBACK_SOFTWARE) {
            return VideoCodecStatus.FALLBACK_SOFTWARE;
        } else if (strategy.reason == DecodeStrategy.CHANGE_ENCODE) {
            return VideoCodecStatus.OK;
        } else if (strategy.reason == DecodeStrategy.REDUCE_RESOLUTION) {
            return VideoCodecStatus.OK;
        } else {
            return VideoCodecStatus.ERROR;
        }
    }

    private VideoCodecStatus handleFrameRateLow() {
        // RETRY_ONLY makes this frame fail with ERROR, FALLBACK_SOFTWARE is passed on, and any
        // other reason lets decoding continue.
        DecodeStrategy strategy = mDecodeAdjust.onDecodeRateLow();
        if (strategy.reason == DecodeStrategy.FALLBACK_SOFTWARE) {
            return VideoCodecStatus.FALLBACK_SOFTWARE;
        } else if (strategy.reason == DecodeStrategy.RETRY_ONLY) {
            return VideoCodecStatus.ERROR;
        } else {
            return VideoCodecStatus.OK;
        }
    }

    /**
     * Masking with 255 turns a signed byte into 0..255, and single digits are zero-padded: byte 10
     * gives "a " and then "0a ". A null array yields an empty string.
     */
    public static String toHexStringForLog(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        if (bytes != null) {
            for (int i = 0; i < bytes.length; ++i) {
                String hexValue = Integer.toHexString(bytes[i] & 255) + " ";
                if (hexValue.length() == 2) {
                    hexValue = '0' + hexValue;
                }
                stringBuilder.append(hexValue);
            }
        }
        return stringBuilder.toString();
    }

    public boolean isSeiData(int i, byte val) {
        byte[] header = { 0, 0, 0, 1, 6, 0x05 };
        if (i >= 0 && i <= 5) {
            return val == header[i];
        }
        return false;
    }

    private VideoCodecStatus releaseInternal() {
        try {
            // Clearing running lets the output loop finish its current poll, at most 100 ms, then
            // stop and release the codec on its own thread.
            running = false;
            if (outputThread != null) {
                // Waits up to 5 s. On timeout TIMEOUT is returned, but the finally block still
                // drops the references and the cleanup after it is skipped.
                if (!ThreadUtils.joinUninterruptibly(outputThread, MEDIA_CODEC_RELEASE_TIMEOUT_MS)) {
                    // Log an exception to capture the stack trace.
                    Exception e = new RuntimeException();
                    VRtcContext.logWrite(TAG, Log.ERROR, "Media decoder release timeout" + Log.getStackTraceString(e));
                    return VideoCodecStatus.TIMEOUT;
                }

                // Surfaces a failure the output thread recorded while stopping or releasing the
                // codec, then clears it for the next cycle.
                if (shutdownException != null) {
                    // Log the exception and clear it.
                    Exception e = new RuntimeException(shutdownException);
                    VRtcContext.logWrite(TAG, Log.ERROR, "Media decoder release error" + Log.getStackTraceString(e));
                    shutdownException = null;
                }
            }
        } finally {
            // Runs on both the timeout and normal paths: a null codec makes decode report
            // UNINITIALIZED, and a null outputThread lets the next initDecodeInternal proceed.
            codec = null;
            outputThread = null;
            if (mediaCodec != null) {
                mediaCodec.release();
                mediaCodec = null;
            }
            if (mCbThread != null) {
                mCbThread.quit();
                mCbThread = null;
            }
        }

        // Per-session helpers are closed only after a successful join, so a rebuild via
        // reinitDecode starts each of them afresh.
        if(VRtcContext.getDumpVideo()){
            mVideoDump.close();
        }
        if (FrameTracker.ENABLE) {
            mFrameTracker.release();
        }
        mDecoderMonitor.release();
        if (videoFrameReleaseHelper != null) {
            videoFrameReleaseHelper.onStopped();
        }
        return VideoCodecStatus.OK;
    }

    private VideoCodecStatus reinitDecode(int newWidth, int newHeight) {
        decoderThreadChecker.checkIsOnValidThread();
        // A failed release such as TIMEOUT is returned as is, and no new codec is created on top
        // of the old one.
        VideoCodecStatus status = releaseInternal();
        if (status != VideoCodecStatus.OK) {
            return status;
        }
        return initDecodeInternal(newWidth, newHeight);
    }

    private Thread createOutputThread() {
        return new Thread("AndroidVideoDecoder.outputThread") {
            @Override
            public void run() {
                // Created on the output thread itself, binding deliverDecodedFrame, reformat,
                // releaseCodecOnOutputThread and stopOnOutputThread to it.
                outputThreadChecker = new ThreadUtils.ThreadChecker();
                // The pacing handlers are created before the loop so they exist by the time the
                // first decoded buffer is delivered.
                if (pacingMode == PACING_MODE_V1) {
                    final HandlerThread handlerThread = new HandlerThread("release");
                    handlerThread.start();
                    mReleaseHandler = new Handler(handlerThread.getLooper());
                } else if (pacingMode == PACING_MODE_V2) {
                    mPacingHandler = new PacingHandler(codec);
                    mPacingHandler.start();
                }

                // Each pass performs one dequeue with up to a 100 ms wait.
                while (running) {
                    deliverDecodedFrame();
                }
                // The release looper is quit, which discards pending delayed releases, and its
                // thread is joined before the codec is stopped below.
                if (mReleaseHandler != null) {
                    final Handler releaseHandler = mReleaseHandler;
                    final Thread handlerThread = mReleaseHandler.getLooper().getThread();
                    releaseHandler.getLooper().quit();
                    try {
                        handlerThread.join();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                if (mPacingHandler != null) {
                    mPacingHandler.release();
                }

                // The codec is stopped and released on the same thread that was dequeuing from it,
                // after the loop can no longer touch it.
                releaseCodecOnOutputThread();

            }
        };
    }

    /**
     * Poll based texture listener.
     */
    protected void deliverDecodedFrame() {
        outputThreadChecker.checkIsOnValidThread();
        try {
            final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // A non-negative result is an output buffer index; negative values are MediaCodec
            // INFO_ codes.
            int result = codec.dequeueOutputBuffer(info, DEQUEUE_OUTPUT_BUFFER_TIMEOUT_US);

            // A format change carries no frame; reformat updates the dimensions and the next poll
            // continues.
            if (result == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                reformat(codec.getOutputFormat());
                return;
            }
            if(mDecoderMonitor.outputRender(result) != 0){
                keyFrameRequired = true;
            }

            // Other negative codes, such as a timed-out poll, just end this pass.
            if (result < 0) {
                VRtcContext.logWrite(TAG, Log.DEBUG, "dequeueOutputBuffer returned " + result);
                return;
            }

            long nowNs = System.nanoTime();
            if (mFrameTracker != null) {
                mFrameTracker.onFinishDecode(info.presentationTimeUs, nowNs / 1000L);
            }

            // One FrameInfo per output. If the queue is empty, decodeTimeMs stays null, rotation 0
            // and receivedTimeNs 0.
            final FrameInfo frameInfo = frameInfos.poll();
            Integer decodeTimeMs = null;
            int rotation = 0;
            long receivedTimeNs = 0L;
            final long nowMs = SystemClock.elapsedRealtime();
            if (frameInfo != null) {
                // Time from just before queueing to now, in ms: queued at 1000 and dequeued at
                // 1012 gives 12.
                decodeTimeMs = (int) (nowMs - frameInfo.decodeStartTimeMs);
                rotation = frameInfo.rotation;
                receivedTimeNs = frameInfo.receivedTimeNs;
                PerfMonitor.onDecodeFinished(info.presentationTimeUs, nowMs, frameInfo.decodeStartTimeMs);
            }

            VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_DECODED_FRAME, new Object[]{nowNs, decodeTimeMs});
            // From here on, reformat treats any size change as fatal.
            hasDecodedFirstFrame = true;

            // Delivery mode follows the presence of the texture helper, matching the choice made
            // in initDecode.
            if (surfaceTextureHelper != null) {
                deliverTextureFrame(result, info, rotation, decodeTimeMs, receivedTimeNs);
            } else {
                deliverByteFrame(result, info, rotation, decodeTimeMs);
            }
        } catch (Exception e) {
            // Any failure ends the output loop, and releaseInternal later logs the stored
            // exception.
            VRtcContext.logWrite(TAG, Log.ERROR, "deliverDecodedFrame failed" + Log.getStackTraceString(e));
            stopOnOutputThread(e);
        }

    }

    private void deliverTextureFrame(final int index, final MediaCodec.BufferInfo info,
                                     final int rotation, final Integer decodeTimeMs, final long receivedTimeNs) {
        // Load dimensions from shared memory under the dimension lock.
        final int width;
        final int height;
        synchronized (dimensionLock) {
            width = this.width;
            height = this.height;
        }

        // No pacing: if onFrame has not consumed the last rendered texture, this buffer is dropped
        // unrendered. Otherwise the metadata is set before rendering, both under the lock, so
        // onFrame always finds it.
        if (pacingMode == PACING_MODE_NONE) {
            synchronized (renderedTextureMetadataLock) {
                if (renderedTextureMetadata != null) {
                    VRtcContext.logWrite(TAG, Log.DEBUG, "releaseOutputBuffer drop.");
                    codec.releaseOutputBuffer(index, false);
                    return;
                }
                surfaceTextureHelper.setTextureSize(width, height);
                surfaceTextureHelper.setFrameRotation(rotation);
                renderedTextureMetadata = new DecodedTextureMetadata(info.presentationTimeUs, decodeTimeMs);
                if (mFrameTracker != null) {
                    mFrameTracker.onReleaseOutput(info.presentationTimeUs, System.nanoTime() / 1000L);
                }
                codec.releaseOutputBuffer(index, true /* render */);
            }
        } else if (pacingMode == PACING_MODE_V1) {
            // V1 pacing: the helper picks a target release time and the render-or-drop is posted
            // with delay (target - now) / 1000000 ms, so a target 16000000 ns ahead waits 16 ms.
            if (videoFrameReleaseHelper != null) {
                final long nanos = System.nanoTime();
                final long adjustedPresentationTsNs =
                        videoFrameReleaseHelper.adjustReleaseTime_v1(info.presentationTimeUs, receivedTimeNs, nanos, decodeTimeMs);

                if (mFrameTracker != null) {
                    mFrameTracker.onPacingRelease(info.presentationTimeUs, adjustedPresentationTsNs / 1000);
                }

                mReleaseHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (renderedTextureMetadataLock) {
                            try {
                                if (renderedTextureMetadata != null) {
                                    // codec is checked inside the runnable because release may
                                    // have nulled it before the delayed task runs.
                                    if (codec != null) {
                                        codec.releaseOutputBuffer(index, false);
                                        PerfMonitor.releaseOutputBuffer(false, 0, 0);
                                    }
                                } else {
                                    surfaceTextureHelper.setTextureSize(width, height);
                                    surfaceTextureHelper.setFrameRotation(rotation);
                                    renderedTextureMetadata =
                                            new DecodedTextureMetadata(info.presentationTimeUs,
                                                    decodeTimeMs);
                                    if (mFrameTracker != null) {
                                        mFrameTracker.onReleaseOutput(info.presentationTimeUs, System.nanoTime() / 1000L);
                                    }

                                    if (codec != null) {
                                        codec.releaseOutputBuffer(index, true /* render */);
                                        PerfMonitor.releaseOutputBuffer(true, info.presentationTimeUs
                                                * 1000, System.nanoTime());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, (adjustedPresentationTsNs - nanos) / 1000000);
            }
        } else if (pacingMode == PACING_MODE_V2) {
            // V2 pacing: texture size and rotation are set now, and the output index and computed
            // release time go to mPacingHandler.
            surfaceTextureHelper.setTextureSize(width, height);
            surfaceTextureHelper.setFrameRotation(rotation);

            final long nowNs = System.nanoTime();
            final VideoFrameReleaseHelperV2.ReleaseInfo
                    info2 = videoFrameReleaseHelper.adjustReleaseTime_v3(info.presentationTimeUs,
                    receivedTimeNs, nowNs, decodeTimeMs);
            mPacingHandler.onReleaseOutput(info.presentationTimeUs, nowNs, info2.releaseNs, info2.x2, info2.is120HighRate, index);
        }
    }

    @Override
    public void onFrame(VideoFrame frame) {
        // Invoked with each texture rendered to the surface; without pacing or with V1, it frees
        // the metadata slot so the next output buffer can be rendered.
        mDecoderMonitor.onTextureFrame();

        final Integer decodeTimeMs;
        final long timestampNs;
        if (pacingMode == PACING_MODE_NONE || pacingMode == PACING_MODE_V1) {
            synchronized (renderedTextureMetadataLock) {
                if (renderedTextureMetadata == null) {
                    throw new IllegalStateException(
                            "Rendered texture metadata was null in onTextureFrameAvailable.");
                }
                // Converts the codec timestamp to ns, for example 33366 us to 33366000 ns.
                timestampNs = renderedTextureMetadata.presentationTimestampUs * 1000;
                decodeTimeMs = renderedTextureMetadata.decodeTimeMs;
                renderedTextureMetadata = null;
            }
        } else if (pacingMode == PACING_MODE_V2) {
            // In V2 the texture's own timestamp is used, reported to the pacing handler in us, and
            // the decode time is a fixed 5 ms.
            timestampNs = frame.getTimestampNs();
            mPacingHandler.onTextureUpdate(frame.getTimestampNs() / 1000);
            decodeTimeMs = 5;
        } else {
            decodeTimeMs = 5;
            timestampNs = frame.getTimestampNs();
        }

        // Rewraps the same buffer with the chosen timestamp and rotation before passing it to the
        // callback.
        VideoFrame frameDs = new VideoFrame(frame.getBuffer(), frame.getRotation(), timestampNs);

        PerfMonitor.onDecodedFrameCallback(timestampNs);
        callback.onDecodedFrame(frameDs, decodeTimeMs, null /* qp */, false);
    }

    private void deliverByteFrame(
            int result, MediaCodec.BufferInfo info, int rotation, Integer decodeTimeMs) {
        // Load dimensions from shared memory under the dimension lock.
        int width;
        int height;
        int stride;
        int sliceHeight;
        synchronized (dimensionLock) {
            width = this.width;
            height = this.height;
            stride = this.stride;
            sliceHeight = this.sliceHeight;
        }

        // Output must be at least width * height bytes for Y and
        // another width * height / 2 bytes for the chroma plane.
        if (info.size < width * height * 3 / 2) {
            VRtcContext.logWrite(TAG, Log.ERROR, "Insufficient output buffer size: " + info.size);
            return;
        }
        // Worked case: width 640, height 480, reported stride 1024, sliceHeight 480, size 460800.
        // Since 460800 < 737280, stride becomes 460800 * 2 / 1440 = 640.
        if (info.size < stride * height * 3 / 2 && sliceHeight == height && stride > width) {
            // Some codecs report an incorrect stride. Correct it here:
            // stride = size * 2 / (height * 3).
            // This is allowed only when sliceHeight == height
            stride = info.size * 2 / (height * 3);

        }

        ByteBuffer buffer = codec.getOutputBuffers()[result];

        buffer.position(info.offset);
        buffer.limit(info.offset + info.size);
        // Slicing makes the payload start at position 0, which the plane offsets in the copy
        // routines assume.
        buffer = buffer.slice();

        final VideoFrame.Buffer frameBuffer;
        // Only the planar format is copied as I420; every other accepted format is treated as NV12
        // and converted.
        if (colorFormat == CodecCapabilities.COLOR_FormatYUV420Planar) {
            frameBuffer = copyI420Buffer(buffer, stride, sliceHeight, width, height);
        } else {
            frameBuffer = copyNV12ToI420Buffer(buffer, stride, sliceHeight, width, height);
        }
        // The output buffer is returned to the codec right after the copy, because the new frame
        // owns its own memory.
        codec.releaseOutputBuffer(result, false /* render */);

        final long timestampNs = info.presentationTimeUs * 1000;
        VideoFrame frameDs = new VideoFrame(frameBuffer, rotation, timestampNs);

        callback.onDecodedFrame(frameDs, decodeTimeMs, null /* qp */, false);
        if (FrameTracker.ENABLE) {
            FrameTracker.getInstance().onTextureFrame(timestampNs / 1000, System.nanoTime() / 1000);
        }
        // Released after the callback, so the callback must retain the frame if it needs it later.
        frameDs.release();
    }

    private VideoFrame.Buffer copyNV12ToI420Buffer(
            ByteBuffer buffer, int stride, int sliceHeight, int width, int height) {
        return new NV12Buffer(width, height, stride, sliceHeight, buffer, null /* releaseCallback */)
                .toI420();
    }

    private VideoFrame.Buffer copyI420Buffer(
            ByteBuffer buffer, int stride, int sliceHeight, int width, int height) {
        // Chroma stride is stride / 2, so an odd stride cannot describe the chroma planes.
        if (stride % 2 != 0) {
            throw new AssertionError("Stride is not divisible by two: " + stride);
        }

        // Note that the case with odd |sliceHeight| is handled in a special way.
        // The chroma height contained in the payload is rounded down instead of
        // up, making it one row less than what we expect in WebRTC. Therefore, we
        // have to duplicate the last chroma rows for this case.
        final int chromaWidth = (width + 1) / 2;
        // With odd sliceHeight the payload holds one chroma row less. For height 481 this copies
        // 240 rows, and the duplication below fills row 241, matching (481 + 1) / 2.
        final int chromaHeight = (sliceHeight % 2 == 0) ? (height + 1) / 2 : height / 2;
        final int chromaStride = stride / 2;

        final int yPos = 0;
        // U starts after stride * sliceHeight luma bytes, V after a further chromaStride *
        // sliceHeight / 2. For stride 640 and sliceHeight 480, U sits at 307200 and V at 384000.
        final int uPos = yPos + stride * sliceHeight;
        final int chromaSize = chromaStride * chromaHeight;
        final int vPos = uPos + chromaStride * sliceHeight / 2;

        final VideoFrame.I420Buffer frameBuffer = allocateI420Buffer(width, height);

        // Only height luma rows are copied; rows up to sliceHeight are padding.
        buffer.limit(yPos + stride * height);
        buffer.position(yPos);

        copyPlane(buffer.slice(), stride, frameBuffer.getDataY(), frameBuffer.getStrideY(),
                width, height);

        buffer.limit(uPos + chromaSize);
        buffer.position(uPos);
        copyPlane(buffer.slice(), chromaStride, frameBuffer.getDataU(), frameBuffer.getStrideU(),
                chromaWidth, chromaHeight);
        if (sliceHeight % 2 == 1) {
            // The source is positioned at the last copied chroma row, and put writes those bytes
            // into the destination row just after the copied rows.
            buffer.position(uPos + (chromaHeight - 1) * chromaStride);
            // Duplicate the last chroma row.
            ByteBuffer dataU = frameBuffer.getDataU();
            dataU.position(frameBuffer.getStrideU() * chromaHeight);
            dataU.put(buffer);
        }

        buffer.limit(vPos + chromaSize);
        buffer.position(vPos);
        copyPlane(buffer.slice(), chromaStride, frameBuffer.getDataV(), frameBuffer.getStrideV(),
                chromaWidth, chromaHeight);
        if (sliceHeight % 2 == 1) {
            buffer.position(vPos + chromaStride * (chromaHeight - 1));
            // Duplicate the last chroma row.
            ByteBuffer dataV = frameBuffer.getDataV();
            dataV.position(frameBuffer.getStrideV() * chromaHeight);
            dataV.put(buffer);
        }

        return frameBuffer;
    }

    private void reformat(MediaFormat format) {
        outputThreadChecker.checkIsOnValidThread();
        VRtcContext.logWrite(TAG, Log.DEBUG, "Decoder format changed: " + format.toString());
        final int newWidth;
        final int newHeight;
        // Crop bounds take priority over the nominal size; crop-left 0 and crop-right 1279 give a
        // width of 1280.
        if (format.containsKey(MEDIA_FORMAT_KEY_CROP_LEFT)
                && format.containsKey(MEDIA_FORMAT_KEY_CROP_RIGHT)
                && format.containsKey(MEDIA_FORMAT_KEY_CROP_BOTTOM)
                && format.containsKey(MEDIA_FORMAT_KEY_CROP_TOP)) {
            newWidth = 1 + format.getInteger(MEDIA_FORMAT_KEY_CROP_RIGHT)
                    - format.getInteger(MEDIA_FORMAT_KEY_CROP_LEFT);
            newHeight = 1 + format.getInteger(MEDIA_FORMAT_KEY_CROP_BOTTOM)
                    - format.getInteger(MEDIA_FORMAT_KEY_CROP_TOP);
        } else {
            newWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            newHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
        }
        // Compare to existing width, height, and save values under the dimension lock.
        synchronized (dimensionLock) {
            // A change is adopted only before the first decoded frame; afterwards it stops the
            // output thread, and non-positive sizes are ignored with a log.
            if (newWidth != width || newHeight != height) {
                if (hasDecodedFirstFrame) {
                    stopOnOutputThread(new RuntimeException("Unexpected size change. Configured " + width + "*"
                            + height + ". New " + newWidth + "*" + newHeight));
                    return;
                } else if (newWidth <= 0 || newHeight <= 0) {
                    VRtcContext.logWrite(TAG, 9,
                            "Unexpected format dimensions. Configured " + width + "*" + height + ". New " + newWidth
                                    + "*" + newHeight + ". Skip it");
                    return;
                }
                width = newWidth;
                height = newHeight;
            }
        }

        // Note: texture mode ignores colorFormat. Hence, if the texture helper is non-null, skip
        // color format updates.
        if (surfaceTextureHelper == null && format.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
            colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
            VRtcContext.logWrite(TAG, 9, "Color: 0x" + Integer.toHexString(colorFormat));
            if (!isSupportedColorFormat(colorFormat)) {
                stopOnOutputThread(new IllegalStateException("Unsupported color format: " + colorFormat));
                return;
            }
        }
        // Save stride and sliceHeight under the dimension lock.
        synchronized (dimensionLock) {
            if (format.containsKey(MEDIA_FORMAT_KEY_STRIDE)) {
                stride = format.getInteger(MEDIA_FORMAT_KEY_STRIDE);
            }
            if (format.containsKey(MEDIA_FORMAT_KEY_SLICE_HEIGHT)) {
                sliceHeight = format.getInteger(MEDIA_FORMAT_KEY_SLICE_HEIGHT);
            }
            VRtcContext.logWrite(TAG, Log.DEBUG, "Frame stride and slice height: " + stride + " x " + sliceHeight);
            // Clamped so a missing or too-small report still gives a layout that covers the frame;
            // a stride of 0 becomes width.
            stride = Math.max(width, stride);
            sliceHeight = Math.max(height, sliceHeight);
        }
    }

    private void releaseCodecOnOutputThread() {
        outputThreadChecker.checkIsOnValidThread();
        VRtcContext.logWrite(TAG, 9, "Releasing MediaCodec on output thread");
        try {
            // A stop failure is only logged, so the release below is still attempted.
            codec.stop();
        } catch (Exception e) {
            VRtcContext.logWrite(TAG, Log.ERROR, "Media decoder stop failed" + Log.getStackTraceString(e));
        }
        try {
            codec.release();
        } catch (Exception e) {
            VRtcContext.logWrite(TAG, Log.ERROR, "Media decoder release failed" + Log.getStackTraceString(e));
            // Propagate exceptions caught during release back to the main thread.
            shutdownException = e;
        }
        VRtcContext.logWrite(TAG, 9, "Release on output thread done");
    }

    private void stopOnOutputThread(Exception e) {
        outputThreadChecker.checkIsOnValidThread();
        // Ends the loop after the current pass; the thread then releases the codec, and
        // releaseInternal reports the exception.
        running = false;
        shutdownException = e;
    }

    private boolean isSupportedColorFormat(int colorFormat) {
        // Linear scan of MediaCodecUtils.DECODER_COLOR_FORMATS; a format not listed is
        // unsupported.
        for (int supported : MediaCodecUtils.DECODER_COLOR_FORMATS) {
            if (supported == colorFormat) {
                return true;
            }
        }
        return false;
    }

    /**
     * The surface, buffer allocation and plane copy are protected, so a subclass can replace these
     * steps without touching the decode flow.
     */
    protected SurfaceTextureHelper createSurfaceTextureHelper() {
        return SurfaceTextureHelper.create("decoder-texture-thread", sharedContext);
    }

    protected void releaseSurface() {
        surface.release();
    }

    protected VideoFrame.I420Buffer allocateI420Buffer(int width, int height) {
        return JavaI420Buffer.allocate(width, height);
    }

    protected void copyPlane(
            ByteBuffer src, int srcStride, ByteBuffer dst, int dstStride, int width, int height) {
        YuvHelper.copyPlane(src, srcStride, dst, dstStride, width, height);
    }

    /**
     * Captured when an input is queued and consumed by the matching output: receivedTimeNs from
     * System.nanoTime at decode entry, decodeStartTimeMs from elapsedRealtime just before
     * queueing.
     */
    private static class FrameInfo {
        final long receivedTimeNs;
        final long decodeStartTimeMs;
        final int rotation;

        FrameInfo(long receivedTimeNs, long decodeStartTimeMs, int rotation) {
            this.receivedTimeNs = receivedTimeNs;
            this.decodeStartTimeMs = decodeStartTimeMs;
            this.rotation = rotation;
        }
    }

    /**
     * Information about a decoded frame referenced from a texture buffer, transferred during
     * onTextureFrameAvailable.
     */
    public static class DecodedTextureMetadata {
        /**
         * Codec presentation time in microseconds; onFrame multiplies it by 1000 for the frame
         * timestamp.
         */
        private final long presentationTimestampUs;
        private final Integer decodeTimeMs;

        public DecodedTextureMetadata(long presentationTimestampUs, Integer decodeTimeMs) {
            this.presentationTimestampUs = presentationTimestampUs;
            this.decodeTimeMs = decodeTimeMs;
        }

        public long getPresentationTimestampUs() {
            return presentationTimestampUs;
        }

        public Integer getDecodeTimeMs() {
            return decodeTimeMs;
        }
    }

    /**
     * Passed to DecoderMonitor.initDecoder; it only raises a flag, so the strategy query runs
     * later on the decoder thread inside decode.
     */
    private DecoderMonitor.ErrorEvent mDecoderErrorEvent = new DecoderMonitor.ErrorEvent() {
        @Override
        public void onFrameError() {
            VRtcContext.logWrite(TAG, Log.ERROR, "onFrameError.");
            mDecodeMaybeError.set(true);
        }
    };

}
