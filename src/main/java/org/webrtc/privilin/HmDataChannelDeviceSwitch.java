package org.webrtc.privilin;

/**
 * Process-wide switch telling whether input goes over the data channel.
 */
public class HmDataChannelDeviceSwitch {
    private static final HmDataChannelDeviceSwitch sInstance = new HmDataChannelDeviceSwitch();
    /**
     * Volatile, so a read on any thread sees the latest write without locking. It starts out
     * false.
     */
    private volatile boolean mDataChannelEnable;

    public static HmDataChannelDeviceSwitch getInstance() {
        return sInstance;
    }

    public boolean isDataChannelEnable() {
        return mDataChannelEnable;
    }
}
