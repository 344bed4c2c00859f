// Stand-in for the Aliyun crop SDK: decodes nothing; the "crop" copies the input file to the output path on a worker thread, reporting progress, completion, errors and cancellation to the callback.
package com.aliyun.crop;

import android.content.Context;

import com.aliyun.crop.struct.CropParam;
import com.aliyun.crop.supply.AliyunICrop;
import com.aliyun.crop.supply.CropCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AliyunCropCreator {

    public static final int ERROR_FAILED = -100002;
    public static final int ERROR_NO_INPUT = -20003002;

    private static Cropper sInstance;

    public static synchronized AliyunICrop getCropInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Cropper();
        }
        return sInstance;
    }

    public static synchronized void destroyCropInstance() {
        if (sInstance != null) {
            sInstance.cancel();
            sInstance = null;
        }
    }

    private static class Cropper implements AliyunICrop {

        private CropCallback mCallback;
        private CropParam mParam;
        private volatile boolean mCancelled;

        @Override
        public void setCropCallback(CropCallback callback) {
            mCallback = callback;
        }

        @Override
        public void setCropParam(CropParam param) {
            mParam = param;
        }

        @Override
        public int startCrop() {
            if (mParam == null || mParam.getInputPath() == null || mParam.getOutputPath() == null
                    || !new File(mParam.getInputPath()).isFile()) {
                return ERROR_NO_INPUT;
            }
            final File in = new File(mParam.getInputPath());
            final File out = new File(mParam.getOutputPath());
            final CropCallback callback = mCallback;
            mCancelled = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean done = copy(in, out, callback);
                        if (callback == null) return;
                        if (done) {
                            callback.onComplete(out.length());
                        } else {
                            out.delete();
                            callback.onCancelComplete();
                        }
                    } catch (IOException e) {
                        out.delete();
                        if (callback != null) callback.onError(ERROR_FAILED);
                    }
                }
            }, "crop").start();
            return 0;
        }

        private boolean copy(File in, File out, CropCallback callback) throws IOException {
            File dir = out.getParentFile();
            if (dir != null) dir.mkdirs();
            long total = Math.max(1, in.length());
            long done = 0;
            int reported = -1;
            try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[64 * 1024];
                for (int n; (n = is.read(buf)) > 0; ) {
                    if (mCancelled) return false;
                    os.write(buf, 0, n);
                    done += n;
                    int percent = (int) (done * 100 / total);
                    if (percent != reported && callback != null) {
                        reported = percent;
                        callback.onProgress(percent);
                    }
                }
            }
            return true;
        }

        @Override
        public void cancel() {
            mCancelled = true;
        }
    }
}
