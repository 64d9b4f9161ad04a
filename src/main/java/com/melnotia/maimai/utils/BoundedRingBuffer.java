/*
 * Keeps at most capacity items, newest at index 0, and hands them out in a repeating round through
 * next(). push() inserts at the front and drops items from the tail past capacity. setAll()
 * replaces the contents. Both restart the round at index 0.
 */
package com.melnotia.maimai.utils;

import java.util.ArrayList;
import java.util.List;

public class BoundedRingBuffer<T> implements RingBuffer<T> {
    private List<T> items;
    private final int capacity;
    /**
     * Index of the item next() returns; it wraps to 0 after the last item.
     */
    private int cursor;

    public BoundedRingBuffer(int capacity) {
        this(null, capacity);
    }

    public BoundedRingBuffer(List<T> newItems, int capacity) {
        this.capacity = capacity;
        if (newItems == null) {
            items = new ArrayList<T>();
        } else {
            // Stores the passed list itself, or a subList view of its first capacity items, so
            // later changes here also change the caller's list.
            items = newItems.size() <= this.capacity ? newItems : newItems.subList(0, this.capacity);
        }
    }

    @Override
    public T peek() {
        if (items != null && items.size() > 0) {
            return items.get(0);
        }
        return null;
    }

    @Override
    public void setAll(List<T> newItems) {
        if (newItems == null) {
            return;
        }
        items.clear();
        items.addAll(newItems.size() <= capacity ? newItems : newItems.subList(0, capacity));
        cursor = 0;
    }

    @Override
    public void push(T item) {
        if (item == null) {
            return;
        }
        if (items.size() > 0) {
            items.add(0, item);
        } else {
            items.add(item);
        }
        // With capacity 3 and [a,b,c], pushing d gives [d,a,b,c], and this loop trims it to
        // [d,a,b].
        while (items.size() > capacity) {
            items.remove(items.size() - 1);
        }
        cursor = 0;
    }

    @Override
    public T next() {
        if (items.size() > cursor) {
            T t = items.get(cursor++);
            if (cursor >= items.size()) {
                cursor = 0;
            }
            return t;
        } else {
            return null;
        }
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void clear() {
        items.clear();
    }
}
