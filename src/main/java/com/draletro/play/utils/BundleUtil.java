package com.draletro.play.utils;

import android.os.Bundle;

import java.util.Arrays;

public class BundleUtil {

    /**
     * Example: keys a=1 and b=2 give "{a=1,b=2,}". The trailing comma is kept.
     */
    public static String toPrintBundle(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            sb.append(key).append("=").append(param2Text(bundle.get(key))).append(",");
        }
        return sb.append("}").toString();
    }

    public static String param2Text(Object param) {
        if (param instanceof Bundle) {
            return toPrintBundle((Bundle) param);
        }
        if (param instanceof Object[]) {
            return Arrays.toString((Object[]) param);
        }
        if (param instanceof int[]) {
            return Arrays.toString((int[]) param);
        }
        // Byte arrays print only their length, e.g. "byte[16]".
        if (param instanceof byte[]) {
            return "byte[" + ((byte[]) param).length + "]";
        }
        return String.valueOf(param);
    }
}
