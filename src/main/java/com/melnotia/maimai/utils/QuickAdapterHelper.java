/*
 * Removes items from a batch about to be added to a list adapter when they equal an item already
 * in the adapter or earlier in the same batch. One helper per adapter is kept in a static map, and
 * each remembers the position of every item it has accepted, keyed by hash code; release clears
 * that memory and drops the helper from the map.
 */
package com.melnotia.maimai.utils;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QuickAdapterHelper {
    private BaseQuickAdapter adapter;
    /**
     * Maps an item's hash code to its position in the adapter's data, with batch items counted
     * after the adapter's current items.
     */
    private SparseIntArray hashPositions;
    private static Map<BaseQuickAdapter, QuickAdapterHelper> adapterHelpers = new HashMap<>();

    private QuickAdapterHelper(BaseQuickAdapter adapter1) {
        adapter = adapter1;
    }

    public static QuickAdapterHelper getInstance(BaseQuickAdapter adapter) {
        if (adapter == null) {
            return null;
        }
        if (adapterHelpers.containsKey(adapter)) {
            return adapterHelpers.get(adapter);
        }
        synchronized (QuickAdapterHelper.class) {
            QuickAdapterHelper helper = new QuickAdapterHelper(adapter);
            adapterHelpers.put(adapter, helper);
            return helper;
        }
    }

    public void release() {
        if (hashPositions != null) {
            hashPositions.clear();
        }
        adapterHelpers.remove(adapter);
        adapter = null;
    }

    public <T> void filterDuplicateItems(Collection<T> newList, boolean clearCache) {
        // Only lists are filtered, because matching earlier batch items needs lookup by index.
        if (!(newList instanceof List)) {
            return;
        }
        List<T> newDataList = (List<T>) newList;
        if (hashPositions == null) {
            hashPositions = new SparseIntArray();
        }
        if (clearCache) {
            hashPositions.clear();
        }
        Iterator<T> it = newDataList.iterator();
        int nextIndex = hashPositions.size();
        // offset is where the batch will start in the adapter: 0 when the cache is cleared,
        // otherwise the current item count. Since removed items are never recorded, a stored
        // position at or above it indexes the batch directly; e.g. with 10 adapter items, position
        // 12 is the batch's third kept item.
        int offset = clearCache ? 0 : adapter.getData().size();
        while (it.hasNext()) {
            T item = it.next();
            int hashCode = item.hashCode();
            Object existing;
            Integer index = hashPositions.get(hashCode, -1);
            if (index != -1) {
                if (index >= offset) {
                    existing = newDataList.get(index - offset);
                } else {
                    existing = adapter.getItem(index);
                }
                // An equal hash code alone is not enough: the item is dropped only if it also
                // equals the stored one. On a collision without equality, the newer item's
                // position replaces the older one.
                if (existing != null && existing.equals(item)) {
                    it.remove();
                    continue;
                }
            }
            hashPositions.put(hashCode, nextIndex);
            nextIndex++;
        }
    }
}
