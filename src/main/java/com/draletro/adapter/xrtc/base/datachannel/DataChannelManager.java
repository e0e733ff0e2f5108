package com.draletro.adapter.xrtc.base.datachannel;

/**
 * Owns the route of input events into the VRTC data channel; closing it detaches the sink, so
 * events sent after a session ends are dropped instead of reaching a released presenter.
 */
public class DataChannelManager {
    private static volatile DataChannelManager instance;

    /**
     * The volatile field with the second null check under the lock makes every thread get the same
     * fully built instance.
     */
    public static DataChannelManager getInstance() {
        if (instance == null) {
            synchronized (DataChannelManager.class) {
                if (instance == null) {
                    instance = new DataChannelManager();
                }
            }
        }
        return instance;
    }

    private DataChannelManager() {
    }

    public void close() {
        // Only the sink is detached; the singleton stays, and a later setSink routes events again.
        LsEventSender.getInstance().setSink(null);
    }
}
