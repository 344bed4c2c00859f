/*
 * Observer that hands each emitted item straight to the callback's onSuccess with an empty
 * PageInfo. Subscribe, error and completion handling are left to the base class.
 */
package com.bokecc.basic.rpc;

import com.bokecc.basic.utils.LogUtils;

import io.reactivex.disposables.Disposable;

public abstract class DataSubscriber<T> extends BaseRpcObserver implements DataObserver<T> {
    @Override
    public void onSubscribe(Disposable d) {
        LogUtils.debug(tag, "onSubscribe");
        attach(d);
    }

    @Override
    public void onNext(T t) {
        LogUtils.debug(tag, "onNext");
        // The Disposable is unregistered on the first item, before the callback runs, so the
        // detach in a later onComplete only repeats the removal.
        if (manager != null) {
            manager.removeDisposable(this.disposable);
        }
        try {
            if (callback != null) {
                callback.onSuccess(t, new ResultCallback.PageInfo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Throwable e) {
        handleError(e);
    }

    @Override
    public void onComplete() {
        LogUtils.debug(tag, "onComplete");
        detach();
    }
}
