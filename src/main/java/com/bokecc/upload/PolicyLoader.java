/*
 * Requests an upload policy for a file from the server and passes the result to one registered
 * listener. setCallback may be called before or after requestPolicy, because the listener is read
 * only when the reply arrives. With no listener set, results are dropped.
 */
package com.bokecc.upload;

import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.MapUtil;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.PolicyModel;

import java.util.Map;

import retrofit2.Call;

public class PolicyLoader {
    private PolicyCallback callback;

    public interface PolicyCallback {
        void onPolicyLoaded(BaseModel<PolicyModel> model);
        void onPolicyError(String msg);
    }

    public void requestPolicy(String fileName, String fileHash, Map<String, Object> map) {
        // The caller's own map is cleaned and then sent as extra request parameters.
        MapUtil.removeEmptyValues(map);
        ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().getPolicy(fileName, fileHash, map).enqueue(new DnsFallbackCallBack<PolicyModel>() {

            @Override
            public void onCResponse(Call<BaseModel<PolicyModel>> call, BaseModel<PolicyModel> response) {
                if (callback != null) {
                    callback.onPolicyLoaded(response);
                }
            }

            @Override
            public void onCFailure(Call<BaseModel<PolicyModel>> call, Throwable t) {
                if (callback != null) {
                    // Transport failures report an empty message, unlike onErrorMessage below.
                    callback.onPolicyError("");
                }
            }

            @Override
            public void onErrorMessage(String message) {
                super.onErrorMessage(message);
                if (callback != null) {
                    // "" + message turns a null message into the text "null".
                    callback.onPolicyError("" + message);
                }
            }
        });
    }

    public void setCallback(PolicyCallback callback) {
        this.callback = callback;
    }
}
