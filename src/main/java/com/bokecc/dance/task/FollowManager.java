/*
 * Sends follow and unfollow requests through the basic service and reports the outcome to a
 * FollowListener. follow sends userId and targetId, while unfollow sends only userId. Both enqueue
 * the call and return at once, and results arrive later in the DnsFallbackCallBack methods. A
 * success calls onFollowSuccess for either action, a failure calls onFailure, and error messages
 * are shown as toasts. showToast lets a caller silence the server's message for a successful
 * follow.
 */
package com.bokecc.dance.task;

import android.content.Context;
import android.text.TextUtils;

import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.ToastUtils;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;

import retrofit2.Call;

public class FollowManager {

    private FollowListener listener;
    private String userId;
    private String targetId;

    private Context context;
    /**
     * One-shot switch: the follow success handler reads it and then sets it back to true, so a
     * false value silences only one response message.
     */
    private boolean showToast = true;

    public FollowManager(FollowListener listener, Context context, String userId, String targetId) {
        this.listener = listener;
        this.context = context;
        this.userId = userId;
        this.targetId = targetId;
    }

    /**
     * Set this before calling follow(). unfollow never reads the flag, and error toasts from
     * onErrorMessage ignore it.
     */
    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    public FollowManager follow() {
        // An empty userId sends nothing and returns null instead of this, so callers that chain on
        // the result must null-check it.
        if (TextUtils.isEmpty(userId))
            return null;
        ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().follow_user(userId, targetId).enqueue(new DnsFallbackCallBack<Object>() {
            @Override
            public void onCResponse(Call<BaseModel<Object>> call, BaseModel<Object> response) {
                if (listener != null) {
                    listener.onFollowSuccess();

                    // The server message is toasted only when the response has a non-empty msg and
                    // showToast is set. The listener is notified first either way.
                    if (response != null && !TextUtils.isEmpty(response.getMsg()) && showToast)
                        ToastUtils.getInstance().showToast(context, response.getMsg());

                    // The reset sits inside the listener check, so with a null listener a false
                    // value stays in force for later calls.
                    showToast = true;
                }
            }
            @Override
            public void onCFailure(Call<BaseModel<Object>> call, Throwable t) {
                if (listener != null)
                    listener.onFailure();
            }
            @Override
            public void onErrorMessage(String msg) {
                // Error messages are toasted after the base handling, whatever showToast says.
                super.onErrorMessage(msg);
                ToastUtils.getInstance().showToast(context, msg);
            }
        });
        return this;
    }

    public FollowManager unfollow() {
        // Unlike follow, there is no empty-userId check and targetId is not sent. Success reuses
        // onFollowSuccess, so the listener cannot tell the two actions apart by callback.
        ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().unfollow_user(userId).enqueue(new DnsFallbackCallBack<Object>() {
            @Override
            public void onCResponse(Call<BaseModel<Object>> call, BaseModel<Object> response) {
                if (listener != null)
                    listener.onFollowSuccess();
            }
            @Override
            public void onCFailure(Call<BaseModel<Object>> call, Throwable t) {
                if (listener != null)
                    listener.onFailure();
            }
            @Override
            public void onErrorMessage(String msg) {
                super.onErrorMessage(msg);
                ToastUtils.getInstance().showToast(context, msg);
            }
        });
        return this;
    }

    public interface FollowListener {
        void onFollowSuccess();
        void onFailure();
    }
}
