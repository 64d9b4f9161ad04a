/*
 * RingBuffer that forwards every call to an inner BoundedRingBuffer while holding a single
 * monitor.
 */
package com.melnotia.maimai.utils;

import java.util.List;

public class SynchronizedRingBuffer<T> implements RingBuffer<T> {
    private final Object lock;
    private RingBuffer<T> delegate;

    public SynchronizedRingBuffer(int capacity) {
        this(null, capacity);
    }

    public SynchronizedRingBuffer(List<T> newItems, int capacity) {
        delegate = new BoundedRingBuffer<>(newItems, capacity);
        // The monitor is the wrapper itself, so callers can synchronize on the buffer to make
        // several calls, such as size() then next(), act as one step.
        lock = this;
    }

    @Override
    public T peek() {
        synchronized (lock) {
            return delegate.peek();
        }
    }

    @Override
    public void setAll(List<T> newItems) {
        synchronized (lock) {
            delegate.setAll(newItems);
        }
    }

    @Override
    public void push(T t) {
        synchronized (lock) {
            delegate.push(t);
        }

    }

    @Override
    public T next() {
        synchronized (lock) {
            return delegate.next();
        }
    }

    @Override
    public int size() {
        synchronized (lock) {
            return delegate.size();
        }
    }


    @Override
    public void clear() {
        synchronized (lock) {
            delegate.clear();
        }
    }

}
