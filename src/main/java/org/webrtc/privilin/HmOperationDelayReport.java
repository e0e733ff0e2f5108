/*
 * Collects operation delays, the time from an input's timestamp to its arrival here, and reports
 * their average on a Timer to an IOperationDelayEvent listener and to the adapter's frame-delay
 * info. addOperationDelay and the timer task share the sample list under the list's monitor.
 * Reports reach only a listener set through setOperationDelayEvent. After stopReport the timer is
 * gone, so the instance cannot be started again.
 */
package org.webrtc.privilin;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.Logging;

public class HmOperationDelayReport {

    private static final String TAG = "HmOperationDelayReport";
    private static final int REPORT_INTERVAL_MS_MIN = 100;
    /**
     * Only the ten most recent samples are kept between two reports.
     */
    private static final int DELAY_LIST_MAX_LENGTH = 10;

    private Timer reportTimer;
    private List<Long> operationDelayList;
    private boolean debugLog;

    private IOperationDelayEvent operationDelayEvent;

    public HmOperationDelayReport() {
        operationDelayList = new ArrayList<>();
        reportTimer = new Timer();
    }

    public void setOperationDelayEvent(IOperationDelayEvent operationDelayEvent) {
        Logging.i(TAG, "setOperationDelayEvent" + (operationDelayEvent == null ? ":null." : "."));
        this.operationDelayEvent = operationDelayEvent;
    }

    public void startReport(int intervalMs, boolean debugLog, final long maxDelayMs, final long saltMs,
                            final HmRtcAdapterImpl mHmRtcAdapterImpl) {

        Logging.i(TAG, "StartReport - interval:" + intervalMs + "ms, debugLog:" + debugLog +
                ", maxDelay:" + maxDelayMs + "ms, salt:" + saltMs);

        // An interval below 100 ms is rejected and no timer is scheduled.
        if (intervalMs < REPORT_INTERVAL_MS_MIN) {
            Logging.e(TAG, "StartReport - interval < " + REPORT_INTERVAL_MS_MIN + "ms, stop.");
            return;
        }

        this.debugLog = debugLog;

        try {
            // With a period, Timer.schedule runs the task at a fixed delay on the Timer's own
            // thread, with the first run at once.
            reportTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    long delay = 0;
                    synchronized (operationDelayList) {
                        if (!operationDelayList.isEmpty()) {
                            for (int i = 0; i < operationDelayList.size(); i++) {
                                delay += operationDelayList.get(i);
                            }
                            // Integer average of the samples since the last run, e.g. 40, 60 and
                            // 85 give 185 / 3 = 61. With no samples the delay stays 0, and 0 is
                            // still reported.
                            delay = delay / operationDelayList.size();

                            operationDelayList.clear();
                        }
                    }

                    // An average above maxDelayMs is reported as 0, not capped at the maximum.
                    if(delay > maxDelayMs)
                    {
                        outputDebugLog("delay(" + delay + ") > maxDelay(" + maxDelayMs + ")");
                        delay = 0;
                    }

                    // Salt is added only to a positive delay and only when the sum stays positive.
                    // So 61 with salt 20 becomes 81, while a zero delay stays 0.
                    if(delay > 0 && delay + saltMs > 0)
                    {
                        delay = delay + saltMs;
                    }

                    try {
                        if (operationDelayEvent != null) {
                            operationDelayEvent.onOperationDelayCallback(delay);

                            // The adapter is updated only when a listener is set.
                            if (null != mHmRtcAdapterImpl) {
                                mHmRtcAdapterImpl.getFrameDelayInfo().setOperationDelayMs(delay);
                            }

                            outputDebugLog("operation delay:" + delay + "ms.");
                        }
                    } catch (Exception e) {
                        Logging.e(TAG, "operationDelayEvent - failed", e);
                    }
                }
            }, 0, intervalMs);

        } catch (Exception e) {
            Logging.e(TAG, "StartReport - failed to start report timer", e);
        }
    }

    public void stopReport() {
        Logging.i(TAG, "stopReport");

        // The Timer is cancelled and dropped, so a later startReport finds no timer; the resulting
        // exception is caught and logged there.
        reportTimer.cancel();
        reportTimer = null;

        synchronized (operationDelayList) {
            operationDelayList.clear();
        }

        operationDelayEvent = null;
    }

    public void addOperationDelay(long inputTime) {
        // inputTime must use the SystemClock.elapsedRealtime base, milliseconds since boot. Zero
        // or negative delays are dropped.
        long now = SystemClock.elapsedRealtime();
        long delay = now - inputTime;
        outputDebugLog("addOperationDelay - inputTime:" + inputTime + "ms, delay:" + delay + "ms");
        if(delay <= 0)
            return;

        synchronized (operationDelayList) {
            operationDelayList.add(delay);
            // Oldest sample goes first: with ten stored, adding an eleventh removes the first.
            if (operationDelayList.size() > DELAY_LIST_MAX_LENGTH) {
                operationDelayList.remove(0);
                outputDebugLog("operation delay list size > " + DELAY_LIST_MAX_LENGTH + ", remove the first data");
            }
        }
    }

    private void outputDebugLog(String msg) {
        if (debugLog) {
            Logging.d(TAG, msg);
        }
    }
}
