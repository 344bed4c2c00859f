package com.bokecc.basic.download.file;

import com.bokecc.basic.utils.AppUtils;
import com.bokecc.basic.utils.ToastUtils;

import io.reactivex.d.g;
import io.reactivex.d.h;
import io.reactivex.d.q;
import io.reactivex.k;
import io.reactivex.m;
import io.reactivex.n;
import io.reactivex.p;
import io.reactivex.r;

import java.io.File;
import java.util.AbstractMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.e;

/**
 * Singleton that keys in-flight calls and subscriptions by url, so one url downloads at most once
 * at a time.
 */
public class DownloadManager {
    private static DownloadManager instance;
    private ConcurrentHashMap<String, e> calls;
    private ConcurrentHashMap<String, io.reactivex.b.b> disposables;

    private DownloadManager() {
        calls = new ConcurrentHashMap<>();
        disposables = new ConcurrentHashMap<>();
    }

    /**
     * Synchronized method, so the instance is created once.
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public void putCall(String url, e call) {
        calls.put(url, call);
    }

    public void removeCall(String url) {
        calls.remove(url);
    }

    public void startDownload(String url, String path, DownloadListener listener) {
        FileDownloadInfo input = new FileDownloadInfo();
        input.setUrl(url);
        input.setSavePath(path);
        k<FileDownloadInfo> downloadObs = k.just(input)
                .filter(new q<FileDownloadInfo>() {
                    @Override
                    public boolean a(final FileDownloadInfo fileDownloadInfo) throws Exception {
                        // A url with a registered call is dropped here and the listener gets no
                        // events.
                        return !((AbstractMap<String, e>) calls).keySet().contains(fileDownloadInfo.getUrl());
                    }
                })
                .flatMap(new h<FileDownloadInfo, p<FileDownloadInfo>>() {
                    @Override
                    public p<FileDownloadInfo> apply(final FileDownloadInfo info) throws Exception {
                        // prepareInfo makes a blocking length request, so it runs on the
                        // subscribeOn scheduler, not the caller's thread.
                        FileDownloadInfo result = prepareInfo(info);
                        return k.just(result);
                    }
                })
                .flatMap(new h<FileDownloadInfo, p<FileDownloadInfo>>() {
                    @Override
                    public p<FileDownloadInfo> apply(final FileDownloadInfo info) throws Exception {
                        return k.create(new n<FileDownloadInfo>() {
                            @Override
                            public void a(m<FileDownloadInfo> emitter) throws Exception {
                                // A new worker per download keeps the 500 ms progress throttle
                                // separate for each url.
                                new DownloadWorker().download(info, emitter);
                            }
                        });
                    }
                }).observeOn(io.reactivex.a.b.a.a()).subscribeOn(io.reactivex.g.a.b());

        CallbackObserver<FileDownloadInfo> observer = new CallbackObserver<>(listener);
        downloadObs.subscribe(observer);
        // onSubscribe runs during subscribe(), so the disposable exists by this point.
        disposables.put(url, observer.getDisposable());
    }

    /**
     * Disposes the subscription first, then cancels the request; while no call is registered for
     * url yet, tries again after 500 ms.
     */
    public void cancelDownload(final String url) {
        final e call = calls.get(url);
        io.reactivex.b.b disposable = disposables.get(url);
        if (disposable != null) {
            disposable.dispose();
        }
        if (call != null) {
            call.c();
        } else {
            k.timer(500, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.g.a.b()).subscribe(new g<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    // call尚未创建时，稍后重试取消
                    cancelDownload(url);
                }
            });
        }
    }

    /**
     * Derives the file name from the url and uses the size of an existing file as the resume
     * offset.
     */
    private FileDownloadInfo prepareInfo(FileDownloadInfo info) {
        String url = info.getUrl();
        String savePath = info.getSavePath();
        //获取文件长度
        long length = new DownloadWorker().fetchContentLength(url);
        info.setLength(length);
        //获取文件名
        String fileName = AppUtils.getFileNameFromPath(url);
        info.setFileName(fileName);
        //文件已经下载的长度
        long current = 0;
        File file = new File(savePath, fileName);
        if (file.exists()) {
            current = file.length();
            info.setCurrent(current);
        }
        // A -1 length also marks status 4 here, e.g. current 0 >= -1; download() checks for -1
        // first and reports the error.
        if (current >= info.getLength()) {
            info.setStatus(4);
        }
        return info;
    }

    /**
     * Forwards stream events to the listener; the listener may be null.
     */
    private class CallbackObserver<T> implements r<T> {

        FileDownloadInfo info;
        DownloadListener listener;
        io.reactivex.b.b disposable;

        CallbackObserver(DownloadListener mListener) {
            listener = mListener;
        }

        @Override
        public void onSubscribe(io.reactivex.b.b d) {
            disposable = d;
        }

        @Override
        public void onNext(T t) {
            info = (FileDownloadInfo) t;
            // Status 0 marks the first emission, before any bytes are read.
            if (info.getStatus() == 0) {
                if (listener != null) {
                    listener.onStart(info.getUrl());
                }
            } else {
                if (listener != null) {
                    listener.onProgress(info.getUrl(), info.getProgress());
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            ToastUtils.getInstance().showToast("下载失败，请重试");
            if (listener != null) {
                listener.onFailure();
            }
        }

        @Override
        public void onComplete() {
            // info stays null if the stream completed without any item.
            if (info != null) {
                if (listener != null) {
                    listener.onComplete(info.getUrl(), info.getSavePath(), info.getFileName());
                }
            }
            disposable.dispose();
            // The observer does not keep its url, so the entry is found by comparing disposables.
            for (String key : ((AbstractMap<String, io.reactivex.b.b>) disposables).keySet()) {
                if (disposables.get(key) == disposable) {
                    disposables.remove(key);
                }
            }
        }

        public io.reactivex.b.b getDisposable() {
            return disposable;
        }
    }
}
