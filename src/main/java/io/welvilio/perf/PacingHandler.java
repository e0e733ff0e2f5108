/*
 * Paces the release of decoded output buffers on one dedicated handler thread so that each frame
 * is shown near its expected time. Callers hand frames in through onReleaseOutput and report
 * displayed textures through onTextureUpdate. Both calls only post messages, so the queue and the
 * running frame are touched on the pacing thread alone. At most one frame is running at a time. It
 * is held until the delay reaches its expected time, and then it is rendered, rescheduled or
 * dropped. A texture update clears it and starts the next queued frame. start() must run before
 * either entry call, since the handler is created there.
 */
package io.welvilio.perf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import io.welvilio.MediaCodecWrapper;

import java.util.LinkedList;

public class PacingHandler {


    /**
     * One decoded output buffer waiting for release; expectNs is on the System.nanoTime() clock,
     * and a value of 0 or less means release without rendering.
     */
    public static class PendingFrame {
        PendingFrame(long ptsUs, long decodeFinishNs, long expectNs, boolean doubleRate, boolean is120HighRate,int codecIndex) {
            this.ptsUs = ptsUs;
            this.decodeFinishNs = decodeFinishNs;
            this.expectNs = expectNs;
            this.doubleRate = doubleRate;
            this.is120HighRate = is120HighRate;
            this.codecIndex = codecIndex;
        }

        long ptsUs;
        // decode finish ns
        long decodeFinishNs;
        // expect render Ns
        long expectNs;
        // 是否是 double extract的帧
        boolean doubleRate;
        // 是否是120帧频
        boolean is120HighRate;
        // codec 的 index
        int codecIndex;
    }

    /**
     * Stages the running frame passes through; this class assigns Post, ExpectTimeCome, ReleaseOut
     * and Drop.
     */
    public enum RunningState {
        Init,
        Post,
        ExpectTimeCome,
        ReleaseOut,
        TextureUpdate,
        Drop,
    }

    /**
     * Wraps the frame being paced; a delayed message carries this exact object, so a message whose
     * object no longer matches runningMeta is treated as stale.
     */
    public static class RunningFrameMeta {
        RunningFrameMeta(PendingFrame pendingFrame) {
            this.pendingFrame = pendingFrame;
        }

        PendingFrame pendingFrame;
        public RunningState state;


    }

    private static boolean LOG_ENABLE = false;

    private MediaCodecWrapper codec;
    /**
     * FIFO of frames not yet scheduled, read and written only on the pacing thread.
     */
    private final LinkedList<PendingFrame> pendingQueue;
    /**
     * Null when no frame is being paced; it stays set after a rendered release until a texture
     * update arrives.
     */
    private RunningFrameMeta runningMeta;
    FrameTracker frameTracker;
    private static final int MSG_NEW_PENDING_FRAME = 1;
    private static final int MSG_TEXTURE_UPDATE = 2;
    private static final int MSG_EXPECT_TIME_COME = 3;

    private Handler runningHandler;

    /**
     * The tracker is looked up only if FrameTracker.ENABLE is already true here; turning it on
     * later has no effect on this instance.
     */
    public PacingHandler(MediaCodecWrapper codec) {
        this.codec = codec;
        pendingQueue = new LinkedList<>();
        if (FrameTracker.ENABLE) {
            frameTracker = FrameTracker.getInstance();
        }
    }

    /**
     * Each call starts a new thread and replaces the handler.
     */
    public void start() {
        Log.d("PacingHandler", "v2 start.");
        HandlerThread thread = new HandlerThread("pacing_thread");
        thread.start();
        runningHandler = new Handler(thread.getLooper(), runningCallback);

    }

    /**
     * The expected time is passed to the tracker in microseconds; the frame itself is queued on
     * the pacing thread.
     */
    public void onReleaseOutput(long ptsUs, long decodeFinishNs, long expectNs, boolean doubleRate, boolean is120HighRate,int codecIndex) {
        PendingFrame pendingFrame = new PendingFrame(ptsUs, decodeFinishNs, expectNs, doubleRate, is120HighRate, codecIndex);
        if (frameTracker != null) {
            frameTracker.onPacingRelease(ptsUs, expectNs / 1000);
        }
        Message message = Message.obtain();
        message.what = MSG_NEW_PENDING_FRAME;
        message.obj = pendingFrame;
        runningHandler.sendMessage(message);
    }

    /**
     * The pts is only logged; any texture update clears whichever frame is running.
     */
    public void onTextureUpdate(long ptsUs) {
        Message message = Message.obtain();
        message.what = MSG_TEXTURE_UPDATE;
        message.obj = ptsUs;
        runningHandler.sendMessage(message);
    }

