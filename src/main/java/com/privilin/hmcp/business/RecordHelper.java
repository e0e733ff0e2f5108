package com.privilin.hmcp.business;

import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.LogUtils;

/**
 * Keeps the state of the instance-side recording of a session.
 */
public class RecordHelper {
    private static final String TAG = RecordHelper.class.getSimpleName();
    private static volatile RecordHelper sInstance;
    private boolean isRecording;

    public static RecordHelper getsInstance() {
        if (sInstance == null) {
            synchronized (RecordHelper.class) {
                if (sInstance == null) {
                    sInstance = new RecordHelper();
                }
            }
        }
        return sInstance;
    }

    public void start() {
        LogUtils.d(TAG, "record start");
        isRecording = true;
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * @param isRelease true when the session itself ends
     */
    public void stop(boolean isRelease) {
        if (!isRecording) {
            return;
        }
        LogUtils.d(TAG, "record stop, release=" + isRelease);
        CountlyUtil.recordEvent("12700", "record stop " + isRelease);
        isRecording = false;
    }
}
