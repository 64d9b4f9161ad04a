/*
 * Callback pair for a request: success with a cache flag, or failure.
 */
package com.melnotia.maimai.callback;

/**
 * 请求回调
 */
 public interface ResultCallback<Rsp>{
    void onSuccess2(Rsp response, boolean isCache);
    void onFailure2(Throwable error);
}
