/*
 * Fetches the music and/or effect sticker passed in the start intent into the tiny video audio and
 * effect directories. It publishes the results to TinyVideoSelection and stops once every
 * requested item is finished or a failure path forces a stop. A Handler polls every 100 ms and
 * broadcasts "com.bokecc.dance.tinyvideo.firsttakevideo", with downstate 1 while work remains and
 * 2 when done. The mp3Finished and effectFinished flags are the shared state read by both the
 * poller and stopIfDone. They are set by local-file shortcuts, download listeners or zip
 * extraction callbacks. Zips are extracted for accompaniment-lyric music and for type "1" effects.
 */
package com.bokecc.dance.services;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bokecc.basic.download.DownloadListener;
import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.download.DownloadTask2;
import com.bokecc.basic.download.DownloadTaskManager;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.task.ZipExtractTask;
import com.bokecc.tinyvideo.activity.TinyVideoFilterUtils;
import com.bokecc.tinyvideo.utils.TinyVideoSelection;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.TinyVideoStickerModel;

public class DownloadEffectService extends BaseService {
    /**
     * The models are read from the start intent; a null model means that item was not requested.
     */
    TinyMp3ItemModel mp3Model;
    TinyVideoStickerModel effectModel;
    private String tag = "DownloadEffectService";
    /**
     * Completion flags, reset on every start and read by the poller and stopIfDone.
     */
    private boolean mp3Finished = false;
    private boolean effectFinished = false;
    private int downloadState = 0; //0——未开始 1——下载中 2——下载完成
    /**
     * A no-argument Handler binds to the looper of the constructing thread, which for a service is
     * the main thread, so polling and broadcasts run there.
     */
    Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent("com.bokecc.dance.tinyvideo.firsttakevideo");
            // Only requested items count. With both models, the state is 2 only when both flags
            // are set; with neither model, it is 2 immediately.
            if (mp3Model != null && effectModel != null){
                if (mp3Finished && effectFinished){
                    downloadState = 2;
                } else {
                    downloadState = 1;
                }

            } else if (mp3Model != null){
                if (mp3Finished){
                    downloadState = 2;
                } else {
                    downloadState = 1;
                }
            } else if (effectModel != null){
                if (effectFinished){
                    downloadState = 2;
                } else {
                    downloadState = 1;
                }
            } else {
                downloadState = 2;
            }
            switch (downloadState){
                case 1:
                    intent.putExtra("downstate",1);
                    sendBroadcast(intent);
                    // While work is in progress the message reposts itself every 100 ms; state 2
                    // broadcasts once and ends the loop.
                    this.sendEmptyMessageDelayed(1,100);
                    break;
                case 2:
                    intent.putExtra("downstate",2);
                    sendBroadcast(intent);
                    break;
                default:
                    break;

            }
        }
    };
    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        // Removing pending messages stops the poll loop together with the service.
        progressHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Resetting per start keeps a new request from inheriting completion left over from the
        // previous one.
        mp3Finished = false;
        effectFinished = false;

        // A null intent fails on the first extra read and is caught, so nothing is downloaded for
        // that start.
        try {
            downloadState = 0;
            mp3Model = (TinyMp3ItemModel) intent.getSerializableExtra("TinyMp3ItemModel");
            effectModel = (TinyVideoStickerModel) intent.getSerializableExtra("TinyVideoFilterModel");
            // The first poll runs only after onStartCommand returns, so items found locally may
            // already count as finished by then.
            progressHandler.sendEmptyMessage(1);
            if (mp3Model != null){
                downloadMp3(mp3Model);
            }
            if (effectModel != null){
                downloadEffect(effectModel);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    private void stopIfDone(boolean finish) {
        LogUtils.logDebug(tag, "stopAndKillSelf:  --  finish = " + finish + "   mp3Finish = " + mp3Finished + "  effectFinish = " + effectFinished);
        // finish=true forces a stop and is used for failures and a missing music URL. Otherwise
        // the service stops only when each requested model has its flag set, for example music
        // finished with no effect requested.
        if (finish || ((mp3Model == null || mp3Finished) && (effectModel == null || effectFinished))) {
            stopSelf();
        }
    }

    /**
     * 下载音乐可普通下载，如果是合唱歌词则走解压流程
     * 如果本地已有文件则直接完成。
     *
     * @param mp3Model 音乐
     */
    private void downloadMp3(TinyMp3ItemModel mp3Model) {
        if (mp3Model == null) {
            // 没有音频
            return;
        }
        final String mp3url = mp3Model.getMp3url();
        String mp3name = mp3Model.getName();
        String id = mp3Model.getId();
        String mp3Tag = mp3Model.getTag();
        if (TextUtils.isEmpty(mp3url)) {
            // 没有音频地址
            stopIfDone(true);
            return;
        }
        String name = "";
        // URLs with more than two slash-separated parts use buildMp3Name and take the text before
        // the first dot as the title. Otherwise the name is the model name plus the URL suffix.
        if (mp3url.split("/").length > 2) {
            name = TinyVideoFilterUtils.buildMp3Name(mp3Model);
            mp3name = name.substring(0, name.indexOf("."));
        } else {
            name = mp3name + getFileSuffix(mp3url);
        }
        // A file already present completes the music side without any download.
        if (FileUtils2.isFileExists(FileUtils2.getTinyVideoAudioDir() + name)) {// 本地有文件
            mp3Model.setPath(FileUtils2.getTinyVideoAudioDir() + name);
            TinyVideoFilterUtils.prepareMp3Paths(mp3Model);
            TinyVideoSelection.selectedMp3 = mp3Model;
            mp3Finished = true;
            stopIfDone(false);
            return;
        }
        if (TextUtils.isEmpty(mp3url)) {
            // 音频null
            ToastUtils.getInstance().showToast(this, "舞曲暂时缺失，会尽快为您补全哦～");
            return;
        }
        // When the manager reports the file ready but gives an empty path, the method returns
        // without setting mp3Finished or stopping.
        if (isMp3Ready(mp3Model)) {
            String path = DownloadTaskManager.getInstance(this)
                    .getLocalFilePath(UrlUtils.getDownloadUrl(mp3url));
            if (!TextUtils.isEmpty(path)) {
                // 本地已经存在
                mp3Model.setPath(path);
                TinyVideoFilterUtils.prepareMp3Paths(mp3Model);
                TinyVideoSelection.selectedMp3 = mp3Model;
                mp3Finished = true;
                stopIfDone(false);
            }
            return;
        }
        // Without a network, a toast is shown and the service is forced to stop.
        if (!NetWorkHelper.isNetworkAvailable(this)) {
            ToastUtils.getInstance().showText(this.getString(R.string.network_error_please_check), Toast.LENGTH_SHORT);
            stopIfDone(true);
            return;
        }
        // Removes any earlier record for this download URL so startTask starts fresh.
        DownloadTask2 oldTask = DownloadTaskManager.getInstance(this).getTaskById(
                UrlUtils.getDownloadUrl(mp3url));
        if (oldTask != null) {
            DownloadTaskManager.getInstance(this).deleteTaskRecord(oldTask);
        }
        LogUtils.logInfo(tag, "--mp3url-- " + mp3url);

        if (FileUtils2.isFileExists(FileUtils2.getTinyVideoAudioDir() + name)) {
            FileUtils2.deleteFile(FileUtils2.getTinyVideoAudioDir() + name);
            if (mp3Model.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC && FileUtils2.isFileExists(FileUtils2.getTinyVideoAudioDir() + name.replace(".zip", ""))) {
                FileUtils2.deleteDirectory(FileUtils2.getTinyVideoAudioDir() + name.replace(".zip", ""));
            }
        }

        DownloadTask2 newTask = new DownloadTask2(
                UrlUtils.getDownloadUrl(mp3url), FileUtils2.getTinyVideoAudioDir(),
                name, mp3name,
                "TINY_VIDEO", id, mp3Tag);

        if (DownloadTaskManager.getInstance(this).isTaskRunning(newTask)) {
            DownloadTaskManager.getInstance(this).deleteTaskRecord(newTask);
        }

        DownloadTaskManager.getInstance(this).startTask(newTask, true);
        // The listener is attached after startTask; bindMp3Download routes the callbacks to
        // Mp3DownloadListener.
        bindMp3Download(newTask, mp3Model);
    }

    /**
     * 下载音频绑定
     *
     * @param task 下载任务
     * @param model 音乐
     */
    public void bindMp3Download(DownloadTask2 task, TinyMp3ItemModel model) {
        DownloadTaskManager.getInstance(this).addListener(task, new Mp3DownloadListener(task, model));
    }

    /**
     * 判断音乐是否存在
     */
    private boolean isMp3Ready(TinyMp3ItemModel model) {
        if (model == null || TextUtils.isEmpty(model.getMp3url())) {
            return false;
        }
        String mp3url = model.getMp3url();
        // Ready means the manager has the local file and the expected path exists. For
        // accompaniment-lyric music that path is the extraction folder, which is the built name
        // with ".zip" removed.
        String filePath = FileUtils2.getTinyVideoAudioDir() + TinyVideoFilterUtils.buildMp3Name(model);
        if (model.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {// 合唱解压
            filePath = filePath.replace(".zip", "");// 判断解压文件夹是否存在
        }

        return DownloadTaskManager.getInstance(this).isLocalFileReady(
                UrlUtils.getDownloadUrl(mp3url))
                && FileUtils2.isFileExists(filePath);
    }

    /**
     * Mirrors download callbacks into the task's state fields and, on finish, completes the music
     * side.
     */
    class Mp3DownloadListener implements DownloadListener {
        private DownloadTask2 downloadInfo;
        private TinyMp3ItemModel mp3Model;

        public Mp3DownloadListener(DownloadTask2 downloadInfo, TinyMp3ItemModel mp3Model) {
            this.downloadInfo = downloadInfo;
            this.mp3Model = mp3Model;
        }

        @Override
        public void onDownloadStart() {
            downloadInfo.setState(DownloadState.INITIALIZE);
        }

        @Override
        public void onDownloadFinish(String filePath) {
            Log.d(tag, "onDownloadFinish");
            downloadInfo.setState(DownloadState.FINISHED);
            downloadInfo.setDownloadedSize(downloadInfo.getTotalSize());
            downloadInfo.setProgress(100);
            mp3Model.setPath(downloadInfo.getFilePath() + downloadInfo.getFileName());
            if (mp3Model.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {// 合唱歌词
                // in is the downloaded zip and out a folder named after the task title. For
                // example, a built name abc.zip gives the title abc, which is the folder
                // isMp3Ready checks for.
                final String in = FileUtils2.getTinyVideoAudioDir() + downloadInfo.getFileName();
                final String out = FileUtils2.getTinyVideoAudioDir() + downloadInfo.getTitle();
                TaskExecutor.execute(new ZipExtractTask(in, out,
                        new ZipExtractTask.ExtractCallback() {
                            @Override
                            public void onFinished(boolean success) {
                                // 结果回调
                                Log.i(tag, "getCallback: 解压文件 成功？  " + success + "    in = " + in + "  out = " + out);
                                // A failed extraction still selects the model and marks the music
                                // finished, but skips prepareMp3Paths.
                                if (!success) {
                                    ToastUtils.getInstance().showErrorToast(getBaseContext(), "文件解压失败！");
                                } else {
                                    TinyVideoFilterUtils.prepareMp3Paths(mp3Model);
                                }
                                TinyVideoSelection.selectedMp3 = mp3Model;
                                mp3Finished = true;
                                stopIfDone(false);
                            }
                        }));
            } else {
                TinyVideoSelection.selectedMp3 = mp3Model;
                mp3Finished = true;
                stopIfDone(false);
            }
        }

        @Override
        public void onDownloadPause() {
            Log.d(tag, "onDownloadPause");
            downloadInfo.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadStop() {
            Log.d(tag, "onDownloadStop");
            downloadInfo.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadFail() {
            Log.d(tag, "onDownloadFail");
            downloadInfo.setState(DownloadState.FAILED);
            // A failed music download forces the service to stop, even if an effect is still
            // pending.
            stopIfDone(true);
        }

        @Override
        public void onDownloadProgress(long currentBytes, long totalBytes, long networkSpeed) {
            downloadInfo.setState(DownloadState.DOWNLOADING);
            downloadInfo.setDownloadedSize(currentBytes);
            downloadInfo.setTotalSize(totalBytes);
            // Integer percent; for example, 512 of 2048 bytes gives 25.
            downloadInfo.setProgress((int) (currentBytes * 100L / totalBytes));
            downloadInfo.setSpeed((int) networkSpeed);
            Log.e(tag, "percent : " + currentBytes * 100L / totalBytes);
        }
    }

    /**
     * 根据URL返回文件后缀
     *
     * @param url url地址
     * @return 文件后缀
     */
    private String getFileSuffix(String url) {
        // The suffix includes the dot, so a URL ending in song.mp3 gives ".mp3". A URL with no dot
        // makes lastIndexOf return -1, and substring then throws.
        return url.substring(url.lastIndexOf("."), url.length());
    }

    /**
     * 下载特效文件。
     *
     * @param model 特效
     */
    private void downloadEffect(TinyVideoStickerModel model) {
        // An empty theme URL returns without setting effectFinished or calling stopIfDone.
        String url = model.getTheme_url();
        String id = model.getId();
        if (TextUtils.isEmpty(url)) {// 地址为空则不处理
            return;
        }
        // Unlike the music path, the old record is removed before the local-file check.
        DownloadTask2 oldTask = DownloadTaskManager.getInstance(this).getTaskById(
                UrlUtils.getDownloadUrl(url));
        if (oldTask != null) {
            DownloadTaskManager.getInstance(this).deleteTaskRecord(oldTask);
        }
        String[] ss = url.split("/");
        // For example, id 7 and a URL ending in /x.zip give 7_x.zip in the effect directory.
        String fileName = id + "_" + ss[ss.length - 1];
        if (FileUtils2.isFileExists(FileUtils2.getTinyVideoEffectDir() + fileName)) {// 本地有文件
            model.setEffect(FileUtils2.getTinyVideoEffectDir() + fileName);
            TinyVideoSelection.selectedSticker = model;
            effectFinished = true;
            stopIfDone(false);
        } else {
            DownloadTask2 newTask = new DownloadTask2(UrlUtils.getDownloadUrl(url),
                    FileUtils2.getTinyVideoEffectDir(), fileName,
                    fileName, null, "", "");
            if (DownloadTaskManager.getInstance(this).isTaskRunning(newTask)) {
                DownloadTaskManager.getInstance(this).deleteTaskRecord(newTask);
            }
            DownloadTaskManager.getInstance(this).startTask(newTask, true);
            // The listener is added after startTask, the same order as for music.
            DownloadTaskManager.getInstance(this).addListener(newTask, new EffectDownloadListener(newTask, model));
        }
    }

    class EffectDownloadListener implements DownloadListener {
        private DownloadTask2 downloadInfo;
        private TinyVideoStickerModel effectModel;

        public EffectDownloadListener(DownloadTask2 downloadInfo, TinyVideoStickerModel effectModel) {
            this.downloadInfo = downloadInfo;
            this.effectModel = effectModel;
        }

        @Override
        public void onDownloadStart() {
            LogUtils.logWarn(tag, "onDownloadStart:  filter !");
            downloadInfo.setState(DownloadState.INITIALIZE);
        }

        @Override
        public void onDownloadFinish(String filePath) {
            LogUtils.logDebug(tag, "onDownloadFinish: filter ");
            downloadInfo.setState(DownloadState.FINISHED);
            downloadInfo.setDownloadedSize(downloadInfo.getTotalSize());
            downloadInfo.setProgress(100);
            // 先下载再解压，解压文件夹与zip文件同名
            if (downloadInfo.getFileName().contains(".zip")
                    && effectModel.getType() != null && effectModel.getType().equals("1")) {
                // Only type "1" effects whose name contains ".zip" are extracted, into a folder
                // named after the file without ".zip". The effect path still points at the zip,
                // and completion is set whether or not extraction succeeded.
                TaskExecutor.execute(new ZipExtractTask(downloadInfo.getFilePath() + downloadInfo.getFileName(),
                        downloadInfo.getFilePath() + downloadInfo.getFileName().replace(".zip", ""), new ZipExtractTask.ExtractCallback() {
                    @Override
                    public void onFinished(boolean success) {
                        // 结果回调
                        String url = downloadInfo.getUrl();
                        Log.d(tag, "getCallback: 解压文件 成功？  " + success + "    getUrl = " + url);
                        effectModel.setEffect(downloadInfo.getFilePath() + downloadInfo.getFileName());
                        TinyVideoSelection.selectedSticker = effectModel;
                        effectFinished = true;
                        stopIfDone(false);
                    }
                }));
            } else {
                effectModel.setEffect(downloadInfo.getFilePath() + downloadInfo.getFileName());
                TinyVideoSelection.selectedSticker = effectModel;
                effectFinished = true;
                stopIfDone(false);
            }
            // The record is deleted right after extraction is scheduled; the callback keeps using
            // the in-memory downloadInfo.
            DownloadTaskManager.getInstance(getBaseContext()).deleteTaskRecord(downloadInfo);
        }

        @Override
        public void onDownloadPause() {
            LogUtils.logDebug(tag, "onDownloadPause: filter ");
            downloadInfo.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadStop() {
            LogUtils.logWarn(tag, "onDownloadStop: filter ");
            downloadInfo.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadFail() {
            LogUtils.logWarn(tag, "onDownloadFail: filter ");
            downloadInfo.setState(DownloadState.FAILED);
            // A failure removes the partial file and the task, then forces the service to stop.
            FileUtils2.deleteFile(downloadInfo.getFilePath() + downloadInfo.getFileName());
            DownloadTaskManager.getInstance(getBaseContext()).cancelAndDeleteTask(downloadInfo);
            stopIfDone(true);
        }

        @Override
        public void onDownloadProgress(long currentBytes, long totalBytes, long networkSpeed) {
            downloadInfo.setState(DownloadState.DOWNLOADING);
            downloadInfo.setDownloadedSize(currentBytes);
            downloadInfo.setTotalSize(totalBytes);
            downloadInfo.setProgress((int) (currentBytes * 100L / totalBytes));
            downloadInfo.setSpeed((int) networkSpeed);
            Log.e(tag, "percent  filter : " + currentBytes * 100L / totalBytes);
        }
    }

}
