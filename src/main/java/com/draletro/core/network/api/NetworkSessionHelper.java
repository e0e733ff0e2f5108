package com.draletro.core.network.api;

import java.util.UUID;

/**
 * Ids of the requests sent on the session websocket.
 */
public class NetworkSessionHelper {
    /**
     * A random UUID in its 36-character text form, new for each request.
     */
    public static String newRequestId() {
        return UUID.randomUUID().toString();
    }
}
