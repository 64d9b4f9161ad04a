package com.melnotia.kito.share;

/**
 * How a share ended.
 */
public interface ShareCallback {
    void onSuccess();

    void onCancel();

    void onError(Exception e);
}
