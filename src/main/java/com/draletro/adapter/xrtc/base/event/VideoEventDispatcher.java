/*
 * Singleton that turns integer video event codes into VideoEventListener events: 1 is first frame
 * received, 2 is first frame rendered and 3 is first frame stopped. Any other code does nothing.
 * The listener, video sink and render callback are held in plain fields, set and cleared through
 * paired methods.
 */
package com.draletro.adapter.xrtc.base.event;

import com.draletro.play.binding.video.VideoBinding;
import com.draletro.play.binding.video.VideoCallback;
import com.draletro.play.binding.video.VideoEventListener;

/*************************************************************************
 * Description:视频状态回调监听分渲染监听和平台状态监听
 ************************************************************************/
public class VideoEventDispatcher {
    private VideoBinding videoSink;
    private VideoEventListener listener;
    private VideoCallback renderListener;
    private static volatile VideoEventDispatcher instance;

    private VideoEventDispatcher() {

    }

    /**
     * Double-checked locking on a volatile field, so one instance is shared across threads.
     */
    public static VideoEventDispatcher getInstance() {
        if (instance == null) {
            synchronized (VideoEventDispatcher.class) {
                if (instance == null) {
                    instance = new VideoEventDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * ProxyVideoSink sends code 2 after every forwarded frame and code 3 on pause, so the listener
     * has to tolerate repeated events.
     */
    public void dispatchEvent(int eventType, Object info, Object o2) {
        switch (eventType) {
            case 1: {
                // With no listener, the event is dropped, not queued.
                if (listener == null) {
                    return;
                }
                listener.onVideoEvent(VideoEventListener.VideoEvent.FIRST_VIDEO_FRAME_RECEIVED);
                break;
            }
            case 2: {
                if (listener == null) {
                    return;
                }
                listener.onVideoEvent(VideoEventListener.VideoEvent.FIRST_VIDEO_FRAME_RENDERED);
                break;
            }

            case 3: {
                if (listener == null) {
                    return;
                }
                listener.onVideoEvent(VideoEventListener.VideoEvent.FIRST_VIDEO_FRAME_STOPPED);
                break;
            }
        }
    }


    public void setVideoSink(VideoBinding videoSink) {
        this.videoSink = videoSink;
    }


    public void setListener(VideoEventListener listener) {
        this.listener = listener;

    }

    public void setRenderListener(VideoCallback renderListener) {
        this.renderListener = renderListener;
    }

    public void clearVideoSink(VideoBinding videoSink) {
        this.videoSink = null;
    }

    /**
     * Each clear method nulls its field without comparing it to the argument, so it also removes a
     * different object registered later.
     */
    public void clearListener(VideoEventListener videoEventListener) {
        this.listener = null;
    }

    public void clearRenderListener(VideoCallback renderListener) {
        this.renderListener = null;
    }
}
