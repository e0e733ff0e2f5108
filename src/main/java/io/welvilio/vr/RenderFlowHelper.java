/*
 * Keeps decoded output buffers in a queue and gives each one back through
 * releaseOutputBuffer(index, true) once a later stage is done with it. decodeFinished adds entries
 * and renderFinished stamps render times by pts. updateTexImageFinished hands the oldest entry's
 * release to a dedicated worker thread. Every queue access is synchronized on the queue itself.
 */
package io.welvilio.vr;

import android.os.Handler;
import android.os.HandlerThread;

import io.welvilio.MediaCodecWrapper;

import java.util.LinkedList;

/**
 * 渲染流程帮助类
 */
public class RenderFlowHelper {


    //单例
    private static RenderFlowHelper sInstance = new RenderFlowHelper();
    private Handler workHandler;


    public static RenderFlowHelper getInstance() {
        return sInstance;
    }

    /**
     * The eager singleton starts the worker thread as soon as the class is initialised.
     */
    private RenderFlowHelper() {
        if (workHandler == null) {
            HandlerThread workThread = new HandlerThread("mediacodec_release");
            workThread.start();
            workHandler = new Handler(workThread.getLooper());
        }
    }


    private final LinkedList<DecodedFrameInfo> frameInfoQueue = new LinkedList<>();


    /**
     * 解码完成
     *
     * @param pts         byte onVsyncPulse pts
     * @param jniTick     解码完成时间
     * @param index       output index
     * @param mediaCodec  wrapper
     */
    public void decodeFinished(long pts, long jniTick, int index, MediaCodecWrapper mediaCodec) {
        synchronized (frameInfoQueue) {
            frameInfoQueue.addLast(new DecodedFrameInfo(pts, jniTick, index, mediaCodec));
            // When a third entry arrives, the oldest is released at once on the calling thread,
            // not the worker, so at most two buffers stay held.
            if (frameInfoQueue.size() > 2) {
                DecodedFrameInfo frameInfo = frameInfoQueue.pollFirst();
                frameInfo.mediaCodec.releaseOutputBuffer(frameInfo.mediaCodecIndex, true);
            }
        }
    }


    /**
     * @param pts    byte onVsyncPulse pts
     * @param render 渲染完成
     */
    public void renderFinished(long pts, long render) {
        synchronized (frameInfoQueue) {
            // Every entry with a matching pts gets the time; with no match the queue is unchanged.
            for (DecodedFrameInfo frameInfo : frameInfoQueue) {
                if (frameInfo.pts == pts) {
                    frameInfo.renderFinishMs = render;
                }
            }
        }
    }


    public void updateTexImageFinished(long pts, long updateTexImageFinished) {
        synchronized (frameInfoQueue) {
            // Pops the oldest entry whatever pts is passed, so calls must follow decode order; the
            // release itself runs later on the worker thread, outside the lock.
            DecodedFrameInfo frameInfo = frameInfoQueue.pollFirst();
            if (frameInfo != null) {
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        frameInfo.mediaCodec.releaseOutputBuffer(frameInfo.mediaCodecIndex, true);
                    }
                });
            }
        }
    }


    class DecodedFrameInfo {
        boolean releaseOutput;
        int mediaCodecIndex;
        long decodeFinishMs;
        long pts;
        long renderFinishMs;
        MediaCodecWrapper mediaCodec;

        DecodedFrameInfo(long pts, long jniTimeMillis, int mediaCodecIndex, MediaCodecWrapper mediaCodec) {
            this.pts = pts;
            this.decodeFinishMs = jniTimeMillis;
            this.mediaCodecIndex = mediaCodecIndex;
            this.mediaCodec = mediaCodec;
        }
    }

}
