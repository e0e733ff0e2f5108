/*
 * Describes one recovery decision: a reason code, a bundle of parameters for the caller and for
 * event reports, and the creation time. The constructor also writes a formatted time into the
 * given bundle under "timestamp", which changes that bundle.
 */
package io.welvilio.vr;

import android.os.Bundle;

public class DecodeStrategy {

    public static final int RETRY_ONLY = 0x0A;

    public static final int REDUCE_RESOLUTION = 0x01;// 降低分辨率
    public static final int REDUCE_FPS = 0x02;//降低帧率
    public static final int CHANGE_ENCODE = 0x03;// 格式切换
    public static final int FALLBACK_SOFTWARE = 0x04;//软解
    /**
     * Shorter-side target used when a software fallback also needs a smaller frame.
     */
    public static final int SOFT_DECODE_TARGET_RESOLUTION = 720;

    public static final int RESTORE_MEMO = 0x0C;

    public static final int NONE_TODO = 0x0B;

    public final int reason;
    public final Bundle extra;
    /**
     * Milliseconds; handleDecodeStrategy compares it against its 5000 ms repeat window.
     */
    public final long timestamp;

    DecodeStrategy(int reason, Bundle extra) {
        this.reason = reason;
        this.extra = extra;
        this.timestamp = System.currentTimeMillis();

        if (this.extra != null) {
            this.extra.putString("timestamp", Utils.getDate(timestamp));
        }
    }

    @Override
    public String toString() {
        return "reason:" + reason
                + ", reasonText: " + getReasonText()
                + ", " + Utils.toPrintBundle(extra);
    }

    /**
     * Codes without an entry here, such as RESTORE_MEMO, give "...".
     */
    public String getReasonText(){
        if(reason == REDUCE_RESOLUTION){
            return "Decrease Resolution";
        }
        if(reason == REDUCE_FPS){
            return "Decrease Fps";
        }
        if(reason == CHANGE_ENCODE){
            return "Change Encode";
        }
        if(reason == FALLBACK_SOFTWARE){
            return "Fallback Software";
        }
        if(reason == RETRY_ONLY){
            return "Retry Only";
        }
        if(reason == NONE_TODO){
            return "Nothing Todo";
        }
        return "...";
    }
}
