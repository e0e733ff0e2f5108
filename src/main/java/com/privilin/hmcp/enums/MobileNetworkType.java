package com.privilin.hmcp.enums;

public enum MobileNetworkType {
    UNKNOWN, NETWORK_TYPE_5G, NETWORK_TYPE_3G, NETWORK_TYPE_2G, NETWORK_TYPE_2_5G, NETWORK_TYPE_4G;

    /**
     * Returns null for every constant, so callers need a null check.
     */
    public String getNetworkTypeName() {
        return null;
    }
}
