/*
 * A LinkedHashMap in access order that drops its least recently used entry once the size goes past
 * maxSize, which is 256 by default.
 */
package com.draletro.android.dns.util;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruCache<K, V> extends LinkedHashMap<K, V> {
    private int maxSize;

    public LruCache() {
        this(256);
    }

    public LruCache(int size) {
        super(size, 1, true);
        maxSize = size;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
