/*
 * Wraps LanSong SDK tools for short-video editing: it extracts cover frames into an image cache,
 * renders a clip through a GPU filter with a mask video or an MV layer, stamps a watermark image,
 * grabs single frames, and resolves unzipped audio paths for a music model. The render paths share
 * one pattern: build a DrawPad executor writing a temporary file, attach listeners, start with
 * recording paused while layers or filters are set, then on completion release the executor, add
 * the source audio into the output and report through ResultCallback. Executors, the merge result
 * and the frame counter are static, so overlapping operations share them.
 */
package com.bokecc.tinyvideo.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.task.StatsPostTask;
import com.bokecc.dance.task.StatsTask;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.task.ZipExtractTask;
import com.bokecc.tinyvideo.bitmapscache.ImageCacheManager;
import com.lansosdk.box.BitmapLayer;
import com.lansosdk.box.DrawPad;
import com.lansosdk.box.DrawPadTwoVideoExecute;
import com.lansosdk.box.ExtractVideoFrame;
import com.lansosdk.box.MVLayer;
import com.lansosdk.box.MVLayerENDMode;
import com.lansosdk.box.onDrawPadCompletedListener;
import com.lansosdk.box.onDrawPadProgressListener;
import com.lansosdk.box.onExtractVideoFrameCompletedListener;
import com.lansosdk.box.onExtractVideoFrameProgressListener;
import com.lansosdk.videoeditor.AVDecoder;
import com.lansosdk.videoeditor.DrawPadVideoExecute;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.SDKFileUtils;
import com.lansosdk.videoeditor.VideoEditor;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.TinyVideoFilterModel;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import jp.co.cyberagent.lansongsdk.gpuimage.GPUImageFilter;

public class TinyVideoFilterUtils {

    /**
     * Held statically so the completion listener can release it and set it back to null;
     * executeDrawPad and addWaterMark both assign it, so a second call replaces the reference held
     * for a running one.
     */
    private static DrawPadVideoExecute videoExecute;
    /**
     * Used only by the mask branch of executeDrawPad and cleared in that branch's completion
     * listener.
     */
    private static DrawPadTwoVideoExecute twoVideoExecute;
    /**
     * Result of the last audio merge; every completion listener resets it to false before merging
     * and passes it to its ResultCallback.
     */
    private static boolean mergeSuccess = false;

    /**
     * Receives true only when the rendered temporary file existed and the audio merge into the
     * destination succeeded.
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }
    /**
     * Receives an integer percentage; addWaterMark never passes more than 100.
     */
    public interface ProgressCallback {
        void onProgress(int progress);
    }

    private static String TAG = TinyVideoFilterUtils.class.getSimpleName();

