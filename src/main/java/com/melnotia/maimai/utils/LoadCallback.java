/*
 * Callback that delivers either a loaded value with a status code or an error.
 */
package com.melnotia.maimai.utils;

public interface LoadCallback<T> {
    void onLoaded(int status,T t);
    void onError(Throwable throwable);
}
