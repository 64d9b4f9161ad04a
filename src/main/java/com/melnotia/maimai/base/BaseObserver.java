package com.melnotia.maimai.base;

/**
 * The observer of an API call: the same handling as HttpResponseObserver (onSuccess / onFailure
 * with a BaseException, onFinish), under the name some screens use.
 */
public abstract class BaseObserver<T> extends HttpResponseObserver<T> {
}
