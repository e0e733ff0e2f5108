// Stand-in for the SDK's Countly analytics client (an analytics service, not rebuilt here): each
// event and error event goes to the log with the session ids; no analytics server is contacted.
package com.privilin.hmcp.countly;

import com.privilin.hmcp.utils.LogUtils;

/**
 * Analytics events of the SDK. Each event carries the session ids below.
 */
public class CountlyUtil {
    private static final String TAG = "countly";

    public static String mAccessKey;
    public static String mCloudID;
    public static String mDeviceID;
    public static String mResolutionID;
    public static String mUID;

    public static void recordEvent(String eventId) {
        recordEvent(eventId, "");
    }

    public static void recordEvent(String eventId, String data) {
        LogUtils.i(TAG, "event " + eventId + " " + session() + " " + data);
    }

    public static void recordErrorEvent(String message) {
        LogUtils.e(TAG, "error " + session() + " " + message);
    }

    /**
     * An error event whose text is sent as it is, without the session ids.
     */
    public static void recordErrorEventRaw(String message) {
        LogUtils.e(TAG, "error " + message);
    }

    private static String session() {
        return "[uid=" + mUID + ", device=" + mDeviceID + ", cloud=" + mCloudID + ", accessKey=" + mAccessKey
                + ", resolution=" + mResolutionID + "]";
    }
}
