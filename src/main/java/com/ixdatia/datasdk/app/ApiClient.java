package com.ixdatia.datasdk.app;

import com.bokecc.basic.rpc.RpcClient;
import com.ixdatia.datasdk.client.HttpClientUtil;
import com.ixdatia.datasdk.service.BasicService;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 的 BasicService, 每个请求都带上公共参数.
 */
public class ApiClient {
    private static ApiClient sInstance;
    private static String sBaseUrl;

    private final BasicService mBasicService;

    private ApiClient(String baseUrl) {
        OkHttpClient client = HttpClientUtil.getDefaultHttpClient().newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        HttpUrl.Builder url = request.url().newBuilder();
                        for (Map.Entry<String, String> entry : RpcClient.getCommonParamMap().entrySet()) {
                            if (request.url().queryParameter(entry.getKey()) == null && entry.getValue() != null) {
                                url.addQueryParameter(entry.getKey(), entry.getValue());
                            }
                        }
                        return chain.proceed(request.newBuilder().url(url.build()).build());
                    }
                })
                .build();
        mBasicService = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(BasicService.class);
    }

    public static synchronized ApiClient getInstance(String baseUrl) {
        if (sInstance == null || !baseUrl.equals(sBaseUrl)) {
            sBaseUrl = baseUrl;
            sInstance = new ApiClient(baseUrl);
        }
        return sInstance;
    }

    public static synchronized void resetBaseUrl(String baseUrl) {
        sInstance = new ApiClient(baseUrl);
    }

    public BasicService getBasicService() {
        return mBasicService;
    }
}
