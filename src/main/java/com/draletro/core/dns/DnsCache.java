package com.draletro.core.dns;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Last addresses resolved for each host, kept for TTL_MS so repeated lookups during a session do
 * not go to the network again.
 */
public class DnsCache {

    /**
     * Ten minutes.
     */
    static final long TTL_MS = 10 * 60 * 1000;

    private static final DnsCache instance = new DnsCache();

    private final ConcurrentHashMap<String, Entry> entries = new ConcurrentHashMap<>();

    private static class Entry {
        final String[] addresses;
        final long savedAt;

        Entry(String[] addresses, long savedAt) {
            this.addresses = addresses;
            this.savedAt = savedAt;
        }
    }

    public static DnsCache getInstance() {
        return instance;
    }

    public void saveAddresses(String hostname, String[] addresses) {
        if (hostname == null || addresses == null || addresses.length == 0) {
            return;
        }
        // Stored as a copy and handed out as a copy, so no caller can change a cached array. Empty
        // results are never cached, so a failed host is looked up again next time.
        entries.put(hostname, new Entry(addresses.clone(), System.currentTimeMillis()));
    }

    /**
     * @return the cached addresses, or null when the host was never resolved or its entry expired
     */
    public String[] getAddresses(String hostname) {
        if (hostname == null) {
            return null;
        }
        Entry entry = entries.get(hostname);
        if (entry == null) {
            return null;
        }
        // An entry exactly TTL_MS old is still returned.
        if (System.currentTimeMillis() - entry.savedAt > TTL_MS) {
            // The two-argument remove drops only this entry, so a fresh one saved meanwhile by
            // another thread survives.
            entries.remove(hostname, entry);
            return null;
        }
        return entry.addresses.clone();
    }

    public void clear() {
        entries.clear();
    }
}
