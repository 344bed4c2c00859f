/*
 * Uploads a local file to Qiniu storage with resumable progress records and relays the outcome to
 * an UploadCallback. upload builds a Configuration on every call but creates the shared static
 * UploadManager only on the first, so only that first configuration takes effect. buildConfig
 * keeps record files in the temp directory and names them through createKeyGenerator, which lets
 * an upload of an unchanged file pick up where it stopped.
 */
package com.bokecc.upload.qiniu;

import android.content.Context;
import android.util.Log;

import com.bokecc.upload.UploadCallback;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONObject;

public class QiniuUploader {
    private static UploadManager uploader = null;

    public static void upload(Context context, String key, String fileName, String token, HashMap<String, String> params, final UploadCallback callback) {
        com.qiniu.android.storage.Configuration config = buildConfig(context);
        if (uploader == null) {
            uploader = new UploadManager(config);    //设置config，生成上传管理器
        }

        // key + "" turns a null key into the text "null"; the callback's onSuccess runs only when
        // info.isOK(), otherwise onFailure gets the error text and HTTP status.
        uploader.put(fileName, key + "", token, new UpCompletionHandler() {
            @Override
            public void complete(String s, ResponseInfo info, JSONObject jsonObject) {
                Log.i("",  s + ",\r\n " + info + ",\r\n " + jsonObject);

                if (info.isOK()) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(info.error, info.statusCode);
                }
            }
        }, new UploadOptions(params, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double v) {
                // v runs from 0 to 1 and is scaled then truncated, e.g. 0.456 becomes 45.
                callback.onProgress((int) (100 * v));
            }
        }, new com.qiniu.android.storage.UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // Uploads are never cancelled through this signal.
                return false;
            }
        }));
    }

    private static com.qiniu.android.storage.Configuration buildConfig(Context context) {
        com.qiniu.android.storage.persistent.FileRecorder recorder = null;
        try {
            // Only the parent of a new temp file is used, i.e. the system temp directory; if
            // creating it fails the recorder stays null.
            String deviceId = File.createTempFile("qiniu", ".tmp").getParent();
            recorder = new com.qiniu.android.storage.persistent.FileRecorder(deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Files over 1 MB are sent in 512 KB blocks, with 10 s to connect and 60 s per response;
        // the second recorder call sets the same recorder plus the key generator for record names.
        KeyGenerator keyGen = createKeyGenerator();

        // 构建上传配置，并设置断点续传记录
        return new com.qiniu.android.storage.Configuration.Builder().chunkSize(512 * 1024)
                .putThreshhold(1024 * 1024)
                .connectTimeout(10)
                .useHttps(true)
                .responseTimeout(60)
                .recorder(recorder)            //设置持久化
                .recorder(recorder, keyGen)  //设置持久化及记录文件名的生成方式
                .zone(com.qiniu.android.common.FixedZone.zone1)
                .build();
    }

    private static KeyGenerator createKeyGenerator() {
        // 根据上传 key 与文件路径、修改时间生成断点续传的记录文件名
        return new KeyGenerator() {
            @Override
            public String gen(String upKey, File file) {
                // Fallback name used when hashing fails; being time-based it matches no earlier
                // record, so that upload starts over.
                String key = System.currentTimeMillis() + ".progress";
                try {
                    // The same key, path and modification time always give the same record name,
                    // so retrying an unchanged file finds its record; editing the file changes
                    // lastModified and starts a new one.
                    key = com.qiniu.android.utils.UrlSafeBase64.encodeToString(Sha1Util.sha1(upKey + ":" + file.getAbsolutePath() + ":" + file.lastModified())) + ".progress";
                } catch (NoSuchAlgorithmException e) {
                    Log.e("", e.getMessage());
                } catch (UnsupportedEncodingException e) {
                    Log.e("", e.getMessage());
                }

                return key;
            }
        };
    }
}
