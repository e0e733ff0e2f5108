/*
 * Runs the system ping command against a host and scores reachability as the number of output
 * lines that look like echo replies, with -1 signalling that the command could not be started or
 * its output could not be read.
 */
package com.draletro.adapter.xrtc.net_checker;

import android.text.TextUtils;

import com.draletro.core.common.log.VIULogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PingChecker {

    /**
     * A line counts as a reply only if, after lowercasing, it contains both "ms" and "ttl="; empty
     * or null lines score 0.
     */
    private static int parsePingLine(String line) {
        if (TextUtils.isEmpty(line)) {
            return 0;
        }

        line = line.toLowerCase() ;
        if (line.contains("ms") && line.contains("ttl=")) {
            return 1;
        }

        return 0;
    }

    public static int ping(String url, int count, int deadline) {
        int ret = 0;
        Runtime run = Runtime.getRuntime();
        Process proc = null;
        BufferedReader reader = null;
        // -c limits the number of probes and -w the overall deadline in seconds; e.g. count 3,
        // deadline 1 and host h give "ping -c 3 -w 1 h".
        String pingCmd = "ping -c " + count + " -w " + deadline + " " + url;
        try {
            VIULogger.water(VIULogger.DEBUG, "ReachableChecker" , "ping command: " + pingCmd) ;

            proc = run.exec(pingCmd) ;

            if(proc == null) {
                ret = -1 ;
                return ret ;
            }

            reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line ;
            String result = "" ;

            // Reads until the process closes its output; three reply lines return 3, and zero
            // replies return 0 rather than -1.
            while(((line = reader.readLine()) != null)) {
                ret += parsePingLine(line) ;
                result += line ;
            }

            VIULogger.water(VIULogger.DEBUG, "ReachableChecker" , "ReachableChecker ping " + url + " result: " + result) ;

        } catch (Throwable t) {
            ret = -1 ;
            VIULogger.water(VIULogger.ERROR, "ReachableChecker" , "ReachableChecker ping " + url + " Throwable: " + t);
        } finally {
            if (reader != null) {
                try {
                    reader.close() ;
                } catch (IOException e) {
                    VIULogger.water(VIULogger.ERROR, "ReachableChecker" , "ReachableChecker close ping error: " + e);
                }
            }
        }

        return ret ;
    }
}
