/*
 * Pre-downloads a tiny-video backing track, a sticker effect or both from the start intent, then
 * stops itself once each requested part is settled. onStart resets the finish flags, reads the two
 * models and starts a 100 ms polling handler. downloadMp3 and downloadSticker each either reuse a
 * file already on disk or start a DownloadTaskManager task, and that task's listener sets the
 * matching flag when it finishes or fails. Zip payloads are unpacked on TaskExecutor before the
 * flag is set, and ids of ready items go into preferences under ad or plain keys depending on the
 * AdType extra.
 */
package com.bokecc.dance.services;

import android.app.IntentService;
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
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.task.ZipExtractTask;
import com.bokecc.tinyvideo.activity.TinyVideoFilterUtils;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.TinyVideoStickerModel;

public class PreDownloadEffectService extends IntentService {

    private String logTag = PreDownloadEffectService.class.getSimpleName();

    TinyMp3ItemModel mp3Model;
    TinyVideoStickerModel stickerModel;
    /**
     * Same object as this, set in onCreate; used as the Context for preference writes made from
     * the inner listeners.
     */
    private IntentService serviceContext;
    /**
     * Set by the on-disk shortcut, the cache shortcut, the offline branch and Mp3DownloadListener
     * on finish or fail; read by the polling handler and stopIfDone.
     */
    private boolean mp3Finished = false;
    /**
     * Set by the on-disk shortcut and by StickerDownloadListener on finish, unpack end or failure.
     */
    private boolean effectFinished = false;
    /**
     * 0 after a reset, 1 while a requested part is still pending, 2 once the handler decides to
     * stop.
     */
    private int finishState = 0;

    /**
     * True when the start intent carries any AdType string; it selects the AdImage preference
     * setters instead of the plain ones.
     */
    private boolean fromAd = false;

