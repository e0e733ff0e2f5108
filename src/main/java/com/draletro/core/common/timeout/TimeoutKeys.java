package com.draletro.core.common.timeout;

/**
 * Keys and default durations (ms) of the timers kept by TimeoutManager.
 */
public class TimeoutKeys {

    public static final String TASK = "timer_game_flow_task";
    /**
     * 1000 ms, one second per loop.
     */
    public static final long TASK_LOOP_TIMEOUT = 1000;

    public static final String TIMEOUT_KEY = "timer_light_timeout";
    public static final long TIMEOUT_DELAY_KEY = 10 * 1000;

    public static final String ALLOC_TIMEOUT_KEY = "timer_alloc_resource";
    public static final long ALLOC_TIMEOUT_DURATION = 30 * 1000;

    public static final String CONNECT_AVC = "timer_connect_avc";
    public static final long DEFAULT_CONNECT_AVC_TIMEOUT = 15 * 1000;
    /**
     * EXCHANGE_RESOURCE_AVC, TOTAL_AVC and the three keys after them have no duration in this
     * class.
     */
    public static final String EXCHANGE_RESOURCE_AVC = "timer_exchange_resource_avc";
    public static final String TOTAL_AVC = "timer_total_avc";

    public static final String GAME_SESSION = "timer_game_session";
    public static final String GAME_TIME = "timer_game_time";
    public static final String STARTUP = "timer_startup";

    public static final String LS_HELLO = "timer_ls_hello";
    public static final long LS_HELLO_TIMEOUT = 3 * 1000;

    public static final String HEARTBEAT_TIMEOUT_KEY = "timer_heartbeat_timeout";
    public static final long HEARTBEAT_TIMEOUT_MS = 5 * 1000;

    public static final String RECONNECT_MAX_TIME_KEY = "timer_reconnect_max_time";
    /**
     * 60 * 1000 ms, one minute by default.
     */
    public static final long RECONNECT_MAX_TIME_DEFAULT = 60 * 1000;

    public static final String DEBUG_INFO = "timer_debug_info";
    public static final long DEBUG_INFO_INTERVAL = 1000;

    public static final long REPEAT_INTERVAL = 50;
    public static final long REQUEST_TIMEOUT = 10 * 1000;
    public static final long AMVPad = 10 * 1000;

    public static final long configRequestDelay = 1000;
    public static final int configRequestPeriod = 1;

    /**
     * Timer key of one owner; the same name always gives the same key.
     */
    public static String buildKey(String name) {
        // buildKey("x") gives "timer_x". The fixed keys share this prefix, so
        // buildKey("game_flow_task") equals TASK. Owner names must avoid the fixed ones.
        return "timer_" + name;
    }
}
