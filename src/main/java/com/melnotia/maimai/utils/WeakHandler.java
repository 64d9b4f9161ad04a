/*
 * A Handler that reaches its owner only through a weak reference, so getReference returns null
 * once the owner has been garbage-collected.
 */
package com.melnotia.maimai.utils;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class WeakHandler<T> extends Handler {

    private WeakReference<T> reference;

    public WeakHandler(T t) {
        this.reference = new WeakReference<T>(t);
    }

    public T getReference() {
        return reference.get();
    }
}
