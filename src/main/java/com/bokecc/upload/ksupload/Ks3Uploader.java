/*
 * Uploads a local file to a KS3 bucket under the key uploadname + ".mp4" with public-read access.
 * Files under 16 MiB go up in a single PUT, and larger ones use a multipart upload. The multipart
 * path is a chain: initiation success posts message 2 to EventHandler2, and each part success
 * posts 2 again until the factory runs out of parts. Then message 3 lists the uploaded parts, and
 * message 4 completes the upload from that listing. Each stage writes status and progress into the
 * shared UploadFile and reports to the optional listener, passing that stage's failure constant to
 * onError. The handler is created with the uploader, so construction must happen on a thread with
 * a Looper, and every handleMessage step runs there.
 */
package com.bokecc.upload.ksupload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bokecc.basic.utils.LogUtils;
import com.ksyun.ks3.exception.Ks3Error;
import com.ksyun.ks3.model.Mimetypes;
import com.ksyun.ks3.model.PartETag;
import com.ksyun.ks3.model.acl.CannedAccessControlList;
import com.ksyun.ks3.model.result.CompleteMultipartUploadResult;
import com.ksyun.ks3.model.result.InitiateMultipartUploadResult;
import com.ksyun.ks3.model.result.ListPartsResult;
import com.ksyun.ks3.services.Ks3Client;
import com.ksyun.ks3.services.Ks3ClientConfiguration;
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

public class Ks3Uploader  {
    private final static String TAG = Ks3Uploader.class.getSimpleName();

    private Context context;
    //最低的分段上传文件大小
    private static final int SINGLE_UPLOAD_MAX_FILE_SIZE = 16 * 1024 * 1024;

    /**
     * Shared by every request; it is built once in the constructor from the given keys, with the
     * library's default configuration and a fixed endpoint.
     */
    private Ks3Client client;
    private Ks3ClientConfiguration clientConfig;

    /**
     * Created as a field initialiser, so it binds to the Looper of the thread that constructs the
     * uploader; Handler's no-argument constructor throws if that thread has none.
     */
    private final EventHandler2 handler = new EventHandler2();

    /**
     * Optional: every callback checks it for null, so uploads run without one, and callbacks read
     * the field when they fire, not when the upload began.
     */
    private Ks3UploadListener listener;

    /**
     * Region and client configuration are fixed here, so changing either means changing this
     * constructor.
     */
    public Ks3Uploader(Context context, String accessKey, String secretKey) {
        this.context = context;
        this.clientConfig = Ks3ClientConfiguration.getDefaultConfiguration();
        this.client = new Ks3Client(accessKey, secretKey, this.context);
        this.client.setEndpoint("ks3-cn-beijing.ksyun.com");
        this.client.setConfiguration(clientConfig);
    }

    /**
     * Set this before upload() to receive the first STATUS_STARTED report, which the multipart
     * path sends synchronously inside upload().
     */
    public void setListener(Ks3UploadListener listener) {
        this.listener = listener;
    }

    /**
     * Returns once the first request is handed to the client; results arrive later through the
     * listener and the UploadFile fields. A null file throws IllegalArgumentException before any
     * request is made.
     */
    public void upload(String bucketName, UploadFile uploadFile) {
        if (uploadFile.file == null)
            throw new IllegalArgumentException("file can not be null");
        // The boundary is inclusive: a file of exactly 16777216 bytes (16 MiB) goes multipart,
        // while one byte less uses a single PUT.
        if (uploadFile.file.length() >= SINGLE_UPLOAD_MAX_FILE_SIZE) {
            uploadMultipart(bucketName, uploadFile);
        } else {
            uploadSingle(bucketName, uploadFile);
        }
    }

    // 2: upload next part, 3: list uploaded parts, 4: complete the multipart upload
    @SuppressLint("HandlerLeak")
    class EventHandler2 extends Handler {

