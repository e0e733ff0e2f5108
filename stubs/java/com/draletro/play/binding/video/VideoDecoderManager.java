// Stand-in for the SDK's MediaCodec video decoder/renderer (a renamed moonlight decoder renderer): takes the
// calls the player makes and drops the decode units; not the real engine, nothing is decoded or drawn.
package com.draletro.play.binding.video;

import android.view.SurfaceHolder;

import com.limelight.lightstream.av.video.VideoRenderer;

public class VideoDecoderManager implements VideoRenderer {
    private VideoEventListener eventListener;
    private VideoCallback videoCallback;
    private SurfaceHolder surfaceHolder;
    private boolean rendering;
    private boolean firstFrame = true;

    public static void preCreate(String decoderName) {
    }

    public boolean prepare(PlayParams params, int flags, boolean metered) {
        return true;
    }

    public boolean supportsHevcMain10Hdr10() {
        return false;
    }

    public boolean supportsHardwareH264() {
        return true;
    }

    public boolean supports50HzRefresh() {
        return false;
    }

    public void applyLowRefreshRate() {
    }

    public int getDecoderState() {
        return 0;
    }

    public void setOrientation(int orientation) {
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    public void setEventListener(VideoEventListener listener) {
        eventListener = listener;
    }

    public void setVideoCallback(VideoCallback callback) {
        videoCallback = callback;
    }

    public void startRender() {
        rendering = true;
    }

    public void stopRender() {
        rendering = false;
    }

    public void resetDecoder() {
        firstFrame = true;
    }

    public void switchDecoder(String reason, boolean software) {
    }

    public void release() {
        rendering = false;
        surfaceHolder = null;
    }

    @Override
    public int submitDecodeUnit(byte[] data, int length, int type, int frameNumber,
                                long receiveTimeMs, long enqueueTimeMs, long param1, long param2) {
        if (firstFrame && eventListener != null) {
            firstFrame = false;
            eventListener.onVideoEvent(VideoEventListener.VideoEvent.FIRST_VIDEO_FRAME_RECEIVED);
        }
        return 0;
    }
}
