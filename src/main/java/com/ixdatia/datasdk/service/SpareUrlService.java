package com.ixdatia.datasdk.service;

import com.bokecc.basic.rpc.RpcClient;
import com.google.gson.Gson;
import com.ixdatia.datasdk.client.HttpClientUtil;
import com.ixdatia.datasdk.model.IpModel;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 通过 HTTP-DNS 取备用的服务器 IP; 设置了服务器地址时不查询.
 */
public class SpareUrlService {

    public interface CallBack {
        void onSuccess(IpModel data);

        void onFailure();
    }

    public static void getSpareUrl(String url, final CallBack callBack) {
        if (RpcClient.getConfiguredBaseUrl() != null) {
            callBack.onFailure();
            return;
        }
        Request request = new Request.Builder().url(url).build();
        HttpClientUtil.getDefaultHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                IpModel model = null;
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        model = new Gson().fromJson(response.body().string(), IpModel.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }
                if (model == null) {
                    callBack.onFailure();
                } else {
                    callBack.onSuccess(model);
                }
            }
        });
    }
}
