package com.draletro.lite.play.util;

public class PadUtil {

    /**
     * padding(3) is "000"; zero or a negative count gives "".
     */
    public static String padding(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append('0');
        }
        return sb.toString();
    }
}
