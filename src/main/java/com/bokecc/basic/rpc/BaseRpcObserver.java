/*
 * Shared base for the Rx observers: it holds a callback, the Disposable of the current
 * subscription and an optional DisposableManager, and turns subscription events into callback
 * calls. attach runs on subscribe, fires onStart and registers the Disposable with the manager;
 * handleError and detach unregister it again. The manager and callback must be set before
 * subscribing, because attach reads both at that moment.
 */
package com.bokecc.basic.rpc;

import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.ixdatia.datasdk.model.BaseModel;

import java.net.UnknownHostException;

import io.reactivex.disposables.Disposable;

/**
 * Rx的观察类父类
 */

public abstract class BaseRpcObserver<T> {
    protected static final String tag = DataSubscriber.class.getSimpleName();

    protected DisposableManager manager;

    protected Disposable disposable;

    protected SimpleResultCallback<T> callback;

    /**
     * Exceptions from onStart are only printed, so a failing callback still lets the Disposable be
     * stored and registered.
     */
    public void attach(Disposable d) {
        try {
            if (callback != null) {
                callback.onStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        disposable = d;
        addToManager();
    }

    private void addToManager() {
        if (manager != null) {
            manager.addDisposable(disposable);
        }
    }

    public void handleError(Throwable e) {
        if (manager != null) {
            manager.removeDisposable(disposable);
        }

        BaseModel model = new BaseModel();
        try {
            // Network-level failures (connect, timeout, network error, unknown host) map to code
            // -2 with a fixed resource message. Any other throwable maps to -3 with a message that
            // AppUtils2 builds from it. For example, a ConnectException reaches onFailure as the
            // CommonException text with -2.
            if (e instanceof java.net.ConnectException || e instanceof java.util.concurrent.TimeoutException ||
                    e instanceof android.accounts.NetworkErrorException || e instanceof UnknownHostException) {

                model.setCode(-2);
                model.setMsg(GlobalApplication.getAppResources().getString(R.string.CommonException));
                if (callback != null) {
                    callback.onFailure(model.getMsg(), model.getCode());
                }
            } else {
                model.setCode(-3);
                model.setMsg(AppUtils2.getErrorMessage(GlobalApplication.getAppContext(), e));
                if (callback != null) {
                    callback.onFailure(model.getMsg(), model.getCode());
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void detach() {
        if (manager != null) {
            manager.removeDisposable(this.disposable);
        }
    }

    public void setCallback(SimpleResultCallback<T> callback) {
        this.callback = callback;
    }
}
