package com.alibaba.mobileim.channel.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the chat SDK's message uuid source: ids unique in the process.
 */
public class UuidGenerator {
    private static final AtomicLong last = new AtomicLong(System.currentTimeMillis());

    public static long nextUuid() {
        return last.incrementAndGet();
    }
}
