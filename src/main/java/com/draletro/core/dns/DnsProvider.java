package com.draletro.core.dns;

import android.content.Context;

/**
 * One way of turning a host name into addresses; DnsService asks its providers in turn.
 */
public interface DnsProvider {

    String getName();

    void setContext(Context context);

    /**
     * @return the addresses found, or null or an empty array when none
     */
    String[] resolve(String hostname, int timeoutMs);

    /**
     * Called whenever DnsService drops its providers, both on init and on release.
     */
    void release();
}
