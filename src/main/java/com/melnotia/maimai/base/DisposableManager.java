/*
 * Collects RxJava Disposables in one CompositeDisposable so they can be disposed together; adding
 * after disposal starts a new composite instead of adding to the disposed one.
 */
package com.melnotia.maimai.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class DisposableManager {
    private CompositeDisposable disposables;

    public void addDisposable(Disposable disposable) {
        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    public void clear() {

    }

    public void dispose() {
        if (disposables != null) {
            disposables.dispose();
        }
    }

}
