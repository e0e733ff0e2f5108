package com.draletro.lite.play.util;

import java.util.Locale;

public class FormatUtil {

    /**
     * Bits per second as kbps, or Mbps from 1000 kbps on.
     */
    public static String formatBitrate(long bps) {
        double kbps = bps / 1000.0;
        if (kbps >= 1000) {
            // Locale.US keeps "." as the decimal mark; 1500000 bps gives "1.50Mbps", 250000 gives
            // "250kbps".
            return String.format(Locale.US, "%.2fMbps", kbps / 1000.0);
        }
        return String.format(Locale.US, "%.0fkbps", kbps);
    }
}
