package com.bokecc.upload.qiniu;

import android.content.Context;
import android.util.Log;

import com.bokecc.upload.UploadCallback;
import com.qiniu.android.c.c;
import com.qiniu.android.c.h;
import com.qiniu.android.c.i;
import com.qiniu.android.c.k;
import com.qiniu.android.c.l;
import com.qiniu.android.http.g;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONObject;

public class QiniuUploader {
    private static k uploader = null;

    public static void upload(Context context, String key, String fileName, String token, HashMap<String, String> params, final UploadCallback callback) {
        com.qiniu.android.c.a_2 config = buildConfig(context);
        if (uploader == null) {
            uploader = new k(config);    //设置config，生成上传管理器
        }

        uploader.a(fileName, key + "", token, new h() {
            @Override
            public void a(String s, g info, JSONObject jsonObject) {
                Log.i("",  s + ",\r\n " + info + ",\r\n " + jsonObject);

                if (info.b()) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(info.e, info.a_4);
                }
            }
        }, new l(params, null, false, new i() {
            @Override
            public void a(String key, double v) {
                callback.onProgress((int) (100 * v));
            }
        }, new com.qiniu.android.c.g() {
            @Override
            public boolean a() {
                return false;
            }
        }));
    }

    private static com.qiniu.android.c.a_2 buildConfig(Context context) {
        com.qiniu.android.c.a.a recorder = null;
        try {
            String deviceId = File.createTempFile("", ".tmp").getParent();
            recorder = new com.qiniu.android.c.a.a(deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        c keyGen = createKeyGenerator();

        // 构建上传配置，并设置断点续传记录
        return new com.qiniu.android.c.a_2.a().a(512 * 1024)
                .b(1024 * 1024)
                .c(10)
                .a(true)
                .d(60)
                .a(recorder)            //设置持久化
                .a(recorder, keyGen)  //设置持久化及记录文件名的生成方式
                .a(com.qiniu.android.b.b.b)
                .a();
    }

    private static c createKeyGenerator() {
        // 根据上传 key 与文件路径、修改时间生成断点续传的记录文件名
        return new c() {
            @Override
            public String a(String upKey, File file) {
                String key = System.currentTimeMillis() + ".progress";
                try {
                    key = com.qiniu.android.d.g.a(Sha1Util.sha1(upKey + ":" + file.getAbsolutePath() + ":" + file.lastModified())) + ".progress";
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
