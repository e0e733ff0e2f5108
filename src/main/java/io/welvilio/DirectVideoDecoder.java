/*
 * Decodes encoded video frames with an Android MediaCodec that renders straight to the target
 * Surface from VRtcContext. initDecode configures and starts the codec and an output thread.
 * decode runs on the decoder thread and queues each frame into an input buffer. It rebuilds the
 * codec when foreground state, surface validity, encoded size or rotation change. The output
 * thread loops on deliverDecodedFrame, matching each output buffer by its presentation time (the
 * queue time in microseconds) to frame info, SEI encode time and tracker records, then renders or
 * drops it and tells the callback. Shutdown runs through the running flag: releaseInternal clears
 * it and joins the thread, which stops and releases the codec itself and hands back any failure
 * through shutdownException.
 */
package io.welvilio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import io.welvilio.perf.CodecFrameTracker;
import io.welvilio.vr.DecodeAdjustManager;
import io.welvilio.vr.DecodeStrategy;
import io.welvilio.vr.DecoderMonitor;
import io.welvilio.vr.RenderFpsDetector;
import io.welvilio.vr.VideoDump;
import io.welvilio.vr.VideoFrameReleaseHelper;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

class DirectVideoDecoder implements VideoDecoder {
  private static final String TAG = "DirectVideoDecoder";

  /**
   * Upper bound on how long releaseInternal waits for the output thread; past it TIMEOUT is
   * returned while that thread may still own the codec.
   */
  private static final int MEDIA_CODEC_RELEASE_TIMEOUT_MS = 5000; // Timeout to release MediaCodec.
  /**
   * Wait of 500 ms for a free input buffer; a negative index after this wait is treated as the
   * decoder falling behind, reported as error code 2.
   */
  private static final int DEQUEUE_INPUT_TIMEOUT_US = 500 * 1000;
  /**
   * Output polls block at most 100 ms, so the output loop re-reads running at least that often and
   * releaseInternal's join normally ends well before its timeout.
   */
  private static final int DEQUEUE_OUTPUT_BUFFER_TIMEOUT_US = 100 * 1000;

  /**
   * Keys read from the output MediaFormat in reformat; the crop values are inclusive pixel
   * coordinates.
   */
  private static final String MEDIA_FORMAT_KEY_STRIDE = "stride";
  private static final String MEDIA_FORMAT_KEY_SLICE_HEIGHT = "slice-height";
  private static final String MEDIA_FORMAT_KEY_CROP_LEFT = "crop-left";
  private static final String MEDIA_FORMAT_KEY_CROP_RIGHT = "crop-right";
  private static final String MEDIA_FORMAT_KEY_CROP_BOTTOM = "crop-bottom";
  private static final String MEDIA_FORMAT_KEY_CROP_TOP = "crop-top";

  // 编解码器的名字，例如c2.qti.avc.decoder
  private final String codecName;
  // Could be H.264, H.265, VP8 or VP9.
  private final VideoCodecMimeType codecType;

  /**
   * Used both for the first codec and for the single retry after a failed hardware configure.
   */
  private final MediaCodecWrapperFactory mediaCodecWrapperFactory;

  /**
   * Created in initDecode, so the thread that calls initDecode is the one decode, release and
   * reinitDecode must also run on.
   */
  private ThreadUtils.ThreadChecker decoderThreadChecker;

  // 就绪状态，表示init、reinit时
  private volatile boolean running;
  /**
   * Written on the output thread when it stops on error or when codec release fails;
   * releaseInternal reads and clears it after the join and turns it into ERR_EXCEPTION.
   */
  private volatile Exception shutdownException;
  /**
   * Null after releaseInternal or when init stopped early; decode returns UNINITIALIZED while it
   * is null.
   */
  private MediaCodecWrapper codec;

  /**
   * Non-null while an output loop exists; initDecodeInternal returns FALLBACK_SOFTWARE if it is
   * still set, so releaseInternal must run before any re-init.
   */
  private Thread outputThread;
  // Checker that ensures work is run on the output thread.
  // 用户检查程序运行在解码线程
  private ThreadUtils.ThreadChecker outputThreadChecker;

  /**
   * Read by the output thread for every matched frame; release sets it to null only after the
   * thread has been joined.
   */
  private VideoDecoder.Callback callback;

  // 如果解码速度小于播放速度，要丢过期帧，此时一定要等到关键帧才能接着解
  private boolean keyFrameRequired;

  /**
   * Set only in the constructor and on the first decode call, so EVENT_RECEIVE_FIRST_FRAME is
   * reported once per instance, not once per re-init.
   */
  private boolean mIsReceiveFirstFrame; // 第一帧到来的标记

  // Dimensions
  private int width;
  private int height;
  /**
   * Start equal to width and height on each init; reformat updates them from the output format and
   * keeps them no smaller than the frame size.
   */
  private int stride;
  private int sliceHeight;

  /**
   * Reset on every init and set once an output buffer matches queued frame info; from then on
   * reformat treats a size change beyond 8 pixels as fatal.
   */
  private boolean hasDecodedFirstFrame;

  private Surface surface;
  private VideoDump mVideoDump;
  private int rotationDegrees;
  /**
   * Cached API level that selects the KITKAT max-size keys and the array-copy input path.
   */
  private final int SDK_INT = Build.VERSION.SDK_INT;

  private String seiHeaderType = "000165";
  /**
   * Maps a frame's presentation time in microseconds to the encode time in milliseconds found by
   * SeiHelper. decode adds entries while fewer than 100 are held, and deliverTextureFrame removes
   * them on render. A concurrent map because both threads touch it.
   */
  private Map<Long, Long> seiMap = new ConcurrentHashMap<Long, Long>();
  private long lastLogTime = -1, mLastUpdateDelayTimeMs = -1;

