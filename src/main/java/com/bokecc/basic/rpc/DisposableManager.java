/*
 * Lifecycle hook that collects an observer's Disposable on subscribe and drops it when the request
 * ends.
 */
package com.bokecc.basic.rpc;

import io.reactivex.disposables.Disposable;

public interface DisposableManager {
    void addDisposable(Disposable d);

    void removeDisposable(Disposable d);
}
