package com.draletro.core.datacenter;

/**
 * Device kind sent to the server as dev_type; PHONE_DEV_NULL means "not set, detect it".
 */
public enum DevMode {
    PHONE_DEV_TYPE(1),
    TV_DEV_TYPE(2),
    /**
     * Zero means the kind is not set and must be detected before sending.
     */
    PHONE_DEV_NULL(0);

    private final int devType;

    DevMode(int devType) {
        this.devType = devType;
    }

    public int getDevType() {
        return devType;
    }
}
