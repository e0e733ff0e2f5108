/*
 * Collects frame render timestamps in a 120-slot ring buffer. While a frame callback is set, a
 * background thread wakes every second and hands the timestamps pushed since its last pass to that
 * callback. pushRenderedTime and popData share pushIndex and popIndex without a lock; only the
 * callback reference is guarded.
 */
package org.webrtc;

import java.util.Arrays;

public class FrameRenderDelayCallback {

    private static final String TAG = "FrameRenderDelayCallback";

    /**
     * pushIndex wraps when it reaches 119, so slot 119 is never written and slots 0 to 118 hold
     * data.
     */
    private final int BUFFER_SIZE = 120;
    private long[] buffer = new long[BUFFER_SIZE];
    private int pushIndex;
    private int popIndex;

    private EglRenderer.FrameCallback mFrameCallback;
    private Object frameCallbackLock = new Object();
    RenderDataThread renderDataThread;

    public void setFrameCallback(EglRenderer.FrameCallback frameCallback) {
        synchronized (frameCallbackLock) {
            this.mFrameCallback = frameCallback;
        }

        // Replacing the callback stops the previous thread; passing null stops delivery
        // altogether.
        if(renderDataThread != null){
            renderDataThread.interrupt();
        }
        if(frameCallback != null){
            renderDataThread = new RenderDataThread();
            renderDataThread.start();
        }
    }

    private class RenderDataThread extends Thread{
        @Override
        public void run(){
            while (!Thread.currentThread().isInterrupted()){
                try{
                    // An interrupt during the sleep ends the loop; one arriving between sleeps is
                    // seen by the loop test.
                    sleep(1000);
                } catch (InterruptedException e) {
                    break;
                }
                popData();
            }
            Logging.d(TAG,"RenderDataThread interrupte");
        }
    }


    /**
     * Records the render time of a frame.
     */
    public void pushRenderedTime(long renderedTime){
        if(pushIndex >= buffer.length - 1){
            pushIndex = 0;
        }
        buffer[pushIndex++] = renderedTime ;
    }

    private void popData(){
        int popIndex = this.popIndex;
        int pushIndex = this.pushIndex;
        if(popIndex == pushIndex){
            return;
        }else if(pushIndex > popIndex){
            long[] frameTimes = Arrays.copyOfRange(buffer,popIndex,pushIndex);
            synchronized (frameCallbackLock){
                if(mFrameCallback != null){
                    mFrameCallback.onFrameRendered(frameTimes);
                }
            }
        }else{
            // Wrapped case, e.g. popIndex 110 and pushIndex 5: the first call gets slots 110 to
            // 118 (9 values) and the second gets slots 0 to 4, so a pass can invoke the callback
            // twice.
            long[] frameTimes = Arrays.copyOfRange(buffer,popIndex,BUFFER_SIZE - 1);
            synchronized (frameCallbackLock){
                if(mFrameCallback != null){
                    mFrameCallback.onFrameRendered(frameTimes);
                }
            }
            frameTimes = Arrays.copyOfRange(buffer,0,pushIndex);
            EglRenderer.FrameCallback frameCallback = mFrameCallback;
            if(frameCallback != null){
                if(frameCallback != null){
                    frameCallback.onFrameRendered(frameTimes);
                }
            }
        }
        // Advances to the pushIndex snapshot taken at entry, so timestamps pushed during delivery
        // wait for the next pass.
        this.popIndex = pushIndex;
    }

}
