/*
 * Sits between the video source and a real VideoSink, passing each frame on unless it is paused or
 * has no sink. For each forwarded frame it may attach listeners to a SurfaceViewRenderer sink. One
 * hands a rendered Bitmap to BitmapCapture while a capture is requested. In the
 * after-decode-with-render scene, another passes I420 buffers to the app's stream data listener on
 * a background HandlerThread. onFrame and the pause, resume and sink setters synchronize on the
 * instance.
 */
package com.draletro.adapter.xrtc.base.impl;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;

import com.draletro.adapter.xrtc.base.event.VideoEventDispatcher;
import com.draletro.adapter.xrtc.base.util.XRtcLog;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.EDataScene;
import com.draletro.play.api.OnPlayStreamDataListener;
import com.draletro.play.utils.BitmapCapture;

import io.welvilio.EglRenderer;
import io.welvilio.SurfaceViewRenderer;
import io.welvilio.VideoFrame;
import io.welvilio.VideoSink;

public class ProxyVideoSink implements VideoSink {
    private volatile VideoSink sink;
    private boolean active = false;
    private boolean paused = false;
    private BitmapCapture snapshotHelper = BitmapCapture.getInstance();
    private Handler frameHandler = null;
    private HandlerThread handlerThread = null;
    /**
     * decodedFrames minus droppedFrames is the number of YUV buffers still pending. Both counters
     * change in the YUV callback and on the handler thread, always under frameCountLock.
     */
    private long droppedFrames = 0;
    private long decodedFrames = 0;
    private final Object frameCountLock = new Object();

    /**
     * Sends code 3, then sets paused so onFrame drops frames until resumeSink clears it.
     */
    public synchronized void pauseSink() {
        XRtcLog.logDebug("ProxyVideoSink", "pauseSink");
        VideoEventDispatcher.getInstance().dispatchEvent(3, null, null);
        active = false;
        paused = true;
    }

    public synchronized void setSink(VideoSink sink) {
        this.sink = sink;
    }


    public synchronized void deactivate() {
        active = false;
    }

    public synchronized void resumeSink() {
        XRtcLog.logDebug("ProxyVideoSink", "resumeSink");
        paused = false;


    }

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        // A dropped frame also sends no code 2 event.
        if (paused || sink == null) {
            return;
        }
        boolean frameRequested = snapshotHelper.isCaptureRequested();
        // A new capture listener is added for every frame while a capture stays requested, and
        // only when the sink is a SurfaceViewRenderer.
        if (frameRequested && sink instanceof SurfaceViewRenderer) {
            ((SurfaceViewRenderer) sink).addFrameListener(new EglRenderer.FrameListener() {
                @Override
                public void onFrame(Bitmap bitmap, long renderTimestampNs) {
                    snapshotHelper.onCapture(bitmap);
                }
            }, 1);
        }

        EDataScene curScene = DataCenter.getInstance().getStreamState().getVideoScene();
        if (curScene == EDataScene.DATA_SCENE_AFTER_DECODE_WITH_RENDER) {
            if(sink instanceof SurfaceViewRenderer){
                ((SurfaceViewRenderer) sink).addYUVFrameListener(new EglRenderer.YUVFrameListener() {
                    @Override
                    public void onFrame(final VideoFrame.I420Buffer buffer, final int width, final int height, final int stride) {
                        // Drop the frame while 10 or more frames are still pending delivery
                        synchronized (frameCountLock) {
                            // Example: with decodedFrames 12 and droppedFrames 2, the difference
                            // is 10, so this buffer is released and droppedFrames becomes 3.
                            if(decodedFrames-droppedFrames>=10){
                                droppedFrames++;
                                buffer.release();
                                return;
                            }
                            decodedFrames++;
                        }
                        OnPlayStreamDataListener streamDataListener = APPListenerHelper.getInstance().getStreamDataListener();
                        if (streamDataListener != null) {

                            // The handler thread is created on the first frame that finds a
                            // listener and is reused for later frames.
                            if(frameHandler == null){
                                handlerThread = new HandlerThread("DataIOHandlerThread");
                                handlerThread.start();
                                frameHandler = new Handler(handlerThread.getLooper());
                            }
                            try {
                                frameHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The listener is read again on the handler thread because
                                        // it may have been removed after posting. A buffer handed
                                        // to the listener is not released here.
                                        OnPlayStreamDataListener streamDataListener = APPListenerHelper.getInstance().getStreamDataListener();
                                        if (streamDataListener != null) {
                                            streamDataListener.onDecodedFrameData(buffer, width, height, stride, 0, System.currentTimeMillis());
                                        }else{
                                            buffer.release();
                                        }
                                        // The frame counts as finished either way, which frees one
                                        // pending slot.
                                        synchronized (frameCountLock) {
                                            droppedFrames++;
                                        }
                                    }
                                });
                            }catch (Throwable ignore){

                            }



                        }else{
                            // Without a listener, the buffer is released at once and counted as
                            // finished.
                            buffer.release();
                            synchronized (frameCountLock) {
                                droppedFrames++;
                            }
                        }
                    }
                });
            }
        }
        sink.onFrame(frame);
        // Code 2 is sent after every forwarded frame, not only the first.
        VideoEventDispatcher.getInstance().dispatchEvent(2, null, null);

    }

}
