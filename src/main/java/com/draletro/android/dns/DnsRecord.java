package com.draletro.android.dns;

/**
 * One resolved address of a domain.
 */
public final class DnsRecord {
    public final String value;
    public final int type;
    /**
     * All fields are final; a changed record means a new instance.
     */
    public final int ttl;
    public final long timeStamp;

    public DnsRecord(String value, int type, int ttl, long timeStamp) {
        this.value = value;
        this.type = type;
        this.ttl = ttl;
        this.timeStamp = timeStamp;
    }
}
