package com.draletro.core.helper;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Control packets held back while the data channel is not open, handed out in the order they
 * came.
 */
public class PendingBuffer {

    /**
     * A lock-free queue, so packets can be added and taken from different threads. Null packets
     * are never queued, so a null from next() means the queue was empty.
     */
    private final ConcurrentLinkedQueue<byte[]> queue = new ConcurrentLinkedQueue<>();

    public void add(byte[] data) {
        if (data != null) {
            queue.offer(data);
        }
    }

    public boolean hasNext() {
        return !queue.isEmpty();
    }

    /**
     * @return the oldest packet, or null when none is left
     */
    public byte[] next() {
        return queue.poll();
    }

    public void clear() {
        queue.clear();
    }
}
