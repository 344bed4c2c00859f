/*
 * Entry point for Rx requests and multipart bodies. request wraps a BaseModel observable in a
 * ModelSubscriber bound to the caller's manager and callback. It subscribes upstream on the io
 * scheduler and delivers on the Android main thread. The two builders turn file lists into
 * form-data parts named by their position.
 */
package com.bokecc.basic.rpc;

import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.client.ProgressRequestBody;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.service.BasicService;
import com.ixdatia.datasdk.utils.FilePercent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 基于rx的请求
 */

public class RpcClient2 {
    private static RpcClient2 instance;


    /**
     * Builds the service from ApiClient using the base URL that RpcHelper returns at the time of
     * each call.
     */
    public static BasicService getBasicService2() {
        return ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService();
    }

    private static ObservableTransformer ioToMainTransformer() {
        return new ObservableTransformer() {
            @Override
            public ObservableSource apply(Observable upstream) {
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public static RpcClient2 getInstance() {
        if (instance == null) {
            instance = new RpcClient2();
        }
        return instance;
    }

    /**
     * 接口代理调用者常用,支持manager和页面的生命周期同步.
     * @param manager 界面生命周期管理接口
     * @param observable Rx的Observable观察者
     * @param callback 回调
     * @param <T> 针对ModelSubscriber的泛型限制
     */
    public <T> void request(DisposableManager manager, Observable<BaseModel<T>> observable, final SimpleResultCallback<T> callback) {
        // The empty braces create an anonymous subclass, because ModelSubscriber is abstract. The
        // callback is set before subscribe because the attach call in onSubscribe fires onStart at
        // once.
        ModelSubscriber subscriber = new ModelSubscriber(manager) {
        };
        subscriber.setCallback(callback);
        observable.compose(ioToMainTransformer()).subscribe(subscriber);
    }


    public static List<MultipartBody.Part> buildProgressParts(List<FilePercent> list, ProgressRequestBody.UploadCallbacks listener) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < list.size(); i++) {
            File mfile = list.get(i).mFile;
            ProgressRequestBody body = new ProgressRequestBody(mfile, i, listener);

            // The first file gets the part name file and each later one file plus its index, so
            // three files become file, file1 and file2. ProgressRequestBody receives the same
            // index i.
            if (i == 0) {
                builder.addFormDataPart("file", mfile.getName(), body);
            } else {
                builder.addFormDataPart("file" + i, mfile.getName(), body);
            }

        }
        return builder.build().parts();
    }


    public static List<MultipartBody.Part> buildFileParts(List<File> list) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < list.size(); i++) {
            File file = list.get(i);
            // Each file is sent with the multipart/form-data media type and no progress reporting;
            // part names follow the same scheme as buildProgressParts.
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            if (i == 0) {
                builder.addFormDataPart("file", file.getName(), body);
            } else {
                builder.addFormDataPart("file" + i, file.getName(), body);
            }
        }
        return builder.build().parts();
    }

}
