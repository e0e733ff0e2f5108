/*
 * Holds the two newest decoded frames between decoding and the vsync-driven draw. onFrame retains
 * each incoming frame and releases whichever one it evicts. onVsyncPulse picks the frame to show,
 * and release gives back every held frame. init must run first, because it creates the list.
 */
package io.welvilio.vr;

import android.os.Handler;

import io.welvilio.VideoFrame;

import java.util.LinkedList;

/**
 * 渲染帧缓存
 */
public class RenderFrameBuffer {


    private static final int SIZE_FRAME_BUFFER = 2;
    private final Object lock = new Object();

    private LinkedList<WrapVideoFrame> videoFrameBuffer;
    private Handler renderHandler;

    public void init(Handler handler) {
        videoFrameBuffer = new LinkedList<>();
        this.renderHandler = handler;
    }


    public void onFrame(VideoFrame videoFrame) {
        WrapVideoFrame wrapVideoFrame = new WrapVideoFrame(videoFrame);
        // The buffer keeps its own reference, balanced by a release on eviction, in onVsyncPulse
        // or in release.
        videoFrame.retain();
        videoFrameBuffer.offer(wrapVideoFrame);

        if (videoFrameBuffer.size() > SIZE_FRAME_BUFFER) {
            WrapVideoFrame frameFrame = videoFrameBuffer.poll();
            if (frameFrame != null) {
                frameFrame.videoFrame.release();
            }
        }
    }


    public VideoFrame onVsyncPulse() {
        WrapVideoFrame wrapVideoFrame = null;
        while (true) {
            int size = videoFrameBuffer.size();
            // Dropping stops at one frame, so the last frame is returned again even if already
            // rendered; an empty buffer gives null.
            if (size <= 1) {
                if (size == 1) {
                    wrapVideoFrame = videoFrameBuffer.peek();
                    if (wrapVideoFrame != null) {
                        wrapVideoFrame.rendered = true;
                    }
                }
                break;
            }
            // Already-rendered frames at the head are polled and released until an unrendered one
            // is found. For example, [A rendered, B new] drops A and returns B, while [A new, B
            // new] returns A and keeps B. The returned frame stays in and is owned by the buffer.
            WrapVideoFrame tempWrap = videoFrameBuffer.peek();
            if (tempWrap != null && !tempWrap.rendered) {
                tempWrap.rendered = true;
                wrapVideoFrame = tempWrap;
                break;
            }

            if (tempWrap != null) {
                videoFrameBuffer.poll();
                tempWrap.videoFrame.release();
            }
        }

        return wrapVideoFrame != null ? wrapVideoFrame.videoFrame : null;
    }


    public void release() {
        while (videoFrameBuffer.size() > 0) {
            WrapVideoFrame result = videoFrameBuffer.poll();
            if (result != null) {
                result.videoFrame.release();
            }
        }
    }


    public static class WrapVideoFrame {
        private VideoFrame videoFrame;
        private boolean rendered = false;

        WrapVideoFrame(VideoFrame videoFrame) {
            this.videoFrame = videoFrame;
        }
    }
}
