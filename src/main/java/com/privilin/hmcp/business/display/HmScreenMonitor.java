/*
 * Watches the default display's rotation and forwards each change to DataProcessor, which sends it
 * to the instance WebSocket server. HmDisplayListenerImp is registered with DisplayManager on a
 * main-looper Handler. Its onDisplayChanged reads the current rotation and calls back into this
 * monitor, which notifies an optional outside listener, records an event and queues the send.
 * Callers construct, setConfig and register, then feed server replies through parseMessage.
 * unregister stops listening and the pending timeout, and release tears down the processor and
 * handler.
 */
package com.privilin.hmcp.business.display;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.LogUtils;

public class HmScreenMonitor implements HmScreenOrientationListener {
    public static final String TAG = HmScreenMonitor.class.getSimpleName();
    /**
     * Static and replaced by each constructor, so all instances share the latest one, and
     * release() on any of them nulls it for all.
     */
    private static Handler mHandler;
    private static final int UNKNOW_OS_ROTATION = -1;// 未知的屏幕方向

    private Context mContext;
    private IWebSocket mWebSocket;
    private WindowManager mWindowManager;
    private HmDisplayListenerImp mSysDisplayListener;
    private DataProcessor dataProcessor;
    private HmScreenMonitorConfig mConfig;
    private HmScreenOrientationListener mHmScreenOrientationListener;

    public HmScreenMonitor(Context context, IWebSocket webSocket) {
        mContext = context;
        mWebSocket = webSocket;
        mHandler = new Handler(Looper.getMainLooper());// 默认不会为空

        if (mContext != null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        // This default config is not passed to dataProcessor; until setConfig is called, the
        // processor sends without arming timeouts.
        mConfig = new HmScreenMonitorConfig();
        dataProcessor = new DataProcessor(mWebSocket);
    }

    /**
     * DisplayManager listeners need API 17, so API 16 and below are refused.
     */
    public void register() {
        if (getOSVersion() <= Build.VERSION_CODES.JELLY_BEAN) {
            LogUtils.e(TAG, "not register, cause android version is too low, version: " + getOSVersion());
            return;
        }

        internalRegister();
    }

    public void unregister() {
        if (getOSVersion() <= Build.VERSION_CODES.JELLY_BEAN) {
            LogUtils.e(TAG, "not unregister, cause android version is too low, version: " + getOSVersion());
            return;
        }

        internalUnregister();
    }

    /**
     * A null config is replaced by a default instance, so isEnable() and the processor see a
     * non-null config after this call.
     */
    public void setConfig(HmScreenMonitorConfig config) {
        mConfig = config;
        if (mConfig == null) {
            mConfig = new HmScreenMonitorConfig();
        }

        if (dataProcessor == null) {
            LogUtils.d(TAG, "data processor is null, set config fail");
            return;
        }

        dataProcessor.setConfig(mConfig);
    }

    /**
     * The rotation is read directly, so this sends even when no display change has occurred.
     */
    public void sendScreenOrientation() {
        if (mContext == null) {
            LogUtils.e(TAG, "not send screen orientation, cause Context is null");
            return;
        }

        int orientation = getScreenRotation(mContext);
        LogUtils.d(TAG, "Android OS rotation = " + orientation);

        if (dataProcessor == null) {
            LogUtils.d(TAG, "data processor is null, send data fail");
            return;
        }

        dataProcessor.sendData(orientation);
    }

    /**
     * Replies are only consumed if the caller routes them here, and DataProcessor ignores any
     * whose type does not match.
     */
    public void parseMessage(String message) {
        if (dataProcessor == null) {
            LogUtils.d(TAG, "data processor is null, parse message fail");
            return;
        }

        dataProcessor.receivePayload(message);
    }

    /**
     * internalUnregister needs mContext to remove the display listener, and this clears it, so
     * unregister must come before release.
     */
    public void release() {
        LogUtils.d(TAG, "release...");
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (dataProcessor != null) {
            dataProcessor.release();
            dataProcessor = null;
        }

        mContext = null;
        mWebSocket = null;
        mWindowManager = null;
    }

    public void setHmScreenOrientationListener(HmScreenOrientationListener listener) {
        this.mHmScreenOrientationListener = listener;
    }

    public boolean isEnable() {
        return mConfig.isEnable();
    }

    /**
     * 将系统的旋转值交给外面处理
     *
     * @param rotation {@link android.view.Surface#ROTATION_0}, {@link android.view.Surface#ROTATION_90},
     *                 {@link android.view.Surface#ROTATION_180}, {@link android.view.Surface#ROTATION_270}
     */
    @Override
    public void onScreenOrientationChanged(int rotation) {
        // The outside listener is told first, even after dataProcessor has been released.
        LogUtils.d(TAG, "android os screen orientation changed, orientation = " + rotation);

        if (mHmScreenOrientationListener != null) {
            mHmScreenOrientationListener.onScreenOrientationChanged(rotation);
        }

        if (dataProcessor == null) {
            CountlyUtil.recordErrorEvent("send data fail when screen orientation changed");
            LogUtils.d(TAG, "data processor is null, send data fail");
            return;
        }

        CountlyUtil.recordEvent("12722", "OS rotation: " + rotation);
        dataProcessor.sendData(rotation);
    }

    /**
     * Registering twice removes and re-adds the same listener instead of adding a duplicate;
     * callbacks arrive on the main looper through mHandler.
     */
    private void internalRegister() {
        if (mContext == null) {
            LogUtils.e(TAG, "not register, cause Context is null");
            return;
        }

        if (mWebSocket == null) {
            LogUtils.e(TAG, "not register, cause IWebSocket is null");
            return;
        }

        LogUtils.d(TAG, "config: " + mConfig);

        DisplayManager dm = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);

        if (mSysDisplayListener == null) {
            // mWindowManager comes from the constructor's context, and the listener reads rotation
            // through it.
            mSysDisplayListener = new HmDisplayListenerImp(mWindowManager, this);
        } else {
            dm.unregisterDisplayListener(mSysDisplayListener);
        }

        dm.registerDisplayListener(mSysDisplayListener, mHandler);

        LogUtils.d(TAG, "register...");
        CountlyUtil.recordEvent("12720");
    }

