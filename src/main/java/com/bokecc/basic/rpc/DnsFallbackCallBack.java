/*
 * Retrofit callback that sorts each BaseModel response by its code and, on some I/O failures,
 * switches the shared API base URL to an IP fetched from the backup hosts. Code 0 goes to
 * onCResponse, 1 to onErrorMessage and 2 to the repeat-login flow. Any other code, or a null
 * response or body, goes to onCFailure. Subclasses supply onCFailure and onCResponse;
 * onErrorMessage does nothing unless it is overridden.
 */
package com.bokecc.basic.rpc;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.callback.BaseCallBack;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.IpModel;
import com.ixdatia.datasdk.service.SpareUrlService;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 功能描述 通用的请求数据时的请求全返回，错误返回，主要是实现同一弹出可重复登录需求
 *
 */
public abstract class DnsFallbackCallBack<T> extends BaseCallBack<T>{
    /**
     * Position in RpcConfig.backupHosts for the next lookup. It advances only when a lookup fails
     * and goes back to 0 once every host has been tried.
     */
    private int index = 0;

    @Override
    public void onResponse(Call<BaseModel<T>> call, Response<BaseModel<T>> response) {
        if (response != null) {
            BaseModel<T> baseModel = response.body();
            if (baseModel != null) {
                if (baseModel.getCode() == 2) {
                    onRepeatLogin();
                } else if (baseModel.getCode() == 0) {
                    onCResponse(call, baseModel);
                } else if (baseModel.getCode() == 1) {//返回错误
                    String msg = baseModel.getMsg();
                    onErrorMessage(msg);
                } else {
                    onCFailure(call, new IllegalStateException("code: " + baseModel.getCode()));
                }
            } else {
                onCFailure(call, new NullPointerException());
            }
        } else {
            onCFailure(call, new NullPointerException());
        }
    }

    @Override
    public void onFailure(Call<BaseModel<T>> call, Throwable t) {
        Log.d("CommonCallBack fail", " ==== " + t.getMessage());
        if (NetWorkHelper.isConnected(GlobalApplication.getAppContext())) {
            // Every branch reports the failure through onCFailure. Only a non-SSL IOException on a
            // connected device also starts the backup-host lookup, and that happens after
            // onCFailure has run.
            if (t instanceof IOException) {
                if (t instanceof SSLHandshakeException) {
                    onCFailure(call, t);
                } else {
                    onCFailure(call, t);
                    avoidDNSHijack();
                }

            } else {
                onCFailure(call, t);
            }
        } else {
            onCFailure(call, t);
        }
    }

    /**
     * Guards onRepeatLogin: once set, further code-2 responses are ignored until the delayed reset
     * runs five seconds later, so a burst of them opens the login screen once per window.
     */
    private boolean isStart = false;

    public void onRepeatLogin() {
        if (!isStart) {
            isStart = true;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    isStart = false;
                }
            }, 5 * 1000);
            String repeatLoginTipStr = GlobalApplication.getAppContext().getString(R.string.repeat_login);
            ToastUtils.getInstance().showText(repeatLoginTipStr, 0);
            IntentUtils.showLogin(GlobalApplication.getAppContext());
        }
    }

    public void onErrorMessage(String msg) {
    }

    /**
     * 通过返回的是否成功正确地数据
     *
     * @param call
     * @param t
     */
    public abstract void onCFailure(Call<BaseModel<T>> call, Throwable t);

    /**
     * 正确返回地数据
     *
     * @param call
     * @param t
     */
    public abstract void onCResponse(Call<BaseModel<T>> call, BaseModel<T> t);


    /**
     * Tries the backup host at index. On success, the first returned IP with a fixed port appended
     * becomes the new base URL, and an empty result changes nothing. On failure it moves on to the
     * next host. When no host is left, it returns false and wraps index to 0: with one host, a
     * failed lookup sets index to 1 and the retry returns false.
     */
    private boolean avoidDNSHijack() {
        if (index >= RpcConfig.backupHosts.length) {
            index = 0;
            return false;
        }
        SpareUrlService.getSpareUrl(RpcConfig.backupHosts[index], new SpareUrlService.CallBack() {
            @Override
            public void onSuccess(IpModel data) {
                if (data == null || data.getIps() == null || data.getIps().size() <= 0) {
                    return;
                }
                ApiClient.resetBaseUrl(data.getIps().get(0) + ":12308/");

            }

            @Override
            public void onFailure() {
                index++;
                avoidDNSHijack();
            }
        });
        return true;
    }
}
