/*
 * Decodes H.265 units in a hardware MediaCodec that draws to a Surface, following the same setup,
 * submit and output-thread pipeline as the H.264 renderer. Parameter sets are held until a pps
 * arrives, then sent either as a codec-config buffer or in front of the next frame, depending on
 * adaptive playback and whether config was already sent. A frameWebType of 1 is passed to the
 * codec as an end-of-stream flag on the queued buffer. Waiting for input buffers has no time limit
 * and ends only when a buffer arrives or stop is requested. No latency or decode-time tracking is
 * kept, so those getters return 0.
 */
package com.draletro.lpestimate.player.render;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.draletro.lpestimate.player.Player.PlayerConfig;
import com.draletro.lpestimate.player.helper.ClockHelper;
import com.draletro.lpestimate.player.utils.FrameThrottle;
import com.draletro.lpestimate.util.Logger;
import com.draletro.lpestimate.util.TimeUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class H265Renderer implements VideoRenderer, Runnable {
    private PlayerConfig config;
    private MediaCodecInfo codecInfo;
    private String codecName;
    private MediaCodec codec;
    private volatile int frameCount;
    private Thread thread;
    private Surface surface;
    /**
     * Decides whether max size goes into the format and whether later parameter sets ride along
     * with a frame.
     */
    private boolean adaptivePlayback;
    private boolean needsParamSets;
    /**
     * Only ever set to true, after the first config buffer is queued.
     */
    private boolean idrSubmitted;
    private byte[] sps;
    private byte[] pps;
    private byte[] vps;
    private FrameThrottle timestampQueue;
    /**
     * Shared with the output thread and with dequeueInput's wait loop.
     */
    private volatile boolean stopped;

    // Only used below Android 5.0, where input buffers are fetched as an array
    private ByteBuffer[] inputBuffers;

    public H265Renderer(PlayerConfig playerConfig) {
        this.config = playerConfig;
        this.codecInfo = selectCodecInfo();
        this.adaptivePlayback = ClockHelper.isAdaptivePlaybackSupported(codecInfo);
        Logger.info("H265MediaRender", "AdaptivePlayback: " + adaptivePlayback);
        this.codecName = codecInfo.getName();
        // Records each queued timestamp; its shouldThrottle result decides rendering below Android
        // 5.0.
        this.timestampQueue = new FrameThrottle();
    }

    private ByteBuffer getInputBuffer(int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                return codec.getInputBuffer(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        } else {
            // Array buffers keep their last position and limit, so they are cleared before reuse.
            ByteBuffer buffer = inputBuffers[index];
            ((Buffer) buffer).clear();
            return buffer;
        }
    }

    /**
     * Records the timestamp before queueing; returns false instead of throwing.
     */
    private boolean queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        try {
            timestampQueue.record(presentationTimeUs);
            codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private int dequeueInput() {
        int index = -1;
        final long startTimestampMillis = ClockHelper.getTimeMillis();
        try {
            // Loop while not stopped and no buffer has been dequeued yet
            while (!stopped && index < 0)
            {
                // Each attempt waits up to 10 ms; without a stop the loop runs until a buffer is
                // free.
                index = codec.dequeueInputBuffer(10000);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        final int millisBlocked = (int)(ClockHelper.getTimeMillis() - startTimestampMillis);
        if (millisBlocked >= 20) {
            Logger.info("H265MediaRender", "Dequeue input buffer ran long: " + millisBlocked + " ms");
        }
        // The loop only ends without a buffer when stopped is set, so this throws only when the
        // stop came after 5 s or more of waiting; the exception leaves submitDecodeUnit uncaught.
        if (index < 0) {
            if (millisBlocked >= 5000) {
                throw new IllegalArgumentException("dequeue too long!");
            }
        }
        return index;
    }

    /**
     * Picks a video/hevc decoder.
     */
    private MediaCodecInfo selectCodecInfo() {
        return ClockHelper.findDecoder(MediaFormat.MIMETYPE_VIDEO_HEVC, -1, true);
    }


    /**
     * Creates, configures and starts the decoder selected in the constructor.
     */
    private void configureCodec() {
        try {
            codec = MediaCodec.createByCodecName(codecName);
        } catch (Exception e) {
            Logger.error("H265MediaRender", "createByCodecName exception:" + e.getMessage());
            e.printStackTrace();
            // Returning leaves codec null; run() then exits at once, and the config steps below
            // are skipped.
            return;
        }
        // Size comes from config; the format passed to setup is not used.
        MediaFormat videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, config.getWidth(), config.getHeight());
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
            // Relies on the surface set beforehand, so setSurface must precede setup.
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
            Logger.info("H265MediaRender", "Using codec " + codecName + " for hardware decoding " + MediaFormat.MIMETYPE_VIDEO_HEVC);
            codec.start();

            // Before Android 5.0 input buffers are only available as an array
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                inputBuffers = codec.getInputBuffers();
                // Output buffers are fetched only to log the counts of both arrays.
                ByteBuffer[] outputBuffers = codec.getOutputBuffers();
                Logger.info("H265MediaRender", "InputBuffer.size: " + inputBuffers.length + ", outputBuffer.size: " + outputBuffers.length);
            }
        } catch (Exception e) {
            Logger.info("H265MediaRender", "setup exception:" + e.getMessage());
            e.printStackTrace();

        }
    }

    private void startThread() {
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void setup(MediaFormat format) {
        // Configure first so the output thread starts with a codec in place.
        configureCodec();
        startThread();
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void submitDecodeUnit(byte[] data, int length, int dataType, int frameType,  int frameWebType) {
        // There is no stopped check at entry; a stop takes effect inside dequeueInput instead.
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
                int inputIndex = dequeueInput();
                if (inputIndex < 0) {
                    Logger.info("H265MediaRender", "submitDecodeUnit,DR_NEED_IDR(1),IDR frame request");
                    return;
                }

                ByteBuffer buf = getInputBuffer(inputIndex);
                if (buf == null) {
                    Logger.info("H265MediaRender", "submitDecodeUnit,DR_NEED_IDR(2),IDR frame request");
                    return;
                }

                // Order is vps, sps, pps; a missing set is skipped.
                if (vps != null) {
                    buf.put(vps);
                }
                if (sps != null) {
                    buf.put(sps);
                }
                if (pps != null) {
                    buf.put(pps);
                }
                // frameWebType 1 also marks the end of the stream
                int codecFlags = 2;
                // 2 is MediaCodec.BUFFER_FLAG_CODEC_CONFIG; 6 adds BUFFER_FLAG_END_OF_STREAM (4),
                // so a config buffer can also end the stream.
                if (frameWebType == 1) {
                    codecFlags = 6;
                }
                if (!queueInputBuffer(inputIndex, 0, buf.position(),
                        TimeUtil.currentTimeUs(), codecFlags)) {
                    Logger.info("H265MediaRender", "submitDecodeUnit,DR_NEED_IDR(4),IDR frame request");
                    return;
                }

                // Set only after a successful queue, so a failure keeps the next pps on this path.
                idrSubmitted = true;

                // Cleared after sending so the next group starts empty.
                vps = null;
                sps = null;
                pps = null;
            }
        } else {
            int inputIndex = dequeueInput();
            if (inputIndex < 0) {
                Logger.info("H265MediaRender", "submitDecodeUnit,DR_NEED_IDR(1),IDR frame request");
                return;
            }

            ByteBuffer buf = getInputBuffer(inputIndex);
            if (buf == null) {
                Logger.info("H265MediaRender", "submitDecodeUnit,DR_NEED_IDR(2),IDR frame request");
                return;
            }

            // Submit the pending parameter sets in the same input buffer as the frame
            if (needsParamSets) {
                // Prepended in order vps, sps, pps, so the frame buffer begins with the new sets.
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

            // The frame follows any prepended sets; the buffer position then gives the full size.
            buf.put(data,0,length);

            // frameWebType 1 marks the end of the stream
            int codecFlags = 0;
            if (frameWebType == 1) {
                // 4 is MediaCodec.BUFFER_FLAG_END_OF_STREAM, so after this frame the codec accepts
                // no more input.
                codecFlags = 4;
            }

            if (!queueInputBuffer(inputIndex, 0, buf.position(), TimeUtil.currentTimeUs(), codecFlags)) {
                Logger.info("H265MediaRender", "submitDecodeUnit,DR_NEED_IDR(4),IDR frame request");
                return ;
            }
        }

    }

    @Override
    public boolean isDecodeSupported() {
        // Always false for this renderer.
        return false;
    }

    @Override
    public int getRenderLatency() {
        // No latency is measured here, so the value is always 0.
        return 0;
    }

    @Override
    public int getDecodeTime() {
        return 0;
    }

    @Override
    public void run() {
        final long TIMEOUT_USEC = 50000;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Covers a failed createByCodecName in configureCodec, which leaves codec null.
        if (codec == null) {
            return;
        }
        while (!thread.isInterrupted() && !stopped) {
            // Waits up to 50 ms, so an interrupt or stop is seen within that time.
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_USEC);
            if (index >= 0) {
                long presentationTimeUs = info.presentationTimeUs;

                long nowCtos = System.nanoTime() / 1000;

                // 只需要通知最后一帧
                while (true) {
                    // Drains remaining ready outputs with no wait, releasing all but the newest
                    // unrendered; e.g. three ready buffers give one rendered frame.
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

                // On Android 5.0+ releasing with the current nanoTime renders at once and the
                // throttle's answer is unused; below that, it decides whether to draw.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    timestampQueue.shouldThrottle(presentationTimeUs);
                    codec.releaseOutputBuffer(index, System.nanoTime());
                } else {
                    boolean render = timestampQueue.shouldThrottle(presentationTimeUs);
                    codec.releaseOutputBuffer(index, render);
                }


                long nowMillis = ClockHelper.getTimeMillis();
                long presentationTime = presentationTimeUs / 1000;
                // Counts rendered frames only; getVideoWidth reports non-zero from the first one.
                frameCount++;
            }

        }
    }

    @Override
    public int getFrameCount() {
        return frameCount;
    }

    @Override
    public boolean isRendering() {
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
        // Set before interrupting so that both the input wait and the output loop exit.
        stopped = true;
        thread.interrupt();
        try {
            // Join before release so the output thread is no longer calling the codec.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (codec != null) {
            // The codec is released without a prior codec.stop() call.
            codec.release();
        }
    }
}
