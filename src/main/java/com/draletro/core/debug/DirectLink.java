package com.draletro.core.debug;

import android.text.TextUtils;

/**
 * Debug mode that skips the union apply and connects straight to a stream server given by the
 * debug bridge (ip, port, game id).
 */
public class DirectLink {

    public static String directIp;
    public static int directPort;
    public static String directHost;
    private static boolean directEnabled;

    /**
     * Direct mode is on when both an address and a port above 0 are given.
     */
    public static void initDirect(String ip, String port, String gameId) {
        directIp = ip;
        try {
            // Integer.parseInt throws NumberFormatException for a null or non-numeric port, which
            // gives 0 here and leaves direct mode off.
            directPort = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            directPort = 0;
        }
        directHost = gameId;
        // Needs both a non-empty address and a positive port; either one alone leaves direct mode
        // off.
        directEnabled = !TextUtils.isEmpty(ip) && directPort > 0;
    }

    public static boolean getDirectEnabled() {
        return directEnabled;
    }

    public static void reset() {
        directIp = null;
        directPort = 0;
        directHost = null;
        directEnabled = false;
    }
}
