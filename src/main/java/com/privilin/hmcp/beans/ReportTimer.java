package com.privilin.hmcp.beans;

/**
 * Report of a timer of the SDK: which one, its id and timeout (ms), whether it repeats, and what
 * happened to it.
 */
public class ReportTimer {
    public String name;
    public String id;
    public long timeout;
    public boolean repeat;
    public Action action;

    /**
     * The steps of a timer's life that are reported.
     */
    public enum Action {
        CREATE, CANCEL, EXECUTE
    }

    public ReportTimer(String name, String id, long timeout, boolean repeat, Action action) {
        this.name = name;
        this.id = id;
        this.timeout = timeout;
        this.repeat = repeat;
        this.action = action;
    }
}
