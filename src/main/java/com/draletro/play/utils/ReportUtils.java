package com.draletro.play.utils;

public class ReportUtils {

    /**
     * Example: info " id=3" and event "start" give "event:start id=3". No separator is added.
     */
    public static String buildReport(String info, String event) {
        return "event:" + event + info;
    }
}