    /**
     * Fills list with frame timestamps in microseconds, as strings, which are also the
     * ImageCacheManager keys for the bitmaps. Frames arrive on the extractor's listener, so the
     * method returns before any are extracted; callers learn of the end through
     * callback.onFinished.
     */
    public static void getCoverBitmapList(Context mAppCtx, String dpath, ArrayList<String> list, CoverCallback callback) {
        // Shared with the fallback extraction, so it counts frames of the latest run only.
        extractedCount = 0;

        MediaInfo mediaInfo = new MediaInfo(dpath);
        mediaInfo.prepare();
        // vDuration is in seconds; the result is milliseconds, for example 12.5 s gives 12500.
        long duration = (long) (mediaInfo.vDuration * 1000);
        int totalFrames = mediaInfo.vTotalFrames;
        list.clear();

        final ExtractVideoFrame mExtract = new ExtractVideoFrame(mAppCtx, dpath);
        mExtract.setOnExtractProgressListener(new onExtractVideoFrameProgressListener() {
            @Override
            public void onExtractBitmap(Bitmap bmp, long ptsUS) {

                // The post-increment both logs the index and advances the shared counter.
                Log.d(TAG, "onExtractBitmap:  --- [" + (extractedCount++) + "]  - " + ptsUS + "   bitmapWH  = " + bmp.getWidth() + "*" + bmp.getHeight());
                String path = ptsUS + "";
                list.add(path);

                ImageCacheManager.getInstance().putBitmap(path, bmp);

                if (callback != null) {
                    callback.onBitmap(bmp);
                }
                // duration times 1000 turns milliseconds into microseconds (12500 ms gives
                // 12,500,000 µs), so extraction stops once a frame's timestamp passes the reported
                // video length.
                if (ptsUS > duration * 1000L) {
                    mExtract.stop();
                }

            }
        });

        mExtract.setOnExtractCompletedListener(new onExtractVideoFrameCompletedListener() {
            @Override
            public void onCompleted(ExtractVideoFrame e) {

                Log.d(TAG, "onCompleted: ----------");
                if (list.size() == 0) {
                    // no frame extracted: retry on a copy of the video without audio
                    extractCoversWithoutAudio(mAppCtx, dpath, list, callback);
                } else {
                    if(callback!=null){
                        callback.onFinished();
                    }
                }

            }
        });

        // Integer division: a 900-frame clip passes 29, and a clip of fewer than 30 frames passes
        // -1.
        mExtract.setExtractInterval(totalFrames / 30 - 1);

        // Frames are shrunk only when either side exceeds maxSize (1080); the longer side is
        // scaled down to exactly maxSize while the aspect ratio is kept.
        if (mediaInfo.vHeight > maxSize || mediaInfo.vWidth > maxSize) {

            if (mediaInfo.vHeight > mediaInfo.vWidth) {

            }
            // For 1920x1080 this gives 1920/1080 ≈ 1.778, so the bitmaps become 1080x607 after the
            // int cast truncates 607.5.
            float scaledValue = Math.max(mediaInfo.vHeight, mediaInfo.vWidth) * 1.0f / maxSize;

            mExtract.setBitmapWH((int) (mediaInfo.vWidth / scaledValue), (int) (mediaInfo.vHeight / scaledValue));

            Log.d(TAG, "getCoverBitmapList: --- scale = " + scaledValue + "  oldWH = " + mediaInfo.vWidth + "*" + mediaInfo.vHeight + "   new = " + (int) (mediaInfo.vWidth / scaledValue) + "*" + (int) (mediaInfo.vHeight / scaledValue));
        }
        LogUtils.log(TAG, "getCoverBitmapList: ---------------start ----------------  ");
        mExtract.start();
    }

