/*
 * Gives out increasing request codes from one process-wide counter, so no two callers get the same
 * code.
 */
package com.ixlerel.dev529291.app900687;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out PendingIntent request codes, each one once.
 */
public final class RequestCodes {
    private static final AtomicInteger last = new AtomicInteger();

    /**
     * The first call returns 1. Because the increment is atomic, threads calling at the same time
     * still get distinct values.
     */
    public static int next() {
        return last.incrementAndGet();
    }
}
