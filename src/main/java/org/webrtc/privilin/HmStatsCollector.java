/*
 * Holds a fixed, ordered set of named stat values, one per `FieldInfo` given at construction. Each
 * value starts at its field's default. `setValues` replaces all of them at once from a string
 * array, and `getStats` returns a snapshot. Both methods lock on the value array, so a reader
 * never sees a batch that is only half written.
 */
package org.webrtc.privilin;

import org.webrtc.Logging;
import org.webrtc.StatsReport;

public class HmStatsCollector {
    private static final String TAG = "stats_collector";

    static public enum FieldType {
        kINT, kLong, KString,
    };

    static public class FieldInfo {
        FieldType type;
        String name;
        String defValue;

        FieldInfo(FieldType type, String name, String defValue) {
            this.type = type;
            this.name = name;
            this.defValue = defValue;
        }
    }

    private StatsReport.Value[] mReportArray;
    final FieldInfo [] mFileldInfo;

    public HmStatsCollector(FieldInfo []fieldArray) {  
        if(fieldArray == null || fieldArray.length == 0)
            throw new IllegalArgumentException("Invalid fields size!");

        mFileldInfo = new FieldInfo[fieldArray.length];
        mReportArray = new StatsReport.Value[fieldArray.length];

        int i = 0;
        for(FieldInfo fieldInfo : fieldArray) {
            mFileldInfo[i] = fieldInfo;
            // Slot i always belongs to field i; `setValues` depends on this ordering when it
            // matches names to values.
            mReportArray[i] = new StatsReport.Value(fieldInfo.name, fieldInfo.defValue);
            i++;
        }
    }

    //batch set values, taken from values starting at offset
    public boolean setValues(int offset, String[] values) {
        //filed size more than values size
        if(values.length - offset < mReportArray.length) {
            Logging.d(TAG, "setValues: failed " + offset);
            return false;
        }
        // Example: with 3 fields, offset 1 and 5 values, slots 0 to 2 take values[1] to values[3];
        // the break stops at the last field.
        synchronized (mReportArray) {
            for (int j = 0, i = offset; i < values.length; i++,j++) {
                mReportArray[j] = new StatsReport.Value(mFileldInfo[j].name, values[i]);

                if(j >= mReportArray.length - 1)
                    break;
            }
        }
        return true;
    }

    //get current report values as a report
    public StatsReport.Value[] getStats() {
        synchronized (mReportArray) {
            // Values are replaced rather than changed in place, so the cloned array is a stable
            // snapshot even after later `setValues` calls.
            return mReportArray.clone();
        }
    }
}
