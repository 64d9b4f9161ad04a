package com.melnotia.maimai.common.util;

import java.util.Collection;
import java.util.List;

/**
 * Null-safe list helpers. The several item getters are the names different callers use for the
 * same lookup: the item at index, or null when the list is null or too short.
 */
public final class ListUtils {

    private ListUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T> T getItem(List<T> list, int index) {
        return list == null || index < 0 || index >= list.size() ? null : list.get(index);
    }

    public static <T> T getOrNull(List<T> list, int index) {
        return getItem(list, index);
    }

    public static <T> T getSafe(List<T> list, int index) {
        return getItem(list, index);
    }

    public static <T> T get(List<T> list, int index) {
        return getItem(list, index);
    }

    /**
     * Same length and equal items in the same order; two empty (or null) lists are the same.
     */
    public static boolean isSameList(List<?> a, List<?> b) {
        if (isEmpty(a) || isEmpty(b)) {
            return isEmpty(a) && isEmpty(b);
        }
        return a.equals(b);
    }
}
