package com.privilin.hmcp.beans;

/**
 * Base of report events: the version of the event data format.
 */
public class ReportEventDataVer {
    public static final String EVENT_DATA_VER = "1.0";

    /**
     * Every report event carries this version unless a subclass changes the field.
     */
    public String eventDataVer = EVENT_DATA_VER;
}