    /**
     * Writes an audio-free copy of dpath to a fixed temp.mp4 in the tiny-video directory,
     * overwriting any earlier copy, and repeats the extraction on it. Unlike the first pass it
     * never calls callback.onBitmap and applies no size limit; callers get the frames only through
     * list and the image cache.
     */
    private static void extractCoversWithoutAudio(Context mAppCtx, String dpath, ArrayList<String> list, CoverCallback callback) {
        String path = FileUtils2.getTinyVideoVideoDir() + "temp.mp4";

        VideoEditor editor = new VideoEditor();
        editor.executeDeleteAudio(dpath, path);

        MediaInfo info = new MediaInfo(path);
        info.prepare();
        long duration = (long) (info.vDuration * 1000);
        int totalFrames = info.vTotalFrames;
        // The list is cleared again, so any keys added by the first pass are discarded.
        list.clear();
        extractedCount = 0;

        final ExtractVideoFrame mExtract = new ExtractVideoFrame(mAppCtx, path);

        mExtract.setOnExtractProgressListener(new onExtractVideoFrameProgressListener() {
            @Override
            public void onExtractBitmap(Bitmap bmp, long ptsUS) {

                Log.d(TAG, "onExtractBitmap:  --- [" + (extractedCount++) + "]  - " + ptsUS);
                String path = ptsUS + "";
                list.add(path);

                ImageCacheManager.getInstance().putBitmap(path, bmp);


                if (ptsUS > duration * 1000L) {
                    mExtract.stop();
                }

            }
        });

        mExtract.setOnExtractCompletedListener(new onExtractVideoFrameCompletedListener() {
            @Override
            public void onCompleted(ExtractVideoFrame e) {

                Log.d(TAG, "onCompleted: ----------");
                // Here callback.onFinished is called even when no frame was extracted, so there is
                // no further retry.
                if (list.size() == 0) {
                    Log.d(TAG, "onCompleted: --------  截图失败啦 ！！！！  ");
                }
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });

        mExtract.setExtractInterval(totalFrames / 30 - 1);

        mExtract.start();
    }

    /**
     * Incremented only inside the extraction listeners and used only for logging.
     */
    private static int extractedCount = 0;

    /**
     * onBitmap is called for each frame of the first extraction pass, and onFinished once, after
     * the first pass or after the fallback pass.
     */
    public interface CoverCallback {
        void onFinished();
        void onBitmap(Bitmap bitmap);

    }

    /**
     * 最多的贴纸播放时长
     */
    private static float maskDurationSeconds = 20.0f;

    /**
     * 截取帧的最大边长
     */
    private static int maxSize = 1080;


    /**
     * 贴纸视频的调节
     *
     * @param localMaskPath 贴纸文件
     */
    public static void executeDrawPad(Context mAppCtx, String dpath, String tag, String localMaskPath, String mvPath, String edtTempPath, String dstPath, TinyVideoFilterModel filterModel, ResultCallback resultCallback, GPUImageFilter gpuImageFilter) {

        // When prepare fails nothing is rendered and resultCallback is never called.
        MediaInfo mediaInfos = new MediaInfo(dpath, false);
        if (mediaInfos.prepare()) {

            long startTime = System.currentTimeMillis();

            // Tag "2" selects the mask path, which composes a second video via
            // DrawPadTwoVideoExecute; any other tag uses an MV layer over the filtered clip.
            if (!TextUtils.isEmpty(tag) && "2".equals(tag)) {

                if (TextUtils.isEmpty(localMaskPath)) {
                    // After this toast the method returns without invoking resultCallback.
                    ToastUtils.getInstance().showToast(mAppCtx, "error mask file");
                } else {
                    // The mask video is first concatenated into a clip of at least
                    // maskDurationSeconds, which runs synchronously on the calling thread.
                    String maskPath = getMaskConcatPath(localMaskPath);
                    twoVideoExecute = new DrawPadTwoVideoExecute(mAppCtx, dpath, maskPath, mediaInfos.vWidth, mediaInfos.vHeight, mediaInfos.vBitRate, edtTempPath);
                    twoVideoExecute.setUseMainVideoPts(true);

                    twoVideoExecute.setDrawPadProgressListener(new onDrawPadProgressListener() {
                        @Override
                        public void onProgress(DrawPad v, long currentTimeUs) {
                            Log.d(TAG, "executeDrawPad onProgress: --mDrawPadExecute  " + currentTimeUs);
                        }
                    });

                    twoVideoExecute.setDrawPadCompletedListener(new onDrawPadCompletedListener() {
                        @Override
                        public void onCompleted(DrawPad v) {
                            Log.d(TAG, "executeDrawPad  onCompleted: ---  execute merge video complet!!! " + dstPath + "    duration time = " + (System.currentTimeMillis() - startTime) + "   filterModel == null = " + (filterModel == null));

                            String dstVideo = dstPath;
                            if (twoVideoExecute != null) {
                                twoVideoExecute.release();
                                twoVideoExecute = null;
                            }

                            mergeSuccess = false;
                            if (SDKFileUtils.fileExist(edtTempPath)) {

                                // Takes the audio of dpath and the rendered video of edtTempPath
                                // and writes dstVideo; the temporary file is deleted only when
                                // this succeeds, so it stays on disk after a failure.
                                mergeSuccess = VideoEditor.encoderAddAudio(dpath, edtTempPath, "/sdcard/lansongBox/", dstVideo);
                                if (mergeSuccess) {
                                    SDKFileUtils.deleteFile(edtTempPath);
                                }
                                MediaInfo dstMediaInfo = new MediaInfo(dstVideo);

                                if (dstMediaInfo.prepare()) {
                                    Log.d(TAG, "executeDrawPad:  -  dstPath = " + dstMediaInfo.toString());
                                }
                            }
                            if (resultCallback != null) {
                                resultCallback.onResult(mergeSuccess);
                            }
                        }
                    });
                    // A loop type of "1" plays the effect video once; any other value, or a null
                    // model, makes it loop.
                    if (filterModel != null && "1".equals(filterModel.getLoop_type())) {
                        twoVideoExecute.setEffectVideoLoop(false);
                    } else {
                        twoVideoExecute.setEffectVideoLoop(true);

                    }
                    Log.d(TAG, "executeDrawPad:  -----    starDrawPad !!! and  pauseRecordDrawPad   " + System.currentTimeMillis());
                    // Recording is paused before startDrawPad and resumed only after the filter is
                    // switched onto the second-video layer, so recording resumes only once the
                    // filter has been applied.
                    twoVideoExecute.pauseRecordDrawPad();
                    twoVideoExecute.startDrawPad();

                    if (twoVideoExecute.getTwoVideoLayer() != null) {

                        twoVideoExecute.switchFilterTo(twoVideoExecute.getTwoVideoLayer(), gpuImageFilter);
                    }
                    twoVideoExecute.resumeRecordDrawPad();

                }
            } else {

                // The filter is passed to the executor here, so this branch needs no
                // switchFilterTo call.
                videoExecute = new DrawPadVideoExecute(mAppCtx, dpath, mediaInfos.vWidth, mediaInfos.vHeight, mediaInfos.vBitRate, gpuImageFilter, edtTempPath);

                videoExecute.setDrawPadProgressListener(new onDrawPadProgressListener() {
                    @Override
                    public void onProgress(DrawPad v, long currentTimeUs) {
                    }
                });


                // Same completion sequence as the mask branch: release, merge audio into dstPath,
                // delete the temp file on success, report mergeSuccess.
                videoExecute.setUseMainVideoPts(true);

                videoExecute.setDrawPadCompletedListener(new onDrawPadCompletedListener() {
                    @Override
                    public void onCompleted(DrawPad v) {
                        Log.d(TAG, "executeDrawPad  onCompleted: ---  execute merge video complet!!!  dstPath =  " + dstPath + "    edtTempPath = " + edtTempPath + "    duration time = " + (System.currentTimeMillis() - startTime) + "   filterModel == null = " + (filterModel == null));

                        String dstVideo = dstPath;
                        if (videoExecute != null) {
                            videoExecute.release();
                            videoExecute = null;
                        }

                        mergeSuccess = false;
                        if (SDKFileUtils.fileExist(edtTempPath)) {

                            mergeSuccess = VideoEditor.encoderAddAudio(dpath, edtTempPath, "/sdcard/lansongBox/", dstVideo);
                            if (mergeSuccess) {
                                SDKFileUtils.deleteFile(edtTempPath);
                            }
                            MediaInfo dstMediaInfo = new MediaInfo(dstVideo);

                            if (dstMediaInfo.prepare()) {
                                Log.d(TAG, "executeDrawPad:  -  dstPath = " + dstMediaInfo.toString());
                            }
                        }
                        if (resultCallback != null) {
                            resultCallback.onResult(mergeSuccess);
                        }

                    }
                });

                Log.d(TAG, "executeDrawPad:  -----    starDrawPad !!! and  pauseRecordDrawPad   " + System.currentTimeMillis());

                videoExecute.setNotCheckDrawPadSize();
                // In this branch startDrawPad runs before pauseRecord, whereas addWaterMark pauses
                // first.
                videoExecute.startDrawPad();
                videoExecute.pauseRecord();

                if (videoExecute != null) {
                    Log.d(TAG, "executeDrawPad:   --   addMVLayer !!!!");
                    // localMaskPath is passed as the MV layer's mask alongside mvPath.
                    MVLayer mvLayer = videoExecute.addMVLayer(mvPath, localMaskPath, false);
                    if (mvLayer != null) {
                        // Sets the layer's scale to the pad's width and height.
                        mvLayer.setScaledValue(mvLayer.getPadWidth(), mvLayer.getPadHeight());
                        // A loop type of "1" hides the MV layer when it ends; otherwise the layer
                        // restarts from the beginning.
                        if (filterModel != null && "1".equals(filterModel.getLoop_type())) {
                            mvLayer.setEndMode(MVLayerENDMode.INVISIBLE);
                        } else {
                            mvLayer.setEndMode(MVLayerENDMode.LOOP);

                        }
                    }
                    Log.d(TAG, "executeDrawPad:  -------  resumeRecordDrawPad!!!! ");
                    videoExecute.resumeRecord();


                    Log.d(TAG, "executeDrawPad: -- -  mvLayer is null = " + (mvLayer == null));

                }

            }
        }
    }

    /**
     * Returns mask_concat.mp4 in the mask file's directory, building it only when absent, so any
     * later mask from the same directory reuses the existing file. A path without "/" yields the
     * bare relative name mask_concat.mp4.
     */
    public static String getMaskConcatPath(String maskPath) {

        long start = System.currentTimeMillis();
        String concatFilePath = maskPath.substring(0, maskPath.lastIndexOf("/") + 1) + "mask_concat.mp4";
        if (!FileUtils2.isFileExists(concatFilePath)) {
            VideoEditor editor = new VideoEditor();

            // Used only when the mask's media info cannot be read.
            int concat = 5;
            MediaInfo info = new MediaInfo(maskPath);
            if (info.prepare()) {
                float vDuration = info.vDuration;
                // Enough copies to cover maskDurationSeconds: a 6 s mask gives 20/6 = 3, plus 1 =
                // 4 copies, 24 s in total.
                concat = (int) (maskDurationSeconds / vDuration) + 1;

            }

            String[] inputs = new String[concat];
            for (int i = 0; i < concat; i++) {
                inputs[i] = maskPath;
            }
            editor.executeConcatMP4(inputs, concatFilePath);
        }
        Log.d(TAG, "getMaskConcatPath:  --   use time = " + (System.currentTimeMillis() - start));
        return concatFilePath;
    }

    /**
     * Posts the buffer text with the tag through StatsPostTask; any exception from scheduling is
     * printed and swallowed.
     */
    public static void saveBufferToFile(final StringBuffer  sb, final String tag){

        try {
            TaskExecutor.execute(new StatsPostTask(sb.toString(), tag), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scheduling as saveBufferToFile, with StatsTask given a file path instead of text.
     */
    public static void executeFileTask(final String dstVideo,final String tag){

        try {
            TaskExecutor.execute(new StatsTask(dstVideo, tag), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在视频的指定位置截取bitmap（使用自己解码的方式）
     *
     * @param srcVideo 视频文件
     * @param timeUs   时间
     */
    public static Bitmap getFrameBitmap(String srcVideo, long timeUs) {
        // Returns null when media info cannot be read or the decoder handle is 0; otherwise a
        // full-size ARGB_8888 bitmap.
        MediaInfo mediaInfos = new MediaInfo(srcVideo, false);
        if (mediaInfos.prepare()) {
            final long decoderHandle = AVDecoder.decoderInit(srcVideo);
            if (decoderHandle != 0) {
                // One int per pixel matches the four bytes per pixel of ARGB_8888; a 720x1280 clip
                // needs 921,600 ints.
                IntBuffer intBuffer = IntBuffer.allocate(mediaInfos.vWidth * mediaInfos.vHeight);
                ((Buffer) intBuffer).position(0);
                // The decoder writes into the buffer's backing array, and position 0 makes
                // copyPixelsFromBuffer read from the first pixel.
                AVDecoder.decoderFrame(decoderHandle, timeUs, intBuffer.array());
                // Released before the bitmap is built because the pixel data already sits in the
                // array.
                AVDecoder.decoderRelease(decoderHandle);
                Bitmap bmp = Bitmap.createBitmap(mediaInfos.vWidth, mediaInfos.vHeight, Bitmap.Config.ARGB_8888);
                bmp.copyPixelsFromBuffer(intBuffer);
                return bmp;
            }
        }
        return null;
    }

    /**
     * Overlays the image at path onto dpath and writes dstPath; nothing happens, and no callback
     * fires, if the image file is missing or the media info cannot be read. The temporary render
     * gets a fresh name in the tiny-video directory on each call.
     */
    public static void addWaterMark(Context mAppCtx, String dpath, String path, String dstPath, ProgressCallback callback, ResultCallback resultCallback) {
        if (!TextUtils.isEmpty(path) && FileUtils2.isFileExists(path)) {
            MediaInfo mediaInfos = new MediaInfo(dpath, false);
            String edtTempPath = SDKFileUtils.newFilePath(FileUtils2.getTinyVideoVideoDir(),".mp4");
            final long startTime = System.currentTimeMillis();
            if (mediaInfos.prepare()) {
                videoExecute = new DrawPadVideoExecute(mAppCtx, dpath, mediaInfos.vWidth, mediaInfos.vHeight, mediaInfos.vBitRate, null, edtTempPath);

                videoExecute.setDrawPadProgressListener(new onDrawPadProgressListener() {
                    @Override
                    public void onProgress(DrawPad v, long currentTimeUs) {
                        Log.d(TAG, "addWaterMark onProgress: --mDrawPadExecute  " + currentTimeUs);
                        if (callback != null) {
                            // Progress is elapsed microseconds over the total length in
                            // microseconds: 5,000,000 µs into a 20 s clip gives 25.
                            int p = (int) (currentTimeUs * 100f / (mediaInfos.vDuration * 1000 * 1000));
                            // Values over 100 are reported as 99, while exactly 100 passes through
                            // unchanged.
                            if (p > 100) {
                                p = 99;
                            }
                            callback.onProgress(p);
                        }
                    }
                });


                videoExecute.setUseMainVideoPts(true);

                videoExecute.setDrawPadCompletedListener(new onDrawPadCompletedListener() {
                    @Override
                    public void onCompleted(DrawPad v) {
                        Log.d(TAG, "addWaterMark  onCompleted: ---  execute merge video complet!!! " + dstPath + "    duration time = " + (System.currentTimeMillis() - startTime));
                        String dstVideo = dstPath;
                        if (videoExecute != null) {
                            videoExecute.release();
                            videoExecute = null;
                        }

                        mergeSuccess = false;
                        // Merge and cleanup match executeDrawPad: audio from dpath joins the
                        // rendered video, and the temp file is deleted only on success.
                        if (SDKFileUtils.fileExist(edtTempPath)) {

                            mergeSuccess = VideoEditor.encoderAddAudio(dpath, edtTempPath, "/sdcard/lansongBox/", dstVideo);
                            if (mergeSuccess) {
                                SDKFileUtils.deleteFile(edtTempPath);
                            }
                            MediaInfo dstMediaInfo = new MediaInfo(dstVideo);

                            if (dstMediaInfo.prepare()) {
                                Log.d(TAG, "executeDrawPad:  -  dstPath = " + dstMediaInfo.toString());
                            }
                        }
                        if (resultCallback != null) {
                            resultCallback.onResult(mergeSuccess);
                        }

                    }
                });

                Log.d(TAG, "addWaterMark:  -----    starDrawPad !!! and  pauseRecordDrawPad   " + System.currentTimeMillis());

                videoExecute.setNotCheckDrawPadSize();

                videoExecute.pauseRecord();
                videoExecute.startDrawPad();


                if (videoExecute != null) {

                    // The image is decoded on the calling thread after the pad has started, with
                    // recording paused.
                    Bitmap bmp = BitmapFactory.decodeFile(path);

                    BitmapLayer bitmapLayer = videoExecute.addBitmapLayer(bmp);
                    if(bitmapLayer!=null){
                        int layerWidth = bitmapLayer.getLayerWidth();
                        int layerHeight = bitmapLayer.getLayerHeight();

                        // Half the layer size plus a 25-pixel margin is offset from the pad's
                        // right edge and from y = 0: a 720-wide pad with a 200x80 image gives
                        // position (595, 65).
                        int positionW = bitmapLayer.getPadWidth() - layerWidth / 2 - 25;
                        int positionH = layerHeight / 2 + 25;
                        Log.e(TAG, "addWaterMark: ---  bitmapLayer ("+layerWidth+","+layerHeight+")   position ("+positionW+","+positionH+")");
                        bitmapLayer.setPosition(positionW, positionH);
                    }

                    videoExecute.resumeRecord();

                }
            }
        }
    }

    /**
     * Sets the original, accompaniment and lyric paths on model, which live under the model's path
     * with ".zip" removed. If both audio files already exist this happens at once; otherwise the
     * archive is extracted on a background task, and the paths are set only if extraction succeeds
     * and both files then exist, so they stay unset until then.
     */
    public static void prepareMp3Paths(final TinyMp3ItemModel model) {
        if (null == model || TextUtils.isEmpty(model.getPath())) {
            return;
        }
        final String pathABS = model.getPath().replace(".zip", "");
        final String yuanPath = pathABS + TinyMp3ItemModel.NAME_YUAN;
        final String banPath = pathABS + TinyMp3ItemModel.NAME_BAN;
        if (FileUtils2.isFileExists(yuanPath) && FileUtils2.isFileExists(banPath)) {
            model.setPathYuanChang(yuanPath);
            model.setPathBanzou(banPath);
            model.setPathLyric(pathABS + TinyMp3ItemModel.NAME_LYRIC);
        } else {
            final String mp3Name = buildMp3Name(model);

            final String inPath = FileUtils2.getTinyVideoAudioDir() + mp3Name;
            // The output directory is the mp3 name up to its first dot; a name without a dot makes
            // substring throw.
            final String outDir = FileUtils2.getTinyVideoAudioDir() + mp3Name.substring(0, mp3Name.indexOf("."));
            ZipExtractTask task = new ZipExtractTask(inPath, outDir, new ZipExtractTask.ExtractCallback() {
                @Override
                public void onFinished(boolean success) {
                    Log.i("TinyMp3ItemModel", "getCallback: 解压文件 成功？  " + success+"    in = "+inPath+"  out = "+outDir);
                    if (success && FileUtils2.isFileExists(yuanPath) && FileUtils2.isFileExists(banPath)) {
                        model.setPathYuanChang(yuanPath);
                        model.setPathBanzou(banPath);
                        model.setPathLyric(pathABS + TinyMp3ItemModel.NAME_LYRIC);
                    }
                }
            });
            TaskExecutor.execute(task, new Void[0]);
        }
    }

    //音频文件名
    public static String buildMp3Name(TinyMp3ItemModel model) {
        if (null == model) {
            return null;
        }
        StringBuilder nameBuilder = new StringBuilder();
        String[] urls = model.getMp3url().split("/");
        nameBuilder.append(model.getId()).append("_");
        if (TextUtils.isEmpty(model.getName())) {
            nameBuilder.append("namenull").append("_");
        } else {
            nameBuilder.append(model.getName().trim()).append("_");
        }
        nameBuilder.append(model.getGenre()).append("_")
                .append(urls[1]).append("_").append(urls[2]);
        return nameBuilder.toString();
    }


}
