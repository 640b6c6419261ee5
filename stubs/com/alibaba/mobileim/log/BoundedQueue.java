package com.alibaba.mobileim.log;

import java.util.ArrayDeque;

/**
 * Stand-in for the chat SDK's bounded log queue: holds the latest capacity entries, dropping the
 * oldest.
 */
public class BoundedQueue<E> {
    private final int capacity;
    private final ArrayDeque<E> items;

    public BoundedQueue(int capacity) {
        this.capacity = capacity;
        this.items = new ArrayDeque<E>(capacity);
    }

    public synchronized boolean offer(E item) {
        if (items.size() == capacity) {
            items.poll();
        }
        return items.offer(item);
    }

    /** The entries, oldest first, in a (filled with nulls past the last entry when it is longer). */
    public synchronized E[] toArray(E[] a) {
        return items.toArray(a);
    }
}
