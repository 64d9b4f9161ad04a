/*
 * Process-wide cache of int arrays keyed by int, with the map created lazily on first access.
 * putPair replaces any earlier array for a key. getPair returns the stored array itself, so
 * changes a caller makes to it appear in later lookups.
 */
package com.melnotia.maimai.module.gifs;

import java.util.HashMap;

public class GiftPairCache {
    /**
     * 按整型key缓存的int数组。
     */
    private static HashMap<Integer, int[]> pairCache;

    private static HashMap<Integer, int[]> getPairCache() {
        if (pairCache == null) pairCache = new HashMap<>();
        return pairCache;
    }

    /**
     * 没有缓存或数组长度不足2时返回{-1, -1}。
     */
    public static int[] getPair(int k) {
        int[] v = getPairCache().containsKey(k) ? getPairCache().get(k) : null;
        if (v == null || v.length < 2) {
            v = new int[]{-1, -1};
        }
        return v;
    }

    public static void putPair(int k, int[] v) {
        getPairCache().put(k, v);
    }
}
