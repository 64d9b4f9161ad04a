/*
 * Holds the cache key string under which the music tip entry is stored.
 */
package com.melnotia.maimai.utils.cache;

public interface MusicTipCacheKeys {
    String musicTipCacheKey = "CacheKey_MeiZuMusicTip";
}
