/*
 * Contract shared by BoundedRingBuffer and its locking wrapper, SynchronizedRingBuffer.
 */
package com.melnotia.maimai.utils;

import java.util.List;

public interface RingBuffer<T> {
    T peek();

    void setAll(List<T> newItems);

    void push(T t);

    T next();

    int size();

    void clear();
}
