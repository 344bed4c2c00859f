/*
 * Streams a file as an OkHttp request body in 2048-byte chunks and reports progress to an
 * UploadCallbacks listener. writeTo reads each chunk, posts a ProgressUpdater to the main looper,
 * then writes the chunk to the sink. It calls onUploadFinish from a finally block, after
 * onUploadError if writing failed. The index passed to the constructor comes back with every
 * progress and finish callback, so one listener can serve several uploads.
 */
package com.ixdatia.datasdk.client;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {
    private static final String TAG = ProgressRequestBody.class.getSimpleName();

    private File mFile;
    /**
     * Opaque caller-supplied id that is echoed back in callbacks and never interpreted here.
     */
    private int mIndex;
    private UploadCallbacks mListener;

    private static final int DEFAULT_BUFFER_SIZE = 2048;

    /**
     * onProgressUpdate runs on the main thread through a Handler, while onUploadError and
     * onUploadFinish run on whatever thread is executing writeTo.
     */
    public interface UploadCallbacks {
        void onProgressUpdate(int percentage, int index);
        void onUploadError();
        void onUploadFinish(int index);
    }

    /**
     * file.getPath() is called for logging, so a null file throws NullPointerException here.
     */
    public ProgressRequestBody(final File file, int index, final  UploadCallbacks listener) {
        Log.i(TAG, "初始化…"+file.getPath());
        mFile = file;
        mIndex = index;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("multipart/form-data");
    }

    @Override
    public long contentLength() throws IOException {
        // Read from disk on every call, so it equals the bytes writeTo sends only if the file is
        // unchanged in between.
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = mFile.length();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        // Opened before the try, so if opening fails the exception propagates without either
        // callback firing.
        FileInputStream in = new FileInputStream(mFile);
        long uploaded = 0;
        try {
            int read;
            // progress callbacks are delivered on the main thread
            Handler handler = new Handler(Looper.getMainLooper());
            Log.i(TAG, "开始上传…");
            while ((read = in.read(buffer)) != -1) {
                    // Posts the count from before this chunk is added, so a 4096-byte file posts 0
                    // and then 50; 100 appears only in the final log line.
                    handler.post(new ProgressUpdater(uploaded, fileLength, mIndex));
                Log.i(TAG, "上传中…" + (100 * uploaded / fileLength));
                uploaded += read;
                sink.write(buffer, 0, read);
            }
            // The zero-length guard matters because an empty file never enters the loop, and the
            // division would otherwise be by zero.
            Log.i(TAG, "上传完成…" + (fileLength == 0 ? 100 : uploaded * 100 / fileLength));
        } catch (Exception e) {
            // The listener is told first, then the error is passed on to the caller of writeTo.
            mListener.onUploadError();
            throw e;
        } finally {
            // Runs on success and on failure alike, so after an error onUploadFinish follows
            // onUploadError.
            mListener.onUploadFinish(mIndex);
            in.close();
        }
    }

    private class ProgressUpdater implements Runnable {
        private long mUploaded;
        private long mTotal;
        private int mIndex;
        ProgressUpdater(long uploaded, long total, int index) {
            mUploaded = uploaded;
            mTotal = total;
            mIndex = index;
        }
        @Override
        public void run() {
            // The product 100 * mUploaded is computed in long before the int cast, so large files
            // do not overflow it.
            mListener.onProgressUpdate((int)(100 * mUploaded / mTotal), mIndex);
        }
    }
}
