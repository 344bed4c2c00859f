/*
 * Runs a three-stage multipart upload of the configured file through ufileClient, driven by the
 * callbacks passed with each request. start() builds a POST request for the key videoUniqid +
 * ".mp4", and its callback's a(JSONObject) parses UploadId, BlkSize, Bucket and Key into
 * uploadPart before calling uploadParts. uploadParts passes one PUT request per block index, and
 * each reply stores its ETag under the returned part number and advances the shared completedParts
 * counter. The last reply resets the counter and calls callbackWithRetry, which passes the
 * collected ETags with the configured callback URL and body. The listener hears state 200 at the
 * start and 400 at the end, and failure codes 1, 3 and 5 from the three stages.
 */
package com.bokecc.upload.ufile;

import android.os.Handler;
import android.util.Log;

import cn.ucloud.ufilesdk.UFilePart;
import cn.ucloud.ufilesdk.UFileRequest;
import cn.ucloud.ufilesdk.a_2;
import cn.ucloud.ufilesdk.b;

import com.bokecc.basic.utils.MimeTypeUtils;
import com.bokecc.basic.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UFileUploader {
    private static final String TAG = UFileUploader.class.getSimpleName();

    private b ufileClient;
    private UploadConfig config;
    /**
     * Null until the initiation reply is parsed, and null again after the final step succeeds;
     * uploadParts and callbackWithRetry return early while it is null.
     */
    private UFilePart uploadPart = null;
    private File file;
    private String fileName;
    private String contentType;
    /**
     * Both callback fields are replaced in the constructor by the config's values, whatever those
     * are.
     */
    private String callbackUrl = "http://api.ucloud.cn";
    private String callbackBody = "Action=CreateCodecTaskByPatten&CodecPattenId.0=133&CodecPattenId.1=134&DestBucket=bucket.example&HeadTailPattenId=130&PublicKey=YOUR_PUBLIC_KEY&Url.0=http%3A%2F%2Fbucket.example%2F201707%2FDAB9CDBA-09DC-DB24-0EC6-960AC8A7DE2B.mp4&WatermarkPattenId=129&Signature=YOUR_SIGNATURE";
    private UFileUploadListener listener;


    private int partCount;
    /**
     * Shared by all part callbacks of one run, and reset to 0 by the reply that triggers the
     * finishing step.
     */
    private int completedParts = 0;

    /**
     * The file is read from the config only here, so setFile must come before construction; its
     * MIME type is worked out once and reused for every PUT and the final POST.
     */
    public UFileUploader(final UploadConfig uploadConfig, UFileUploadListener listener) {
        this.config = uploadConfig;
        this.file = uploadConfig.getFile();
        this.callbackUrl = config.getCallbackUrl();
        this.callbackBody = config.getCallbackBody();
        this.fileName = uploadConfig.getVideoUniqid() + ".mp4";
        this.listener = listener;
        this.contentType = MimeTypeUtils.getInstance().getMimeType(file);
        ufileClient = new b(uploadConfig.getBucket(), ".up.ufileos.com");
    }

    public void start() {
        // Only initiation starts here; every later stage follows from the callbacks.
        initiateUpload();
    }

    private void initiateUpload(){
        UFileRequest request = new UFileRequest();
        request.setHttpMethod("POST");
        request.setKeyName(fileName);
        ufileClient.a(request, fileName, new a_2() {


            @Override
            public void a(JSONObject jsonObject) {
                Log.i(TAG, "onSuccess " + jsonObject);
                uploadPart = new UFilePart();
                try {
                    JSONObject json = jsonObject.getJSONObject("message");
                    uploadPart.setUploadId(json.getString("UploadId"));
                    // BlkSize arrives as a string; a non-numeric value throws
                    // NumberFormatException, which the JSONException catch does not cover.
                    uploadPart.setBlkSize(Long.valueOf(json.getString("BlkSize")));
                    uploadPart.setBucket(json.getString("Bucket"));
                    uploadPart.setKey(json.getString("Key"));
                    uploadPart.setEtags();
                    Log.e(TAG, uploadPart.toString());
                    uploadParts();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void b(JSONObject jsonObject) {
                Log.i(TAG, "initiateMultipartUpload onFail " + jsonObject);
                if (listener != null) {
                    listener.onFailure(jsonObject.toString(), 1);
                }
            }

            @Override
            public void a(long l) {

            }

        });

        // State 200 is reported as soon as the request call returns, without waiting for either
        // callback.
        if (listener != null) {
            listener.onStateChange(200);
        }
    }

    public void uploadParts() {
        if (uploadPart == null) {
            return;
        }
        final String fileName = this.fileName;
        final String contentType = this.contentType;
        final long blockSize = this.uploadPart.getBlkSize();
        // count is the index of the last block. A 10 MB file with 4 MB blocks gives 2, and the
        // loop issues three requests, indices 0 to 2.
        int count = (int) ((file.length() - 1) / blockSize);
        partCount = count;
        List tasks = new ArrayList<>();
        // A zero-length file gives (0 - 1) / blockSize = 0 under Java's truncating division, so
        // one request is still made.
        for (int i = 0; i <= count; i++) {
            UFileRequest request = new UFileRequest();
            request.setHttpMethod("PUT");
            request.setContentType(contentType);
            request.setKeyName(fileName);
            tasks.add(ufileClient.a(request, fileName, uploadPart.getUploadId(), file, i, uploadPart.getBlkSize(), new a_2() {
                @Override
                public void a(JSONObject jsonObject) {
                    Log.i(TAG, "uploadPartRetry onSuccess " + jsonObject);
                    try {
                        String etag = jsonObject.getString("ETag");
                        JSONObject message = jsonObject.getJSONObject("message");
                        // The ETag is keyed by the PartNumber in the reply, not by the loop index
                        // i.
                        int partNumber = message.getInt("PartNumber");
                        uploadPart.addEtag(partNumber, etag);
                        // With count 2 (three parts), the first two replies raise completedParts
                        // to 1 and 2 and report 33 and 66; the third finds 2 < 2 false, resets the
                        // counter and reports 100. With a single block (count 0), the first reply
                        // goes straight to the else branch.
                        if (completedParts < count) {
                            completedParts++;
                            if (listener != null) {
                                LogUtils.d(TAG, "count :" + completedParts + "  part :" + count + "progress : " + (int) (completedParts / (double) (count + 1) * 100));
                                listener.onProgress((int)(completedParts / (double) (count + 1) * 100));
                            }
                        }
                        else {
                            // all parts are uploaded: finish the upload with the callback
                            completedParts = 0;
                            if (listener != null) {
                                listener.onProgress(100);
                            }
                            // new Handler() binds to the Looper of the thread running this
                            // callback, which must have one; callbackWithRetry uses it to schedule
                            // its retries.
                            callbackWithRetry(10, new Handler());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void b(JSONObject jsonObject) {
                    if (listener != null) {
                        // Each failing part reports code 3 on its own, so a single upload can
                        // produce several failure reports.
                        listener.onFailure(jsonObject.toString(), 3);
                    }
                }

                @Override
                public void a(long l) {

                }
            }, 10, 2000L, new Handler()));
        }

    }

    /**
     * Each failure schedules another attempt 2 s later with retryCount lowered by one; the attempt
     * with retryCount 0 is the last. Starting from 10, that makes at most 11 attempts before code
     * 5 is reported.
     */
    private void callbackWithRetry(final int retryCount, final Handler handler) {
        if (uploadPart == null) {
            return;
        }
        String eTags = uploadPart.getEtags();
        UFileRequest request = new UFileRequest();
        request.setHttpMethod("POST");
        request.setContentType(contentType);
        request.setKeyName(fileName);
        request.setCallbackUrl(callbackUrl);
        request.setCallbackBody(callbackBody);
        request.setCallbackMethod("GET");
        ufileClient.a(request, fileName, uploadPart.getUploadId(), eTags, "new_" + fileName, new a_2() {
            @Override
            public void a(JSONObject jsonObject) {
                // Clearing uploadPart makes any later uploadParts or callbackWithRetry call return
                // at once.
                uploadPart = null;
                if (listener != null) {
                    listener.onStateChange(400);
                }
            }

            @Override
            public void b(JSONObject jsonObject) {
                Log.i(TAG, "getDefaultCallback onFail " + jsonObject);
                if (retryCount > 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int count = retryCount - 1;
                            callbackWithRetry(count, handler);
                        }
                    }, 2000L);
                } else if (listener != null) {
                    listener.onFailure(jsonObject.toString(), 5);
                }
            }

            @Override
            public void a(long l) {

            }
        });
    }
}
