/*
 * Runs at most one file download per url as an RxJava chain and reports it to a DownloadListener
 * on the Android main thread. startDownload builds the chain: a filter against in-flight calls,
 * prepareInfo to size the file and detect an already complete copy, then DownloadWorker to stream
 * bytes. Two maps keyed by url hold the shared state. DownloadWorker fills and clears calls
 * through putCall and removeCall, while the subscriptions in disposables are added here and
 * removed on cancel, error or completion. cancelDownload uses both maps to stop a transfer in
 * either phase.
 */
package com.bokecc.basic.download.file;

import com.bokecc.basic.utils.AppUtils;
import com.bokecc.basic.utils.ToastUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import java.io.File;
import java.util.AbstractMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

public class DownloadManager {
    private static DownloadManager instance;
    /**
     * OkHttp calls keyed by url; an entry exists only while DownloadWorker is executing the ranged
     * request for that url.
     */
    private ConcurrentHashMap<String, Call> calls;
    /**
     * Active subscriptions keyed by url; a url present here makes startDownload return at once.
     */
    private ConcurrentHashMap<String, io.reactivex.disposables.Disposable> disposables;

    private DownloadManager() {
        calls = new ConcurrentHashMap<>();
        disposables = new ConcurrentHashMap<>();
    }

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

    public void putCall(String url, Call call) {
        calls.put(url, call);
    }

    public void removeCall(String url) {
        calls.remove(url);
    }

    /**
     * Subscribes asynchronously, so the listener hears of the outcome later on the main thread;
     * path is the folder the file is saved into.
     */
    public void startDownload(String url, String path, DownloadListener listener) {
        if (disposables.containsKey(url)) {
            return;
        }
        FileDownloadInfo input = new FileDownloadInfo();
        input.setUrl(url);
        input.setSavePath(path);
        // subscribeOn moves the length lookup and the transfer onto an io thread; observeOn
        // delivers every listener callback on the main thread.
        Observable<FileDownloadInfo> downloadObs = Observable.just(input)
                .filter(new Predicate<FileDownloadInfo>() {
                    @Override
                    public boolean test(final FileDownloadInfo fileDownloadInfo) throws Exception {
                        // Drops the request when a worker already holds a call for this url, so
                        // the chain then completes without emitting anything.
                        return !((AbstractMap<String, Call>) calls).keySet().contains(fileDownloadInfo.getUrl());
                    }
                })
                .flatMap(new Function<FileDownloadInfo, ObservableSource<FileDownloadInfo>>() {
                    @Override
                    public ObservableSource<FileDownloadInfo> apply(final FileDownloadInfo info) throws Exception {
                        // Blocking network lookup, run on the io thread chosen by subscribeOn.
                        FileDownloadInfo result = prepareInfo(info);
                        return Observable.just(result);
                    }
                })
                .flatMap(new Function<FileDownloadInfo, ObservableSource<FileDownloadInfo>>() {
                    @Override
                    public ObservableSource<FileDownloadInfo> apply(final FileDownloadInfo info) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<FileDownloadInfo>() {
                            @Override
                            public void subscribe(ObservableEmitter<FileDownloadInfo> emitter) throws Exception {
                                // The worker pushes start, progress, completion or error through
                                // this emitter.
                                new DownloadWorker().download(info, emitter);
                            }
                        });
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io());

        CallbackObserver<FileDownloadInfo> observer = new CallbackObserver<>(listener);
        downloadObs.subscribe(observer);
        // RxJava calls onSubscribe during subscribe, so the disposable is already set; it is
        // stored only if the chain has not finished in the meantime.
        if (!observer.getDisposable().isDisposed()) {
            disposables.put(url, observer.getDisposable());
        }
    }

    /**
     * Disposes the subscription first, then cancels the request; when a subscription was disposed
     * before its call was registered, tries once more after 500 ms.
     */
    public void cancelDownload(final String url) {
        final Call call = calls.get(url);
        io.reactivex.disposables.Disposable disposable = disposables.get(url);
        if (disposable != null) {
            disposable.dispose();
            disposables.remove(url);
        }
        if (call != null) {
            call.cancel();
        } else if (disposable != null) {
            Observable.timer(500, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    // call尚未创建时，稍后重试取消
                    cancelDownload(url);
                }
            });
        }
    }

    /**
     * Fills in length, file name and the size of any partial file already on disk. The worker uses
     * that size as the resume offset.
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
        // Example: a length of 1000 and an existing 1000-byte file mark status 4, so the worker
        // reports completion without downloading. A failed lookup gives -1, which the worker
        // rejects before reading this status.
        if (current >= info.getLength()) {
            info.setStatus(4);
        }
        return info;
    }

    /**
     * Translates stream events into listener calls and removes its own subscription from
     * disposables when the stream ends.
     */
    private class CallbackObserver<T> implements Observer<T> {

        FileDownloadInfo info;
        DownloadListener listener;
        io.reactivex.disposables.Disposable disposable;

        CallbackObserver(DownloadListener mListener) {
            listener = mListener;
        }

        @Override
        public void onSubscribe(io.reactivex.disposables.Disposable d) {
            disposable = d;
        }

        @Override
        public void onNext(T t) {
            info = (FileDownloadInfo) t;
            // Status 0 is reported as a start. Any other value, including 1 and 4 set by the
            // worker, is reported as progress.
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
            disposable.dispose();
            // Removed by value because the observer does not keep the url it was started for.
            disposables.values().remove(disposable);
        }

        @Override
        public void onComplete() {
            if (info != null) {
                if (listener != null) {
                    listener.onComplete(info.getUrl(), info.getSavePath(), info.getFileName());
                }
            }
            disposable.dispose();
            // Iterating a ConcurrentHashMap key set while removing from the map does not throw, so
            // this loop is allowed.
            for (String key : ((AbstractMap<String, io.reactivex.disposables.Disposable>) disposables).keySet()) {
                if (disposables.get(key) == disposable) {
                    disposables.remove(key);
                }
            }
        }

        public io.reactivex.disposables.Disposable getDisposable() {
            return disposable;
        }
    }
}
