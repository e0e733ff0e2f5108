/*
 * Decodes units with a MediaCodec chosen from the MIME type in the MediaFormat given to setup,
 * rendering to the surface set beforehand. Each submitDecodeUnit call takes one input buffer and
 * queues the data with the current time as its timestamp, or queues an empty end-of-stream buffer
 * when data is null. An output thread renders only the newest ready frame and counts it. When it
 * sees the end-of-stream flag or an interrupt, it stops and releases the codec itself; stop() only
 * sets the flag and interrupts the thread.
 */
package com.draletro.lpestimate.player.render;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.draletro.lpestimate.player.helper.ClockHelper;
import com.draletro.lpestimate.util.Logger;
import com.draletro.lpestimate.util.TimeUtil;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Mp4Renderer implements VideoRenderer, Runnable {
    private Thread thread;
    private Surface surface;
    private MediaCodec codec;
    /**
     * Incremented only by the output thread, read by other threads, hence volatile.
     */
    private volatile int frameCount;
    private ByteBuffer[] inputBuffers;
    /**
     * Kept so getVideoWidth can read the width after setup.
     */
    private MediaFormat format;
    /**
     * Ends dequeueInput's wait; the output loop checks only the interrupt.
     */
    private volatile boolean stopped = false;

    @Override
    public void setup(MediaFormat format) {
        this.format = format;
        // The decoder type comes from the format's MIME entry, so the format must contain
        // KEY_MIME.
        String mime = format.getString(MediaFormat.KEY_MIME);
        try {
            codec = MediaCodec.createDecoderByType(mime);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Uses the stored surface, so setSurface must be called first.
        codec.configure(format, surface, null, 0);
        codec.start();

        // Before Android 5.0 input buffers are only available as an array
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            inputBuffers = codec.getInputBuffers();
        }
        // Started only after the codec is running; a creation failure returns before this.
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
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
            // Array buffers are cleared before reuse so writing starts at position 0.
            ByteBuffer buffer = inputBuffers[index];
            ((Buffer) buffer).clear();
            return buffer;
        }
    }

    /**
     * Returns false on any codec exception instead of throwing.
     */
    private boolean queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        try {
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
                // Each attempt waits up to 10 ms and repeats until a buffer is free or stop is
                // requested.
                index = codec.dequeueInputBuffer(10000);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        final int millisBlocked = (int)(ClockHelper.getTimeMillis() - startTimestampMillis);
        if (millisBlocked >= 20) {
            Logger.info("Mp4MediaRender", "Dequeue input buffer ran long: " + millisBlocked + " ms");
        }
        // An empty index means stop was requested, and this throws only if that came after 5 s or
        // more of waiting.
        if (index < 0) {
            if (millisBlocked >= 5000) {
                throw new IllegalArgumentException("dequeue too long!");
            }
        }
        return index;
    }


    @Override
    public void submitDecodeUnit(byte[] data, int length, int dataType, int frameType, int frameWebType) {
        Logger.info("Mp4MediaRender", "submitDecodeUnit");
        // dataType, frameType and frameWebType are ignored; every call uses one input buffer.
        int inputIndex = dequeueInput();
        if (inputIndex < 0) {
            Logger.info("Mp4MediaRender", "submitDecodeUnit,DR_NEED_IDR(1),IDR frame request");
            return;
        }

        ByteBuffer buf = getInputBuffer(inputIndex);
        int inputSize = length;
        long presentationTimeUs = 0L;
        // The end-of-stream default is kept only for null data; other data overwrites it with 0
        // below.
        int flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;

        // A null unit signals the end of the stream
        if (data == null) {
            // Queues zero bytes at time 0, which makes the output thread stop after its last
            // frame.
            inputSize = 0;
            presentationTimeUs = 0;
            flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
        } else {
            if (buf == null) {
                return;
            }
            // Writes the whole array; the queued size is still the length argument.
            buf.put(data);
            // Timestamp is the current time, not one taken from the stream.
            presentationTimeUs = TimeUtil.currentTimeUs();
            flags = 0;
        }
        queueInputBuffer(inputIndex, 0, inputSize,
                presentationTimeUs, flags);
    }

    @Override
    public boolean isDecodeSupported() {
        // Always false for this renderer.
        return false;
    }

    @Override
    public int getRenderLatency() {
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
        // Only an interrupt or the end-of-stream flag ends this loop.
        while (!thread.isInterrupted()) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_USEC);

            if (index >= 0) {
                long presentationTimeUs = info.presentationTimeUs;

                long nowCtos = System.nanoTime() / 1000;

                // 只需要通知最后一帧
                while (true) {
                    // Drains other ready outputs without waiting and keeps only the newest, e.g.
                    // buffers A, B, C ready leads to only C being rendered.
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

                // On Android 5.0+ releasing with the current nanoTime renders immediately; older
                // versions always render.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    codec.releaseOutputBuffer(index, System.nanoTime());
                } else {
                    codec.releaseOutputBuffer(index, true);
                }
                long nowMillis = ClockHelper.getTimeMillis();
                long presentationTime = presentationTimeUs / 1000;
                frameCount++;
            }
            // info holds the flags of the last dequeued buffer, so the loop ends once an
            // end-of-stream output is seen.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                break;
            }
        }
        // The codec is stopped and released on this thread after the loop, which is why stop()
        // does not release it.
        codec.stop();
        codec.release();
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
        // Reads KEY_WIDTH from the format given to setup once any frame has been rendered.
        return frameCount > 0 ? format.getInteger(MediaFormat.KEY_WIDTH) : 0;
    }

    @Override
    public void stop() {
        // This flag does not end the output loop; the interrupt below does.
        stopped = true;
        if (thread != null) {
            thread.interrupt();
        }
    }
}