    public PreDownloadEffectService() {
        super("PreDownloadEffectService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.serviceContext = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        LogUtils.d(logTag, "onStartCommand");

        // Only logs; the IntentService base still handles the start and calls onStart.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        LogUtils.d(logTag, "onStart");
        try {
            // Reset on each start so a later start intent does not inherit flags from an earlier
            // run.
            finishState = 0;
            mp3Finished = false;
            effectFinished = false;
            mp3Model = (TinyMp3ItemModel) intent.getSerializableExtra("TinyMp3ItemModel");
            stickerModel = (TinyVideoStickerModel) intent.getSerializableExtra("TinyVideoFilterModel");
            // Only the presence of the extra matters; its value is never read.
            fromAd = null != intent.getStringExtra("AdType");
            // 开始延时检查
            stateHandler.removeMessages(1);
            // removeMessages first keeps a single polling chain alive when onStart runs again.
            stateHandler.sendEmptyMessage(1);

            // Either model may be absent; the handler treats a missing model as already finished.
            if (null != mp3Model) {
                downloadMp3(mp3Model);
            }

            if (null != stickerModel) {
                downloadSticker(stickerModel);
            }
        } catch (Exception ex) {
            // Any exception here is printed and the remaining steps are skipped; the check already
            // queued keeps polling on the current flags.
            ex.printStackTrace();
        }

    }

    /**
     * Created during construction on the main thread, so it runs on the main looper. Each message
     * recomputes finishState from the models present and the two flags. Example: with both models
     * set, mp3Finished true and effectFinished false, the state is 1, so another check is posted
     * 100 ms later. Once effectFinished turns true, the next check gives 2 and stopIfDone(true)
     * stops the service.
     */
    Handler stateHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != mp3Model && null != stickerModel) {
                finishState = (mp3Finished && effectFinished) ? 2 : 1;
            } else if (null != mp3Model) {
                finishState = (mp3Finished) ? 2 : 1;
            } else if (null != stickerModel) {
                finishState = (effectFinished) ? 2 : 1;
            } else {
                // With neither model present, the service stops at the first check.
                finishState = 2;
            }
            switch (finishState) {
                case 1:
                    stateHandler.sendEmptyMessageDelayed(1, 100);
                    break;
                case 2:
                    stopIfDone(true);
                    break;
            }
        }
    };

    /**
     * With finish false, it stops only when both flags are true. A run that requested just one
     * item therefore never stops from a listener and relies on the polling handler instead.
     */
    private void stopIfDone(boolean finish) {
        LogUtils.d(logTag, "stopAndKillSelf:  --  finish = " + finish + "   mp3Finish = " + mp3Finished + "  effectFinish = " + effectFinished);
        if (finish || (mp3Finished && effectFinished)) {
            stopSelf();
        }
    }

    private void downloadMp3(final TinyMp3ItemModel mp3Model) {
        if (null != mp3Model) {
            String url = mp3Model.getMp3url();
            String filename = mp3Model.getName();
            String m3id = mp3Model.getId();
            String tag = mp3Model.getTag();
            if (!TextUtils.isEmpty(url)) {
                String destName;
                String fileName;
                if (url.split("/").length > 2) {
                    destName = TinyVideoFilterUtils.buildMp3Name(mp3Model);
                    fileName = destName.substring(0, destName.indexOf("."));
                } else {
                    destName = filename + getFileExtension(url);
                    fileName = filename;
                }
                // A file already in the audio directory counts as done without any network use,
                // and its id is recorded in preferences.
                if (FileUtils2.isFileExists(FileUtils2.getTinyVideoAudioDir() + destName)) {
                    String audpath = FileUtils2.getTinyVideoAudioDir() + destName;
                    mp3Model.setPath(audpath);
                    TinyVideoFilterUtils.prepareMp3Paths(mp3Model);

                    mp3Finished = true;
                    stopIfDone(false);
                    if (fromAd) {
                        PreferenceUtils.setPreMp3IdAdImage(serviceContext, m3id);
                    } else {
                        PreferenceUtils.setPreMp3Id(serviceContext, m3id);
                    }
                } else if (!TextUtils.isEmpty(url)) {
                    // Second shortcut: the manager reports the task's file ready and the expected
                    // file exists, so the model takes the manager's local path. No preference id
                    // is written here, and an empty local path leaves the flag false.
                    if (isMp3Cached(mp3Model)) {
                        String localPath = DownloadTaskManager.getInstance(this).getLocalFilePath(UrlUtils.toTaskId(url));
                        if (!TextUtils.isEmpty(localPath)) {
                            mp3Model.setPath(localPath);
                            TinyVideoFilterUtils.prepareMp3Paths(mp3Model);

                            mp3Finished = true;
                            stopIfDone(false);
                        }
                    } else if (!NetWorkHelper.isConnected(this)) {
                        ToastUtils.getInstance().show(getString(R.string.network_error_please_check), Toast.LENGTH_SHORT);
                        mp3Finished = true;
                    } else {


                        // Any old task record for this URL is removed so the new task starts
                        // fresh.
                        DownloadTask2 task = DownloadTaskManager.getInstance(this).getTaskById(UrlUtils.toTaskId(url));
                        if (task != null) {
                            DownloadTaskManager.getInstance(this).deleteTaskRecord(task);
                        }

                        LogUtils.i(logTag, "--mp3url-- " + url);
                        // destName is checked as given, without the audio directory prefix. If
                        // that file exists it is deleted, and for the accompany-lyric genre so is
                        // its counterpart named without .zip.
                        if (FileUtils2.isFileExists(destName)) {
                            FileUtils2.deleteFile(destName);
                            if (TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC == mp3Model.getGenre()) {
                                if (FileUtils2.isFileExists(destName.replace(".zip", ""))) {
                                    FileUtils2.deleteFile(destName.replace(".zip", ""));
                                }
                            }
                        }
                        // fileName is passed as the title, which Mp3DownloadListener reads through
                        // getTitle as the folder to unpack lyric zips into.
                        task = new DownloadTask2(UrlUtils.toTaskId(url), FileUtils2.getTinyVideoAudioDir(), destName, fileName, "TINY_VIDEO", m3id, tag);
                        // A task with the same id that is still running is cleared before
                        // startTask.
                        if (DownloadTaskManager.getInstance(this).isTaskRunning(task)) {
                            DownloadTaskManager.getInstance(this).deleteTaskRecord(task);
                        }

                        DownloadTaskManager.getInstance(this).startTask(task, true);
                        // Mp3DownloadListener sets mp3Finished and, on success, the preference id
                        // when this task ends.
                        downloadWithCallback(task, mp3Model);
                    }

                } else {
                    ToastUtils.getInstance().show(this, "舞曲暂时缺失，会尽快为您补全哦～");
                }
            }
        }
    }


    public void downloadWithCallback(DownloadTask2 task, TinyMp3ItemModel mp3Model) {
        DownloadTaskManager.getInstance(this).addListener(task, new Mp3DownloadListener(task, mp3Model));
    }

    /**
     * True only when the manager says the file is ready and the file also exists where
     * buildMp3Name puts it. For the accompany-lyric genre the checked path drops .zip, which is
     * the unpacked folder.
     */
    private boolean isMp3Cached(TinyMp3ItemModel mp3Model) {
        if (null == mp3Model) {
            return false;
        }
        if (TextUtils.isEmpty(mp3Model.getMp3url())) {
            return false;
        }
        String url = mp3Model.getMp3url();
        String strPath = FileUtils2.getTinyVideoAudioDir() + TinyVideoFilterUtils.buildMp3Name(mp3Model);
        if (TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC == mp3Model.getGenre()) {
            strPath = strPath.replace(".zip", "");
        }
        return DownloadTaskManager.getInstance(this).isLocalFileReady(UrlUtils.toTaskId(url)) && FileUtils2.isFileExists(strPath);
    }


    /**
     * Returns the tail from the last dot, dot included: for a/b.mp3 this is .mp3.
     */
    private String getFileExtension(final String path) {
        int index = path.lastIndexOf(".");
        return path.substring(index, path.length());
    }


    private void downloadSticker(final TinyVideoStickerModel stickerModel) {
        String url = stickerModel.getTheme_url();
        String m3id = stickerModel.getId();

        if (!TextUtils.isEmpty(url)) {

            // Any old task record is deleted before the on-disk check, so this happens even when
            // the existing file is reused.
            DownloadTask2 task = DownloadTaskManager.getInstance(this).getTaskById(UrlUtils.toTaskId(url));
            if (task != null) {
                DownloadTaskManager.getInstance(this).deleteTaskRecord(task);
            }

            String[] files = url.split("/");
            // The id prefixes the last URL segment: id 7 with URL ending /glow.zip gives
            // 7_glow.zip.
            String fileName = m3id + "_" + files[files.length - 1];

            // With an existing file, the effect path, the flag and the preference id are set
            // without downloading.
            if (FileUtils2.isFileExists(FileUtils2.getTinyVideoEffectDir() + fileName)) {
                stickerModel.setEffect(FileUtils2.getTinyVideoEffectDir() + fileName);
                effectFinished = true;
                stopIfDone(false);

                if (fromAd) {
                    PreferenceUtils.setPreEffectIdAdImage(serviceContext, m3id);
                } else {
                    PreferenceUtils.setPreEffectId(serviceContext, m3id);
                }
            } else {
                // The title equals the file name, and no category or tag is passed.
                task = new DownloadTask2(UrlUtils.toTaskId(url), FileUtils2.getTinyVideoEffectDir(), fileName, fileName, null, m3id, "");
                if (DownloadTaskManager.getInstance(this).isTaskRunning(task)) {
                    DownloadTaskManager.getInstance(this).deleteTaskRecord(task);
                }
                DownloadTaskManager.getInstance(this).startTask(task, true);
                DownloadTaskManager.getInstance(this).addListener(task, new StickerDownloadListener(task, stickerModel));
            }
        }
    }

    /**
     * Tracks the state of one sticker task and, on finish or failure, sets effectFinished so the
     * service can stop.
     */
    class StickerDownloadListener implements DownloadListener {
        private DownloadTask2 download;
        private TinyVideoStickerModel stickerModel;

        public StickerDownloadListener(DownloadTask2 task, TinyVideoStickerModel stickerModel) {
            this.download = task;
            this.stickerModel = stickerModel;
        }

        @Override
        public void onDownloadFinish(String filePath) {
            LogUtils.d(logTag, "onDownloadFinish: filter " );
            download.setState(DownloadState.FINISHED);
            download.setDownloadedSize(download.getTotalSize());
            download.setProgress(100);
            // 类型为 1 的效果需要解压
            if (download.getFileName().contains(".zip")
                    && null != stickerModel.getType() && stickerModel.getType().equals("1")) {
                // Type-1 zip effects are unpacked next to the zip into a folder named without
                // .zip. effectFinished is set in the callback whether or not unpacking succeeded,
                // but the effect path and preference id are set only on success, and that path is
                // the zip path.
                TaskExecutor.execute(new ZipExtractTask(download.getFilePath() + download.getFileName(), download.getFilePath() + download.getFileName().replace(".zip", ""), new ZipExtractTask.ExtractCallback() {
                    @Override
                    public void onFinished(boolean success) {
                        String url = download.getUrl();
                        Log.d(logTag, "getCallback: 解压文件 成功？  " + success + "    getUrl = " + url);
                        effectFinished = true;
                        if (success) {
                            stickerModel.setEffect(download.getFilePath() + download.getFileName());
                            if (fromAd) {
                                PreferenceUtils.setPreEffectIdAdImage(serviceContext, download.getFileId());
                            } else {
                                PreferenceUtils.setPreEffectId(serviceContext, download.getFileId());
                            }
                        }
                        stopIfDone(false);
                    }
                }), new Void[0]);
            } else { // 这种方式 滤镜不需要解压
                stickerModel.setEffect(download.getFilePath() + download.getFileName());
                effectFinished = true;
                if (fromAd) {
                    PreferenceUtils.setPreEffectIdAdImage(serviceContext, download.getFileId());
                } else {
                    PreferenceUtils.setPreEffectId(serviceContext, download.getFileId());
                }
                stopIfDone(false);
            }

            // Runs as soon as the unpack is queued and does not wait for it, so the task record is
            // removed even while extraction may still be running.
            DownloadTaskManager.getInstance(getBaseContext()).deleteTaskRecord(download);

        }

        @Override
        public void onDownloadStart() {
            LogUtils.w(logTag, "onDownloadStart:  filter !");
            download.setState(DownloadState.INITIALIZE);

        }

        @Override
        public void onDownloadPause() {
            LogUtils.d(logTag, "onDownloadPause: filter ");
            download.setState(DownloadState.PAUSE);

        }

        @Override
        public void onDownloadStop() {
            LogUtils.w(logTag, "onDownloadStop: filter ");
            // A stop is recorded as PAUSE, the same as a pause. Neither sets the flag, so the
            // service keeps polling.
            download.setState(DownloadState.PAUSE);

        }

        @Override
        public void onDownloadFail() {
            LogUtils.w(logTag, "onDownloadFail: filter " );
            download.setState(DownloadState.FAILED);

            // Removes the partial file and the task, then marks the effect finished so a failure
            // does not hold the service open.
            FileUtils2.deleteFile(download.getFilePath() + download.getFileName());
            DownloadTaskManager.getInstance(getBaseContext()).cancelAndDeleteTask(download);
            effectFinished = true;
            stopIfDone(false);
        }

        @Override
        public void onDownloadProgress(long currentLength, long totalLength, long rate) {
            download.setState(DownloadState.DOWNLOADING);
            download.setDownloadedSize(currentLength);
            download.setTotalSize(totalLength);
            // The percentage is computed in long arithmetic before the cast: 512 of 2048 gives 25.
            // totalLength must be nonzero, because zero makes the division throw.
            download.setProgress((int) (100 * currentLength / totalLength));
            download.setSpeed((int) rate);
            Log.e(logTag, "percent  filter : " + 100 * currentLength / totalLength);
        }
    }

    /**
     * Handles the backing-track task the same way, except that accompany-lyric zips are unpacked
     * before the track counts as finished.
     */
    class Mp3DownloadListener implements DownloadListener {
        private DownloadTask2 download;
        private TinyMp3ItemModel mp3Model;

        public Mp3DownloadListener(DownloadTask2 task, TinyMp3ItemModel mp3Model) {
            this.download = task;
            this.mp3Model = mp3Model;
        }

        @Override
        public void onDownloadFinish(String path) {
            Log.d(logTag, "onDownloadFinish");
            download.setState(DownloadState.FINISHED);
            download.setDownloadedSize(download.getTotalSize());
            download.setProgress(100);
            // The path is set to the downloaded file before any unpacking; prepareMp3Paths runs
            // only after a successful unpack.
            mp3Model.setPath(download.getFilePath() + download.getFileName());

            if (TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC == mp3Model.getGenre()) {
                // Both paths are in the audio directory: the zip under the task's file name, and
                // the output folder under the task title, which is the fileName that downloadMp3
                // passed in.
                final String inPath = FileUtils2.getTinyVideoAudioDir() + download.getFileName();
                final String outPath = FileUtils2.getTinyVideoAudioDir() + download.getTitle();
                TaskExecutor.execute(new ZipExtractTask(inPath, outPath, new ZipExtractTask.ExtractCallback() {
                    @Override
                    public void onFinished(boolean success) {
                        Log.i(logTag, "getCallback: 解压文件 成功？  " + success + "    in = " + inPath + "  out = " + outPath);
                        if (!success) {
                            ToastUtils.getInstance().showError(getBaseContext(), "文件解压失败！");
                        } else {
                            TinyVideoFilterUtils.prepareMp3Paths(mp3Model);
                        }
                        // A failed unpack still finishes the track so the service can stop, but no
                        // preference id is stored.
                        finishMp3(success);
                    }
                }), new Void[0]);
            } else {
                // Tracks outside the accompany-lyric genre need no unpacking and count as saved.
                finishMp3(true);
            }
        }

        /**
         * Shared last step: sets mp3Finished, stores the task's file id under the ad or plain key
         * only when saved, then tries to stop.
         */
        private void finishMp3(boolean saved) {
            mp3Finished = true;
            if (saved) {
                if (fromAd) {
                    PreferenceUtils.setPreMp3IdAdImage(serviceContext, download.getFileId());
                } else {
                    PreferenceUtils.setPreMp3Id(serviceContext, download.getFileId());
                }
            }
            stopIfDone(false);
        }

        @Override
        public void onDownloadStart() {
            download.setState(DownloadState.INITIALIZE);
        }

        @Override
        public void onDownloadPause() {
            Log.d(logTag, "onDownloadPause");
            download.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadStop() {
            Log.d(logTag, "onDownloadStop");
            download.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadFail() {
            Log.d(logTag, "onDownloadFail");
            download.setState(DownloadState.FAILED);
            mp3Finished = true;
            // Passing true stops the service at once, even if a sticker download is still pending.
            // The sticker failure path instead waits for both flags.
            stopIfDone(true);
        }

        @Override
        public void onDownloadProgress(long currentLength, long totalLength, long rate) {
            download.setState(DownloadState.DOWNLOADING);
            download.setDownloadedSize(currentLength);
            download.setTotalSize(totalLength);
            // Same percentage computation as the sticker listener; totalLength must be nonzero.
            download.setProgress((int) (100 * currentLength / totalLength));
            download.setSpeed((int) rate);
            Log.e(logTag, "percent : " + 100 * currentLength / totalLength);
        }
    }

    /**
     * Empty: the work runs from onStart and the download callbacks, not from the worker thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

    }
}