  /**
   * Reset by pause, so the first frame rendered after resuming reports EVENT_RENDER_FIRST_FRAME
   * again.
   */
  private volatile boolean mFirstFrameRendered;// 第一帧的标记，在app改变target(1)或再次启动(2)后，再次到来的首帧也要处理标签---->防止重复发送首帧

  /**
   * Holds per-frame info keyed by presentation time between queueing and output, and decides
   * through renderRelease whether a decoded frame is shown.
   */
  private RenderFpsDetector mRenderFpsDetector;
  /**
   * Incremented only for rendered frames; decode passes its current value into each frame's
   * VideoDecodeFrameInfo.
   */
  private int mFrameIndex;

  /**
   * Guards width, height, stride and sliceHeight, which reformat writes on the output thread while
   * decode reads them on the decoder thread.
   */
  private final Object dimensionLock = new Object();

  private VideoDecodeDelayInfo mDelayInfo;
  /**
   * Given mDecoderErrorEvent at init and told the result of every input attempt (0 on success, 1
   * to 5 on failure) and every output index.
   */
  private DecoderMonitor mDecoderMonitor;
  // AppGroundState, VRTC_ENGINE_STATE, pause和start解码器
  private volatile boolean mIsForeground; // 这里用于给所有的decoder监听VRTC_ENGINE_STATE
  /**
   * Same role for surface validity; false after pause or when init found no usable surface.
   */
  private volatile boolean mIsSurfaceValid;// 这里用于给所有的decoder监听surface状态

  /**
   * Set by pause and consumed by the next decode with compareAndSet, so each pause leads to
   * exactly one releaseInternal on the decoder thread.
   */
  private AtomicBoolean mCodecRelease = new AtomicBoolean(false);

  /**
   * Initialised false and not assigned elsewhere in this class; every use of
   * videoFrameReleaseHelper and the timed release path is gated on it.
   */
  private boolean mSmoothRender = false;

  private VideoFrameReleaseHelper videoFrameReleaseHelper;

  /**
   * Shared tracker that records receive, dequeue, decode start, decode finish and render times,
   * keyed by the frame's receive time in microseconds.
   */
  private CodecFrameTracker frameTracker;

  // 最新的解码报错事件，目前是通过解码结果获取
  private AtomicBoolean mDecodeMaybeError = new AtomicBoolean(false);
  /**
   * Previous timed release value, updated only on the smooth-render path.
   */
  private long mLastReleaseNs;

  private volatile long lastRenderTimeMs = 0;
  private volatile int renderCount = 0;
  private volatile long renderTimeSum = 0;
  private volatile int rank1Count = 0, rank2Count = 0;

  /**
   * One object reused for every EVENT_RECEIVE_FRAME report; put replaces the same four keys on
   * each frame instead of building a new object.
   */
  JSONObject mJSONObject = new JSONObject();

  /**
   * Shared manager that turns create, decode and low-rate problems into a DecodeStrategy, which
   * this class maps to a status.
   */
  private DecodeAdjustManager mDecodeAdjust;

  /** Creates a new DirectVideoDecoder for the given codecName. */
  DirectVideoDecoder(MediaCodecWrapperFactory mediaCodecWrapperFactory, String codecName,
      VideoCodecMimeType codecType) {
    VRtcContext.logWrite(TAG, 9, "ctor name: " + codecName + " type: " + codecType);
    this.mediaCodecWrapperFactory = mediaCodecWrapperFactory;
    this.codecName = codecName;
    this.codecType = codecType;
    mIsReceiveFirstFrame = false;

    mRenderFpsDetector = new RenderFpsDetector();
    mDelayInfo = new VideoDecodeDelayInfo();
    mDecoderMonitor = new DecoderMonitor();
    // The helper exists only when mSmoothRender was true at construction; later uses check the
    // same flag.
    if(mSmoothRender) videoFrameReleaseHelper = new VideoFrameReleaseHelper(VRtcContext.getContext());
    frameTracker = CodecFrameTracker.getInstance();

    mDecodeAdjust = DecodeAdjustManager.getInstance();
  }

  @Override
  public VideoCodecStatus initDecode(VideoDecoderSettings settings, VideoDecoder.Callback callback) {
    // The checker binds to the calling thread here, fixing which thread every later decoder-side
    // call must use.
    this.decoderThreadChecker = new ThreadUtils.ThreadChecker();
    this.callback = callback;
    return initDecodeInternal(settings.width, settings.height);
  }

