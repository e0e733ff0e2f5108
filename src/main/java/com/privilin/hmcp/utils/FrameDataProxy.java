package com.privilin.hmcp.utils;

import com.privilin.hmcp.listeners.HmFrameCallback;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Sits between the decoder and the render view and hands each decoded frame to the app's
 * HmFrameCallback, when one is set.
 */
public class FrameDataProxy {
    private volatile HmFrameCallback mHmFrameCallback;

    /**
     * One sink for the proxy's whole life, so the decoder can keep it while the app's callback
     * changes.
     */
    private final VideoSink mFrameCallbackImp = new VideoSink() {
        @Override
        public void onFrame(VideoFrame frame) {
            // The callback is read once into a local, so a concurrent reset between the check and
            // the call cannot cause a call on null.
            HmFrameCallback callback = mHmFrameCallback;
            if (callback != null) {
                callback.onFrame(frame);
            }
        }
    };

    public VideoSink getFrameCallbackImp() {
        return mFrameCallbackImp;
    }

    public void setHmFrameCallback(HmFrameCallback callback) {
        mHmFrameCallback = callback;
    }

    /**
     * After reset, frames still reach the sink but are dropped.
     */
    public void reset() {
        mHmFrameCallback = null;
    }
}
