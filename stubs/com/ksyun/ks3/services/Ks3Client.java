// Stand-in for the KS3 (Kingsoft cloud storage) SDK's client: uploads really go, by HTTP PUT, to the app's stand-in server at <base>upload/<key>, <base> being the app's base-URL setting (system property api.base.url); a multipart upload sends each part as <key>.part<N> and, on completion, the whole file as <key>; callbacks run on the main thread.
package com.ksyun.ks3.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ksyun.ks3.exception.Ks3Error;
import com.ksyun.ks3.model.Mimetypes;
import com.ksyun.ks3.model.PartETag;
import com.ksyun.ks3.model.result.CompleteMultipartUploadResult;
import com.ksyun.ks3.model.result.InitiateMultipartUploadResult;
import com.ksyun.ks3.model.result.ListPartsResult;
import com.ksyun.ks3.services.handler.CompleteMultipartUploadResponseHandler;
import com.ksyun.ks3.services.handler.InitiateMultipartUploadResponceHandler;
import com.ksyun.ks3.services.handler.ListPartsResponseHandler;
import com.ksyun.ks3.services.handler.PutObjectResponseHandler;
import com.ksyun.ks3.services.handler.UploadPartResponceHandler;
import com.ksyun.ks3.services.request.CompleteMultipartUploadRequest;
import com.ksyun.ks3.services.request.InitiateMultipartUploadRequest;
import com.ksyun.ks3.services.request.ListPartsRequest;
import com.ksyun.ks3.services.request.PutObjectRequest;
import com.ksyun.ks3.services.request.UploadPartRequest;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Ks3Client {

    public static final String BASE_URL_PROPERTY = "api.base.url";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Map<String, File> mFiles = new HashMap<>();
    private final Map<String, List<PartETag>> mParts = new HashMap<>();

    public Ks3Client(String accessKey, String secretKey, Context context) {
    }

    public void setEndpoint(String endpoint) {
    }

    public void setConfiguration(Ks3ClientConfiguration configuration) {
    }

    public void putObject(final PutObjectRequest request, final PutObjectResponseHandler handler) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onTaskStart();
            }
        });
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Reply reply = put(request.objectKey, request.file, 0, request.file.length(), new Progress() {
                    @Override
                    public void on(final double percent) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onTaskProgress(percent);
                            }
                        });
                    }
                });
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (reply.ok()) {
                            handler.onTaskSuccess(reply.status, reply.headers);
                            handler.onTaskFinish();
                        } else {
                            handler.onTaskFailure(reply.status, reply.error(), reply.headers, reply.body, reply.failure());
                        }
                    }
                });
            }
        });
    }

    public void initiateMultipartUpload(final InitiateMultipartUploadRequest request, final InitiateMultipartUploadResponceHandler handler) {
        final String uploadId = UUID.randomUUID().toString();
        synchronized (mParts) {
            mParts.put(uploadId, new ArrayList<PartETag>());
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onSuccess(200, new Header[0], new InitiateMultipartUploadResult(request.bucketName, request.objectKey, uploadId));
            }
        });
    }

    public void uploadPart(final UploadPartRequest request, final UploadPartResponceHandler handler) {
        synchronized (mParts) {
            mFiles.put(request.uploadId, request.getFile());
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Reply reply = put(request.objectKey + ".part" + request.partNumber, request.getFile(),
                        request.fileOffset, request.contentLength, new Progress() {
                            @Override
                            public void on(final double percent) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.onTaskProgress(percent);
                                    }
                                });
                            }
                        });
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (reply.ok()) {
                            PartETag part = new PartETag(request.partNumber, reply.url());
                            synchronized (mParts) {
                                List<PartETag> parts = mParts.get(request.uploadId);
                                if (parts != null) parts.add(part);
                            }
                            handler.onSuccess(reply.status, reply.headers, part);
                        } else {
                            handler.onFailure(reply.status, reply.error(), reply.headers, reply.body, reply.failure());
                        }
                    }
                });
            }
        });
    }

    public void listParts(final ListPartsRequest request, final ListPartsResponseHandler handler) {
        final List<PartETag> parts;
        synchronized (mParts) {
            parts = mParts.containsKey(request.uploadId) ? new ArrayList<>(mParts.get(request.uploadId)) : null;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (parts != null) {
                    handler.onSuccess(200, new Header[0], new ListPartsResult(request.bucketName, request.objectKey, request.uploadId, parts));
                } else {
                    handler.onFailure(404, new Ks3Error(404, "no such upload"), new Header[0], "", new IOException("no such upload"));
                }
            }
        });
    }

    public void completeMultipartUpload(final CompleteMultipartUploadRequest request, final CompleteMultipartUploadResponseHandler handler) {
        final String uploadId = request.parts.getUploadId();
        final File file;
        synchronized (mParts) {
            file = mFiles.remove(uploadId);
            mParts.remove(uploadId);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Reply reply = file == null ? Reply.failed(new IOException("no parts uploaded"))
                        : put(request.parts.getKey(), file, 0, file.length(), null);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (reply.ok()) {
                            handler.onSuccess(reply.status, reply.headers, new CompleteMultipartUploadResult(reply.url()));
                        } else {
                            handler.onFailure(reply.status, reply.error(), reply.headers, reply.body, reply.failure());
                        }
                    }
                });
            }
        });
    }

    private interface Progress {
        void on(double percent);
    }

    private static class Reply {
        int status;
        Header[] headers = new Header[0];
        String body = "";
        IOException exception;

        static Reply failed(IOException e) {
            Reply reply = new Reply();
            reply.exception = e;
            return reply;
        }

        boolean ok() {
            return exception == null && status >= 200 && status < 300;
        }

        Throwable failure() {
            return exception != null ? exception : new IOException("HTTP " + status + " " + body);
        }

        Ks3Error error() {
            return new Ks3Error(status, String.valueOf(failure().getMessage()));
        }

        String url() {
            try {
                return new JSONObject(body).optString("url");
            } catch (Exception e) {
                return "";
            }
        }
    }

    /** PUTs length bytes of the file from offset to <base>upload/<key>. */
    private static Reply put(String key, File file, long offset, long length, Progress progress) {
        Reply reply = new Reply();
        String base = System.getProperty(BASE_URL_PROPERTY);
        try {
            if (base == null || base.isEmpty()) {
                throw new IOException("no base URL: system property " + BASE_URL_PROPERTY + " is not set");
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(base + "upload/" + URLEncoder.encode(key, "UTF-8")).openConnection();
            try {
                conn.setRequestMethod("PUT");
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(length);
                conn.setRequestProperty("Content-Type", Mimetypes.getInstance().getMimetype(file));
                try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = conn.getOutputStream()) {
                    in.seek(offset);
                    byte[] buf = new byte[64 * 1024];
                    long sent = 0;
                    while (sent < length) {
                        int n = in.read(buf, 0, (int) Math.min(buf.length, length - sent));
                        if (n < 0) throw new EOFException(file.getPath());
                        out.write(buf, 0, n);
                        sent += n;
                        if (progress != null) progress.on(sent * 100.0 / length);
                    }
                }
                reply.status = conn.getResponseCode();
                List<Header> headers = new ArrayList<>();
                for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
                    if (field.getKey() == null) continue;
                    for (String value : field.getValue()) headers.add(new BasicHeader(field.getKey(), value));
                }
                reply.headers = headers.toArray(new Header[0]);
                InputStream body = reply.status < 400 ? conn.getInputStream() : conn.getErrorStream();
                if (body != null) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = body.read(buf)) > 0; ) bytes.write(buf, 0, n);
                    body.close();
                    reply.body = bytes.toString("UTF-8");
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            reply.exception = e;
        }
        return reply;
    }
}
