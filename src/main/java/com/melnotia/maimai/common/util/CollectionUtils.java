/*
 * Treats a null collection the same as an empty one, so callers need no separate null check.
 */
package com.melnotia.maimai.common.util;

import java.util.Collection;

/**
 * Null-safe collection checks.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
