/*
 * Times the steps of a run with static state: logStep logs the gap since the previous step,
 * logSpend the gap since the last logSpend, and logTotal the time since start, after which all
 * logging stops until reset. Every line goes both to VIULogger and to the debug log list. While
 * previousTime is 0, the first call of any of the three starts all clocks itself; reset restarts
 * them.
 */
package com.draletro.core.common.log;

import com.draletro.core.datacenter.DataCenter;

import java.util.Calendar;
import java.util.Date;

public class TimelineLogger {

    static boolean ended;
    static long startTime;
    static long previousTime;
    static long lastSpendTime;

    /**
     * Holds minutes, seconds and milliseconds only, e.g. "07:05.042 ", whose trailing space
     * separates it from the detail text.
     */
    private static String currentTimestamp() {
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millisec = calendar.get(Calendar.MILLISECOND);
        return String.format("%02d:%02d.%03d ", minute, second, millisec);
    }

    public static void logStep(String step) {
        if (ended) {
            return;
        }

        // previousTime of 0 means the clock was never started, so all three clocks start now and
        // this first step logs 0ms.
        if (previousTime == 0) {
            previousTime = new Date().getTime();
            lastSpendTime = previousTime;
            startTime = previousTime;
        }

        long currentTime = new Date().getTime();
        int spendTime = (int) (currentTime - previousTime);
        previousTime = currentTime;

        // %4d pads the gap to four places, e.g. 37 ms prints as "(  37ms)".
        String detail = String.format("(%4dms) %s", spendTime, step);
        VIULogger.water(VIULogger.WATER, "viu_timeline", detail);
        DataCenter.getInstance().getDebugSettings().addLog(currentTimestamp() + detail);
    }

    public static void reset() {
        previousTime = new Date().getTime();
        lastSpendTime = previousTime;
        startTime = previousTime;
        ended = false;
    }

    public static void logTotal() {
        if (ended) {
            return;
        }

        if (previousTime == 0) {
            previousTime = new Date().getTime();
            lastSpendTime = previousTime;
            startTime = previousTime;
        }

        // Measured from the first call or the last reset, not from the last step.
        String detail = String.format("-- total times:%4dms", (int) (new Date().getTime() - startTime));
        VIULogger.water(VIULogger.WATER, "viu_timeline", detail);
        DataCenter.getInstance().getDebugSettings().addLog(detail);
        ended = true;
    }

    public static void logSpend() {
        if (ended) {
            return;
        }

        if (previousTime == 0) {
            previousTime = new Date().getTime();
            lastSpendTime = previousTime;
            startTime = previousTime;
        }

        long currentTime = new Date().getTime();
        // Ignores logStep calls: after steps at +100 and +250 ms, a first logSpend at +300 ms
        // prints 300.
        int spendTime = (int) (currentTime - lastSpendTime);
        lastSpendTime = currentTime;

        String detail = String.format("-- spend times:%4dms", spendTime);
        VIULogger.water(VIULogger.WATER, "viu_timeline", detail);
        DataCenter.getInstance().getDebugSettings().addLog(detail);
    }

}
