package com.draletro.play.areaping_socket;

import android.text.TextUtils;

import com.draletro.play.areaping.IPNode;

/**
 * Creates the RTT pinger of a dial point; null when the node has no ping URL.
 */
public class IPRTTSocketPingFactory {

    public static WebSocketPinger create(IPNode node, String label) {
        // Callers must handle null: a null node or an empty URL gives no pinger.
        if (node == null || TextUtils.isEmpty(node.getUrl())) {
            return null;
        }
        return new WebSocketPinger(node, label);
    }
}
