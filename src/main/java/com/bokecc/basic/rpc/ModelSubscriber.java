/*
 * Observer for responses wrapped in BaseModel: each model is unpacked by its code into a success
 * call with paging data, a failure call, or the repeat-login flow. The manager passed to the
 * constructor receives the subscription on subscribe and loses it on the first model, an error or
 * completion. RpcClient2.request builds one for each call and subscribes it.
 */
package com.bokecc.basic.rpc;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.ixdatia.datasdk.model.BaseModel;

import io.reactivex.disposables.Disposable;

public abstract class ModelSubscriber<T> extends BaseRpcObserver implements ModelObserver {
    @Override
    public void onNext(Object o) {
        // The cast assumes the source emits BaseModel values, as the observable type that
        // RpcClient2.request accepts requires.
        handleModel((BaseModel<T>) o);
    }

    @Override
    public void onSubscribe(Disposable d) {
        LogUtils.debug(tag, "onSubscribe");
        attach(d);
    }

    public ModelSubscriber(DisposableManager manager) {
        this.manager = manager;
    }

    /**
     * A null model or an unknown code becomes -1 with the OthersException text. Code 0 calls
     * onSuccess with datas, and with endid, msg and pagesize copied into a PageInfo. Code 1 passes
     * the server msg and code to onFailure. Code 2 shows msg as a toast and opens login without
     * calling the callback. Every callback call is wrapped, so its exceptions are only printed.
     */
    public void handleModel(BaseModel<T> model) {
        LogUtils.debug(tag, "onNext");
        if (manager != null) {
            manager.removeDisposable(this.disposable);
        }

        if (model == null) {
            model = new BaseModel<>();
            model.setCode(-1);
            model.setMsg(GlobalApplication.getAppResources().getString(R.string.OthersException));
            try {
                if (callback != null) {
                    callback.onFailure(model.getMsg(), model.getCode());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (model.getCode() == 0) {//请求成功
            try {
                if (callback != null) {
                    ResultCallback.PageInfo page = new ResultCallback.PageInfo();
                    page.setEndid(model.getEndid());
                    page.setMsg(model.getMsg());
                    page.setPagesize(model.getPagesize());
                    callback.onSuccess(model.getDatas(), page);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (model.getCode() == 1) { // 其它提示报错
            try {
                if (callback != null) {
                    callback.onFailure(model.getMsg(), model.getCode());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (model.getCode() == 2) {// 重复登录
            try {
                ToastUtils.getInstance().showToast(GlobalApplication.getAppContext(), model.getMsg());
                IntentUtils.showLogin(GlobalApplication.getAppContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                model.setCode(-1);
                model.setMsg(GlobalApplication.getAppResources().getString(R.string.OthersException));
                if (callback != null) {
                    callback.onFailure(model.getMsg(), model.getCode());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.debug(tag, "onError:" + e.getMessage());
        handleError(e);
    }

    @Override
    public void onComplete() {
        LogUtils.debug(tag, "onComplete");
        detach();
    }

}
