/*
 * Wraps an Android MediaCodec as a video decoder. initDecode builds an optional SurfaceTexture
 * output, then configures and starts the codec. decode copies each encoded frame into a codec
 * input buffer, and a dedicated output thread drains decoded buffers and hands them to the
 * registered callback. Output takes one of two paths: with a texture helper the buffer is rendered
 * to the surface and onFrame later forwards the texture, otherwise the bytes are copied into an
 * I420 buffer and delivered at once. Per-frame data travels from decode to the output thread
 * through the frameInfos queue in input order, while width, height, stride and slice height are
 * shared under dimensionLock.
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
import io.welvilio.vr.RenderFpsDetector;
import io.welvilio.vr.VideoDump;
import io.welvilio.vr.VideoFrameReleaseHelperV2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidVideoDecoder implements VideoDecoder, VideoSink {
  /**
   * MediaFormat keys read in reformat to pick up the padded layout and the crop rectangle of the
   * decoder output.
   */
  private static final String MEDIA_FORMAT_KEY_SLICE_HEIGHT = "slice-height";
  private static final String MEDIA_FORMAT_KEY_STRIDE = "stride";
  private static final String MEDIA_FORMAT_KEY_CROP_LEFT = "crop-left";
  private static final String MEDIA_FORMAT_KEY_CROP_RIGHT = "crop-right";
  private static final String MEDIA_FORMAT_KEY_CROP_BOTTOM = "crop-bottom";
  private static final String MEDIA_FORMAT_KEY_CROP_TOP = "crop-top";

  /**
   * Passed to dequeueInputBuffer in decodeInternal: 500000 µs lets one decode call block up to
   * half a second waiting for a free input slot.
   */
  private static final int DEQUEUE_INPUT_TIMEOUT_US = 500000;
  private static final int DEQUEUE_OUTPUT_BUFFER_TIMEOUT_US = 100000;
  /**
   * Maximum wait in releaseInternal for the output thread to finish; when it is exceeded the
   * release returns TIMEOUT.
   */
  private static final int MEDIA_CODEC_RELEASE_TIMEOUT_MS = 5000;

  /**
   * Pacing modes chosen in the constructor: NONE releases texture buffers at once, V1 posts
   * delayed releases to a handler thread, V2 hands buffers to a PacingHandler. The value from the
   * context is stored as-is, so a positive value other than these three matches none of the mode
   * branches.
   */
  private static final int PACING_MODE_NONE =1;
  private static final int PACING_MODE_V1 = 2;
  private static final int PACING_MODE_V2 = 3;

  private static final String seiHeaderType = "000165";

  // 构造传递进来的变量
  private final MediaCodecWrapperFactory mediaCodecWrapperFactory;
  private final String codecName;
  private final VideoCodecMimeType codecType;
  private final EglBase.Context sharedContext;

  /**
   * Thread checker for decoder thread methods
   */
  private ThreadUtils.ThreadChecker decoderThreadChecker;
  /**
   * Thread checker for output thread
   */
  private ThreadUtils.ThreadChecker outputThreadChecker;
  /**
   * Configured parameters
   */
  private int colorFormat;
  /**
   * Volatile because releaseInternal clears it on the decode thread while the output thread loops
   * on it; stopOnOutputThread clears it from the output thread itself.
   */
  private volatile boolean running;
  /**
   * Non-null only between a successful initDecodeInternal and releaseInternal; initDecodeInternal
   * refuses to start a second codec while it is set.
   */
  private Thread outputThread;

  private Surface surface;
  private MediaCodecWrapper codec;

  private SurfaceTextureHelper surfaceTextureHelper;
  private final BlockingDeque<Long> textureNs = new LinkedBlockingDeque<>();
  /**
   * Guards width, height, stride and sliceHeight, which reformat writes on the output thread and
   * decodeInternal, deliverTextureFrame and deliverByteFrame read.
   */
  private final Object dimensionLock = new Object();
  private int width;
  private int height;
  private int stride;
  private int sliceHeight;
  /**
   * Set once the output thread delivers a frame; from then on reformat treats a size change beyond
   * the tolerance as fatal instead of adopting it.
   */
  private boolean hasDecodedFirstFrame;
  /**
   * Set on every (re)init and whenever the monitor reports an output error; while true,
   * decodeInternal drops non-key frames with NO_OUTPUT.
   */
  private boolean keyFrameRequired;
  /**
   * Makes EVENT_RECEIVE_FIRST_FRAME fire once per decoder instance on the codec path; neither
   * release nor reinit resets it.
   */
  private boolean mIsReceiveFirstFrame = false;
  private int rotationDegrees;

  private final DecodedTextureQueue textureMetadataQueue = new DecodedTextureQueue();
  /**
   * Metadata of the buffer most recently rendered to the surface, held until onFrame consumes it.
   * Null means no render is outstanding, which modes NONE (without force-refresh) and V1 use to
   * avoid rendering a second buffer before the first texture arrives.
   */
  private volatile DecodedTextureMetadata renderedTextureMetadata;
  private final Object renderedTextureMetadataLock = new Object();

  /**
   * Written by the output thread when it stops on error or fails to release the codec;
   * releaseInternal logs and clears it after the join.
   */
  private volatile Exception shutdownException;
  /**
   * One object is reused for every EVENT_RECEIVE_FRAME report, its keys overwritten per frame.
   */
  JSONObject mJSONObject = new JSONObject();
  private VideoFrameReleaseHelperV2 videoFrameReleaseHelper;

  @Override
  public void pause(){}

  @Override
  public void startRender(){}

  /**
   * Validates colorFormat before storing anything, so an unsupported value throws and no decoder
   * is built. Force-refresh and pacing mode are read from the context only here, so later changes
   * to those settings do not affect this instance.
   */
  AndroidVideoDecoder(
      MediaCodecWrapperFactory mediaCodecWrapperFactory,
      String codecName,
      VideoCodecMimeType codecType,
      int colorFormat,
      EglBase.Context sharedContext) {
    if (!isSupportedColorFormat(colorFormat)) {
      VRtcContext.logWrite(TAG, 8, "Unsupported color format: " + colorFormat);
      throw new IllegalArgumentException("Unsupported color format: " + colorFormat);
    }
    VRtcContext.logWrite(TAG, 9, "ctor"
            + " name: " + codecName
            + " type: " + codecType
            + " color format: " + colorFormat
            + " context: " + sharedContext);
    this.mediaCodecWrapperFactory = mediaCodecWrapperFactory;
    this.codecName = codecName;
    this.codecType = codecType;
    this.colorFormat = colorFormat;
    this.sharedContext = sharedContext;
    frameInfos = new LinkedBlockingDeque<>();
    mDecoderMonitor = new DecoderMonitor();

    if (FrameTracker.ENABLE) {
      mFrameTracker = FrameTracker.getInstance();
    }
    mDecodeAdjust = DecodeAdjustManager.getInstance();
    mTextureTimingCache = new RenderFpsDetector();

    mIsForceRefresh = VRtcContext.isForceRefresh();


    // Non-positive values fall back to PACING_MODE_NONE; positive values are stored unchanged.
    int pacingMode = VRtcContext.pacingMode();
    if (pacingMode > 0) {
      this.pacingMode = pacingMode;
    } else {
      this.pacingMode = PACING_MODE_NONE;
    }

    VRtcContext.logWrite(TAG, 9, "PacingMode=" + this.pacingMode);

    // Both pacing modes use the release helper to compute release times.
    if (this.pacingMode == PACING_MODE_V1 || this.pacingMode == PACING_MODE_V2) {
      videoFrameReleaseHelper = new VideoFrameReleaseHelperV2(VRtcContext.getContext());
    }
  }

  /**
   * Instance field initializers run before the constructor body, so the constructor's assignment
   * is the value that stays.
   */
  private int pacingMode = PACING_MODE_NONE;

  /**
   * The thread calling initDecode becomes the only thread allowed to decode, because the thread
   * checker is created here. A texture path exists only when a shared EGL context was given and
   * the helper was created; otherwise surface stays null and output is copied as bytes. Any
   * exception, including one from helper creation, is reported and mapped to ERROR.
   */
  @Override
  public VideoCodecStatus initDecode(VideoDecoderSettings settings, VideoDecoder.Callback callback) {
    decoderThreadChecker = new ThreadUtils.ThreadChecker();
    this.callback = callback;
    try {
      if (sharedContext != null) {
        surfaceTextureHelper = createSurfaceTextureHelper();
        if (surfaceTextureHelper != null) {
          surface = new Surface(surfaceTextureHelper.getSurfaceTexture());
          surfaceTextureHelper.startListening(this);
        }
      }
      return initDecodeInternal(settings.width, settings.height);
    } catch (Exception e) {
      VRtcContext.onException(e);
      return VideoCodecStatus.ERROR;
    }
  }

  /**
   * Configures and starts the codec and the output thread; it is also the second half of
   * reinitDecode. With decoding disabled it only posts an init event and returns OK without
   * creating a codec, so decodeInternal must take its matching disabled branch.
   */
  private VideoCodecStatus initDecodeInternal(int width, int height) {

    if (VRtcContext.isDisableDecode()) {
      VRtcContext.postDecodeInitEvent(width, height, codecType);
      return VideoCodecStatus.OK;
    }

    decoderThreadChecker.checkIsOnValidThread();

    VRtcContext.logWrite(TAG, 8, "initDecodeInternal" +
                    " name: " + codecName +
                    " type: " + codecType +
                    " width: " + width +
                    " height: " + height + ", WELVILIO_VER:1.0.1, SHARE_LIB_VER:6.0.8");

    // A live output thread means a codec is already running; the caller gets FALLBACK_SOFTWARE
    // rather than a second codec.
    if (outputThread != null) {
      VRtcContext.logWrite(TAG, 6, "initDecodeInternal called while the codec is already running");
      return VideoCodecStatus.FALLBACK_SOFTWARE;
    }


    if (VRtcContext.getDumpVideo()) {
      mVideoDump = new VideoDump(VRtcContext.getContext(), codecType.name());
      mVideoDump.start();
    }

    if (mFrameTracker != null) {
      mFrameTracker.init();
    }

    mTextureTimingCache.clear();

    if (videoFrameReleaseHelper != null) {
      videoFrameReleaseHelper.onStarted();
    }

    // Zero in either dimension means the size is unknown; 1920x1080 lets the format be configured,
    // and reformat may adopt the real size before the first frame is delivered.
    if (width == 0 || height == 0) {
      width = 1920;
      height = 1080;
    }
    this.width = width;
    this.height = height;
    this.rotationDegrees = VRtcContext.getRotateDegree();

    // Stride and slice height start equal to the picture size and are replaced by reformat when
    // the output format reports padding.
    stride = width;
    sliceHeight = height;
    hasDecodedFirstFrame = false;
    // Every new codec starts out requiring a key frame, since it holds no reference frames.
    keyFrameRequired = true;
    // mDecoderErrorEvent lets the monitor raise mDecodeMaybeError, which the next decode call
    // checks.
    mDecoderMonitor.initDecoder(width, height, mDecoderErrorEvent);
    mDecodeAdjust.onDecodeInit(codecType.mimeType(), codecName, width, height);


    try {
      codec = mediaCodecWrapperFactory.createByCodecName(codecName);
    } catch (Exception e) {
      VRtcContext.logWrite(TAG, 6, "Cannot create media decoder " + codecName);
      return handleCreateCodecError(e);
    }


    try {
      VRtcContext.eventReport(
              VRtcContext.VRTCEngineEvent.EVENT_CODEC_CREATE,
              new JSONObject().put("codecName", codecName)
                      .put("mimeType", codecType.mimeType())
                      .put("width", width).put("height", height));
    } catch (JSONException e) {
      e.printStackTrace();
    }

    try {
      MediaFormat format = MediaFormat.createVideoFormat(codecType.mimeType(), width, height);
      // The color format only matters for byte-buffer output; with a surface the decoder renders
      // directly and the key is left out.
      if (surface == null) {
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, this.colorFormat);
      }

      // Low-latency settings are applied only to codecs whose name does not start with a known
      // software prefix.
      if(!isSoftWareCodec(codecName)) {
        LowlatencyHelper.configureLowlatency(format, codecName);
      }

      codec.configure(format, surface, null, 0);
      codec.start();
    } catch (IllegalStateException | IllegalArgumentException e) {
      VRtcContext.logWrite(TAG, 6, "initDecode failed, exception:" + e.getMessage());
      try {
        codec.stop();
      } catch (Exception exp) {
        exp.printStackTrace();
      }
      try {
        codec.release();
      } catch (Exception exp) {
        exp.printStackTrace();
      }

      if (isSoftWareCodec(codecName)) {
        releaseInternal();
        return VideoCodecStatus.ERROR;
      }
      VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_MEDIACODEC_CONFIG_ERR, "DirectVideoDecoder throw:" + Log.getStackTraceString(e));

      try {
        codec = mediaCodecWrapperFactory.createByCodecName(codecName);
      } catch (Exception ex) {
        VRtcContext.logWrite(TAG, 6, "Cannot create media decoder=>Retry: " + codecName);
        releaseInternal();
        return handleCreateCodecError(e);
      }

      try {
        MediaFormat format = MediaFormat.createVideoFormat(codecType.mimeType(), width, height);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          format.setInteger(MediaFormat.KEY_MAX_WIDTH, width);
          format.setInteger(MediaFormat.KEY_MAX_HEIGHT, height);
        }
        VRtcContext.logWrite(TAG, 3, "codec.configure surface = " +surface);
        codec.configure(format, surface, null, 0);
        codec.start();
      }catch (Exception ex) {
        try {
          codec.stop();
        } catch (Exception exp) {
          exp.printStackTrace();
        }
        try {
          codec.release();
        } catch (Exception exp) {
          exp.printStackTrace();
        }
        // releaseInternal nulls codec, so a later decode reports UNINITIALIZED, and shuts down the
        // dump, tracker, monitor and release helper started above.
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

  /**
   * Maps the adjust manager's strategy for a creation failure to a status. The error type is fixed
   * at 1, and any strategy other than FALLBACK_SOFTWARE or RETRY_ONLY becomes ERROR.
   */
  private VideoCodecStatus handleCreateCodecError(Throwable e) {
    DecodeStrategy decodeStrategy = mDecodeAdjust.onCreateDecoderException(1, e);
    if (decodeStrategy.reason == DecodeStrategy.FALLBACK_SOFTWARE) {
      return VideoCodecStatus.FALLBACK_SOFTWARE;
    } else if (decodeStrategy.reason == DecodeStrategy.RETRY_ONLY) {
      return VideoCodecStatus.RETRY_CREATE_DECODER;
    }
    return VideoCodecStatus.ERROR;
  }

  /**
   * Any unexpected exception from decodeInternal is reported to the context and surfaces as ERROR
   * instead of reaching the caller.
   */
  @Override
  public VideoCodecStatus decode(EncodedImage frame, DecodeInfo info) {
    try {
      return decodeInternal(frame, info);
    } catch (Exception e) {
      VRtcContext.onException(e);
      return VideoCodecStatus.ERROR;
    }
  }

  /**
   * Validates the frame, reinitializes the codec when the encoded size or rotation changed, and
   * enforces the key-frame rule. It then copies the payload into a free input buffer and queues
   * it, using the capture time in microseconds as presentation time. A FrameInfo is offered just
   * before queueing, and the output thread pairs it with the next decoded buffer by order only,
   * not by timestamp.
   */
  private VideoCodecStatus decodeInternal(EncodedImage frame, DecodeInfo info) {
    long revNs = System.nanoTime();
    // Holds microseconds: a capture time of 2,000,000,000 ns becomes 2,000,000. This is the codec
    // presentation time and the key used by the tracker and the timing cache.
    long playNsNoAdjust = TimeUnit.NANOSECONDS.toMicros(frame.captureTimeNs);


    if (mFrameTracker != null) {
      mFrameTracker.onFrameRev(playNsNoAdjust, revNs/1000);
    }

    // With decoding disabled, nothing is decoded here. SEI data is parsed, the receive and both
    // first-frame events are reported on every call, and the raw buffer goes to
    // postDecodeFrameEvent, whose non-null status is returned in place of OK.
    if (VRtcContext.isDisableDecode()) {
      SeiHelper.handleSeiData(frame.buffer, codecType, frame.buffer.remaining(), true);

      try {
        mJSONObject.put("size", frame.buffer.remaining());
        mJSONObject.put("actualWidth", frame.encodedWidth);
        mJSONObject.put("actualHeight", frame.encodedHeight);
        mJSONObject.put("revNs", revNs);
        VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RECEIVE_FRAME, mJSONObject);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RECEIVE_FIRST_FRAME, 0);
      VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RENDER_FIRST_FRAME, 0);
      VideoCodecStatus ret = VRtcContext.postDecodeFrameEvent(
              frame.buffer, frame.encodedWidth, frame.encodedHeight, frame.frameType.ordinal());
      if (ret != null) return ret;
      return VideoCodecStatus.OK;
    }


    // From here on the codec path runs only on the thread that called initDecode.
    decoderThreadChecker.checkIsOnValidThread();
    if (codec == null || callback == null) {
      VRtcContext.logWrite(TAG, 9, "decode uninitalized, codec: " + (codec != null)
              + ", callback: " + callback);
      return VideoCodecStatus.UNINITIALIZED;
    }

    if (frame.buffer == null) {
      VRtcContext.logWrite(TAG, 6, "decode() - no input data");
      return VideoCodecStatus.ERR_PARAMETER;
    }

    // Measured before the buffer is consumed; size is later the byte count passed to
    // queueInputBuffer.
    int size = frame.buffer.remaining();
    if (size == 0) {
      VRtcContext.logWrite(TAG, 6, "decode() - input buffer empty");
      return VideoCodecStatus.ERR_PARAMETER;
    }

    try {
      mJSONObject.put("size", size);
      mJSONObject.put("actualWidth", frame.encodedWidth);
      mJSONObject.put("actualHeight", frame.encodedHeight);

      mJSONObject.put("revNs", revNs);
      VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RECEIVE_FRAME, mJSONObject);
    } catch (JSONException e) {
      e.printStackTrace();
    }


    if (!mIsReceiveFirstFrame) {
      VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RECEIVE_FIRST_FRAME, null);
      mIsReceiveFirstFrame = true;
    }
    // Load dimensions from shared memory under the dimension lock.
    int width;
    int height;
    // Copied under the lock because reformat on the output thread may change them.
    synchronized (dimensionLock) {
      width = this.width;
      height = this.height;
    }

    // A product of zero means the frame carries no encoded size, so the size check below is
    // skipped; a 1280x720 frame gives 921600 and is compared with the configured size.
    boolean isEncodeW_H = frame.encodedWidth * frame.encodedHeight > 0;

    // Unless the context disables it, a frame whose encoded size differs from the current one
    // forces a full release and reinit at the new size. A non-OK result from reinit is returned
    // and this frame is dropped.
    if (!VRtcContext.isDecodeHwChangeDoNotReInit() && isEncodeW_H) {
      if (frame.encodedWidth != width || frame.encodedHeight != height) {
        VRtcContext.logWrite(TAG, 3, "frame.encodeWidth = " + frame.encodedWidth + ", frame.encodedHeight = " + frame.encodedHeight
                + ", width = " + width + ", height = " + height);
        VideoCodecStatus ret = reinitDecode(frame.encodedWidth, frame.encodedHeight);
        if (ret != VideoCodecStatus.OK) {
          return ret;
        }
      }
    }

    // A rotation change also forces a reinit with the frame's encoded size, where a zero size
    // becomes 1920x1080. initDecodeInternal re-reads the rotation, so the check passes on the next
    // frame.
    if (VRtcContext.getRotateDegree() != rotationDegrees) {
      VRtcContext.logWrite(TAG, 3, "VRtcContext.getRotateDegree=" + VRtcContext.getRotateDegree()
              + ", rotationDegrees=" + rotationDegrees);

      VideoCodecStatus ret = reinitDecode(frame.encodedWidth, frame.encodedHeight);
      if (ret != VideoCodecStatus.OK) {
        return ret;
      }
    }

    // A reinit sets keyFrameRequired again, so a delta frame that triggered the reinit is dropped
    // here with NO_OUTPUT.
    if (keyFrameRequired) {
      if (frame.frameType != EncodedImage.FrameType.VideoFrameKey) {
        VRtcContext.logWrite(TAG, 6, "decode() - key frame required first");
        return VideoCodecStatus.NO_OUTPUT;
      } else {
        VRtcContext.logWrite(TAG, 4, "decode() - key frame received.");
      }
    }

    mDecoderMonitor.decodeInput(frame.frameType == EncodedImage.FrameType.VideoFrameKey);

    // compareAndSet consumes the flag set by the monitor callback, so each raised flag leads to
    // one handleFrameRateLow consultation.
    if(mDecodeMaybeError.compareAndSet(true,false)) {
      VideoCodecStatus ret = handleFrameRateLow();
      if (ret != VideoCodecStatus.OK) {
        return ret;
      }
    }

    // The error codes 1 to 5 passed to the monitor and to handleDecodeError name the failing step:
    // dequeue exception, no free buffer, getInputBuffers failure, buffer too small, and queue
    // failure.
    int index;
    try {
      index = codec.dequeueInputBuffer(/* timeoutUs= */ DEQUEUE_INPUT_TIMEOUT_US);
    } catch (IllegalStateException e) {
      VRtcContext.logWrite(TAG, 6, "dequeueInputBuffer failed" + Log.getStackTraceString(e));

      mDecoderMonitor.dequeueInputError(1);
      return handleDecodeError(1, e);
    }
    // A negative index means no input buffer freed up within the timeout.
    if (index < 0) {
      VRtcContext.logWrite(TAG, 6, "decode() - no HW buffers available; decoder falling behind");
      mDecoderMonitor.dequeueInputError(2);
      return handleDecodeError(2, null);
    }
    if (mFrameTracker != null) {
      mFrameTracker.onCodecDeque(playNsNoAdjust, System.nanoTime()/1000);
    }

    ByteBuffer buffer;
    try {
      buffer = codec.getInputBuffers()[index];
    } catch (IllegalStateException e) {
      VRtcContext.logWrite(TAG, 6, "getInputBuffers failed" + Log.getStackTraceString(e));

      mDecoderMonitor.dequeueInputError(3);
      return handleDecodeError(3, e);
    }

    // An empty buffer is queued so the dequeued slot goes back to the codec; the frame then fails
    // through handleDecodeError with type 4.
    if (buffer.capacity() < size) {
      VRtcContext.logWrite(TAG, 6, "decode() - HW buffer too small");
      try {
        codec.queueInputBuffer(index, 0, 0, 0, 0);
      } catch (IllegalStateException e) {
        VRtcContext.logWrite(TAG, 6, "queueInputBuffer(empty) failed" + Log.getStackTraceString(e));
      }
      mDecoderMonitor.dequeueInputError(4);
      return handleDecodeError(4, null);
    }

    // When dumping, the bytes are copied out once, the source position is restored, and the same
    // array goes to both the dump and the codec buffer. Otherwise put consumes frame.buffer
    // directly.
    if (VRtcContext.getDumpVideo()) {
      int originPosition = frame.buffer.position();
      byte[] dst = new byte[frame.buffer.remaining()];
      frame.buffer.get(dst);
      ((Buffer) frame.buffer).position(originPosition);
      mVideoDump.write(dst);
      buffer.put(dst);
    } else {
      buffer.put(frame.buffer);
    }

    // SEI is scanned in the codec input buffer after the copy; size tells the helper how many
    // bytes were written.
    SeiHelper.handleSeiData(buffer, codecType, size, false);

    // Offered before queueInputBuffer so the entry exists by the time the output thread could poll
    // it; if queueing fails it is taken back out.
    frameInfos.offer(new FrameInfo(revNs, SystemClock.elapsedRealtime(), frame.rotation, frame.getTiming()));

    try {
      if (mFrameTracker != null) {
        mFrameTracker.onStartDecode(playNsNoAdjust, System.nanoTime()/1000);
      }
      // Keyed by the same microsecond presentation time, so onFrame can find the timing from the
      // texture timestamp.
      mTextureTimingCache.queueInputBuffer(playNsNoAdjust, frame.getTiming());
      codec.queueInputBuffer(index, 0, size, playNsNoAdjust, 0 /* flags */);
    } catch (IllegalStateException e) {

      VRtcContext.logWrite(TAG, 6, "queueInputBuffer failed" + Log.getStackTraceString(e));

      // pollLast removes only the entry offered moments ago, which is the newest in the deque, and
      // leaves older pending entries in order.
      frameInfos.pollLast();
      mDecoderMonitor.dequeueInputError(5);

      return handleDecodeError(5, e);
    }

    // Cleared only after a key frame has been queued successfully.
    if (keyFrameRequired) {
      keyFrameRequired = false;
    }

    ++framesDecoded;
    return VideoCodecStatus.OK;
  }

  //打印buffer状态
  public String log(ByteBuffer byteBuffer) {
    // Only reads position, limit and capacity, so logging leaves the buffer state unchanged.
    StringBuilder sb = new StringBuilder();
    sb.append("position:").append(byteBuffer.position()).append(",")
            .append("limit:").append(byteBuffer.limit()).append(",")
            .append("capacity").append(byteBuffer.capacity());
    return sb.toString();
  }

  /**
   * CHANGE_ENCODE and REDUCE_RESOLUTION map to OK even though this frame was not queued, so the
   * caller sees no error for it. Every other strategy except FALLBACK_SOFTWARE gives ERROR.
   */
  private VideoCodecStatus handleDecodeError(int errorType, Throwable e) {
    DecodeStrategy decodeStrategy = mDecodeAdjust.onDecodeException(errorType, null, e);
    if (decodeStrategy.reason == DecodeStrategy.FALLBACK_SOFTWARE) {
      return VideoCodecStatus.FALLBACK_SOFTWARE;
    } else if (decodeStrategy.reason == DecodeStrategy.CHANGE_ENCODE) {
      return VideoCodecStatus.OK;
    } else if (decodeStrategy.reason == DecodeStrategy.REDUCE_RESOLUTION) {
      return VideoCodecStatus.OK;
    }
    return VideoCodecStatus.ERROR;
  }

  /**
   * RETRY_ONLY becomes ERROR here, unlike handleCreateCodecError where it asks for decoder
   * recreation; any other strategy lets the frame continue.
   */
  private VideoCodecStatus handleFrameRateLow() {
    DecodeStrategy decodeStrategy = mDecodeAdjust.onDecodeRateLow();
    if (decodeStrategy.reason == DecodeStrategy.FALLBACK_SOFTWARE) {
      return VideoCodecStatus.FALLBACK_SOFTWARE;
    } else if (decodeStrategy.reason == DecodeStrategy.RETRY_ONLY) {
      return VideoCodecStatus.ERROR;
    }
    return VideoCodecStatus.OK;
  }

  /**
   * 将字节数组输出为十六进制字符串，便于日志排查
   */
  public static String toHexStringForLog(byte[] buffer) {
    StringBuilder sb = new StringBuilder();
    if (buffer != null) {
      for (int i = 0; i < buffer.length; i++) {
        String hex = Integer.toHexString(buffer[i] & 0xFF);
        //不足两位补零
        hex += " ";
        // The space is appended first, so a one-digit value has length 2 here; 0x0A becomes "a "
        // and then "0a ".
        if (hex.length() == 2) {
          hex = "0" + hex;
        }
        sb.append(hex);
      }
    }
    return sb.toString();
  }

  /**
   * 判断当前序号是否为sei数据负载
   */
  public boolean isSeiData(int i, byte inputData) {
    //sei负载 00 00 00 01 06 05
    byte[] seiArray = {0, 0, 0, 1, 6, 5};
    // Compares the byte at position i with the fixed start-code pattern; any index outside 0 to 5
    // returns false.
    if (i >= 0 && i <= 5 && inputData == seiArray[i]) {
        return true;
    } else {
      return false;
    }
  }

  @Override
  public String getImplementationName() {
    return codecName;
  }

  /**
   * Stops the codec through releaseInternal, then tears down the surface and texture helper, drops
   * the callback and queued per-frame data, and frees pooled I420 buffers. A status such as
   * TIMEOUT from releaseInternal is returned only after the rest of the cleanup has run.
   */
  @Override
  public VideoCodecStatus release() {
    try {
      VRtcContext.logWrite(TAG, 3, "release..");
      VideoCodecStatus ret = releaseInternal();
      if (surface != null) {
        releaseSurface();
        surface = null;
      }
      if (surfaceTextureHelper != null) {
        surfaceTextureHelper.stopListening();
        surfaceTextureHelper.dispose();
        surfaceTextureHelper = null;
      }
      // Cleared under the same lock that onFrame and the render paths use.
      synchronized (renderedTextureMetadataLock) {
        renderedTextureMetadata = null;
      }
      callback = null;
      frameInfos.clear();
      mTextureTimingCache.clear();
      I420BufferPool.getInstance().releaseAll();
      return ret;
    } catch (Exception e) {
      VRtcContext.onException(e);
      return VideoCodecStatus.ERROR;
    }
  }

  /**
   * Clears running so the output loop exits, then waits up to MEDIA_CODEC_RELEASE_TIMEOUT_MS for
   * the output thread, which stops and releases the codec itself. codec and outputThread are
   * nulled in finally even on timeout. On timeout, though, the method returns before the dump,
   * tracker, monitor and release helper are shut down.
   */
  private VideoCodecStatus releaseInternal() {
    try {
      running = false;
      if (outputThread != null) {
        if (!ThreadUtils.joinUninterruptibly(
            outputThread, MEDIA_CODEC_RELEASE_TIMEOUT_MS)) {
          // Log an exception to capture the stack trace and turn it into a TIMEOUT error.
          VRtcContext.logWrite(TAG, 6, "Media decoder release timeout" + Log.getStackTraceString(new RuntimeException()));
          return VideoCodecStatus.TIMEOUT;
        }
        // A stored shutdown exception is logged and cleared; the returned status stays OK.
        if (shutdownException != null) {
          // Log the exception and clear it.
          VRtcContext.logWrite(TAG, 6, "Media decoder release error" + Log.getStackTraceString(new RuntimeException(shutdownException)));
          shutdownException = null;
        }
      }
    } finally {
      codec = null;
      outputThread = null;
    }

    if(VRtcContext.getDumpVideo()) {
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

  /**
   * Full restart used for size and rotation changes; a non-OK release such as TIMEOUT is returned
   * without creating the new codec.
   */
  private VideoCodecStatus reinitDecode(int newWidth, int newHeight) {
    decoderThreadChecker.checkIsOnValidThread();
    VideoCodecStatus status = releaseInternal();
    if (status != VideoCodecStatus.OK) {
      return status;
    }
    return initDecodeInternal(newWidth, newHeight);
  }

  /**
   * Each run sets up the pacing machinery for the mode on this thread and calls
   * deliverDecodedFrame until running is cleared. It then shuts down the pacing threads and stops
   * and releases the codec here, on the thread that drained it.
   */
  private Thread createOutputThread() {
    return new Thread("AndroidVideoDecoder.outputThread") {
      @Override
      public void run() {
        // The checker binds to this thread, so deliverDecodedFrame, reformat and the stop and
        // release helpers may only run here.
        outputThreadChecker = new ThreadUtils.ThreadChecker();
        if (pacingMode == PACING_MODE_V1) {
          HandlerThread thread = new HandlerThread("release");
          thread.start();
          mReleaseHandler = new Handler(thread.getLooper());

        } else if (pacingMode == PACING_MODE_V2) {
          // The PacingHandler captures the codec at thread start; after a reinit, the new thread
          // builds a new handler around the new codec.
          mPacingHandler = new PacingHandler(codec);
          mPacingHandler.start();
        }

        while (running) {
          deliverDecodedFrame();
        }

        // Looper.quit drops delayed releases that have not yet run. join then waits for the
        // handler thread to exit before the codec is stopped and released.
        if (mReleaseHandler != null) {
          mReleaseHandler.getLooper().quit();
          try {
            mReleaseHandler.getLooper().getThread().join();
          } catch (InterruptedException e) {
            throw new RuntimeException(e);
          }
        }

        if (mPacingHandler != null) {
          mPacingHandler.release();
        }
        releaseCodecOnOutputThread();
      }
    };
  }

  /**
   * One pass of the output loop. It dequeues at most one buffer, handles a format change, pairs
   * the buffer with the oldest FrameInfo, and routes it to the texture or byte path. Any exception
   * ends the loop through stopOnOutputThread, so the codec is released and the error is logged at
   * the next releaseInternal.
   */
  protected void deliverDecodedFrame() {
    outputThreadChecker.checkIsOnValidThread();
    try {
      MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
      // Block until an output buffer is available (up to 100 milliseconds).  If the timeout is
      // exceeded, deliverDecodedFrame() will be called again on the next iteration of the output
      // thread's loop.  Blocking here prevents the output thread from busy-waiting while idle.
      int index = codec.dequeueOutputBuffer(info, DEQUEUE_OUTPUT_BUFFER_TIMEOUT_US);
      // A format change carries no frame; reformat updates the shared dimensions and the pass
      // ends.
      if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
        reformat(codec.getOutputFormat());
        return;
      }

      // The monitor sees every dequeue result, including negative codes; a non-zero error type
      // makes the decode side wait for a new key frame.
      int decodeErrorType = mDecoderMonitor.outputRender(index);
      if (decodeErrorType != 0) {
        keyFrameRequired = true;
      }

      // Other negative results, such as a timeout, carry no buffer to release.
      if (index < 0) {
        VRtcContext.logWrite(TAG, 3, "dequeueOutputBuffer returned " + index);
        return;
      }

      long endDecodeNs = System.nanoTime();
      if (mFrameTracker != null) {
        mFrameTracker.onFinishDecode(info.presentationTimeUs, endDecodeNs/1000);
      }
      // MS
      long endDecodeMs = TimestampAligner.getRtcTimeNanos() / 1000_000;


      // The oldest queued FrameInfo is taken as the match for this output. With no entry, rotation
      // 0 and a null decode time and timing are used.
      FrameInfo frameInfo = frameInfos.poll();
      Integer decodeTimeMs;
      int rotation;
      VideoFrameTiming timing;
      long nowTimeMs = SystemClock.elapsedRealtime();
      if (frameInfo != null) {
        // Elapsed-realtime milliseconds between queueing and this dequeue: queued at 10,000 and
        // dequeued at 10,016 gives 16.
        decodeTimeMs = (int) (nowTimeMs - frameInfo.decodeStartTimeMs);
        rotation = frameInfo.rotation;
        timing = frameInfo.getTiming();
        if (timing != null) {
          timing.setDecodeEndMs(endDecodeMs);
        }
        PerfMonitor.onDecodeFinished(info.presentationTimeUs, nowTimeMs, frameInfo.decodeStartTimeMs);
      } else {
        rotation = 0;
        decodeTimeMs = null;
        timing=null;
      }

      VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_DECODED_FRAME, new Object[] { endDecodeNs, decodeTimeMs });
      // From now on reformat treats size changes outside the tolerance as fatal.
      hasDecodedFirstFrame = true;

      if (surfaceTextureHelper != null) {
        deliverTextureFrame(index, info, rotation, decodeTimeMs, frameInfo != null ? frameInfo.receivedTimeNs : 0,timing);
      } else {
        deliverByteFrame(index, info, rotation, decodeTimeMs,timing);
      }

    } catch (Exception e) {
      VRtcContext.logWrite(TAG, 6, "deliverDecodedFrame failed" + Log.getStackTraceString(e));
      stopOnOutputThread(e);
    }
  }

  /**
   * Renders a buffer to the decoder surface according to the pacing mode. The texture later
   * arrives in onFrame, which matches it with renderedTextureMetadata in modes NONE and V1, or
   * notifies the PacingHandler in V2.
   */
  private void deliverTextureFrame(final int index, final MediaCodec.BufferInfo info, final int rotation,
      final Integer decodeTimeMs, long receivedTimeNs,VideoFrameTiming timing) {
    // Load dimensions from shared memory under the dimension lock.
    final int width;
    final int height;
    synchronized (dimensionLock) {
      width = this.width;
      height = this.height;
    }
    // Mode NONE renders at once. Unless force-refresh is on, a buffer that arrives while a
    // previous render has not yet reached onFrame is released without rendering.
    if (pacingMode == PACING_MODE_NONE) {
      synchronized (renderedTextureMetadataLock) {
        if(!mIsForceRefresh && renderedTextureMetadata != null) {
          codec.releaseOutputBuffer(index, false);
          return;
        }

        // Size and rotation are set on the helper before the buffer is released, so the resulting
        // texture frame carries them.
        surfaceTextureHelper.setTextureSize(width, height);
        surfaceTextureHelper.setFrameRotation(rotation);
        renderedTextureMetadata =
            new DecodedTextureMetadata(info.presentationTimeUs, decodeTimeMs);

        if (mFrameTracker != null) {
          mFrameTracker.onReleaseOutput(info.presentationTimeUs, System.nanoTime()/1000);
        }
        codec.releaseOutputBuffer(index, true /* render */);
      }

    } else if (pacingMode == PACING_MODE_V1) {
      if (videoFrameReleaseHelper != null) {
        long packageReceiveTs = receivedTimeNs;
        long now = System.nanoTime();
        // releaseTimeV1 is an absolute System.nanoTime target. The delay below converts target
        // minus now from ns to ms, so 33,000,000 ns ahead gives 33 ms. A target in the past gives
        // a zero or negative delay, which postDelayed runs as soon as possible.
        long releaseTimeV1 = videoFrameReleaseHelper.adjustReleaseTime_v1(info.presentationTimeUs, packageReceiveTs,now, decodeTimeMs);
        // 平滑处理结束时间戳
        if (mFrameTracker != null) {
          mFrameTracker.onPacingRelease(info.presentationTimeUs, releaseTimeV1/1000);
        }
        mReleaseHandler.postDelayed(() -> {
          synchronized (renderedTextureMetadataLock) {
            try {
              // Applies the same one-outstanding-render rule as mode NONE, but checks it when the
              // delayed task runs; force-refresh is not consulted here.
              if (renderedTextureMetadata == null) {

                // render the buffer
                surfaceTextureHelper.setTextureSize(width, height);
                surfaceTextureHelper.setFrameRotation(rotation);
                renderedTextureMetadata =
                        new DecodedTextureMetadata(info.presentationTimeUs, decodeTimeMs);

                if (mFrameTracker != null) {
                  mFrameTracker.onReleaseOutput(info.presentationTimeUs, System.nanoTime()/1000);
                }
                // codec is null once releaseInternal has run; the buffer is then left untouched.
                if (codec != null) {
                  codec.releaseOutputBuffer(index, true /* render */);
                  PerfMonitor.releaseOutputBuffer(true, info.presentationTimeUs * 1000, System.nanoTime());
                }

              } else {
                // skip rendering since previous buffer isn't rendered
                if (codec != null) {
                  codec.releaseOutputBuffer(index, false /* render */);
                  PerfMonitor.releaseOutputBuffer(false, 0, 0);
                }
              }

            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }, (releaseTimeV1 - now) / (1000*1000));
      }
    } else if (pacingMode == PACING_MODE_V2) {
      // V2 sets size and rotation at once and passes the buffer index, computed release time and
      // rate flags to the PacingHandler instead of releasing the buffer here.
      surfaceTextureHelper.setTextureSize(width, height);
      surfaceTextureHelper.setFrameRotation(rotation);
      long now = System.nanoTime();
      VideoFrameReleaseHelperV2.ReleaseInfo releaseInfo = videoFrameReleaseHelper.adjustReleaseTime_v3(info.presentationTimeUs, receivedTimeNs, now, decodeTimeMs);
      mPacingHandler.onReleaseOutput(info.presentationTimeUs, now, releaseInfo.releaseNs, releaseInfo.x2, releaseInfo.is120HighRate, index);
    }
  }


  /**
   * Called by the texture helper for each texture produced from a rendered buffer. In modes NONE
   * and V1 it recovers the presentation and decode time of that render; in V2 it notifies the
   * PacingHandler. It then looks up the frame timing by microsecond timestamp and passes the frame
   * to the callback.
   */
  @Override
  public void onFrame(VideoFrame frame) {
    mDecoderMonitor.onTextureFrame();
    // A 5 ms decode time is used when no render metadata is available; force-refresh uses 10 and
    // keeps the texture's own timestamp.
    Object decodeTimeMs = Integer.valueOf(5);
    long timeStampNs = frame.getTimestampNs();

    if (pacingMode == PACING_MODE_NONE || pacingMode == PACING_MODE_V1) {
      synchronized (renderedTextureMetadataLock) {
        if(mIsForceRefresh) {
          decodeTimeMs = Integer.valueOf(10);
          timeStampNs = frame.getTimestampNs();
        } else if(renderedTextureMetadata != null) {
          decodeTimeMs = renderedTextureMetadata.decodeTimeMs;
          // Microseconds become nanoseconds, so 2,000,000 µs gives 2,000,000,000 ns, and the frame
          // carries the capture-based time rather than the surface texture's.
          timeStampNs = renderedTextureMetadata.presentationTimestampUs*1000;
        }
        // Clearing the metadata frees the render slot, so the next decoded buffer may be rendered.
        renderedTextureMetadata = null;
      }
    } else if (pacingMode == PACING_MODE_V2) {
      mPacingHandler.onTextureUpdate(frame.getTimestampNs()/1000);
    }

    // The key is in microseconds, matching what decodeInternal stored with queueInputBuffer.
    VideoFrameTiming frameTiming = (VideoFrameTiming) mTextureTimingCache.removeFrameInfo(timeStampNs/1000);
    VideoFrame videoFrame = new VideoFrame(frame.getBuffer(), frame.getRotation(),
            timeStampNs, frameTiming);
    PerfMonitor.onDecodedFrameCallback(timeStampNs);
    // The last argument flags a backlog when more than two timing entries remain cached; three
    // entries give true.
    callback.onDecodedFrame(videoFrame, (Integer) decodeTimeMs, null, mTextureTimingCache.cacheSize() > 2);

  }


  /**
   * Copies a decoded buffer into a new I420 buffer, releases the codec buffer before calling back,
   * and releases the frame after the callback returns. A buffer smaller than width*height*3/2
   * bytes, which is 1,382,400 for 1280x720, is skipped.
   */
  private void deliverByteFrame(int index, MediaCodec.BufferInfo info, int rotation, Integer decodeTimeMs, VideoFrameTiming timing) {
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

    // A 4:2:0 frame needs a full luma plane plus two quarter-size chroma planes, which is 1.5
    // bytes per pixel.
    if(info.size < width * height * 3 / 2) {
      VRtcContext.logWrite(TAG, 6, "Insufficient output buffer size: " + info.size);
      return;
    }
    // With height 720, width 1280, a reported stride of 1344 and a 1,382,400-byte buffer,
    // 1344*720*3/2 = 1,451,520 is too large. The stride therefore becomes 1,382,400*2/(720*3) =
    // 1280.
    if (info.size < stride * height * 3 / 2 && sliceHeight == height && stride > width) {
      // The reported stride is larger than the buffer allows; derive it from the buffer size.
      stride = info.size * 2 / (height * 3);
    }

    // position and limit select the valid region, and slice makes it start at index 0 for the copy
    // helpers.
    ByteBuffer outBuffer = codec.getOutputBuffers()[index];
    ((Buffer) outBuffer).position(info.offset);
    ((Buffer) outBuffer).limit(info.offset + info.size);
    ByteBuffer dataBuffer = outBuffer.slice();

    VideoFrame.Buffer frameBuffer;
    if (colorFormat == CodecCapabilities.COLOR_FormatYUV420Planar) {
      frameBuffer = copyI420Buffer(
          dataBuffer, stride, sliceHeight, width, height);
    } else {
      frameBuffer = copyNV12ToI420Buffer(
          dataBuffer, stride, sliceHeight, width, height);
    }

    // Released only after the copy, since the I420 buffer now holds its own copy of the pixels.
    codec.releaseOutputBuffer(index, false);

    // The playback timestamp in ns is derived from the µs presentation time.
    long playTs = info.presentationTimeUs * 1000;
    VideoFrame frame = new VideoFrame(frameBuffer, rotation, playTs, timing);
    callback.onDecodedFrame(frame, decodeTimeMs, null, false);

    if (FrameTracker.ENABLE) {
      FrameTracker.getInstance().onTextureFrame(playTs/1000, System.nanoTime()/1000);
    }

    // Drops this method's reference once the callback has returned.
    frame.release();
  }

  /**
   * NV12 stores interleaved U and V after the luma plane. The wrapper gets no release callback,
   * because the caller releases the codec buffer itself, and it is converted to I420.
   */
  private VideoFrame.Buffer copyNV12ToI420Buffer(
      ByteBuffer buffer, int stride, int sliceHeight, int width, int height) {
    return new NV12Buffer(width, height, stride, sliceHeight, buffer, null /* releaseCallback */)
        .toI420();
  }

  /**
   * Copies a planar 4:2:0 buffer laid out with the given stride and slice height into a freshly
   * allocated I420 buffer. Y takes stride*sliceHeight bytes, and U and V each use half the stride
   * and half the slice height.
   */
  private VideoFrame.Buffer copyI420Buffer(
      ByteBuffer buffer, int stride, int sliceHeight, int width, int height) {
    // Chroma stride is stride/2, so an odd stride is rejected before any copy starts.
    if (stride % 2 != 0) {
      throw new AssertionError("Stride is not divisible by two: " + stride);
    }

    // With an odd |sliceHeight| the last chroma line is copied separately below.
    final int chromaHeight = (sliceHeight % 2 == 0) ? (height + 1) / 2 : height / 2;

    final int chromaStride = stride / 2;

    final int yPos = 0;
    // With stride 1280, height and sliceHeight 720, chromaHeight is 360, and yEnd = uPos =
    // 921,600. uEnd = vPos = 921,600 + 640*360 = 1,152,000, and vEnd = 1,382,400.
    final int yEnd = yPos + stride * height;
    final int uPos = yPos + stride * sliceHeight;
    final int uEnd = uPos + chromaStride * chromaHeight;
    final int vPos = uPos + chromaStride * sliceHeight / 2;
    final int vEnd = vPos + chromaStride * chromaHeight;
    VideoFrame.I420Buffer frameBuffer = allocateI420Buffer(width, height);

    ((Buffer) buffer).limit(yEnd);
    ((Buffer) buffer).position(yPos);
    copyPlane(buffer.slice(), stride, frameBuffer.getDataY(), frameBuffer.getStrideY(), width, height);

    ((Buffer) buffer).limit(uEnd);
    ((Buffer) buffer).position(uPos);
    copyPlane(buffer.slice(), chromaStride, frameBuffer.getDataU(),
            frameBuffer.getStrideU(), (width + 1) / 2, chromaHeight);

    // With an odd slice height only height/2 rows went through copyPlane. Here source row
    // chromaHeight-1 is copied once more, up to the uEnd limit, into destination row chromaHeight.
    if (sliceHeight % 2 == 1) {
      ((Buffer) buffer).position(uPos + chromaStride * (chromaHeight - 1)); // Seek to beginning of last line.
      ByteBuffer dataU = frameBuffer.getDataU();
      ((Buffer) dataU).position(frameBuffer.getStrideU() * chromaHeight); // Seek to beginning of
      // last line.
      dataU.put(buffer); // Copy last line.
    }

    ((Buffer) buffer).limit(vEnd);
    ((Buffer) buffer).position(vPos);
    copyPlane(buffer.slice(), chromaStride, frameBuffer.getDataV(), frameBuffer.getStrideV(),
            (width + 1) / 2, chromaHeight);

    if (sliceHeight % 2 == 1) {
      ((Buffer) buffer).position(vPos + chromaStride * (chromaHeight - 1)); // Seek to beginning of last line.
      ByteBuffer dataV = frameBuffer.getDataV();
      ((Buffer) dataV).position(frameBuffer.getStrideV() * chromaHeight); // Seek to beginning of
      // last line.
      dataV.put(buffer); // Copy last line.
    }


    return frameBuffer;
  }

  /**
   * Reads the new size from the crop rectangle when all four crop keys are present, otherwise from
   * width and height. It then updates the color format for byte output, and the stride and slice
   * height. Crop bounds are inclusive, so right 1279 and left 0 give width 1280.
   */
  private void reformat(MediaFormat format) {
    outputThreadChecker.checkIsOnValidThread();
    VRtcContext.logWrite(TAG, 3, "Decoder format changed: " + format.toString());
    final int newWidth;
    final int newHeight;
    if (format.containsKey(MEDIA_FORMAT_KEY_CROP_LEFT)
            && format.containsKey(MEDIA_FORMAT_KEY_CROP_RIGHT)
            && format.containsKey(MEDIA_FORMAT_KEY_CROP_BOTTOM)
            && format.containsKey(MEDIA_FORMAT_KEY_CROP_TOP)) {
      newWidth = format.getInteger(MEDIA_FORMAT_KEY_CROP_RIGHT) + 1 - format.getInteger(
              MEDIA_FORMAT_KEY_CROP_LEFT);
      newHeight = format.getInteger(MEDIA_FORMAT_KEY_CROP_BOTTOM) + 1 - format.getInteger(
              MEDIA_FORMAT_KEY_CROP_TOP);
    } else {
      newWidth = format.getInteger(MediaFormat.KEY_WIDTH);
      newHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
    }
    // Compare to existing width, height, and save values under the dimension lock.
    synchronized (dimensionLock) {
      // A change within ±8, such as 1080 to 1088, leaves the stored size unchanged. Before the
      // first frame a larger positive change is adopted and reported; after it, the output thread
      // stops.
      if (!isRange(width, newWidth) || !isRange(height, newHeight)) {
        if (hasDecodedFirstFrame) {
          stopOnOutputThread(new RuntimeException("Unexpected size change. Configured " + width + "*"
                  + height + ". New " + newWidth + "*" + newHeight));
          return;
        } else if (newWidth <= 0 || newHeight <= 0) {
          VRtcContext.logWrite(TAG, 9, "Unexpected format dimensions. Configured " + width + "*" + height
                  + ". New " + newWidth + "*" + newHeight + ". Skip it");
          return;
        }
        width = newWidth;
        height = newHeight;
        VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_DECODED_DIMENSION_CHANGED, new Integer[] {width, height});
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
      VRtcContext.logWrite(TAG, 3, "Frame stride and slice height: " + stride + " x " + sliceHeight);
      // Stride and slice height never fall below the picture size, so a reported 0 becomes the
      // width or height.
      stride = Math.max(width, stride);
      sliceHeight = Math.max(height, sliceHeight);
    }
  }




  /**
   * Runs after the output loop ends. A failing stop is only logged, while a failing release is
   * kept in shutdownException for releaseInternal to log after the join.
   */
  private void releaseCodecOnOutputThread() {
    outputThreadChecker.checkIsOnValidThread();
    VRtcContext.logWrite(TAG, 9, "Releasing MediaCodec on output thread");
    try {
      codec.stop();
    } catch (Exception e) {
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
   * Ends the output loop from inside it; the thread then releases the codec, and the decode side
   * sees e only when releaseInternal runs.
   */
  private void stopOnOutputThread(Exception e) {
    outputThreadChecker.checkIsOnValidThread();
    running = false;
    shutdownException = e;
  }

  /**
   * Linear search over the supported decoder color formats; used at construction and when the
   * output format reports a color.
   */
  private boolean isSupportedColorFormat(int colorFormat) {
    for (int supported : MediaCodecUtils.DECODER_COLOR_FORMATS) {
      if (supported == colorFormat) {
        return true;
      }
    }
    return false;
  }

  /**
   * Protected factory and copy hooks; a subclass can replace helper creation, surface release,
   * buffer allocation and plane copying without touching the decode flow.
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
   * Check if the codec is a known software codec
   */
  private boolean isSoftWareCodec(String codecName) {
    // Matches by name prefix only, so any codec named with a listed software prefix counts as
    // software.
    for (String prefix : MediaCodecUtils.SOFTWARE_IMPLEMENTATION_PREFIXES) {
      if (codecName.startsWith(prefix)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns true if the value is in [center - 8, center + 8]
   */
  private boolean isRange(int center, int value) {
    // With center 1080 the range is 1072 to 1088 inclusive; 1090 is out of range.
    return value >= center - 8 && value <= center + 8;
  }

  /**
   * Immutable pair carried from a render in deliverTextureFrame to the matching onFrame call;
   * decodeTimeMs is null when no FrameInfo was paired with the buffer.
   */
  public static class DecodedTextureMetadata {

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
   * FrameInfo holds the information of a frame queued to the decoder until its decoded output
   * is delivered.
   */
  private static class FrameInfo {
    /**
     * Two clocks are used: receivedTimeNs is System.nanoTime at decode entry and goes to the
     * pacing helper, while decodeStartTimeMs is elapsedRealtime and is subtracted from
     * elapsedRealtime on output.
     */
    final long receivedTimeNs;
    final long decodeStartTimeMs;
    final int rotation;
    private VideoFrameTiming timing;
    public VideoFrameTiming getTiming() {
      return timing;
    }

    FrameInfo(long receivedTimeNs, long decodeStartTimeMs, int rotation, VideoFrameTiming timing) {
      this.receivedTimeNs = receivedTimeNs;
      this.decodeStartTimeMs = decodeStartTimeMs;
      this.rotation = rotation;
      this.timing =timing;
    }
  }


  private VideoDecoder.Callback callback;
  private VideoDecoder.Event event;
  /**
   * Passes per-frame data from the decode thread to the output thread in FIFO order; a blocking
   * deque is used because both threads touch it concurrently.
   */
  private final BlockingDeque<FrameInfo> frameInfos;
  private static final String TAG = "AndroidVideoDecoder";
  private VideoDump mVideoDump;
  /**
   * Read once in the constructor; when true, mode NONE renders every buffer and onFrame keeps the
   * texture timestamp with a 10 ms decode time.
   */
  boolean mIsForceRefresh;
  private DecoderMonitor mDecoderMonitor;
  private FrameTracker mFrameTracker;
  private DecodeAdjustManager mDecodeAdjust;
  private RenderFpsDetector mTextureTimingCache;
  private Handler mReleaseHandler;
  private PacingHandler mPacingHandler;
  private int framesDecoded = 0;

  /**
   * Only sets the atomic flag; decodeInternal consumes it with compareAndSet before dequeuing the
   * next input buffer.
   */
  private DecoderMonitor.ErrorEvent mDecoderErrorEvent = new DecoderMonitor.ErrorEvent() {
    @Override
    public void onFrameError() {
      VRtcContext.logWrite(TAG, 6, "onFrameError.");
      mDecodeMaybeError.set(true);
    }
  };
  private AtomicBoolean mDecodeMaybeError = new AtomicBoolean(false);

}