    /**
     * Unlike register, this needs no WebSocket; it stops the pending timeout, detaches the
     * listener and drops it, so a later register builds a new one.
     */
    private void internalUnregister() {

        if (dataProcessor != null) {
            dataProcessor.stop();
        }

        if (mSysDisplayListener != null) {
            if (mContext != null) {
                DisplayManager dm = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
                dm.unregisterDisplayListener(mSysDisplayListener);
            }

            mSysDisplayListener.release();
        }

        mSysDisplayListener = null;

        LogUtils.d(TAG, "unregister...");
        CountlyUtil.recordEvent("12721");
    }

    private int getOSVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns a Surface.ROTATION_* value from 0 to 3, or -1 when there is no context.
     */
    private int getScreenRotation(Context context) {
        if (context == null) {
            return UNKNOW_OS_ROTATION;
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();// 得到的是系统的角度值

        return rotation;
    }

    /**
     * Ignores added and removed displays and handles every change of any display by reading the
     * default display's rotation, so callbacks can repeat the same rotation.
     */
    public static class HmDisplayListenerImp implements DisplayManager.DisplayListener {
        private WindowManager windowManager;
        private HmScreenOrientationListener listener;

        public HmDisplayListenerImp(WindowManager wm, HmScreenOrientationListener listener) {
            this.windowManager = wm;
            this.listener = listener;
        }

        @Override
        public void onDisplayAdded(int displayId) {

        }

        @Override
        public void onDisplayChanged(int displayId) {
            if (windowManager == null) {
                return;
            }

            int rotation = windowManager.getDefaultDisplay().getRotation();// 得到的是系统的角度值

            LogUtils.d(TAG, "onDisplayChanged: " + rotation);

            if (listener != null) {
                listener.onScreenOrientationChanged(rotation);
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {

        }

        /**
         * Clearing both references turns any late onDisplayChanged into a no-op.
         */
        public void release() {
            windowManager = null;
            listener = null;
        }
    }
}
