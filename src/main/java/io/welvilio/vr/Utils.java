/*
 * Static helpers for log text: timestamps, stack traces, Bundle dumps, and number parsing that
 * falls back to 0.
 */
package io.welvilio.vr;

import android.os.Bundle;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 工具类
 */
@SuppressWarnings({"unused"})
public class Utils {
    public static String getNowDate() {
        long currentTime = System.currentTimeMillis();
        return getDate(currentTime);
    }

    public static String getDate(long timeMillis) {
        // A new formatter is built on each call, since a SimpleDateFormat instance carries mutable
        // state.
        Date date = new Date(timeMillis);
        // HH is a 24-hour clock, so morning and evening times print differently.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ZZZZ", Locale.getDefault());
        return format.format(date);
    }

    public static String getThrowableMessage(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    /**
     * 打印键值对
     *
     * @param bundle 键值对
     * @return 文本
     */
    public static String toPrintBundle(Bundle bundle) {
        StringBuilder buffer = new StringBuilder();
        // Builds "[k1=v1, k2=v2]" in keySet order; the separator test uses length > 1 because "["
        // is already written. An empty bundle gives "[]" and null gives "[NULL]".
        buffer.append("[");
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                if (buffer.length() > 1) {
                    buffer.append(", ");
                }
                buffer.append(key);
                buffer.append("=");
                buffer.append(Utils.param2Text(bundle.get(key)));
            }
        } else {
            buffer.append("NULL");
        }
        buffer.append("]");
        return buffer.toString();
    }

    /**
     * 参数转文本
     *
     * @param param 参数
     * @return 文本
     */
    public static String param2Text(Object param) {
        if (param != null) {
            if (param instanceof String) {
                return (String) param;
            } else if (param instanceof byte[]) {
                // Bytes are decoded with the platform default charset; a null param returns null,
                // which StringBuilder appends as "null".
                return new String((byte[]) param);
            } else {
                return param.toString();
            }
        } else {
            return null;
        }
    }

    public static int parseInt(String s) {
        int result = 0;
        // Returns 0 for null or malformed text, so a failure looks the same as "0"; parseInt
        // prints the stack trace, while parseLong stays silent.
        try {
            result = Integer.parseInt(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static long parseLong(String s) {
        long result = 0;
        try {
            result = Long.parseLong(s);
        } catch (Exception e) {
            ;
        }
        return result;
    }
}
