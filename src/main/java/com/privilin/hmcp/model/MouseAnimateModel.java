/*
 * Plays a looping cursor animation. start picks a frame array by style and shows the first frame
 * at once, then a main-looper message every 100 ms reports the next frame to the listener and
 * schedules another. stop sets a flag and drops pending messages, which ends the chain. Calling
 * start again resets the index and the flag.
 */
package com.privilin.hmcp.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.privilin.hmcp.widgets.view.MouseView;

public class MouseAnimateModel {
    public static enum MouseStyle{

        WORKING, BUSY
    }

    private MouseAnimateListener listener;
    private static final int MSG_FRAME = 1;// 定时切帧

    private static final int DURATION = 100;// 默认帧时长

    private static final int[] WORKING = MouseView.WORKING_FRAMES;
    private static final int[] BUSY = MouseView.BUSY_FRAMES;
    private int[] mouseFrames;
    private int frameIndex = 0;
    private MouseStyle mouseStyle;
    private boolean stop = false;
    public MouseAnimateModel(){

    }
    public void start(MouseStyle mouseStyle){
        this.mouseStyle = mouseStyle;
        // Dropping any queued tick before restarting keeps one chain alive; without it a running
        // animation would advance twice per period.
        mHandler.removeMessages(MSG_FRAME);
        reset();
        initFrames(mouseStyle);
        getFrame();
    }
    public void stop(){
        stop = true;
        mHandler.removeCallbacksAndMessages(null);
        mouseStyle = null;
    }

    private void getFrame() {
        if(stop){
            return;
        }
        // Wraps the index; with a 4-frame array, index 4 after the last frame becomes 0 on the
        // next tick.
        if (frameIndex >= mouseFrames.length) {
            frameIndex = 0;
        }
        if(listener != null){
            listener.onMouseFrame(mouseFrames[frameIndex]);
        }
        frameIndex++;
        mHandler.sendEmptyMessageDelayed(MSG_FRAME, DURATION);
    }
    private void initFrames(MouseStyle mouseStyle) {
        if (mouseStyle == MouseStyle.WORKING) {
            mouseFrames = WORKING;
        } else {
            mouseFrames = BUSY;
        }
    }
    private void reset(){
        frameIndex = 0;
        stop = false;
    }
    /**
     * Bound to the main looper, so ticks and listener callbacks run on the UI thread whichever
     * thread calls start.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            getFrame();
        }
    };
    public void setListener(MouseAnimateListener listener){
        this.listener = listener;
    }
    public interface MouseAnimateListener{
        public void onMouseFrame(int frame);
    }

    public MouseStyle getMouseStyle() {
        return mouseStyle;
    }
}