    /**
     * Quitting the looper discards the messages still pending, and the join waits for the thread
     * to end; an interrupt is rethrown unchecked.
     */
    public void release() {
        runningHandler.getLooper().quit();
        try {
            runningHandler.getLooper().getThread().join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * All pacing decisions happen here on the pacing thread, so no locking is needed around the
     * queue or runningMeta.
     */
    private Handler.Callback runningCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NEW_PENDING_FRAME: {
                    PendingFrame pendingFrame = (PendingFrame) msg.obj;
                    pendingQueue.addLast(pendingFrame);
                    logD("New Pending frame, pts=" + pendingFrame.ptsUs);
                    // 检查是否有运行中的任务。
                    if (runningMeta == null) {
                        // 说明没有正在执行的任务，继续判断尝试下发下一帧，直至有缓存帧需要送显
                        while (true) {
                            // Frames with no expected time are released unrendered and skipped
                            // until one with a time is found or the queue is empty.
                            PendingFrame pendingFirstFrame = pendingQueue.pollFirst();
                            if (pendingFirstFrame == null) {
                                // 没有新帧，等待处理即可
                                break;
                            }
                            if (pendingFirstFrame.expectNs > 0) {
                                // 将这一帧放在输出流程
                                runningMeta = new RunningFrameMeta(pendingFirstFrame);
                                runningMeta.state = RunningState.Post;
                                Message expectCall = Message.obtain();
                                expectCall.what = MSG_EXPECT_TIME_COME;
                                expectCall.obj = runningMeta;
                                logD("Post Pending frame 1 pts=" + pendingFirstFrame.ptsUs);
                                // The delay is the remaining nanoseconds converted to
                                // milliseconds; a time already passed gives a negative delay,
                                // which Handler treats as immediate.
                                runningHandler.sendMessageDelayed(expectCall, (pendingFirstFrame.expectNs - System.nanoTime()) / 1000 / 1000);
                                break;
                            } else {
                                codec.releaseOutputBuffer(pendingFirstFrame.codecIndex, false);
                            }
                        }
                    }
                }
                break;
                case MSG_EXPECT_TIME_COME: {
                    RunningFrameMeta runningFrameMeta = (RunningFrameMeta) msg.obj;
                    // Identity check: a delayed message for a frame that has since been replaced
                    // is ignored.
                    if (runningFrameMeta == runningMeta) {
                        logD("releaseOutputBuffer, pts=" + runningFrameMeta.pendingFrame.ptsUs);
                        // 已经到了等待时间
                        runningFrameMeta.state = RunningState.ExpectTimeCome;
                        if (runningFrameMeta.pendingFrame.doubleRate) {
                            PendingFrame firstPending = pendingQueue.peekFirst();
                            // With a double-rate frame and a next frame more than 16 ms later, the
                            // current one is pushed back 8 ms: expect 100 ms with next 120 ms
                            // gives a gap of 20, so it is rescheduled at 108 ms.
                            if (firstPending != null && firstPending.expectNs - runningFrameMeta.pendingFrame.expectNs > 16 * 1_000_000) {
                                // 当前帧要手动delay 8ms 再releaseOutput
                                runningFrameMeta.pendingFrame.expectNs += 8 * 1_000_000;
                                // Clearing the flag makes the rescheduled message take the plain
                                // render branch.
                                runningFrameMeta.pendingFrame.doubleRate = false;
                                runningFrameMeta.state = RunningState.Post;
                                Message expectCall = Message.obtain();
                                expectCall.what = MSG_EXPECT_TIME_COME;
                                expectCall.obj = runningFrameMeta;
                                logD("Re Post Pending frame pts=" + runningFrameMeta.pendingFrame.ptsUs);
                                runningHandler.sendMessageDelayed(expectCall, (runningFrameMeta.pendingFrame.expectNs - System.nanoTime()) / 1000 / 1000);
                            } else if (runningFrameMeta.pendingFrame.is120HighRate) {
                                if (frameTracker != null) {
                                    frameTracker.onReleaseOutput(runningFrameMeta.pendingFrame.ptsUs, (System.nanoTime() / 1000));
                                }
                                codec.releaseOutputBuffer(runningFrameMeta.pendingFrame.codecIndex, true);
                                runningFrameMeta.state = RunningState.ReleaseOut;
                            } else {
                                // Dropping renders nothing, so a texture update is posted here to
                                // clear runningMeta and move on to the next frame.
                                codec.releaseOutputBuffer(runningFrameMeta.pendingFrame.codecIndex, false);
                                runningFrameMeta.state = RunningState.Drop;
                                onTextureUpdate(runningFrameMeta.pendingFrame.ptsUs);
                            }
                        } else {
                            if (frameTracker != null) {
                                frameTracker.onReleaseOutput(runningFrameMeta.pendingFrame.ptsUs, (System.nanoTime() / 1000));
                            }
                            codec.releaseOutputBuffer(runningFrameMeta.pendingFrame.codecIndex, true);
                            runningFrameMeta.state = RunningState.ReleaseOut;
                        }
                    } else {
                        // 已经出错了
                        logE("ExpectTimeCome, Error:meta err");
                    }
                }
                break;
                // Clearing runningMeta first lets the same loop as the new-frame case schedule the
                // next frame with an expected time.
                case MSG_TEXTURE_UPDATE: {
                    // 由texture回来可以判断当前帧已经设置到窗口上。触发渲染了
                    runningMeta = null;
                    logD("onTextureUpdate, pts=" + msg.obj);
                    while (true) {
                        PendingFrame pendingFirstFrame = pendingQueue.pollFirst();
                        if (pendingFirstFrame == null) {
                            // 没有新帧，等待处理即可
                            break;
                        }
                        if (pendingFirstFrame.expectNs > 0) {
                            // 将这一帧放在输出流程
                            runningMeta = new RunningFrameMeta(pendingFirstFrame);
                            runningMeta.state = RunningState.Post;
                            Message expectCall = Message.obtain();
                            expectCall.what = MSG_EXPECT_TIME_COME;
                            expectCall.obj = runningMeta;
                            logD("Post Pending frame 2 pts=" + pendingFirstFrame.ptsUs);
                            runningHandler.sendMessageDelayed(expectCall, (pendingFirstFrame.expectNs - System.nanoTime()) / 1000 / 1000);
                            break;
                        } else {
                            codec.releaseOutputBuffer(pendingFirstFrame.codecIndex, false);
                        }
                    }
                }
                break;
            }
            return true;
        }
    };

    /**
     * Both log helpers print only while LOG_ENABLE is set.
     */
    private static void logD(String s) {
        if (LOG_ENABLE) {
            Log.d("PacingHandler", s);
        }
    }

    private static void logE(String s) {
        if (LOG_ENABLE) {
            Log.e("PacingHandler", s);
        }
    }

}
