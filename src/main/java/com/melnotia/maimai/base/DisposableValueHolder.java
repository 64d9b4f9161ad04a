/*
 * Pairs one strongly held value with its own set of subscriptions. addDisposable and dispose are
 * overridden to use ownDisposables, so the parent's composite is left untouched by them, and
 * clear() disposes those subscriptions before dropping the value.
 */
package com.melnotia.maimai.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 管理 Disposable 并持有一个强引用.
 */
public class DisposableValueHolder<T> extends DisposableManager {

    private CompositeDisposable ownDisposables;

    public T value;

    public DisposableValueHolder(T value) {
        this.value = value;
    }

    @Override
    public void clear() {
        // Disposes the subscriptions first and then clears the reference, so the value can be
        // collected.
        dispose();
        value = null;
    }

    @Override
    public void addDisposable(Disposable disposable) {
        if (ownDisposables == null || ownDisposables.isDisposed()) {
            ownDisposables = new CompositeDisposable();
        }
        ownDisposables.add(disposable);
    }

    @Override
    public void dispose() {
        if (ownDisposables != null && !ownDisposables.isDisposed()) {
            ownDisposables.dispose();
        }
    }
}
