/*
 * Keeps cached DNS records for each domain name and answers lookups from them. Each lookup rotates
 * the domain's list so that repeated calls start from a different entry. lookup reads the list
 * keyed by Domain.name and moves its head to the tail. selectEntries then keeps the entries whose
 * type matches the request, falling back to type-0 entries. Finally, toRecordArray turns them into
 * an array, dropping null records and null values.
 */
package com.draletro.android.dns.local;

import com.draletro.android.dns.DnsConfig;
import com.draletro.android.dns.DnsRecord;
import com.draletro.android.dns.Domain;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LocalDnsCache {

    /**
     * Maps a domain name to its entries. The lists are plain LinkedLists and lookup changes their
     * order, so lookup is synchronized.
     */
    private final Map<String, LinkedList<Entry>> cache = new ConcurrentHashMap<>();

    /**
     * Returns the entries whose type equals req.type if at least one exists, and otherwise the
     * type-0 entries, which may be an empty list. Example: with types [0, 1, 28], req.type 28
     * gives [28] and req.type 5 gives [0]. A null list gives null.
     */
    private LinkedList<Entry> selectEntries(LinkedList<Entry> entries, DnsConfig req) {
        if (entries == null) {
            return null;
        }

        LinkedList<Entry> reusedRecords = new LinkedList<>();
        LinkedList<Entry> selectedRecords = new LinkedList<>();
        for (Entry r : entries) {
            if (r.type == 0) {
                reusedRecords.add(r);
            } else if (r.type == req.type) {
                selectedRecords.add(r);
            }
        }

        if (selectedRecords.size() != 0) {
            return selectedRecords;
        }

        // 没有匹配类型的记录时返回通用记录(type 为 0)
        return reusedRecords;
    }

    /**
     * Copies the records in list order, skipping null entries, null records and records with a
     * null value. Returns null for a null list and an empty array when nothing is left.
     */
    private DnsRecord[] toRecordArray(LinkedList<Entry> entries) {
        if (entries == null) {
            return null;
        }

        int size = entries.size();
        List<DnsRecord> records = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            Entry entry = entries.get(i);
            if (entry == null || entry.record == null || entry.record.value == null) {
                continue;
            }
            records.add(entry.record);
        }
        DnsRecord[] objects = new DnsRecord[records.size()];
        objects = records.toArray(objects);
        return objects;
    }

    /**
     * Returns null when the domain has no entries, and otherwise the rotated, type-selected
     * records. Example: [A, B, C] becomes [B, C, A] before selection, so the next call starts at
     * C. A null domain throws when domain.name is read.
     */
    public synchronized DnsRecord[] lookup(Domain domain, DnsConfig req) {
        LinkedList<Entry> cachedEntries = cache.get(domain.name);
        if (cachedEntries == null || cachedEntries.isEmpty()) {
            return null;
        }

        if (cachedEntries.size() > 1) {
            // 每次获取到的ip产生一个变换
            Entry cmp = cachedEntries.get(0);
            cachedEntries.remove(0);
            cachedEntries.add(cmp);
        }

        return toRecordArray(selectEntries(cachedEntries, req));
    }

    /**
     * One cached record tagged with a type. Type 0 marks a record that is returned when no entry
     * of the requested type exists.
     */
    public static class Entry {
        public int type;
        public DnsRecord record;

        @Override
        public boolean equals(Object obj) {
            // Entries are equal when they hold the same record instance, or when both records have
            // equal value strings and the types match.
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Entry)) {
                return false;
            }
            Entry other = (Entry) obj;
            if (record == other.record) {
                return true;
            }
            if (record == null || other.record == null) {
                return false;
            }
            return record.value.equals(other.record.value) && type == other.type;
        }
    }
}