        /**
         * Arguments travel in a Bundle under the keys "requestFactory" and "uploadFile", and case
         * 4 also takes the listing from msg.obj, so the posting code and these cases must agree on
         * keys and types.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 2: {
                    Bundle bundle = msg.getData();
                    UploadPartRequestFactory requestFactory = (UploadPartRequestFactory) bundle
                            .get("requestFactory");
                    UploadFile file = (UploadFile) bundle.get("uploadFile");
                    // uploadNextPart relies on the factory's own state to know which part comes
                    // next, so the same factory must be passed along on every message of one
                    // upload.
                    uploadNextPart(requestFactory, file);
                    break;
                }
                case 3: {
                    Bundle bundle = msg.getData();
                    UploadPartRequestFactory requestFactory = (UploadPartRequestFactory) bundle
                            .get("requestFactory");
                    UploadFile file = (UploadFile) bundle.get("uploadFile");

                    // The listing is keyed by the bucket, object key and upload id that the
                    // factory took from the initiation result.
                    ListPartsRequest listPartsRequest = new ListPartsRequest(
                            requestFactory.getBucketName(), requestFactory
                            .getObjectKey(), requestFactory.getUploadId());
                    listParts(listPartsRequest, file);

                    break;
                }
                case 4: {
                    ListPartsResult respone = (ListPartsResult) msg.obj;
                    UploadFile file = (UploadFile) msg.getData().get("uploadFile");

                    // The completion request is built from the server's part listing, not from the
                    // PartETag each part upload returned, because uploadNextPart keeps none of
                    // those.
                    CompleteMultipartUploadRequest completeMultipartUploadRequest = new CompleteMultipartUploadRequest(
                            respone);

                    completeMultipartUpload(completeMultipartUploadRequest, file);
                    break;
                }

            }

        }
    }

    /**
     * One PUT of the whole file with a public-read ACL; the SDK handler's callbacks update
     * uploadFile and forward each event to the listener.
     */
    private void uploadSingle(String bucketName, final UploadFile uploadFile) {
        PutObjectRequest request = new PutObjectRequest(bucketName, uploadFile.uploadname + ".mp4", uploadFile.file);
        request.setCannedAcl(CannedAccessControlList.PublicRead);
        client.putObject(request, new PutObjectResponseHandler() {
            @Override
            public void onTaskProgress(double progress) {
                // The double progress is truncated, so 99.9 is stored and reported as 99.
                uploadFile.progress = (int) progress;
                if (listener != null)
                    listener.onProgress((int) progress);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onTaskSuccess(int statesCode, Header[] headers) {
                LogUtils.d(TAG, "onTaskSuccess  statesCode :" + statesCode);
                if (listener != null) {
                    // The server's Date response header, or "" when it is absent, is passed as the
                    // message with STATUS_COMPLETE, matching what the multipart completion
                    // reports.
                    String date = "";
                    for (Header h : headers) {
                        if (h.getName().equals("Date")) {
                            date = h.getValue();
                            break;
                        }
                    }
                    LogUtils.d(TAG, "onTaskSuccess date:" + date);
                    listener.onStateChange(UploadFile.STATUS_COMPLETE, date);
                }
            }

            @Override
            public void onTaskStart() {
                LogUtils.d(TAG, "onTaskStart");
                // Start resets progress to 0, so a reused UploadFile does not show the previous
                // run's value.
                uploadFile.status = UploadFile.STATUS_STARTED;
                uploadFile.progress = 0;
                handler.sendEmptyMessage(0);
                if (listener != null)
                    listener.onStateChange(UploadFile.STATUS_STARTED, "");
            }

            @Override
            public void onTaskFinish() {
                LogUtils.d(TAG, "onTaskFinish");
                // Status becomes STATUS_FINISH with progress 100 here; this is a separate report
                // from the STATUS_COMPLETE sent from onTaskSuccess.
                uploadFile.status = UploadFile.STATUS_FINISH;
                uploadFile.progress = 100;
                handler.sendEmptyMessage(0);
                if (listener != null)
                    listener.onStateChange(UploadFile.STATUS_FINISH, "");
            }

            @Override
            public void onTaskCancel() {
            }

            @Override
            public void onTaskFailure(int statesCode, Ks3Error ks3Error,
                                      Header[] headers, String config, Throwable e) {
                LogUtils.d(TAG, "onTaskFailure :" + e.toString() + "  " + config);
                Log.d("ks3_android_sdk", e.toString());
                Log.d("ks3_android_sdk", config);
                uploadFile.status = UploadFile.STATUS_FAIL;
                handler.sendEmptyMessage(0);
                if (listener != null)
                    listener.onError(ks3Error, UploadFile.STATUS_COMPLETE_FAIL);
            }
        });
    }

    /**
     * STATUS_STARTED is reported synchronously, before the initiation request goes out; the object
     * key follows the same uploadname + ".mp4" rule as the single PUT.
     */
    private void uploadMultipart(String bucketName, UploadFile uploadFile) {
        final InitiateMultipartUploadRequest initiateMultipartUploadRequest = new InitiateMultipartUploadRequest(bucketName, uploadFile.uploadname + ".mp4");
        if (listener != null)
            listener.onStateChange(UploadFile.STATUS_STARTED, "");

        initiateMultipart(initiateMultipartUploadRequest, uploadFile);
    }

    private void initiateMultipart(
            InitiateMultipartUploadRequest request, final UploadFile uploadFile) {

        // The content type is derived from the file by the SDK's Mimetypes lookup and set, with
        // the public-read ACL, on the initiation, which is the only multipart request that carries
        // them.
        final String contentType = Mimetypes.getInstance().getMimetype(
                uploadFile.file);
        request.setContentType(contentType);
        request.setCannedAcl(CannedAccessControlList.PublicRead);
        client.initiateMultipartUpload(request, new InitiateMultipartUploadResponceHandler() {
            @Override
            public void onSuccess(int statesCode, Header[] headers,
                                  InitiateMultipartUploadResult respone) {
                LogUtils.d(TAG, "initiateMultipartUpload  onSuccess :" + statesCode);
                uploadFile.status = UploadFile.STATUS_INIT;
                handler.sendEmptyMessage(0);
                // Parts are not uploaded from this callback: sendPartsMessage starts the chain by
                // posting to the handler, so every part starts from the handler's thread.
                sendPartsMessage(respone, uploadFile);
            }

            @Override
            public void onFailure(int statesCode, Ks3Error error,
                                  Header[] headers, String response, Throwable e) {
                LogUtils.d(TAG, "initiateMultipartUpload  onFailure :" + statesCode + error.getErrorMessage());
                // The chain ends here: no message is posted, so no parts are sent, and the
                // listener gets STATUS_INIT_FAIL.
                uploadFile.status = UploadFile.STATUS_INIT_FAIL;
                handler.sendEmptyMessage(0);
                if (listener != null)
                    listener.onError(error, UploadFile.STATUS_INIT_FAIL);
            }
        });
    }

    private void sendPartsMessage(
            InitiateMultipartUploadResult respone, UploadFile uploadFile) {
        // The factory gets the bucket, key and upload id from the initiation result, plus the file
        // and a 5 MiB part size; a file at the 16 MiB minimum is 3.2 times that size.
        final UploadPartRequestFactory requestFactory = new UploadPartRequestFactory(
                respone.getBucket(), respone.getKey(),
                respone.getUploadId(), uploadFile.file,
                5 * 1024 * 1024L);

        Message message = handler.obtainMessage();
        message.what = 2;
        Bundle bundle = new Bundle();
        bundle.putSerializable("requestFactory", requestFactory);
        bundle.putSerializable("uploadFile", uploadFile);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Uploads at most one part per call, and the next call only comes from this part's onSuccess,
     * so parts go up one after another, never in parallel. When the factory has no more requests,
     * message 3 is posted to list the parts.
     */
    private void uploadNextPart(final UploadPartRequestFactory factory, final UploadFile uploadFile) {
        if (factory.hasMoreRequests()) {
            final UploadPartRequest partRequest = factory.getNextUploadPartRequest();
            this.client.uploadPart(partRequest, new UploadPartResponceHandler() {
                // Belongs to this part's handler, so each part starts with its own value.
                double percent = 0;

                @Override
                public void onTaskProgress(double progress) {
                    // The SDK reports 0–100 for this part only. It is turned into bytes of the
                    // part, added to factory.getUploadedSize() and divided by the file length.
                    // Example: if getUploadedSize() returns 10 MiB and a 5 MiB part is at 40, that
                    // gives 2 + 10 = 12 MiB, which is 60 on a 20 MiB file.
                    progress = progress / 100;
                    long totalTransferred = (long) (progress * partRequest.contentLength);
                    totalTransferred = totalTransferred + factory.getUploadedSize();
                    if (partRequest.getFile().length() > 0) {
                        percent = totalTransferred * 1.0 / partRequest.getFile().length() * 100;
                    } else {
                        // A zero-length file would divide by zero, so -1 is reported instead.
                        percent = -1;
                    }
                    uploadFile.status = UploadFile.STATUS_UPLOADPART;
                    uploadFile.progress = (int)percent;
                    handler.sendEmptyMessage(0);
                    if (listener != null)
                        listener.onProgress((int)percent);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      PartETag respone) {
                    LogUtils.d(TAG, "uploadpart  onSuccess");
                    // The returned PartETag is dropped; posting what=2 rather than calling
                    // uploadNextPart directly moves the next part back onto the handler thread.
                    Message message = handler.obtainMessage();
                    message.what = 2;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("requestFactory", factory);
                    bundle.putSerializable("uploadFile", uploadFile);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(int statesCode, Ks3Error error,
                                      Header[] headers, String response, Throwable e) {
                    LogUtils.d(TAG, "uploadpart  onFailure : " + statesCode + "  " + error.getErrorMessage());
                    // A failed part ends the chain: no further message is posted, so the remaining
                    // parts, the listing and the completion do not run.
                    uploadFile.status = UploadFile.STATUS_UPLOADPART_FAIL;
                    handler.sendEmptyMessage(0);
                    if (listener != null)
                        listener.onError(error, UploadFile.STATUS_UPLOADPART_FAIL);
                }

            });
        } else {
            Message message = handler.obtainMessage();
            message.what = 3;
            Bundle bundle = new Bundle();
            bundle.putSerializable("requestFactory", factory);
            bundle.putSerializable("uploadFile", uploadFile);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    private void listParts(ListPartsRequest listPartsRequest, final UploadFile uploadFile) {
        client.listParts(listPartsRequest, new ListPartsResponseHandler() {

            @Override
            public void onSuccess(int statesCode, Header[] headers,
                                  ListPartsResult respone) {
                // The listing travels in msg.obj with what=4, and the UploadFile goes in the
                // bundle, which is where case 4 reads them.
                Message message = handler.obtainMessage();
                message.what = 4;
                message.obj = respone;
                Bundle bundle = new Bundle();
                bundle.putSerializable("uploadFile", uploadFile);
                message.setData(bundle);
                handler.sendMessage(message);
                LogUtils.d(TAG, "listParts  onSuccess");
            }

            @Override
            public void onFailure(int statesCode, Ks3Error error,
                                  Header[] headers, String response, Throwable e) {
                // A listing failure sets the status and is reported to the listener.
                uploadFile.status = UploadFile.STATUS_LISTING_FAIL;
                handler.sendEmptyMessage(0);
                LogUtils.d(TAG, "listParts  onFailure ： " + statesCode + error.getErrorMessage());
                if (listener != null)
                    listener.onError(error, UploadFile.STATUS_LISTING_FAIL);
            }
        });
    }

    private void completeMultipartUpload(CompleteMultipartUploadRequest request, final UploadFile uploadFile) {
        client.completeMultipartUpload(request,
                new CompleteMultipartUploadResponseHandler() {

                    @Override
                    public void onSuccess(int statesCode, Header[] headers,
                                          CompleteMultipartUploadResult respone) {
                        // Only this callback marks a multipart upload STATUS_COMPLETE and sends
                        // the Date header, so listeners get the same completion report as from a
                        // single PUT.
                        uploadFile.status = UploadFile.STATUS_COMPLETE;
                        handler.sendEmptyMessage(0);
                        LogUtils.d(TAG, "completeUploadPart  onSuccess ： " + statesCode);
                        String date = "";
                        for (Header h : headers) {
                            if (h.getName().equals("Date")) {
                                date = h.getValue();
                                break;
                            }
                        }
                        LogUtils.d(TAG, "completeUploadPart date:" + date);
                        if (listener != null)
                            listener.onStateChange(UploadFile.STATUS_COMPLETE, date);
                    }

                    @Override
                    public void onFailure(int statesCode, Ks3Error error,
                                          Header[] headers, String response, Throwable e) {
                        uploadFile.status = UploadFile.STATUS_COMPLETE_FAIL;
                        uploadFile.progress = 100;
                        handler.sendEmptyMessage(0);
                        LogUtils.d(TAG, "completeUploadPart  statesCode ： " + error.getErrorMessage());
                        if (listener != null)
                            listener.onError(error, UploadFile.STATUS_COMPLETE_FAIL);
                    }
                });
    }


}
