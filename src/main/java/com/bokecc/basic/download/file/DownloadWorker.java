/*
 * Performs the HTTP work of a download with OkHttp: a length lookup, then a ranged request that
 * resumes from the bytes already saved. download pushes FileDownloadInfo snapshots into an RxJava
 * emitter, throttling progress to roughly every 500 ms. It registers its Call with DownloadManager
 * before executing and always removes it in finally, which lets the manager cancel it and tells
 * the manager when it is in flight. The same mutable info object is emitted each time.
 */
package com.bokecc.basic.download.file;

import com.bokecc.basic.utils.AppUtils;
import com.ixdatia.datasdk.client.HttpClientUtil;

import io.reactivex.ObservableEmitter;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;

public class DownloadWorker {

    /**
     * Time of the last progress emission. It starts at 0, so the first chunk read always emits.
     */
    private long lastUpdateTime;

    /**
     * Performs a full GET but reads only the headers. Returns the body's declared length, or -1 on
     * a failed or unsuccessful response or when the server gives no length.
     */
    public long fetchContentLength(String url) {
        long length = -1;
        Request request = new Request.Builder().url(url).build();
        Call call = HttpClientUtil.getDefaultHttpClient().newCall(request);
        try {
            Response response = call.execute();
            if (response != null && response.isSuccessful()) {
                length = response.body().contentLength();
                response.close();
                return length;
            } else if (response != null) {
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * Expects info already filled by DownloadManager.prepareInfo; a subscription disposed before
     * this point does nothing.
     */
    public void download(FileDownloadInfo info, ObservableEmitter<FileDownloadInfo> emitter) {
        String url = info.getUrl();
        String path = info.getSavePath();
        String name = info.getFileName();

        long previousLength = info.getCurrent();
        long contentLength = info.getLength();


        if (emitter.isDisposed()) {
            return;
        }
        // Checked before status 4, because prepareInfo also marks a -1 length as complete.
        if (info.getLength() == -1) {
            emitter.onError(new IOException("File contentLength is Unavailable"));
            return;
        }
        if (info.getStatus() == 4) {
            emitter.onNext(info);
            emitter.onComplete();
            return;
        }
        emitter.onNext(info);

        // Example: 400 bytes saved of 1000 sends "bytes=400-1000".
        Request request = new Request.Builder().addHeader("RANGE", "bytes=" + previousLength + "-" + contentLength)
                .url(url).build();
        Call call = HttpClientUtil.getDefaultHttpClient().newCall(request);

        // Registered before execute so that cancelDownload can cancel the call while it blocks.
        DownloadManager.getInstance().putCall(url, call);

        InputStream is = null;
        FileOutputStream fos = null;

        try {
            Response response = call.execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("Unexpected response code " + response.code());
            }
            // 1.创建保存文件夹
            AppUtils.ensureDirectory(path);
            // 2.创建本地保存文件
            File file = new File(path, name);
            // 3.获取已下载长度
            long current = response.code() == 206 ? info.getCurrent() : 0;

            is = response.body().byteStream();
            // Append mode keeps the partial file, whose size is where sum starts counting; a 200
            // answer ignored the range and brings the whole file, which is written from the start.
            fos = new FileOutputStream(file, current > 0);
            byte[] buf = new byte[2048];

            int len;
            long sum = current;
            while ((len = is.read(buf)) != -1) {
                sum += len;
                fos.write(buf, 0, len);
                info.setCurrent(sum);
                // Example: 250 of 1000 bytes gives 25; the multiply happens in long before the
                // cast.
                info.setProgress((int) (sum * 100 / info.getLength()));
                long changeTime = System.currentTimeMillis() - lastUpdateTime;
                // 距上次更新大于500ms才更新进度
                if (changeTime > 500) {
                    lastUpdateTime = System.currentTimeMillis();
                    info.setStatus(1);
                    emitter.onNext(info);
                }
                // The final chunk also emits status 4, so the listener sees the finished state
                // even inside the 500 ms throttle.
                if (sum == info.getLength()) {
                    info.setStatus(4);
                    emitter.onNext(info);
                }
            }
            // 下载完成
            emitter.onComplete();
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            }
        } finally {
            closeQuietly(is, fos);
            // Removing the call on every path lets a later startDownload for this url pass the
            // manager's filter.
            DownloadManager.getInstance().removeCall(url);
        }
    }

    /**
     * 关闭IO
     */
    public static void closeQuietly(Closeable... ios) {
        // Checked exceptions from close are printed rather than thrown; runtime exceptions
        // propagate to the caller.
        if (ios.length > 0) {
            try {
                for (Closeable io : ios) {
                    if (io != null) {
                        io.close();
                    }
                }
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }
}
