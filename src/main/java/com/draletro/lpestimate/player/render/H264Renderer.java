/*
 * Decodes H.264 units in a hardware MediaCodec that draws straight to a Surface, and renders the
 * decoded frames from its own output thread. The caller sets the surface, then calls setup, which
 * configures and starts the codec and launches run() on a new thread; submitDecodeUnit then feeds
 * input from the caller's thread. Parameter sets are copied as they arrive. Once pps arrives they
 * go out either as a codec-config buffer or in front of the next frame, depending on adaptive
 * playback and on whether config has already been sent. The output thread renders only the newest
 * ready frame and updates the frame count and the decode-time and latency trackers that the
 * getters read. The threads share the volatile stopped flag; stop() sets it, joins the thread,
 * then stops and releases the codec.
 */
package com.draletro.lpestimate.player.render;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.LruCache;
import android.view.Surface;

import com.draletro.lpestimate.player.Player.PlayerConfig;
import com.draletro.lpestimate.player.helper.BufferPool;
import com.draletro.lpestimate.player.helper.ClockHelper;
import com.draletro.lpestimate.player.utils.FrameThrottle;
import com.draletro.lpestimate.util.Logger;
import com.draletro.lpestimate.util.TimeUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Hardware H.264 decoder that renders to a Surface.
 */
public class H264Renderer implements VideoRenderer, Runnable {
    private PlayerConfig config;
    private MediaCodecInfo codecInfo;
    private String codecName;
    private MediaCodec codec;
    /**
     * Written only by the output thread in run(), and read from other threads by getFrameCount and
     * getVideoWidth, hence volatile.
     */
    private volatile int frameCount;
    private Thread thread;
    private Surface surface;
    private boolean adaptivePlayback;
    /**
     * Set when a pps arrives after config was already sent with adaptive playback on; cleared once
     * the next frame buffer has carried the stored parameter sets.
     */
    private boolean needsParamSets;
    /**
     * Becomes true after the first codec-config buffer is queued successfully and is never reset
     * here, so later pps units take the inline path when adaptive playback is on.
     */
    private boolean idrSubmitted;
    /**
     * Cleared only by dequeueInput after 5 s without an input buffer. From then on
     * submitDecodeUnit drops every unit, and isDecodeSupported reports false.
     */
    private boolean decodeEnabled = true;
    /**
     * Copies of the latest parameter sets, held until a pps unit triggers their submission.
     */
    private byte[] sps;
    private byte[] pps;
    private byte[] vps;
    private FrameThrottle timestampQueue;
    /**
     * Shared between the caller's thread and the output thread; it ends the loops in dequeueInput
     * and run().
     */
    private volatile boolean stopped;

    // Only used below Android 5.0, where input buffers are fetched as an array
    private ByteBuffer[] inputBuffers;

    /**
     * 解码的时间
     */
    private BufferPool.DecodeTimeTracker decodeTimeTracker;
    /**
     * Fed once per rendered frame in run() with the current time minus the frame's presentation
     * time, in milliseconds; getRenderLatency returns its average.
     */
    private BufferPool.FrameLatencyTracker frameLatencyTracker = new BufferPool.FrameLatencyTracker(1000);


    // Timestamps of queued input buffers
    private final LruCache<Long, Object> timestampCache = new LruCache<>(300);;
    /**
     * One placeholder shared by every entry, so timestampCache in effect holds the set of the 300
     * most recently queued timestamps.
     */
    private Object cacheValue = new Object();

    /**
     * Selects a hardware decoder for the given config; the codec itself is
     * created and started in setup.
     */
    public H264Renderer(PlayerConfig playerConfig) {
        this.config = playerConfig;
        // Look for a hardware decoder
        this.codecInfo = selectCodecInfo();
        // Computed once from the chosen codec. It decides whether max width and height go into the
        // format, and whether later parameter sets are sent inline with a frame.
        this.adaptivePlayback = ClockHelper.isAdaptivePlaybackSupported(codecInfo);
        Logger.info("H264MediaRender", "AdaptivePlayback: " + adaptivePlayback);
        this.codecName = codecInfo.getName();
        // Each queued timestamp is recorded here in queueInputBuffer; the output thread asks it
        // whether to render below Android 5.0.
        this.timestampQueue = new FrameThrottle();
        this.decodeTimeTracker = new BufferPool.DecodeTimeTracker(2000);

    }

