/*
 * Generic two-value callback; DeviceUtils.init passes a status code and the channel through it.
 */
package com.melnotia.maimai.utils;

public interface Callback<K, V>{
    void onCallback(K k, V v);
}
