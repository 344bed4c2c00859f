package com.bokecc.basic.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bokecc.basic.rpc.ProgressMultipartEntity;
import com.bokecc.dance.sdk.UploadItem;
import com.bokecc.dance.sdk.UploadManager;
import com.bokecc.dance.sdk.UploadService;
import com.ixdatia.datasdk.model.PolicyModel;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Uploads one video file to the storage URL of its upload policy (call_backurl), where the server
 * publishes it. Progress and status go to the upload service's binder and the video's
 * UploadManager row; the "video.upload" broadcast carries the upload id and status (200
 * uploading, 500 done), and a failure (400) sends "video.upload.error" with everything needed to
 * try again.
 */
public class UploadTask {

    public static final String ACTION_UPLOAD = "video.upload";
    public static final String ACTION_UPLOAD_ERROR = "video.upload.error";

    private final Context context;
    private final String selectActiveId;
    private final UploadService.UploadBinder binder;
    private final String mp3id;
    private final String imageId;
    private final int backgroundNum;
    private final String title;
    private final String fromTemplate;
    private final String cameraIndex;
    private final long time;
    private final String tag;
    private final String desc;
    private final PolicyModel policy;
    private final String uploadId;
    private final String videoId;
    private final boolean isTinyVideo;
    private final String coverPath;

    public UploadTask(Context context, String selectActiveId, UploadService.UploadBinder binder, String mp3id,
                      String imageId, int backgroundNum, String title, String fromTemplate, String cameraIndex,
                      long time, String tag, String desc, boolean notifyScreens, PolicyModel policy, String uploadId,
                      String videoId, boolean isTinyVideo, String coverPath) {
        this.context = context.getApplicationContext();
        this.selectActiveId = selectActiveId;
        this.binder = binder;
        this.mp3id = mp3id;
        this.imageId = imageId;
        this.backgroundNum = backgroundNum;
        this.title = title;
        this.fromTemplate = fromTemplate;
        this.cameraIndex = cameraIndex;
        this.time = time;
        this.tag = tag;
        this.desc = desc;
        this.policy = policy;
        this.uploadId = uploadId;
        this.videoId = videoId;
        this.isTinyVideo = isTinyVideo;
        this.coverPath = coverPath;
    }

    public void start(final String filePath) {
        if (binder != null) {
            binder.setUploadId(uploadId);
            binder.setUploadProgress(0);
            binder.setStatus(200);
        }
        setItem(200, 0);
        broadcastStatus(200);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    upload(filePath);
                    if (binder != null) {
                        binder.setUploadProgress(100);
                        binder.setStatus(500);
                    }
                    setItem(500, 100);
                    broadcastStatus(500);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (binder != null) {
                        binder.setStatus(400);
                    }
                    setItem(400, binder == null ? 0 : binder.getProgress());
                    broadcastError(filePath, e.getMessage());
                }
            }
        }, "UploadTask").start();
    }

    private void upload(String filePath) throws IOException {
        if (policy == null || TextUtils.isEmpty(policy.getCall_backurl())) {
            throw new IOException("no upload policy");
        }
        final File file = new File(filePath);
        if (!file.isFile()) {
            throw new IOException("missing file " + filePath);
        }
        ProgressMultipartEntity entity = new ProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
                "---------7d4a6d158c9", Charset.forName("UTF-8"), new ProgressMultipartEntity.ProgressListener() {
            @Override
            public void onProgress(long count) {
                if (binder != null) {
                    binder.setUploadProgress(Math.min(99, (int) (count * 100 / Math.max(1, file.length()))));
                }
            }
        });
        entity.addPart("file", new FileBody(file));
        String[][] fields = {{"title", title}, {"tag", tag}, {"desc", desc}, {"mp3id", mp3id}};
        for (String[] field : fields) {
            if (!TextUtils.isEmpty(field[1])) {
                entity.addPart(field[0], new StringBody(field[1], Charset.forName("UTF-8")));
            }
        }
        if (FileUtils2.isFileExists(coverPath)) {
            entity.addPart("cover", new FileBody(new File(coverPath)));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(policy.getCall_backurl()).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setFixedLengthStreamingMode(entity.getContentLength());
            connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            OutputStream out = connection.getOutputStream();
            entity.writeTo(out);
            out.close();
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
        } finally {
            connection.disconnect();
        }
    }

    private void setItem(int status, int progress) {
        UploadItem item = UploadManager.getUploadItem(uploadId);
        if (item != null) {
            item.setStatus(status);
            item.setProgress(progress);
            UploadManager.saveItem(item);
        }
    }

    private void broadcastStatus(int status) {
        Intent intent = new Intent(ACTION_UPLOAD);
        intent.putExtra("uploadId", uploadId);
        intent.putExtra("status", status);
        context.sendBroadcast(intent);
    }

    private void broadcastError(String filePath, String message) {
        Intent intent = new Intent(ACTION_UPLOAD_ERROR);
        intent.putExtra("errorMessage", message);
        intent.putExtra("filePath", filePath);
        intent.putExtra("uploadId", uploadId);
        intent.putExtra("videoId", videoId);
        intent.putExtra("coverpath", coverPath);
        intent.putExtra("mp3id", mp3id);
        intent.putExtra("title", title);
        intent.putExtra("tag", tag);
        intent.putExtra("desc", desc);
        intent.putExtra("time", time);
        intent.putExtra("selectActiveid", selectActiveId);
        intent.putExtra("EXTRA_IMG_ID", imageId);
        intent.putExtra("EXTRA_BACKGROUND_NUM", String.valueOf(backgroundNum));
        intent.putExtra("EXTRA_FROM_TEMPLATE", fromTemplate);
        intent.putExtra("EXTRA_CAMERA_INDEX", cameraIndex);
        intent.putExtra("EXTRA_UPLOAD_POLICY", policy);
        intent.putExtra("EXTRA_UPLOAD_TINY_VIDEO", isTinyVideo);
        context.sendBroadcast(intent);
    }
}
