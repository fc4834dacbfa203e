/*
 * A concurrent queue capped at a fixed size that drops its oldest element to make room. Example
 * with capacity 3 holding a, b, c: offer(d) polls a, retries, and ends with b, c, d. A capacity of
 * zero or less accepts nothing.
 */
package com.vivo.unionsdk.log;

import com.vivo.unionsdk.utils.LOG;

import java.util.concurrent.ConcurrentLinkedQueue;

public class LimitedQueue<E> extends ConcurrentLinkedQueue<E> {
    private final int capacity;

    public LimitedQueue(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public boolean offer(E e) {
        try {
            if (this.capacity <= 0) {
                return false;
            }
            if (size() < this.capacity) {
                return super.offer(e);
            }
            poll();
            return offer(e);
        } catch (Throwable th) {
            // Any failure is logged and reported as false.
            LOG.d("LimitConcurrentLinked", "offer", th);
            return false;
        }
    }
}
