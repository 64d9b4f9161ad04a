/*
 * Callback that receives either a result or a failure code with a message.
 */
package com.melnotia.maimai.utils;

public interface ResponseCallback<T> {
    void onSuccess(T t);
    void onFailure(int code, String message);
}
