package com.privilin.hmcp.business.display;

/**
 * Screen orientation monitor settings: whether it runs, and the resend plan. Each getTimeout()
 * returns the next wait in ms of the plan, and -1 once the plan is used up; reset() starts it over.
 */
public class HmScreenMonitorConfig {
    /**
     * Default plan: getTimeout() gives 1000, then 2000, then 4000, then -1 on every later call
     * until reset().
     */
    private boolean enable = true;
    private int[] timeouts = new int[]{1000, 2000, 4000};
    private int index;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setTimeouts(int[] timeouts) {
        // A null plan becomes an empty one, so getTimeout() returns -1 at once. A new plan always
        // starts from its first value.
        this.timeouts = timeouts == null ? new int[0] : timeouts;
        index = 0;
    }

    public void reset() {
        index = 0;
    }

    public int getTimeout() {
        if (index >= timeouts.length) {
            return -1;
        }
        return timeouts[index++];
    }

    @Override
    public String toString() {
        return "HmScreenMonitorConfig{enable=" + enable + ", index=" + index + "}";
    }
}
