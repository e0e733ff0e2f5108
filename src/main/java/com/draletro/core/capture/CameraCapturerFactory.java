package com.draletro.core.capture;

import android.content.Context;

import io.welvilio.Camera1Enumerator;
import io.welvilio.CameraVideoCapturer;
import io.welvilio.VideoCapturer;

/**
 * Opens the front or back camera for the camera upstream.
 */
public class CameraCapturerFactory {

    private static final String TAG = "CameraCapturerFactory";

    /**
     * @return a capturer on the first camera facing the asked way, or null when there is none
     */
    public static VideoCapturer createCapturer(Context context, boolean front,
                                               CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        Camera1Enumerator enumerator = new Camera1Enumerator(false);
        // The first name matching the asked facing wins, in the enumerator's order.
        for (String name : enumerator.getDeviceNames()) {
            if (enumerator.isFrontFacing(name) == front) {
                CaptureLogger.debug(TAG, "createCapturer: " + name);
                return enumerator.createCapturer(name, eventsHandler);
            }
        }
        CaptureLogger.error(TAG, "no " + (front ? "front" : "back") + " camera");
        // Callers must handle null.
        return null;
    }
}
