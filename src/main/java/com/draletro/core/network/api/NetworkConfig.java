package com.draletro.core.network.api;

/**
 * Constants of the session websocket: channels, states, protocol version and the timings of the
 * hello, request and reconnect logic. Durations are milliseconds unless the name says otherwise.
 */
public class NetworkConfig {
    /**
     * ACC, the session websocket, is the only channel.
     */
    public enum ChannelType {
        ACC
    }

    /**
     * AccLogic.sendMessage opens the socket on its own only from IDLE.
     */
    public enum ConnectState {
        IDLE, CONNECTING, CONNECTED, CLOSED
    }

    public enum NetworkType {
        NETWORK_NONE, NETWORK_WIFI, NETWORK_MOBILE
    }

    /** Protocol version stamped on every CGMessage. */
    public static final int version = 1;

    /**
     * With RETRY_DIVISOR 3, a 10 000 ms timeout resends about every 3333 ms, and LONG_TIMEOUT
     * every 10 000 ms.
     */
    public static final int DEFAULT_SEND_TYPE = 10 * 1000;
    public static final int LONG_TIMEOUT = 30 * 1000;
    /** Resends of a pending request happen every timeout / RETRY_DIVISOR. */
    public static final int RETRY_DIVISOR = 3;

    /**
     * With this default, the hello factors give 15 s (SDK), 30 s (SDK, sleep) and 40 s (BE).
     */
    public static final int DEFAULT_HELLO_INTERVAL = 5 * 1000;
    public static final int HELLO_REQUEST_TIMEOUT = 5 * 1000;
    /** Multipliers of the hello interval. */
    public static final int SDK_HELLO_TIMEOUT_FACTOR = 3;
    public static final int SDK_HELLO_TIMEOUT_FACTOR_SLEEP = 6;
    public static final int BE_HELLO_TIMEOUT_FACTOR = 8;

    /** Reconnect delays in seconds; the last one repeats. */
    public static final int[] RECONNECT_PERIODS = {1, 2, 4, 8, 16};

    public static final String CONNECT_TIMER_ID = "timer_acc_connect";
    public static final int CONNECT_TIMEOUT_MS = 10 * 1000;

    public static final int DNS_QUERY_TYPE = 0;

    /** Close codes the BE sends when it ends the session on purpose. */
    public static final int CLOSE_GAME_OVER = 4000;
    /**
     * Like 4000 above, these lie in 4000..4999, the range RFC 6455 leaves for private use, so they
     * never clash with standard close codes.
     */
    public static final int CLOSE_TOKEN_INVALID = 4001;
    public static final int CLOSE_BE_EXCEPTION = 4002;
    public static final int CLOSE_KICKOFF = 4003;
    public static final int CLOSE_CONNECTION_IDLE = 4004;
    public static final int CLOSE_LOGOUT = 4005;
}
