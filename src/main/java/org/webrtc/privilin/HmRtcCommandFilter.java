/*
 * Relays command-channel callbacks onto a caller-supplied ProcessThread. Text and binary payloads
 * are posted straight through to the Listener, while a channel-available event reaches it only
 * after a 100 ms delay. The delayed task carries a snapshot of the static generation counter,
 * which init and uninit both bump, together with the availability flag. When it runs, it is
 * dropped if the counter has moved or if the latest onAvailable value no longer matches. Listener
 * exceptions are caught and logged inside each posted task so they never propagate out of the
 * ProcessThread.
 */
package org.webrtc.privilin;

import org.webrtc.Logging;

public class HmRtcCommandFilter implements HmRtcCommandListener {
    public static final String TAG = "HmRtcCommandFilter";
    public static final int STATE_OPEN = 1;
    public static final int STATE_CLOSE = 2;
    /**
     * Static, so it is shared by every instance; each init or uninit call increments it, which
     * makes any delayed availability task captured before that call stale.
     */
    private static int mGeneratedId = 1;
    private ProcessThread mProcessThread;
    private Listener mListener;
    /**
     * Written by every onAvailable call and compared by the delayed task at run time, so a later
     * false cancels a pending open.
     */
    private boolean mLastOnAvailableState = false;

    public HmRtcCommandFilter(ProcessThread trd, Listener linst) {
        mProcessThread = trd;
        mListener = linst;
        Logging.w(TAG, "HmRtcCommandFilter ctor ");
    }

    public void init() {
        ++mGeneratedId;
    }

    public void uninit() {
        ++mGeneratedId;
    }

    @Override
    public void onReceiveText(final String data) {
        // Posted with zero delay rather than called directly, so the listener always runs on the
        // ProcessThread and stays ordered with the delayed availability task.
        mProcessThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    mListener.onTextMessage(data);
                } catch (Exception e) {
                    Logging.w(TAG, "onTextMessage ex:" + e.toString());
                }
            }
        },0);
    }

    @Override
    public void onReceiveBinary(final byte[] data) {
        mProcessThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    mListener.onBinMessage(data);
                } catch (Exception e) {
                    Logging.w(TAG, "onBinMessage ex:" + e.toString());
                }
            }
        },0);
    }

    @Override
    public void onAvailable(boolean available) {
        mLastOnAvailableState = available;
        // A false value only records the state here and schedules nothing, so onAvailable alone
        // never leads to a STATE_CLOSE notification.
        if(!available)
            return;

        Logging.i(TAG,"post delay onAvailable(100ms) mGeneratedId:" + mGeneratedId);
        // The id is captured now, not read when the task runs; for example, id 3 is captured, then
        // uninit raises the counter to 4, and the task is rejected by the id check.
        mProcessThread.postRunnable(new ChannelStateRunnable( new ChannelState(mGeneratedId, available) ) {
            @Override
            public void run() {
                handleCommandChannelAvailable(state);
            }
        },100);
    }

    void handleCommandChannelAvailable(ChannelState state) {
        if(state==null) {
            Logging.e(TAG,"handleCommandChannelAvailable state is null");
            return;
        }

        if(state.id!=mGeneratedId) {
            Logging.e(TAG,"handleCommandChannelAvailable rtc closed "+ state.id + " " + mGeneratedId);
            return;
        }

        // Covers a quick flap, for example onAvailable(true) followed by onAvailable(false) within
        // 100 ms: the task's opened is true while the last state is false, so nothing is sent.
        if(state.opened != mLastOnAvailableState ) {
            Logging.e(TAG,"handleCommandChannelAvailable channel closed");
            return;
        }

        int nStateVal = state.opened ? STATE_OPEN : STATE_CLOSE;
        Logging.i(TAG,"handleCommandChannelAvailable notify " + (state.opened?"open":"close"));
        try {
            mListener.onInputTransportState(nStateVal);
        } catch (Exception e) {
            Logging.w(TAG, "onInputTransportState ex:" + e.toString());
        }
    }

    static class ChannelState {
        public ChannelState(int id,boolean opened) {
            this.id = id;
            this.opened = opened;
        }
        public int id;
        public boolean opened;
    }

    /**
     * Gives the anonymous Runnable in onAvailable a field named state holding its captured
     * snapshot, since the class has no other way to receive constructor arguments.
     */
    abstract static class ChannelStateRunnable implements Runnable {
        public ChannelState state;
        public ChannelStateRunnable(ChannelState state) {
            this.state = state;
        }
    }

    public static interface ProcessThread {
        public void postRunnable(Runnable runnable, long timeoutMS);
    }

    public static interface Listener {
        public void onTextMessage(String text);
        public void onBinMessage(byte[] bin);
        public void onInputTransportState(int state);
    }
}
