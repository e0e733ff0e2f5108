/*
 * Passes key-frame requests from native code to a Java callback, and starts or stops native share
 * streaming on one background thread. start and stop post nativeStart or nativeStop to a
 * single-thread executor. isActive changes only after that native call returns, so the flag lags
 * behind the request. setKeyFrameRequestCallBack creates the native callback handle on first use
 * and registers it, but only once isActive is true. onKeyFrameRequested forwards a request to the
 * stored Java callback. stop zeroes the handle and drops the Java callback, so after a later start
 * the callback has to be set again.
 */
package org.webrtc;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShareStreamingManager {
    private static final String TAG = "ShareStreamingManager";
    /**
     * Created on first use in getInstance; the public constructor still lets other instances
     * exist.
     */
    private static ShareStreamingManager mInstance = null;
    
    private final ExecutorService executor;
    /**
     * Written on the executor thread and read on callers' threads, so it is volatile to make each
     * write visible to the checks in start, stop and the callback methods.
     */
    private volatile boolean isActive;

    private KeyFrameRequestCallBack mKeyFrameRequestCallBack;
    /**
     * Handle returned by nativeCreateKeyFrameRequestCallBack; 0 means none exists yet, and stop
     * resets it to 0 so the next registration asks for a new one.
     */
    private long nativeKeyFrameRequestCallBack;

    public static ShareStreamingManager getInstance() {
        if (null == mInstance) {
            return mInstance = new ShareStreamingManager();
        }
        return mInstance;
    }

    public interface KeyFrameRequestCallBack {
        void onKeyFrameRequested();
    }

    public ShareStreamingManager() {
        this.executor = Executors.newSingleThreadExecutor();
    }

    public void setKeyFrameRequestCallBack(KeyFrameRequestCallBack mKeyFrameRequestCallBack) {
        if (mKeyFrameRequestCallBack == null) {
            Logging.e(TAG, "setKeyFrameRequestCallBack failed, callback is null");
            return;
        }
        this.mKeyFrameRequestCallBack = mKeyFrameRequestCallBack;
        // Returns 0 until the queued start task has run and set isActive; in that case the Java
        // callback is stored but never registered natively.
        nativeKeyFrameRequestCallBack = CreateKeyFrameRequestCallBack();
        if (0 == nativeKeyFrameRequestCallBack) {
            Logging.e(TAG, "setKeyFrameRequestCallBack failed, nativeKeyFrameRequestCallBack is null");
            return;
        }
        nativeSetKeyFrameRequestCallBack(nativeKeyFrameRequestCallBack);
    }

    public void clearKeyFrameRequestCallBack() {
        // Returns early until the start task has completed; stop drops the Java reference on its
        // own.
        if (!isActive) {
            Logging.e(TAG, "clearKeyFrameRequestCallBack failed, ShareStreamingManager is not active");
            return;
        }
        nativeClearKeyFrameRequestCallBack();
    }

    private static native long nativeCreateKeyFrameRequestCallBack(ShareStreamingManager ShareStreamingManager);

    private static native void nativeSetKeyFrameRequestCallBack(long nativeKeyFrameRequestCallBack);

    private static native void nativeClearKeyFrameRequestCallBack();

    private static native void nativeStart();

    private static native void nativeStop();

    public void start() {
        if(isActive){
            Logging.d(TAG, "Share streaming is already active, skipping start");
            return;
        }
        // The native start runs off the caller's thread; if it throws, isActive stays false and a
        // later start can try again.
        executor.execute(() -> {
            try {
                Logging.d(TAG, "Starting share streaming");
                nativeStart();
                isActive = true;
                Logging.d(TAG, "Share streaming started successfully");
            } catch (Exception e) {
                Logging.e(TAG, "Error in share streaming thread: " + e.getMessage());
            }
        });
    }

    public void stop() {
        if (!isActive) {
            Logging.d(TAG, "Share streaming is not active, skipping stop");
            return;
        }
        executor.execute(() -> {
            try {
                Logging.d(TAG, "Stopping share streaming");
                nativeStop();
                isActive = false;
                // Zeroing the handle makes the next CreateKeyFrameRequestCallBack create a new
                // native object instead of returning the one from before the stop.
                nativeKeyFrameRequestCallBack = 0;
                Logging.d(TAG, "Share streaming stopped successfully");
                if (mKeyFrameRequestCallBack != null) {
                    Logging.d(TAG, "Clearing key frame request callback reference");
                    mKeyFrameRequestCallBack = null;
                }
            } catch (Exception e) {
                Logging.e(TAG, "Error in share streaming thread: " + e.getMessage());
            }
        });
    }

    private long CreateKeyFrameRequestCallBack() {
        if (!isActive) {
            Logging.e(TAG, "Failed to create callback, ShareStreamingManager is not active");
            return 0;
        }
        // An existing handle is reused, so repeated registrations while active hand the same
        // native object to nativeSetKeyFrameRequestCallBack.
        if (0 == nativeKeyFrameRequestCallBack) {
            nativeKeyFrameRequestCallBack = nativeCreateKeyFrameRequestCallBack(this);
        }
        return nativeKeyFrameRequestCallBack;
    }

    // Runs the callback directly on the calling thread
    public void onKeyFrameRequested() {
        // Read into a local once, so a stop that nulls the field after the null check cannot turn
        // the call into a NullPointerException.
        KeyFrameRequestCallBack mKeyFrameRequestCallBack = this.mKeyFrameRequestCallBack;
        if (mKeyFrameRequestCallBack != null) {
            try {
                mKeyFrameRequestCallBack.onKeyFrameRequested();
            } catch (Exception e) {
                Logging.e(TAG, "Error in onKeyFrameRequested: " + e.getMessage());
            }
        }
    }
}