  private VideoCodecStatus initDecodeInternal(int width, int height) {
    // Also reached through reinitDecode, which checks the same thread first.
    decoderThreadChecker.checkIsOnValidThread();

    VRtcContext.logWrite(TAG, 8, "initDecodeInternal name: " + codecName + " type: " + codecType + " width: "
            + width + " height: " + height+", WELVILIO_VER:1.0.1, SHARE_LIB_VER:6.0.8");
    // A live output thread means a codec is running; returning here avoids a second codec and
    // thread over the same fields.
    if (outputThread != null) {
      VRtcContext.logWrite(TAG, 6, "initDecodeInternal called while the codec is already running");
      return VideoCodecStatus.FALLBACK_SOFTWARE;
    }

    // A new dump is opened on every init, including re-inits, and closed in releaseInternal.
    if (VRtcContext.getDumpVideo() == true) {
      mVideoDump = new VideoDump(VRtcContext.getContext(), codecType.name());
      mVideoDump.start();
    }

    if(frameTracker != null) frameTracker.init();

    mRenderFpsDetector.clear();

    // An unknown size falls back to 1920x1080 so the codec can still be configured. If the first
    // frame reports, say, 1280x720, decode sees the mismatch and calls reinitDecode(1280, 720),
    // unless VRtcContext disables that.
    if (width == 0 || height == 0) {
      width = 1920;
      height = 1080;
    }

    this.width = width;
    this.height = height;
    rotationDegrees = VRtcContext.getRotateDegree();

    stride = width;
    sliceHeight = height;
    hasDecodedFirstFrame = false;
    // After every init or re-init, decode rejects frames with NO_OUTPUT until a key frame is
    // queued.
    keyFrameRequired = true;

    mIsForeground = VRtcContext.isForeground();
    // In the background init reports OK without a codec or thread. mIsForeground stays false, so a
    // later decode in the foreground sees the change and re-inits.
    if(!mIsForeground) return VideoCodecStatus.OK;
    surface = VRtcContext.getTargetSurface();
    mIsSurfaceValid = isRealSurfaceValid();
    // Same for a missing or invalid surface: OK with no codec, and mIsSurfaceValid is false so
    // decode re-inits once the surface becomes valid.
    if (surface == null || !mIsSurfaceValid) {
        VRtcContext.logWrite(TAG, 9,
                "initDecodeInternal:surface is null: " + (surface == null)+", surface.valid:" + mIsSurfaceValid);
      return VideoCodecStatus.OK;
    }

    mDecoderMonitor.initDecoder(width, height, mDecoderErrorEvent);

    if(mSmoothRender) videoFrameReleaseHelper.onStarted();

    mDecodeAdjust.onDecodeInit(codecType.mimeType(), codecName, width, height);

    try {
      // A creation failure is handed to mDecodeAdjust, which picks fallback, retry or error.
      codec = mediaCodecWrapperFactory.createByCodecName(codecName);
    } catch (Exception e) {
      VRtcContext.logWrite(TAG, 6, "Cannot create media decoder " + codecName);
      return handleCreateCodecError(e);
    }

    try {
      // Reporting only; a JSON failure is logged and does not stop init.
      JSONObject json = new JSONObject().put("codecName", codecName)
              .put("mimeType", codecType.mimeType())
              .put("width", width)
              .put("height", height);
      VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_CODEC_CREATE, json);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    try {
      // KEY_ROTATION makes the codec rotate output rendered to the surface; the max-size keys are
      // set only on API 19 and later.
      MediaFormat format = MediaFormat.createVideoFormat(codecType.mimeType(), width, height);
      if (SDK_INT >= Build.VERSION_CODES.KITKAT) {
        format.setInteger(MediaFormat.KEY_MAX_WIDTH, width);
        format.setInteger(MediaFormat.KEY_MAX_HEIGHT, height);
      }
      format.setInteger(MediaFormat.KEY_ROTATION, rotationDegrees);

      VRtcContext.logWrite(TAG, 3, "codec.configure surface = " + surface);
      // Low-latency settings go only to codec names that match none of the software prefixes.
      if (!isSoftWareCodec(codecName)) {
        LowlatencyHelper.configureLowlatency(format, codecName);
      }
      // Passing the surface makes output buffers render to it; no crypto, and flags 0 configures a
      // decoder.
      codec.configure(format, surface, null, 0);
      codec.start();
    } catch (Exception e) {
      VRtcContext.logWrite(TAG, 6, "initDecode failed, exception:" + Log.getStackTraceString(e));
      // stop and release each have their own try, so a failing stop still lets release run;
      // releaseInternal then clears codec, and with no output thread yet there is no join.
      try {
        codec.stop();
      } catch(Exception f) {
        VRtcContext.logWrite(TAG, 6, "stop[1] error: " + Log.getStackTraceString(f));
      }

      try {
        codec.release();
      } catch(Exception f) {
        VRtcContext.logWrite(TAG, 6, "release[1] error: " + Log.getStackTraceString(f));
      }

      releaseInternal();

      // Software codecs get no second attempt.
      if (isSoftWareCodec(codecName)) return VideoCodecStatus.ERROR;

      VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_MEDIACODEC_CONFIG_ERR, "DirectVideoDecoder throw:" + Log.getStackTraceString(e));

      // Hardware codecs get a fresh instance and one retry after 50 ms, with the same format but
      // without the low-latency settings.
      try {
        codec = mediaCodecWrapperFactory.createByCodecName(codecName);
      } catch (Exception g) {
        VRtcContext.logWrite(TAG, 6, "Cannot create media decoder=>Retry: " + codecName);
        return handleCreateCodecError(e);
      }

      try { // Retry
        VRtcContext.logWrite(TAG, 9, "codec.configure again");
        SystemClock.sleep(50);
        MediaFormat format = MediaFormat.createVideoFormat(codecType.mimeType(), width, height);
        if (SDK_INT >= Build.VERSION_CODES.KITKAT) {
          format.setInteger(MediaFormat.KEY_MAX_WIDTH, width);
          format.setInteger(MediaFormat.KEY_MAX_HEIGHT, height);
        }
        format.setInteger(MediaFormat.KEY_ROTATION, rotationDegrees);

        VRtcContext.logWrite(TAG, 3, "codec.configure surface = " + surface);
        codec.configure(format, surface, null, 0);
        codec.start();
      } catch (Exception h) {
        try {
          // Cleanup after the retry fails mirrors the first attempt before the strategy decides
          // the status.
          codec.stop();
        } catch(Exception f) {
          VRtcContext.logWrite(TAG, 6, "stop[2] error: " + Log.getStackTraceString(f));
        }

        try {
          codec.release();
        } catch(Exception f) {
          VRtcContext.logWrite(TAG, 6, "release[2] error: " + Log.getStackTraceString(f));
        }

        releaseInternal();

        return handleCreateCodecError(e);
      }
    }

    // running must be true before the thread starts, or its loop would exit at once and release
    // the codec.
    running = true;
    outputThread = createOutputThread();
    outputThread.start();

