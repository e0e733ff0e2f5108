package com.draletro.android.dns;

/**
 * What a lookup asks for: the record type (0 takes any type).
 */
public final class DnsConfig {
    /**
     * Final, so a config cannot change after it is built.
     */
    public final int type;

    public DnsConfig(int type) {
        this.type = type;
    }
}
