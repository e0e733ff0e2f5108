package com.privilin.hmcp.listeners;

/**
 * Status callbacks for a host UI layer, with the same JSON as HmcpPlayerStatusCallback.
 */
public interface HmcpUIListener {
    /**
     * Lets a UI layer follow player status without the full player listener.
     */
    void HmcpPlayerStatus(String data);
}
