package com.ixdatia.datasdk.client;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientUtil {
    private static OkHttpClient sClient;

    public static synchronized OkHttpClient getDefaultHttpClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }
}
