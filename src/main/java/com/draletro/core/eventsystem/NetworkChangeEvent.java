package com.draletro.core.eventsystem;

import com.draletro.core.network.api.NetworkConfig;

/**
 * Carries only the new network type, not the previous one.
 */
public class NetworkChangeEvent extends BaseEvent {

    public final NetworkConfig.NetworkType networkType;

    public NetworkChangeEvent(NetworkConfig.NetworkType networkType) {
        this.networkType = networkType;
    }

    @Override
    public String toString() {
        return "NetworkChangeEvent{networkType=" + networkType + "}";
    }
}