    /**
     * On Android 5.0+ the buffer is fetched by index, and any exception becomes null, which
     * callers treat as a failed submission. Older versions index the array cached by
     * configureCodec.
     */
    private ByteBuffer getInputBuffer(int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                return codec.getInputBuffer(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        } else {
            // Array buffers keep the position and limit of their last use, so the buffer is
            // cleared before writing. The call goes through Buffer so it binds to Buffer.clear()
            // on any runtime.
            ByteBuffer buffer = inputBuffers[index];
            ((Buffer) buffer).clear();
            return buffer;
        }
    }

    /**
     * The timestamp is recorded in both the throttle and the cache before the codec call, so it
     * stays recorded even if queueing throws; any exception yields false.
     */
    private boolean queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        try {
            timestampQueue.record(presentationTimeUs);
            timestampCache.put(presentationTimeUs, cacheValue);
            codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Dequeues an input buffer, giving up when stopped or after 5 seconds.
     *
     * @return the input buffer index, or a negative value on failure
     */
    private int dequeueInput() {
        int index = -1;
        final long startTimestampMillis = ClockHelper.getTimeMillis();
        long now = startTimestampMillis;
        try {
            // Loop while not stopped, not timed out and no buffer has been dequeued yet
            while (!stopped && index < 0 && ((int)(now - startTimestampMillis) < 5000))
            {
                // Each attempt waits up to 10,000 µs (10 ms), so the 5,000 ms limit allows roughly
                // 500 attempts before giving up.
                index = codec.dequeueInputBuffer(10000);
                now = ClockHelper.getTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        // Elapsed time covers all attempts; over 20 ms is logged as slow.
        final int millisBlocked = (int)(ClockHelper.getTimeMillis() - startTimestampMillis);
        if (millisBlocked >= 20) {
            Logger.info("H264MediaRender", "Dequeue input buffer ran long: " + millisBlocked + " ms");
        }
        // A timeout disables decoding for good. A negative index because stop was requested before
        // 5 s returns without disabling anything.
        if (index < 0 && millisBlocked >= 5000) {
            decodeEnabled = false;
            Logger.info("H264MediaRender", "Dequeue input buffer ran long disable support");
        }
        return index;
    }

    /**
     * Picks a video/avc decoder for profile 8, falling back to the first
     * available video/avc decoder.
     */
    private static MediaCodecInfo selectCodecInfo() {
        MediaCodecInfo res = ClockHelper.findDecoderForProfile(MediaFormat.MIMETYPE_VIDEO_AVC, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
        if (res == null) {
            res = ClockHelper.findFirstDecoder(MediaFormat.MIMETYPE_VIDEO_AVC);
        }
        assert res != null;
        return res;
    }

    /**
     * Creates, configures and starts the decoder selected in the constructor.
     */
    private void configureCodec() {
        try {
            // The codec object is created here rather than in the constructor, so only setup
            // allocates decoder resources.
            codec = MediaCodec.createByCodecName(codecName);
        } catch (Exception e) {
            Logger.error("H264MediaRender", "createByCodecName exception:" + e.getMessage());
            e.printStackTrace();

        }
        // Width and height come from config rather than from the format passed to setup.
        MediaFormat videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, config.getWidth(), config.getHeight());
        // With adaptive playback, declare the maximum resolution up front
        if (adaptivePlayback && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            videoFormat.setInteger(MediaFormat.KEY_MAX_WIDTH, config.getWidth());
            videoFormat.setInteger(MediaFormat.KEY_MAX_HEIGHT, config.getHeight());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            videoFormat.setInteger(MediaFormat.KEY_OPERATING_RATE, Short.MAX_VALUE);
        }

        videoFormat.setInteger(MediaFormat.KEY_OPERATING_RATE, config.getCacheSize());


        try {
            // Uses the surface stored by setSurface, so setSurface must be called before setup for
            // frames to reach it.
            codec.configure(videoFormat, surface, null, 0);
            codec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                codec.setOnFrameRenderedListener(new MediaCodec.OnFrameRenderedListener() {
                    @Override
                    public void onFrameRendered(MediaCodec mediaCodec, long presentationTimeUs, long nanoTime) {
                        // do nothing
                    }
                }, null);
            }
            Logger.info("H264MediaRender", "Using codec " + codecName + " for hardware decoding " + MediaFormat.MIMETYPE_VIDEO_AVC);
            // getInputBuffers is only valid after start, hence it follows.
            codec.start();

            // Before Android 5.0 input buffers are only available as an array
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                inputBuffers = codec.getInputBuffers();
            }
        } catch (Exception e) {
            Logger.info("H264MediaRender", "setup exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void startThread() {
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void setup(MediaFormat format) {
        // The format argument is ignored; every codec setting comes from config.
        configureCodec();
        startThread();
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void submitDecodeUnit(byte[] data, int length,
                                 int dataType, int frameType, int frameWebType ) {
        // Units are dropped silently once decoding is disabled or stopped.
        if (!decodeEnabled || stopped) return;

        if (dataType == 1) { // sps
            sps = new byte[length];
            System.arraycopy(data, 0, sps, 0, length);
        } else if (dataType == 3) { // vps
            vps = new byte[length];
            System.arraycopy(data, 0, vps, 0, length);
        } else if (dataType == 2) {
            pps = new byte[length];
            System.arraycopy(data, 0, pps, 0, length);

            // Parameter sets changed after the first submission: send them with the next frame
            if (idrSubmitted && adaptivePlayback) {
                needsParamSets = true;
            } else {
                // Taken for the first pps, or for every pps when adaptive playback is off: the
                // parameter sets go in their own config buffer.
                int inputIndex = dequeueInput();
                if (inputIndex < 0) {
                    Logger.info("H264MediaRender", "submitDecodeUnit,DR_NEED_IDR(1),IDR frame request");
                    return;
                }

                ByteBuffer buf = getInputBuffer(inputIndex);
                if (buf == null) {
                    Logger.info("H264MediaRender", "submitDecodeUnit,DR_NEED_IDR(2),IDR frame request");
                    return;
                }

                // Written in the order vps, sps, pps; vps stays null unless a dataType 3 unit
                // arrived.
                if (vps != null) {
                    buf.put(vps);
                }
                if (sps != null) {
                    buf.put(sps);
                }
                if (pps != null) {
                    buf.put(pps);
                }
                // The queued size is the write position, because the buffer starts empty at
                // position 0. For example, a 10-byte sps plus a 4-byte pps queues 14 bytes,
                // flagged as codec config and stamped with the current time.
                if (!queueInputBuffer(inputIndex, 0, buf.position(),
                        TimeUtil.currentTimeUs(), MediaCodec.BUFFER_FLAG_CODEC_CONFIG)) {
                    Logger.info("H264MediaRender", "submitDecodeUnit,DR_NEED_IDR(4),IDR frame request");
                    return;
                }

                // Only set after a successful queue, so a failed attempt leaves the next pps on
                // this config path.
                idrSubmitted = true;

                // Cleared so the same sets are not sent again; a later sps and pps start a fresh
                // group.
                vps = null;
                sps = null;
                pps = null;
            }
        } else {
            // Any other dataType is treated as a frame.
            int inputIndex = dequeueInput();
            if (inputIndex < 0) {
                Logger.info("H264MediaRender", "submitDecodeUnit,DR_NEED_IDR(1),IDR frame request");
                return;
            }

            ByteBuffer buf = getInputBuffer(inputIndex);
            if (buf == null) {
                Logger.info("H264MediaRender", "submitDecodeUnit,DR_NEED_IDR(2),IDR frame request");
                return;
            }

            // Frames are always queued with no flags here; end of stream is handled by
            // interrupting the output thread instead.
            int codecFlags = 0;

            // Submit the pending parameter sets in the same input buffer as the frame
            if (needsParamSets) {
                if (vps != null) {
                    buf.put(vps);
                }
                if (sps != null) {
                    buf.put(sps);
                }
                if (pps != null) {
                    buf.put(pps);
                }
                needsParamSets = false;
            }

            // Frame bytes follow any prepended parameter sets, so the queued size covers both,
            // e.g. 14 bytes of sets plus a 1,000-byte frame gives 1,014.
            buf.put(data,0,length);
            if (!queueInputBuffer(inputIndex, 0, buf.position(), TimeUtil.currentTimeUs(), codecFlags)) {
                Logger.info("H264MediaRender", "submitDecodeUnit,DR_NEED_IDR(4),IDR frame request");
            }
        }

        // frameWebType 1 ends the stream: stop the output thread
        if (frameWebType == 1) {
            // run() sees the interrupt at its next loop check, within one 50 ms output wait; the
            // codec is released only by stop().
            thread.interrupt();
        }

    }

    // False once dequeuing an input buffer has timed out
    @Override
    public boolean isDecodeSupported() {
        return decodeEnabled;
    }

    @Override
    public int getRenderLatency() {
        // The tracker's average is truncated to whole milliseconds.
        return (int) frameLatencyTracker.getAverageLatency();
    }

    @Override
    public int getDecodeTime() {
        return (int)decodeTimeTracker.getAverageTime();
    }


    @Override
    public void run() {
        // 50,000 µs, i.e. up to 50 ms per output wait, which bounds how long an interrupt or stop
        // goes unnoticed.
        final long TIMEOUT_USEC = 50000;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (!thread.isInterrupted() && !stopped) {
            try {
                int index = codec.dequeueOutputBuffer(info, TIMEOUT_USEC);
                if (index >= 0) {
                    long presentationTimeUs = info.presentationTimeUs;

                    long nowCtos = System.nanoTime() / 1000;

                    // 只需要通知最后一帧
                    while (true) {
                        // Drains every other ready output without waiting. For example, with
                        // buffers A, B and C ready, A and B are released unrendered and only C is
                        // rendered, with C's timestamp.
                        int idx = codec.dequeueOutputBuffer(info, 0);
                        if (idx < 0){
                            break;
                        } else {
                            // 丢弃该帧，通知更新帧
                            codec.releaseOutputBuffer(index, false);
                            presentationTimeUs = info.presentationTimeUs;
                            index = idx;
                        }
                    }

                    // On Android 5.0+ releasing with the current nanoTime renders at once, and the
                    // throttle's answer is not used; below that, its result decides whether the
                    // frame is drawn.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        timestampQueue.shouldThrottle(presentationTimeUs);
                        codec.releaseOutputBuffer(index, System.nanoTime());
                    } else {
                        boolean render = timestampQueue.shouldThrottle(presentationTimeUs);
                        codec.releaseOutputBuffer(index, render);
                    }

                    long nowMillis = ClockHelper.getTimeMillis();
                    // The presentation time is converted to milliseconds so it matches nowMillis
                    // in the latency sum.
                    long presentationTime = presentationTimeUs / 1000;
                    frameCount++;
                    decodeTimeTracker.markFrame(nowMillis);
                    // The presentation time was set by TimeUtil.currentTimeUs() when the unit was
                    // queued, so this measures queue-to-render time per shown frame.
                    frameLatencyTracker.addLatency(nowMillis - presentationTime, nowMillis);

                    timestampQueue.shouldThrottle(presentationTimeUs);
                }


            } catch (Exception e) {
                e.printStackTrace();
                // Any codec error ends the loop and marks the renderer stopped, so isRendering
                // turns false and submitDecodeUnit drops further units.
                stopped = true;
            }
        }
    }


    @Override
    public int getFrameCount() {
        return frameCount;
    }

    @Override
    public boolean isRendering() {
        // True only between a successful codec creation and stop or an output error.
        return codec != null && !stopped;
    }

    /**
     * The width being played once a frame has come out of the decoder, 0 before.
     */
    @Override
    public int getVideoWidth() {
        return frameCount > 0 ? config.getWidth() : 0;
    }

    @Override
    public void stop() {
        // Set first, so that any dequeueInput loop and the output loop exit.
        stopped = true;
        if (thread != null) {
            thread.interrupt();
            try {
                // Waiting for the output thread first ensures it no longer calls the codec when it
                // is stopped and released below.
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            thread = null;
        }
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception e) {
                Logger.info("H264MediaRender", "MediaCodec.stop Exception: " + e.getMessage());
            } finally {
                // Runs even when codec.stop() throws, so the codec is always released and the
                // field cleared.
                codec.release();
                codec = null;
            }
        }
    }
}
