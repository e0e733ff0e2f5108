package com.privilin.hmcp.business;

import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.LogUtils;

import org.webrtc.privilin.audio.HmAudioManager;

/**
 * The session's microphone recording: the audio device's microphone is unmuted while it runs, so the
 * recorded audio goes to the instance.
 */
public class RecordHelper {
    private static final String TAG = RecordHelper.class.getSimpleName();
    private static volatile RecordHelper sInstance;
    /**
     * Plain field with no lock: start and stop called from different threads may not see each
     * other's value.
     */
    private boolean isRecording;

    /**
     * Double-checked locking; volatile on sInstance keeps another thread from seeing a partly
     * built helper.
     */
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
        HmAudioManager.getInstance().startRecord();
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * @param isRelease true when the session itself ends
     */
    public void stop(boolean isRelease) {
        // A repeated stop is ignored, so the stop event is recorded once per recording.
        if (!isRecording) {
            return;
        }
        LogUtils.d(TAG, "record stop, release=" + isRelease);
        CountlyUtil.recordEvent("12700", "record stop " + isRelease);
        isRecording = false;
        HmAudioManager.getInstance().stopRecord();
    }
}
