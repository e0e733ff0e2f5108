package com.privilin.hmcp.dns;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolved addresses per host, one table per IP family. An entry is kept for CACHE_VALID_TIME
 * after it was written; an expired entry is dropped on the next read.
 */
public class DnsCache {
    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
     */
    static final long CACHE_VALID_TIME = 10 * 60 * 1000L;

    private final ConcurrentHashMap<String, Entry> mIpv4Cache = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Entry> mIpv6Cache = new ConcurrentHashMap<>();

    public List<String> getIpListForHost(DnsManager.DnsIpType type, String host) {
        ConcurrentHashMap<String, Entry> cache = getCache(type);
        Entry entry = cache.get(host);
        if (entry == null) {
            return null;
        }
        // elapsedRealtime does not follow wall-clock changes, so setting the device time cannot
        // extend or cut an entry's life.
        if (SystemClock.elapsedRealtime() - entry.time > CACHE_VALID_TIME) {
            // The two-argument remove drops only this entry, not one a concurrent addIp has just
            // put in.
            cache.remove(host, entry);
            return null;
        }
        // Copies under the entry lock, so the caller never sees removeIp change the list.
        synchronized (entry) {
            return new ArrayList<>(entry.ips);
        }
    }

    public void addIp(DnsManager.DnsIpType type, String host, List<String> ips) {
        if (host == null || ips == null || ips.isEmpty()) {
            return;
        }
        // Stores a copy of ips and replaces any earlier entry, which restarts its ten minutes.
        getCache(type).put(host, new Entry(new ArrayList<>(ips), SystemClock.elapsedRealtime()));
    }

    /**
     * Drops one address that failed; the host's entry goes when no address is left.
     */
    public void removeIp(DnsManager.DnsIpType type, String host, String ip) {
        if (host == null) {
            return;
        }
        ConcurrentHashMap<String, Entry> cache = getCache(type);
        Entry entry = cache.get(host);
        if (entry == null) {
            return;
        }
        // Same lock as the copy in getIpListForHost, so a removal is never seen half-done.
        synchronized (entry) {
            entry.ips.remove(ip);
            if (entry.ips.isEmpty()) {
                // Removing an emptied entry makes later reads return null rather than an empty
                // list.
                cache.remove(host, entry);
            }
        }
    }

    public void release() {
        mIpv4Cache.clear();
        mIpv6Cache.clear();
    }

    private ConcurrentHashMap<String, Entry> getCache(DnsManager.DnsIpType type) {
        return type == DnsManager.DnsIpType.IPV6 ? mIpv6Cache : mIpv4Cache;
    }

    private static class Entry {
        final List<String> ips;
        final long time;

        Entry(List<String> ips, long time) {
            this.ips = ips;
            this.time = time;
        }
    }
}