    VRtcContext.logWrite(TAG, 8, "initDecodeInternal done");
    return VideoCodecStatus.OK;
  }

  private VideoCodecStatus handleCreateCodecError(Throwable e) {
    // Maps FALLBACK_SOFTWARE to FALLBACK_SOFTWARE and RETRY_ONLY to RETRY_CREATE_DECODER; any
    // other strategy yields ERROR.
    DecodeStrategy action = this.mDecodeAdjust.onCreateDecoderException(1, e);
    if (action.reason == DecodeStrategy.FALLBACK_SOFTWARE) {
        return VideoCodecStatus.FALLBACK_SOFTWARE;
    } else if (action.reason == DecodeStrategy.RETRY_ONLY) {
        return VideoCodecStatus.RETRY_CREATE_DECODER;
    } else {
        return VideoCodecStatus.ERROR;
    }
  }

  @Override
  public VideoCodecStatus decode(EncodedImage frame, DecodeInfo info) {
    decoderThreadChecker.checkIsOnValidThread();

    // The microsecond form of this receive time identifies the frame in frameTracker from receipt
    // through render.
    long frameSystemTagNs = System.nanoTime();
    long frameSystemTagUs = frameSystemTagNs/1000;

    if(frameTracker != null) {
       frameTracker.onFrameRev(frameSystemTagUs, frameSystemTagUs);
    }

    if (!mIsReceiveFirstFrame) {
      VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RECEIVE_FIRST_FRAME, null);
      mIsReceiveFirstFrame = true;
    }

    // A release requested by pause is done here, on the decoder thread; afterwards codec is null
    // until a re-init.
    if(mCodecRelease.compareAndSet(true, false)) {
        releaseInternal();
    }

    boolean isForeground = VRtcContext.isForeground();
    boolean isSurfaceValid = this.isRealSurfaceValid();

    // A change in foreground or surface state since the last init leads to a re-init only when
    // both are now good. For example, after pause and a return to the foreground with a valid
    // surface, reinitDecode builds a new codec. Otherwise the frame is dropped with OK.
    if (mIsForeground != isForeground || mIsSurfaceValid != isSurfaceValid) {
        VRtcContext.logWrite(TAG, 3, "Inner mIsForeground: " + mIsForeground + ", VRtcContext.isForeground:" + VRtcContext.isForeground() + 
            ", VRtcContext.getTargetSurface is null: " + (VRtcContext.getTargetSurface() == null)+", IsSurfaceValid:"+mIsSurfaceValid+", IsRealSurfaceValid:"+isSurfaceValid);

        if (VRtcContext.isForeground() == false || !isSurfaceValid) {
            return VideoCodecStatus.OK;
        }

        // Re-init uses the last known size under the current rotation.
        VideoCodecStatus ret = reinitDecode(this.width, this.height);
        if (VideoCodecStatus.OK != ret) {
            return ret;
        }
    }

    // Covers an unchanged but still unusable state, for example after init returned early; frames
    // are dropped with OK.
    if (!isForeground || !isSurfaceValid) {
        return VideoCodecStatus.OK;
    }

    // Reached when the app is in the foreground with a valid surface but the last init failed and
    // no state change has started a new one.
    if (codec == null) {
        Log.d(TAG, "decode uninitalized, codec: " + (codec != null) + ", callback: " + callback);
        return VideoCodecStatus.UNINITIALIZED;
    }

    if (frame.buffer == null) {
        VRtcContext.logWrite(TAG, 6, "decode() - no input data");
        return VideoCodecStatus.ERR_PARAMETER;
    }

    int size = frame.buffer.remaining();

    if (size == 0) {
        VRtcContext.logWrite(TAG, 6, "decode() - input buffer empty");
        return VideoCodecStatus.ERR_PARAMETER;
    }

    try {
      mJSONObject.put("size", size)
        .put("actualWidth", frame.encodedWidth)
        .put("actualHeight", frame.encodedHeight)
        .put("revNs", frameSystemTagNs);
      VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RECEIVE_FRAME, mJSONObject);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    int height = 0, width = 0;
    // Snapshot under the lock because reformat may change these on the output thread.
    synchronized (dimensionLock) {
        width = this.width;
        height = this.height;
    }

    if(!VRtcContext.isDecodeHwChangeDoNotReInit()){
        // Compares exactly against the current size; a zero width or height makes the product 0
        // and skips the check. Example: current 1920x1080, encoded 1280x720, so reinitDecode(1280,
        // 720).
        if (frame.encodedWidth*frame.encodedHeight > 0 && (frame.encodedWidth != width || frame.encodedHeight != height)) {
            VRtcContext.logWrite(TAG, 3, "frame.encodedWidth=" + frame.encodedWidth + ", width=" + width + ", frame.encodedHeight=" + frame.encodedHeight + ", height=" + height);
            VideoCodecStatus ret = reinitDecode(frame.encodedWidth, frame.encodedHeight);
            if (VideoCodecStatus.OK != ret) {
                return ret;
            }
        }
    }

    // A rotation change also re-inits; if the frame's encoded size is zero, initDecodeInternal
    // falls back to 1920x1080.
    if (VRtcContext.getRotateDegree() != rotationDegrees) {
        VRtcContext.logWrite(TAG, 3, "VRtcContext.getRotateDegree=" + VRtcContext.getRotateDegree() + ", rotationDegrees=" + rotationDegrees);
        VideoCodecStatus ret = reinitDecode(frame.encodedWidth, frame.encodedHeight);
        if (VideoCodecStatus.OK != ret) {
            return ret;
        }
    }

    // Delta frames are dropped until a key frame is queued, because the decoder has no reference
    // frames after init or after an output error.
    if (keyFrameRequired == true && frame.frameType != EncodedImage.FrameType.VideoFrameKey) {
        VRtcContext.logWrite(TAG, 6, "decode() - key frame required first");
        return VideoCodecStatus.NO_OUTPUT;
    }

    mDecoderMonitor.decodeInput(frame.frameType == EncodedImage.FrameType.VideoFrameKey);

    // The monitor's error flag is consumed once; handleFrameRateLow can end this call with
    // FALLBACK_SOFTWARE or ERROR before any buffer is taken.
    if(mDecodeMaybeError.compareAndSet(true, false)) {// 如果当前解码有问题，要深度处理
        VideoCodecStatus ret = handleFrameRateLow();
        if(VideoCodecStatus.OK != ret) {
            return ret;
        }
    }

    int index;
    try {
        // Each failure below reports its own code, 1 to 5, to both the monitor and
        // handleDecodeError.
        index = codec.dequeueInputBuffer(DEQUEUE_INPUT_TIMEOUT_US);
    } catch (Exception e) {
        VRtcContext.logWrite(TAG, 6, "dequeueInputBuffer failed" + Log.getStackTraceString(e));
        mDecoderMonitor.dequeueInputError(1);
        return handleDecodeError(1, e);
    }

    if (index < 0) {
        VRtcContext.logWrite(TAG, 6, "decode() - no HW buffers available; decoder falling behind");
        mDecoderMonitor.dequeueInputError(2);
        return handleDecodeError(2, null);
    }

    if(frameTracker != null){
      frameTracker.onCodecDeque(frameSystemTagUs, System.nanoTime()/1000);
    }

    ByteBuffer buffer;
    try {
        buffer = codec.getInputBuffers()[index];
    } catch (Exception e) {
        VRtcContext.logWrite(TAG, 6, "getInputBuffers failed" + Log.getStackTraceString(e));
        mDecoderMonitor.dequeueInputError(3);
        return handleDecodeError(3, e);
    }

    // The dequeued buffer still belongs to this side, so it is queued back with size 0 before
    // error 4 is reported; otherwise that input slot would not be returned to the codec.
    if (buffer.capacity() < size) {
        VRtcContext.logWrite(TAG, 6, "decode() - HW buffer too small");
        try {
            codec.queueInputBuffer(index, 0, 0, 0, 0);
        } catch (Exception e) {
            VRtcContext.logWrite(TAG, 6, "queueInputBuffer(empty) failed" + Log.getStackTraceString(e));
        }
        mDecoderMonitor.dequeueInputError(4);
        return handleDecodeError(4, null);
    }

    if (VRtcContext.getDumpVideo() == true) {
      // Copies through an array and restores the position, so frame.buffer is unchanged while the
      // same bytes go to both the dump file and the codec buffer.
      final int posDump = frame.buffer.position();
      final byte[] raw = new byte[frame.buffer.remaining()];
      frame.buffer.get(raw);
      frame.buffer.position(posDump);
      mVideoDump.write(raw);
      buffer.put(raw);
    } else {
      // On API 31-33 the input is copied through an array instead of being put directly.
      try {
        if (SDK_INT == Build.VERSION_CODES.S ||
            SDK_INT == Build.VERSION_CODES.S_V2 ||
            SDK_INT == Build.VERSION_CODES.TIRAMISU) {
            final int originPosition = frame.buffer.position();
            final byte[] raw = new byte[frame.buffer.remaining()];
            frame.buffer.get(raw);
            frame.buffer.position(originPosition);
            buffer.put(raw);
        } else {
            // This put advances frame.buffer's position to its limit, unlike the array-copy paths,
            // which restore it.
            buffer.put(frame.buffer);
        }
      } catch (Exception e) {
          e.printStackTrace();
          return VideoCodecStatus.ERROR;
      }
    }

    // SeiHelper scans the queued bytes for an encode timestamp; only a positive result is kept in
    // seiMap.
    long encodeTimeMs =  SeiHelper.handleSeiData(buffer, codecType, size, false);
    // This value becomes the presentation time; the output thread gets it back in BufferInfo and
    // uses it to find frame info, SEI time and the tracker entry.
    long dequeTimeUs = TimeUnit.NANOSECONDS.toMicros(System.nanoTime());

    try {
        if(frameTracker != null) {
           frameTracker.onStartDecode(dequeTimeUs, frameSystemTagUs, dequeTimeUs);
        }

        VideoFrameTiming timing = frame.getTiming();
        // Frame info is registered before queueing so it is present by the time the output thread
        // can see this frame.
        mRenderFpsDetector.queueInputBuffer(dequeTimeUs, new VideoDecodeFrameInfo(frame.rotation, mFrameIndex, timing));

        codec.queueInputBuffer(index, 0 /* offset */, size, dequeTimeUs /* presentationTimeUs */, 0);
    } catch (Exception e) {
        VRtcContext.logWrite(TAG, 6, "queueInputBuffer failed" + Log.getStackTraceString(e));
        mDecoderMonitor.dequeueInputError(5);
        return handleDecodeError(5, e);
    }

    // Cleared only after a frame, which passed the key-frame check, was queued successfully.
    if (keyFrameRequired == true) {
        keyFrameRequired = false;
    }

    // The 100-entry cap bounds growth from frames that are queued but never rendered.
    if (seiMap.size() < 100 && encodeTimeMs > 0) {
      seiMap.put(dequeTimeUs, encodeTimeMs);
    }
    mDecoderMonitor.dequeueInputError(0);

    return VideoCodecStatus.OK;
  }

  public String log(ByteBuffer buffer) {
    // Reports position, limit and capacity of a buffer for log lines.
    return "position:"+buffer.position()+",limit:"+buffer.limit() +",capacity"+buffer.capacity();
  }

  private VideoCodecStatus handleDecodeError(int exception, Throwable e) {
    // CHANGE_ENCODE and REDUCE_RESOLUTION return OK although the frame was not queued, leaving
    // recovery to mDecodeAdjust; unknown strategies give ERROR.
    DecodeStrategy action = this.mDecodeAdjust.onDecodeException(exception, null, e);
    if (action.reason == DecodeStrategy.FALLBACK_SOFTWARE) {
        return VideoCodecStatus.FALLBACK_SOFTWARE;
    } else if (action.reason == DecodeStrategy.CHANGE_ENCODE) {
        return VideoCodecStatus.OK;
    } else if (action.reason == DecodeStrategy.REDUCE_RESOLUTION) {
        return VideoCodecStatus.OK;
    } else {
        return VideoCodecStatus.ERROR;
    }
  }

  private VideoCodecStatus handleFrameRateLow() {
      // Here RETRY_ONLY maps to ERROR, FALLBACK_SOFTWARE to FALLBACK_SOFTWARE, and any other
      // strategy lets decoding go on with OK.
      DecodeStrategy action = this.mDecodeAdjust.onDecodeRateLow();
      if (action.reason == DecodeStrategy.FALLBACK_SOFTWARE) {
          return VideoCodecStatus.FALLBACK_SOFTWARE;
      } else if (action.reason == DecodeStrategy.RETRY_ONLY) {
          return VideoCodecStatus.ERROR;
      } else {
          return VideoCodecStatus.OK;
      }
  }

  /**
   * Each byte becomes two lowercase hex digits and a space. For example, 0x0A gives "a " of length
   * 2, which is padded to "0a "; null input gives "".
   */
  public static String toHexStringForLog(byte[] b) {
    if (b == null) {
      return "";
    }
    final StringBuilder stringBuilder = new StringBuilder();
    for (int i = 0; i < b.length; i++) {
      String hex = Integer.toHexString(b[i] & 0xFF);
      hex = hex + " ";
      if (hex.length() == 2) {
        hex = '0' + hex;
      }
      stringBuilder.append(hex);
    }
    return stringBuilder.toString();
  }

  /**
   * Checks one byte against position i of a fixed six-byte pattern; any i outside 0 to 5 gives
   * false.
   */
  public boolean isSeiData(int i, byte dat) {
    byte[] seiHeader = new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x06, (byte) 0x05,};
    boolean seiHeadRet = false;
    if (i >= 0 && i <= 5) {
      if (dat == seiHeader[i]) {
        seiHeadRet = true;
      }
    }
    return seiHeadRet;
  }

  @Override
  public String getImplementationName() {
    return codecName;
  }

  @Override
  public void startRender() {
    if (width == 0 || height == 0) {
        Log.e(TAG, "startRender: width height null");
        return;
    }
    VRtcContext.logWrite(TAG, 3, "startRender");
  }

  @Override
  public void pause() {
      // Flags only. The codec is torn down by the next decode through mCodecRelease, and the
      // cleared state flags make that decode re-init once the app is in the foreground with a
      // valid surface.
      mFirstFrameRendered = false;
      mIsSurfaceValid = false;
      mIsForeground = false;
      mCodecRelease.set(true);
  }

  @Override
  public VideoCodecStatus release() {
    // seiMap is cleared before the thread check, so stale SEI times never match frames of a later
    // session.
    seiMap.clear();

    decoderThreadChecker.checkIsOnValidThread();
    VRtcContext.logWrite(TAG, 3, "release");
    VideoCodecStatus status = releaseInternal();
    // Cleared after the join, so the output thread no longer calls it.
    callback = null;
    return status;
  }

  private VideoCodecStatus releaseInternal() {
    try {
      // Clearing running first lets the output loop end within about one output timeout, then join
      // waits up to 5 s.
      running = false;
      if (outputThread != null) {
          if (!ThreadUtils.joinUninterruptibly(outputThread, MEDIA_CODEC_RELEASE_TIMEOUT_MS)) {
              // Log an exception to capture the stack trace and turn it into a TIMEOUT error.
              VRtcContext.logWrite(TAG, 6, "Media decoder release timeout" + Log.getStackTraceString(new RuntimeException()));
              // On timeout the finally block still clears codec and outputThread, but the dump and
              // monitor steps below are skipped.
              return VideoCodecStatus.TIMEOUT;
          }
          if (shutdownException != null) {
              // Log the exception and turn it into an error.
              VRtcContext.logWrite(TAG, 6, "Media decoder release error" + Log.getStackTraceString(new RuntimeException(shutdownException)));
              // Cleared so the same failure is not reported by a later release.
              shutdownException = null;
              return VideoCodecStatus.ERR_EXCEPTION;
          }
      }
    } finally {
      // Clearing outputThread is what lets initDecodeInternal run again.
      codec = null;
      outputThread = null;
    }

    if (mSmoothRender) videoFrameReleaseHelper.onStopped();

    if(VRtcContext.getDumpVideo() == true)mVideoDump.close();
    mDecoderMonitor.release();

    VRtcContext.logWrite(TAG, 9, "releaseInternal done.");
    return VideoCodecStatus.OK;
  }

  private VideoCodecStatus reinitDecode(int newWidth, int newHeight) {
    // A non-OK release status is returned without init, leaving codec null until a later decode
    // triggers another re-init.
    decoderThreadChecker.checkIsOnValidThread();
    VideoCodecStatus status = releaseInternal();
    if (status != VideoCodecStatus.OK) {
        return status;
    }
    return initDecodeInternal(newWidth, newHeight);
  }

  // Output thread: delivers decoded frames until stopped, then releases the codec.
  private Thread createOutputThread() {
    return new Thread("AndroidVideoDecoder.outputThread") {
      @Override
      public void run() {
        // Created on the output thread itself, binding deliverDecodedFrame, reformat and
        // stopOnOutputThread to it.
        outputThreadChecker = new ThreadUtils.ThreadChecker();
        while (running == true) {
          deliverDecodedFrame();
        }
        // The codec is stopped and released here, after the loop, so it is never stopped while
        // this thread is blocked in dequeueOutputBuffer.
        releaseCodecOnOutputThread();
      }
    };
  }

  protected void deliverDecodedFrame() {
    outputThreadChecker.checkIsOnValidThread();
    try {
      MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
      // Blocks up to 100 ms; negative values are MediaCodec status codes, not buffer indices.
      final int index = codec.dequeueOutputBuffer(info, DEQUEUE_OUTPUT_BUFFER_TIMEOUT_US);

      if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
        // A format change carries no frame, so the iteration ends after reformat.
        reformat(codec.getOutputFormat());
        return;
      }

      // The monitor sees every index, including negative ones; a nonzero result forces the next
      // input to be a key frame.
      int error = mDecoderMonitor.outputRender(index);
      if (error != 0) {
        keyFrameRequired = true;
      }

      if (index < 0) {
        VRtcContext.logWrite(TAG, 3, "dequeueOutputBuffer returned " + index);
        return;
      }

      long systemTagNs = System.nanoTime();
      long frameSystemTagUs = 0;
      if(frameTracker != null) {
        // Maps the presentation time back to the receive time in microseconds used as this frame's
        // tracker key.
        frameSystemTagUs = frameTracker.onFinishDecode(info.presentationTimeUs, systemTagNs/1000);
      }

      long rtcTimeMs = TimestampAligner.getRtcTimeNanos() / 1000000;// ms

      int decodeTimeMs = 0;
      int cacheSize = 0;
      boolean dropFrame = false;
      VideoDecodeFrameInfo videoDecodeFrameInfo = null;
      // A missing entry means this output cannot be tied to a queued frame, so it is released
      // without rendering and no callback is made.
      final Object frameInfo = mRenderFpsDetector.getFrameInfo(info.presentationTimeUs);
      if (frameInfo != null) {
        videoDecodeFrameInfo = (VideoDecodeFrameInfo) frameInfo;
        VideoFrameTiming timing = videoDecodeFrameInfo.getTiming();
        if (timing != null) {
          timing.setDecodeEndMs(rtcTimeMs);
        }
        // Latency equals the current time minus the queue time, both in microseconds, then divided
        // by 1000. Example: queued at 1,000,000 and dequeued at 1,018,500 gives 18 ms.
        decodeTimeMs = (int) (System.nanoTime()/1000 - info.presentationTimeUs) / 1000;

        hasDecodedFirstFrame = true;

        //系统时间(纳秒)，每个视频帧解码时间(毫秒)
        VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_DECODED_FRAME, new Object[]{systemTagNs, decodeTimeMs});

        // Removed before deliverTextureFrame so cacheSize counts only frames still in the codec.
        mRenderFpsDetector.removeFrameInfo(info.presentationTimeUs);
        cacheSize = mRenderFpsDetector.cacheSize();
        int rotationDegree = 0;
        // dropFrame is true when deliverTextureFrame released the buffer without rendering.
        dropFrame = !deliverTextureFrame(index, info, rotationDegree, decodeTimeMs, frameSystemTagUs, cacheSize, videoDecodeFrameInfo);
      } else {// 抛弃码流 => 解码结果直接删除掉
        codec.releaseOutputBuffer(index, false);
        dropFrame = true;
      }

      if (callback != null && videoDecodeFrameInfo != null) {
        VideoFrame frame = new VideoFrame(this.width, this.height, dropFrame, 0,
                                          videoDecodeFrameInfo.getTiming() != null ? videoDecodeFrameInfo.getTiming().getCaptureTimeNs() : 0,
                                          videoDecodeFrameInfo.getTiming());
        // The last argument is true when more than two queued frames are still pending output.
        callback.onDecodedFrame(frame, decodeTimeMs, null, (cacheSize > 2));
      }

    } catch (RuntimeException e) {
      VRtcContext.logWrite(TAG, 6, "deliverDecodedFrame failed" + Log.getStackTraceString(e));
      // This can happen if the codec is stopped from another thread.
      stopOnOutputThread(e);
    }
  }

  // Renders or drops the output buffer; returns true if the frame was rendered.
  private boolean deliverTextureFrame(final int index, final MediaCodec.BufferInfo info,
                                      final int rotation, Integer decodeTimeMs, long frameSystemTagUs, int cacheQueueSize, VideoDecodeFrameInfo videoDecodeFrameInfo) {
    boolean isRelease = false;
    long renderTimeMs = System.currentTimeMillis();
    // In the background, or when the detector rejects the frame for its decode time, the buffer is
    // freed without rendering.
    if (!VRtcContext.isForeground() || !mRenderFpsDetector.renderRelease(decodeTimeMs.intValue())) {
      codec.releaseOutputBuffer(index, false);
      isRelease = true;
    } else {
      if (mSmoothRender) {
        long start = System.nanoTime();
        // The timestamp form of releaseOutputBuffer renders the frame at the given system time
        // instead of at once.
        long releaseTimeNs = videoFrameReleaseHelper.adjustReleaseTime(start);
        codec.releaseOutputBuffer(index, releaseTimeNs);

        int check = releaseTimeNs < mLastReleaseNs ? -1 : (releaseTimeNs == mLastReleaseNs ? 0 : 1);
        mLastReleaseNs = releaseTimeNs;
        if (frameTracker != null) {
          frameTracker.onRender(frameSystemTagUs, releaseTimeNs / 1000);
          frameTracker.logTrackInfo(frameSystemTagUs);
        }
      } else {
        // Renders to the surface as soon as possible.
        codec.releaseOutputBuffer(index, true /* render */);
        if (frameTracker != null) {
           frameTracker.onRender(frameSystemTagUs, System.nanoTime()/1000);
           frameTracker.logTrackInfo(frameSystemTagUs);
        }
      }

      long delayTime = 0;
      // End-to-end delay from the SEI time equals now minus encode time in milliseconds, for
      // example 5,120 - 5,000 = 120. Frames without an entry report 0.
      Long encodeTime = seiMap.remove(info.presentationTimeUs);
      if (encodeTime != null) {
          if (encodeTime > 0) {
              delayTime = System.currentTimeMillis() - encodeTime;
          }
      }
      // Entries of frames that were dropped are never removed above, so the map is emptied once it
      // passes 50.
      if (seiMap.size() > 50) {
        Log.e("SeiHelper","do sei clear !");
        seiMap.clear();
      }
      VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RENDER_VIDEO_OP_DELAY, delayTime);
    }

    // Only rendered frames advance mFrameIndex and produce EVENT_RENDER_D_FRAME.
    if (isRelease == false) {
      mFrameIndex++;
      Bundle bundle = new Bundle();
      bundle.putInt("frameIndex", mFrameIndex);
      bundle.putLong("renderMs", renderTimeMs);
      bundle.putInt("decodeTimeMs", decodeTimeMs);
      VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RENDER_D_FRAME, bundle);
    }

    // Sent once until pause resets mFirstFrameRendered.
    if (isRelease == false && mFirstFrameRendered == false) {
      VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RENDER_FIRST_FRAME, null);
      mFirstFrameRendered = true;
    }

    return !isRelease;
  }

  // Reconfigure the codec on MediaFormat change.
  // 如果onFrameDecoded分辨率和configure分辨率不一致，需要报错
  private void reformat(MediaFormat format) {
    outputThreadChecker.checkIsOnValidThread();
    VRtcContext.logWrite(TAG, 3, "Decoder format changed: " + format.toString());
    final int newWidth;
    final int newHeight;
    if (format.containsKey(MEDIA_FORMAT_KEY_CROP_LEFT) && format.containsKey(MEDIA_FORMAT_KEY_CROP_RIGHT)
        && format.containsKey(MEDIA_FORMAT_KEY_CROP_BOTTOM) && format.containsKey(MEDIA_FORMAT_KEY_CROP_TOP)) {
          // Crop edges are inclusive: left 0 and right 1279 give a width of 1280.
          newWidth = 1 + format.getInteger(MEDIA_FORMAT_KEY_CROP_RIGHT) - format.getInteger(MEDIA_FORMAT_KEY_CROP_LEFT);
          newHeight = 1 + format.getInteger(MEDIA_FORMAT_KEY_CROP_BOTTOM) - format.getInteger(MEDIA_FORMAT_KEY_CROP_TOP);
    } else {
      newWidth = format.getInteger(MediaFormat.KEY_WIDTH);
      newHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
    }

    // Compare to existing width, height, and save values under the dimension lock.
    synchronized (dimensionLock) {
      // isRange allows 8 pixels either way, so 1920x1080 configured and 1920x1088 reported keeps
      // the old size. A larger change before the first decoded frame is adopted and reported;
      // after it, the output thread is stopped.
      if (!isRange(this.width, newWidth) || !isRange(this.height, newHeight)) {
        if (hasDecodedFirstFrame) {
              stopOnOutputThread(
                  new RuntimeException("Unexpected size change. Configured " + this.width + "*" + this.height + ". New " + newWidth + "*" + newHeight));
              return;
        }

        this.width = newWidth;
        this.height = newHeight;
        VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_DECODED_DIMENSION_CHANGED, new Integer[]{this.width, this.height});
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

      VRtcContext.logWrite(TAG, 3, "Frame stride and slice height: " + stride + " x " + sliceHeight);
      // Stride and slice height never fall below the frame size; a reported stride of 0 becomes
      // the width.
      stride = Math.max(width, stride);
      sliceHeight = Math.max(height, sliceHeight);
    }
  }

  private void releaseCodecOnOutputThread() {
    // Runs after the loop ends, on the thread that owned the dequeue calls.
    outputThreadChecker.checkIsOnValidThread();
    VRtcContext.logWrite(TAG, 9, "Releasing MediaCodec on output thread");
    try {
      // A stop failure is only logged, so release is still attempted.
      codec.stop();
    } catch (Exception e) {
      // Catch this to be able to shutdown everything properly.
      VRtcContext.logWrite(TAG, 6, "Media decoder stop failed" + Log.getStackTraceString(e));
    }

    try {
      codec.release();
    } catch (Exception e) {
      VRtcContext.logWrite(TAG, 6, "Media decoder release failed" + Log.getStackTraceString(e));
      // Propagate exceptions caught during release back to the main thread.
      shutdownException = e;
    }
    VRtcContext.logWrite(TAG, 9, "Release on output thread done");
  }

  /**
   * Only ends the loop; the codec release follows in the thread's run method after the loop.
   */
  private void stopOnOutputThread(Exception e) {
    outputThreadChecker.checkIsOnValidThread();
    running = false;
    shutdownException = e;
  }

  private boolean isSupportedColorFormat(int colorFormat) {
    // Linear scan of MediaCodecUtils.DECODER_COLOR_FORMATS for an exact match.
    for (int supported : MediaCodecUtils.DECODER_COLOR_FORMATS) {
        if (supported == colorFormat) {
              return true;
        }
    }
    return false;
  }

  private boolean isRealSurfaceValid() {
    // False when the target surface is null or no longer valid; reads the surface twice from
    // VRtcContext.
    return (VRtcContext.getTargetSurface() != null && VRtcContext.getTargetSurface().isValid());
  }

  private boolean isSoftWareCodec(String codec) {
    // A codec counts as software when its name starts with any prefix in
    // MediaCodecUtils.SOFTWARE_IMPLEMENTATION_PREFIXES.
    String[] softwareImplementationPrefixes = MediaCodecUtils.SOFTWARE_IMPLEMENTATION_PREFIXES;

    for (int i = 0; i < softwareImplementationPrefixes.length; i++) {
        if (codec.startsWith(softwareImplementationPrefixes[i])) {
              return true;
        }
    }
    return false;
  }

  private boolean isRange(int oldValue, int newValue) {
    // Inclusive tolerance of 8 pixels: for an old value of 1080 it accepts 1072 to 1088.
    if (newValue >= (oldValue - 8) && newValue <= (oldValue + 8)) {
        return true;
    }

    return false;
  }

  /**
   * Called by the monitor that init registers it with; it only sets a flag, so the response runs
   * later on the decoder thread in decode.
   */
  private DecoderMonitor.ErrorEvent mDecoderErrorEvent = new DecoderMonitor.ErrorEvent() {
    @Override
    public void onFrameError() {
        VRtcContext.logWrite(TAG, 6, "onFrameError.");
        mDecodeMaybeError.set(true);
    }
  };
}
