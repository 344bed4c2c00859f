// Stand-in for the UCloud UFile SDK's client under its shrunk name: uploads really go, by HTTP PUT, to the app's stand-in server at <base>upload/<key>, <base> being the app's base-URL setting (system property api.base.url); each part is sent as <key>.part<N> and finishing sends the whole file under the final key.
package cn.ucloud.ufilesdk;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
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
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class b {

    public static final String BASE_URL_PROPERTY = "api.base.url";
    private static final long BLOCK_SIZE = 4 * 1024 * 1024;

    private final String mBucket;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Map<String, File> mFiles = new HashMap<>();

    public b(String bucket, String proxySuffix) {
        mBucket = bucket;
    }

    /** Starts a multipart upload. */
    public void a(UFileRequest request, final String keyName, final a_2 callback) {
        final String uploadId = UUID.randomUUID().toString();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject message = new JSONObject();
                    message.put("UploadId", uploadId);
                    message.put("BlkSize", BLOCK_SIZE);
                    message.put("Bucket", mBucket);
                    message.put("Key", keyName);
                    callback.a(new JSONObject().put("message", message));
                } catch (JSONException e) {
                    callback.b(error(0, e));
                }
            }
        });
    }

    /** Uploads part partIndex of the file, retrying a failure up to retries times, retryDelay ms apart; callbacks run on handler. */
    public Future<?> a(final UFileRequest request, final String keyName, final String uploadId, final File file, final int partIndex,
                       final long blkSize, final a_2 callback, final int retries, final long retryDelay, final Handler handler) {
        synchronized (mFiles) {
            mFiles.put(uploadId, file);
        }
        return mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                long offset = partIndex * blkSize;
                long length = Math.max(0, Math.min(blkSize, file.length() - offset));
                Reply reply = null;
                for (int attempt = 0; attempt <= retries; attempt++) {
                    reply = length == 0 ? Reply.empty() : put(keyName + ".part" + partIndex, file, offset, length, request.getContentType(), callback, handler);
                    if (reply.ok()) break;
                    try {
                        Thread.sleep(retryDelay);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                final Reply last = reply;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (last.ok()) {
                            try {
                                callback.a(new JSONObject().put("ETag", last.url())
                                        .put("message", new JSONObject().put("PartNumber", partIndex)));
                            } catch (JSONException e) {
                                callback.b(error(0, e));
                            }
                        } else {
                            callback.b(last.errorJson());
                        }
                    }
                });
            }
        });
    }

    /** Finishes a multipart upload: the whole file goes up under newKeyName. */
    public void a(final UFileRequest request, String keyName, final String uploadId, String eTags, final String newKeyName, final a_2 callback) {
        final File file;
        synchronized (mFiles) {
            file = mFiles.get(uploadId);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Reply reply = file == null ? Reply.failed(new IOException("no parts uploaded"))
                        : put(newKeyName, file, 0, file.length(), request.getContentType(), null, null);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (reply.ok()) {
                            synchronized (mFiles) {
                                mFiles.remove(uploadId);
                            }
                            try {
                                callback.a(new JSONObject().put("message", new JSONObject().put("Key", newKeyName).put("url", reply.url())));
                            } catch (JSONException e) {
                                callback.b(error(0, e));
                            }
                        } else {
                            callback.b(reply.errorJson());
                        }
                    }
                });
            }
        });
    }

    private static JSONObject error(int status, Throwable e) {
        try {
            return new JSONObject().put("status", status).put("error", String.valueOf(e.getMessage()));
        } catch (JSONException impossible) {
            return new JSONObject();
        }
    }

    private static class Reply {
        int status;
        String body = "";
        IOException exception;

        static Reply failed(IOException e) {
            Reply reply = new Reply();
            reply.exception = e;
            return reply;
        }

        static Reply empty() {
            Reply reply = new Reply();
            reply.status = 200;
            return reply;
        }

        boolean ok() {
            return exception == null && status >= 200 && status < 300;
        }

        String url() {
            try {
                return new JSONObject(body).optString("url");
            } catch (JSONException e) {
                return "";
            }
        }

        JSONObject errorJson() {
            return error(status, exception != null ? exception : new IOException("HTTP " + status + " " + body));
        }
    }

    /** PUTs length bytes of the file from offset to <base>upload/<key>, reporting the bytes sent on handler. */
    private static Reply put(String key, File file, long offset, long length, String contentType, final a_2 callback, Handler handler) {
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
                if (contentType != null) conn.setRequestProperty("Content-Type", contentType);
                try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = conn.getOutputStream()) {
                    in.seek(offset);
                    byte[] buf = new byte[64 * 1024];
                    long sent = 0;
                    while (sent < length) {
                        int n = in.read(buf, 0, (int) Math.min(buf.length, length - sent));
                        if (n < 0) throw new EOFException(file.getPath());
                        out.write(buf, 0, n);
                        sent += n;
                        if (callback != null && handler != null) {
                            final long bytes = sent;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.a(bytes);
                                }
                            });
                        }
                    }
                }
                reply.status = conn.getResponseCode();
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
