/*
 * Gates and throttles available-bandwidth updates. While started, it forwards each non-negative
 * estimate to an Observer by posting to the given Handler, at most once per 5-second window. The
 * state moves between started and stopped through start and stop, or through the text commands
 * bwc.start and bwc.stop passed to executeCommand. Every state write goes through mStateLock,
 * while the throttle fields are read and written without that lock.
 */
package org.webrtc.privilin;

import android.os.Handler;
import android.text.TextUtils;

import java.util.List;

import org.webrtc.Logging;

public class HmBandWidthController {
    public static String kModuleName = "bwc";
    public static String kProboStart = (kModuleName + ".start");
    public static String kProboStop = (kModuleName + ".stop");
    /**
     * Minimum gap between deliveries: 5000 ms.
     */
    private static final long kDefaultNotityIntervalMs = 5 * 1000;
    private final Observer mObserver;
    private final Handler mObserverHandler;
    private final long mNotityIntervalMs = kDefaultNotityIntervalMs;
    private long mPrevAvailableBandWidthKbps = -1;
    /**
     * A value of 0 means nothing has been delivered yet, which lets the first update through.
     */
    private long mPrevNotifyTimeMs = 0;
    private List<Request> mRequestList;
    private final Object mStateLock = new Object();
    private State mState;

    public interface Observer {
        void onAvailableBandWidth(long bandWidthKbps);
    }

    private static class Request {
        private Request() {
        }
    }

    private enum State {
        kInited,
        kStarted,
        kStoped,
        kRelease
    }

    /**
     * Starts in kInited, so updates are dropped until start() or a start command.
     */
    public HmBandWidthController(Handler handler, Observer ob) {
        this.mObserverHandler = handler;
        this.mObserver = ob;
        synchronized (this.mStateLock) {
            this.mState = State.kInited;
        }
    }

    public void start() {
        Logging.d(kModuleName, "start " + hashCode());
        internalStart();
    }

    private void internalStart() {
        synchronized (this.mStateLock) {
            this.mState = State.kStarted;
        }
    }

    public void stop() {
        Logging.d(kModuleName, "stop " + hashCode());
        internalStop();
    }

    private void internalStop() {
        synchronized (this.mStateLock) {
            this.mState = State.kStoped;
        }
    }

    /**
     * A null name yields false; otherwise it matches "bwc" while ignoring case.
     */
    public static boolean isMatchedModuleName(String moduleName) {
        return !(moduleName == null) && kModuleName.equalsIgnoreCase(moduleName);
    }

    /**
     * Trims the command and ignores case, so " BWC.Start " starts the controller. Returns false
     * for empty or unknown commands.
     */
    public boolean executeCommand(String cmd) {
        if (TextUtils.isEmpty(cmd)) {
            return false;
        }
        if (kProboStart.equalsIgnoreCase(cmd.trim())) {
            Logging.d(kModuleName, "executeCommand cmd=" + (cmd == null ? "null" : cmd));
            internalStart();
            return true;
        } else if (kProboStop.equalsIgnoreCase(cmd.trim())) {
            Logging.d(kModuleName, "executeCommand cmd=" + (cmd == null ? "null" : cmd));
            internalStop();
            return true;
        } else {
            Logging.d(kModuleName, "executeCommand not implemented! cmd=" + (cmd == null ? "null" : cmd));
            return false;
        }
    }

    private boolean isStarted() {
        boolean started;
        synchronized (this.mStateLock) {
            started = this.mState == State.kStarted;
        }
        return started;
    }

    public void onUpdateAvailableBandWidth(long availableKbps) {
        if (isStarted() && availableKbps >= 0) {
            Logging.v(kModuleName, "onUpdateAvailableBandWidth bwKbps:" + availableKbps);
            long now = System.currentTimeMillis();
            long notityInterval = this.mNotityIntervalMs;
            long lastNoityTime = this.mPrevNotifyTimeMs;
            // throttle notifications to at most one per interval
            if (notityInterval > 0 && lastNoityTime > 0 && lastNoityTime <= now && lastNoityTime + notityInterval > now) {
                return;
            }
            this.mPrevAvailableBandWidthKbps = availableKbps;
            // Without an observer or handler nothing is posted and mPrevNotifyTimeMs stays
            // unchanged, so no throttle window starts.
            if (this.mObserver == null || this.mObserverHandler == null) {
                return;
            }
            final long bandWidth = availableKbps;
            this.mPrevNotifyTimeMs = now;
            // The observer runs on the Handler's thread after this method returns, with the value
            // captured in bandWidth.
            this.mObserverHandler.post(new Runnable() {
                @Override
                public void run() {
                    HmBandWidthController.this.mObserver.onAvailableBandWidth(bandWidth);
                }
            });
        }
    }
}
