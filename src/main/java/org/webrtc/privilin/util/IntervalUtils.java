/*
 * Maps an elapsed use time to a timer interval using a rule string such as "20,10;10,20;0,60",
 * where each semicolon-separated entry is useTime,intervalTime. Entries that fail to parse, have a
 * negative useTime or an interval below 5 are dropped, and the rest are sorted by useTime, largest
 * first. A lookup returns the interval of the first entry whose useTime the input reaches,
 * multiplied by 1000. isInitSuccess reports whether any entry survived.
 */
package org.webrtc.privilin.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public class IntervalUtils {

    private static final int DEFAULT_INTERVAL = 60;
    private static final int MIN_INTERVAL = 5;
    ArrayList<IntervalInfo> intervalInfos = new ArrayList<>();
    private boolean isInitSuccess;

    public IntervalUtils(String intervalConfig) {
        isInitSuccess = initIntervalInfos(intervalConfig);
    }

    public boolean isInitSuccess() {
        return isInitSuccess;
    }

    public int getIntervalTimeByUseTime(long useTime) {
        if (useTime < 0) {
            // A negative use time always yields the minimum, 5 * 1000 = 5000.
            return MIN_INTERVAL * 1000;
        }
        // Used when no entry's useTime is reached, including when the list is empty, giving 60000.
        int interval = DEFAULT_INTERVAL;
        // Example with "20,10;10,20;0,60", sorted as 20, 10, 0: useTime 16 misses 20 and matches
        // 10, giving 20000; 26 gives 10000; 6 gives 60000.
        for (int index = 0; index < intervalInfos.size(); index++) {
            if (useTime >= intervalInfos.get(index).useTime) {
                interval = intervalInfos.get(index).intervalTime;
                break;
            }
        }
        return interval * 1000;
    }

    private boolean initIntervalInfos(String intervalConfig) {
        if (!TextUtils.isEmpty(intervalConfig)) {
            String[] stringInfos = intervalConfig.split(";");
            for (String sringInfo : stringInfos) {
                IntervalInfo intervalInfo = new IntervalInfo(sringInfo);
                if (intervalInfo.isVaild()) {
                    intervalInfos.add(intervalInfo);
                }
            }
            // Descending order makes the first match the largest threshold not above the use time.
            Collections.sort(intervalInfos);
        }
        return intervalInfos.size() > 0;
    }

    static class IntervalInfo implements Comparable{
        /**
         * -1 marks a value that was not parsed and fails isVaild.
         */
        private int useTime = -1;
        private int intervalTime = -1;

        public IntervalInfo(String intervalInfo) {
            if (!TextUtils.isEmpty(intervalInfo)) {
                String intervalregex = ",";
                String[] intervals = intervalInfo.split(intervalregex);
                // Entries with fewer than two parts stay invalid, and parts past the second are
                // ignored; a parse error leaves intervalTime at -1, so the entry is dropped.
                if (intervals != null && intervals.length > 1) {
                    try {
                        useTime = Integer.parseInt(intervals[0]);
                        intervalTime = Integer.parseInt(intervals[1]);
                    } catch (Exception e) {
                        Log.e("IntervalUtils", e.toString());
                    }
                }
            }
        }

        public boolean isVaild() {
            return useTime >= 0 && intervalTime >= MIN_INTERVAL;
        }

        @Override
        public int compareTo(Object o) {
            if (o instanceof IntervalInfo) {
                // Subtracting in reverse orders larger useTime first; anything that is not an
                // IntervalInfo compares equal.
                return ((IntervalInfo)o).useTime - this.useTime;
            }
            return 0;
        }
    }

    public static void test() {
        IntervalUtils volumeUtils = new IntervalUtils("20,10;10,20;0,60");
        Log.d("test", " useTime 6  interval ："+volumeUtils.getIntervalTimeByUseTime(-1 * 1000));
        Log.d("test", " useTime 6  interval ："+volumeUtils.getIntervalTimeByUseTime(6));
        Log.d("test", " useTime 16  interval ："+volumeUtils.getIntervalTimeByUseTime(16));
        Log.d("test", " useTime 26  interval ："+volumeUtils.getIntervalTimeByUseTime(26));
        Log.d("test", " useTime 36  interval ："+volumeUtils.getIntervalTimeByUseTime(36));
        Log.d("test", " useTime 6  interval ："+volumeUtils.getIntervalTimeByUseTime(1000));
    }
}
