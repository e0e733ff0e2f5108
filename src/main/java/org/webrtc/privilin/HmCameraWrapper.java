package org.webrtc.privilin;

import android.app.Activity;

import java.lang.ref.WeakReference;

import org.webrtc.privilin.beans.CameraConfig;
import org.webrtc.privilin.listeners.HmPermissionChecker;
import org.webrtc.privilin.listeners.HmPermissionHandler;

/**
 * Holds what the camera uplink needs from the host: the activity it is installed in, its config,
 * and the permission checker and handler.
 */
public class HmCameraWrapper {
    /**
     * Created eagerly, so one process-wide holder exists before any caller asks for it.
     */
    private static final HmCameraWrapper sInstance = new HmCameraWrapper();

    /**
     * A weak reference, so holding the camera setup does not keep a destroyed activity alive.
     */
    private WeakReference<Activity> mActivityRef;
    private CameraConfig mCameraConfig;
    private HmPermissionHandler mPermissionHandler;
    private HmPermissionChecker mPermissionChecker;

    public static HmCameraWrapper getInstance() {
        return sInstance;
    }

    /**
     * Every member is synchronized on the singleton, so writes from one thread are seen by the
     * next caller on another.
     */
    public synchronized void installCamera(Activity activity) {
        mActivityRef = new WeakReference<>(activity);
    }

    /**
     * Clears only the activity and config. The permission handler and checker stay registered
     * until replaced or unregistered.
     */
    public synchronized void uninstallCamera() {
        mActivityRef = null;
        mCameraConfig = null;
    }

    public synchronized void setCameraConfig(CameraConfig config) {
        mCameraConfig = config;
    }

    public synchronized void registerPermissionHandler(HmPermissionHandler handler) {
        mPermissionHandler = handler;
    }

    public synchronized void unRegisterPermissionHandler() {
        mPermissionHandler = null;
    }

    public synchronized void registerPermissionChecker(HmPermissionChecker checker) {
        mPermissionChecker = checker;
    }
}
