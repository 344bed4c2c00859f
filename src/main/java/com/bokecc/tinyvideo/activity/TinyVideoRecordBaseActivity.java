/*
 * Base activity for a recording screen. It plays a background track, merges that track with the
 * recorded clip, optionally applies a filter composition, saves the result as a draft and then
 * opens the editor. Control runs from mergeAudioVideo to MergeTask and onRecordFinished, then
 * through composeVideo or straight to saveDraft, then SaveDraftTask, publishVideo and finally
 * IntentUtils.openTinyVideoEditor. Shared state includes isMerging, which blocks a second merge;
 * the selected track and filter; and editorHolder, which stays null until initEditor runs and is
 * then handed to the cut and merge helpers. Empty hook methods are called at fixed points in this
 * flow, and prepareStorage clears the working directories before onIntentReceived is called.
 */
package com.bokecc.tinyvideo.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.aliyun.common.utils.FileUtils;
import com.bokecc.basic.dialog.LoadingDialog2;
import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.VideoAudioUtils;
import com.bokecc.basic.utils.AudioConverter;
import com.bokecc.basic.utils.VideoUtil;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.model.DraftsVideoConfig;
import com.bokecc.tinyvideo.utils.TinyVideoSelection;
import com.lansosdk.box.LanSoEditorBox;
import com.lansosdk.videoeditor.SDKFileUtils;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.onVideoEditorProgressListener;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.FirstTakeTinyVideoSrcModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.TinyVideoFilterModel;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import retrofit2.Call;

@Deprecated
public class TinyVideoRecordBaseActivity extends BaseActivity {

    private String TAG = "TinyVideoRecordBase";

    /**
     * Set in MergeTask.onPreExecute and cleared in onMergeFinished; while it is true,
     * mergeAudioVideo ignores further merge requests without any message.
     */
    private boolean isMerging = false;

    /**
     * Both limits are in milliseconds: a 15000 ms cap and a 2000 ms floor.
     */
    public static int MAX_DURATION = 1000 * 15;//最大录制时长
    public static int MIN_DURATION = 1000 * 2;//最小录制时长

    public ActiveModel.Active mActive;

    protected String musicPath;

    protected MediaPlayer mediaPlayer;

    private LoadingDialog2 loadingDialog;

    /**
     * When true, MergeTask merges the full audio file directly instead of calling the audio cut
     * helper first.
     */
    protected boolean useEditorMerge = false;

    /**
     * Null until initEditor runs; MergeTask passes it to both the audio cut and the merge helpers.
     */
    private AudioConverter editorHolder = null;

    protected TinyMp3ItemModel selectedMp3;
    protected TinyVideoFilterModel selectedFilter;
    protected int cameraIndex = -1;
    protected boolean recordEnabled = true;
    protected boolean enableSound = true;
    /**
     * These defaults go into the draft config when no track or filter was chosen;
     * parseSchemeIntent may overwrite mp3Id and launchType from the link.
     */
    protected String mp3Id = "0";
    private String launchType = "0";
    protected String mp3Name = "null";
    protected String filterId = "null";
    /**
     * Set when the custom-scheme link arrived with ACTION_VIEW; onBackPressed combines it with
     * launchType "0" to decide whether to open the main screen.
     */
    private boolean isViewAction = false;
    public String from = "-1";
    public boolean isfromMp3 = false;

    /**
     * Starts at MAX_DURATION and is overwritten in playAudio once a track is prepared.
     */
    public int maxDuration = MAX_DURATION;
    /**
     * Starts true and is cleared only in fetchMp3Info's response handler.
     */
    protected boolean mp3InfoPending = true;

    /**
     * Chooses the merge path in avMerge: the accompaniment-with-lyrics type mixes at volumeRate,
     * and any other type uses the plain merge.
     */
    protected int mp3Type = TinyMp3ItemModel.TYPE_GENRE_MUSIC;
    protected int recordMode = 0;
    protected float volumeRate = 0.8f;

    /**
     * Working paths for composeVideo: an intermediate file in the working video dir and the result
     * in the final dir; a failed composition points composedPath at the intermediate file.
     */
    private String tempComposePath = null;
    private String composedPath = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with unregister in onPause, so the activity receives events only between resume
        // and pause.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 播放音频
     *
     * @param bgMp3Path
     */
    protected void playAudio(final String bgMp3Path) {
        // 播放背景音乐
        if (!TextUtils.isEmpty(bgMp3Path)) {
            // An empty path does nothing. Preparation is asynchronous, so setting the limit,
            // calling the hooks and starting playback all wait for onPrepared.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setLooping(false);
            try {
                mediaPlayer.setDataSource(bgMp3Path);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        try {
                            // The recording limit follows the track length plus 200 ms; for
                            // example, a 12000 ms track gives 12200. onAudioPrepared runs before
                            // playback starts, so it already sees the new limit.
                            maxDuration = mediaPlayer.getDuration() + 200;
                            LogUtils.logInfo(TAG, "onPrepared: " + maxDuration);

                            onAudioPrepared();

                            if (mediaPlayer != null) {
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        LogUtils.logInfo(TAG, "onCompletion: ");
                                        // The end of the background track is handed to
                                        // onAudioCompleted.
                                        TinyVideoRecordBaseActivity.this.onAudioCompleted();
                                    }
                                });
                            }
                            mediaPlayer.start();
                            // Runs right after start(); an IllegalStateException from the player
                            // skips both start and this hook.
                            onAudioStarted();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                // Errors from setDataSource or prepareAsync are only printed; mediaPlayer stays
                // assigned but is never started.
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops and releases the player and clears the field, so a second call does nothing; if stop
     * throws, the error is printed and the field is left set.
     */
    protected void stopAudio() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the dialog on first use; later calls only update the text and show it again if it
     * was dismissed. dismissLoading keeps the instance for reuse.
     */
    protected void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog2.create(this);
            loadingDialog.show();
            loadingDialog.setMessage(msg);
        } else {
            loadingDialog.setMessage(msg);
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void initEditor() {
        // Points the editor library's temporary files at the same directory that MergeTask writes
        // its outputs into.
        LanSoEditorBox.setTempFileDir(FileUtils2.getTinyVideoVideoDir());
        //初始化VE对象.配合setOnProgessListener()接口使用
        editorHolder = new AudioConverter();

        editorHolder.setOnProgessListener(new onVideoEditorProgressListener() {

            @Override
            public void onProgress(VideoEditor v, int percent) {
                LogUtils.logInfo("正在合成视频..." + String.valueOf(percent) + "%");
                // Every progress callback shows the loading dialog again with a fixed message; the
                // percentage only goes to the log.
                showLoading("正在合成视频...");
            }
        });
    }

    /**
     * Checks the video first, then the audio. A missing file shows a toast and starts no task, and
     * a merge already in progress makes the call do nothing.
     */
    protected void mergeAudioVideo(final String localAudioPath, final String localVideoPath, final long audioStartMs) {
        if (!FileUtils2.isFileExists(localVideoPath)) {
            Toast.makeText(this, R.string.megre_video_error, Toast.LENGTH_SHORT).show();
        } else if (!FileUtils2.isFileExists(localAudioPath)) {
            Toast.makeText(this, R.string.megre_audio_error, Toast.LENGTH_SHORT).show();
        } else if (!isMerging) {
            new MergeTask(localAudioPath, localVideoPath, audioStartMs).execute();
        }
    }

    /**
     * Returns the helper's result code, and MergeTask treats 0 as success. Only the lyric type
     * uses ve and volume; the other branch uses editorHolder and ignores volume.
     */
    protected int avMerge(VideoEditor ve, String localVideoPath, String inputAACPath, String outputVideoPath, float volume) {
        int avMergeResult;
        if (mp3Type == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
            Log.d(TAG, "avMerge: ------ volume rate = " + volume);
            avMergeResult = VideoAudioUtils.mergeWithVolume(getApplication(), ve, localVideoPath, inputAACPath, outputVideoPath, volume);
        } else {
            avMergeResult = VideoAudioUtils.mergeVideoAudio(getApplication(), editorHolder, localVideoPath, inputAACPath, outputVideoPath);
        }
        return avMergeResult;
    }

    protected void onRecordFinished(final String outputPath) {
        // After 300 ms the preview and UI hooks are called with true, whether or not the draft
        // steps below succeed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onPreviewChanged(true);
                onUiReady(true);
            }
        }, 300);

        showLoading("正在合成视频...");

        // With no filter, or with filter id "0", the clip is saved as it is; otherwise
        // composeVideo applies the filter first and repeats the same checks on its output.
        if (selectedFilter == null || selectedFilter.getId().equals("0")) {
            if (!TextUtils.isEmpty(outputPath)) {
                File file = new File(outputPath);

                if (file.exists()) {
                    // A zero-length file fails the check below, which dismisses the dialog and
                    // shows a retry toast.
                    scanMedia(outputPath);
                    if (file.exists() && file.length() > 0) {
                        StatisticsUtils.recordEvent(this, "EVENT_TINY_VIDEO_RECORD_CAMERAINDEX", "" + cameraIndex);
                        saveDraft(outputPath);
                    } else {
                        dismissLoading();
                        ToastUtils.getInstance().show(this, "录制视频失败，请重新录制");
                    }
                } else {
                    dismissLoading();
                }

            } else {
                dismissLoading();
            }
        } else {
            composeVideo(outputPath);
        }
    }

    private void saveDraft(String path) {
        //创建草稿目录
        File file = new File(FileUtils2.getDraftsDir());
        if (!file.exists()) {
            // Created here because SaveDraftTask writes both the video copy and its config file
            // into this directory.
            file.mkdirs();
        }
        // Stores "0" when no filter or filter "0" is selected, so the draft records the clip as
        // unfiltered.
        filterId = (selectedFilter != null && !selectedFilter.getId().equals("0")) ? selectedFilter.getId() : "0";
        // The copy and the config write happen in SaveDraftTask.doInBackground, and the result
        // continues in onDraftSaved.
        TaskExecutor.execute(new SaveDraftTask(mp3Name, mp3Id, filterId, path), new Void[]{});
    }

    /**
     * Empty hook, called with true after recording finishes and immediately after a failed merge.
     */
    protected void onPreviewChanged(boolean avaiable) {

    }

    /**
     * Empty hook, called with true at the same two points as onPreviewChanged.
     */
    protected void onUiReady(boolean ready) {

    }

    /**
     * Empty hook, called with the launch intent once PrepareStorageTask has cleared the working
     * directories.
     */
    protected void onIntentReceived(Intent intent) {

    }

    /**
     * Empty hook, called with the fetched model when fetchMp3Info gets a response.
     */
    protected void onMp3Loaded(TinyMp3ItemModel model) {

    }

    //更新android媒体库，使其在手机上能更快查询到
    private void scanMedia(String videoPath) {
        // The one-element array lets the anonymous client reach the connection that is created
        // after it, so onScanCompleted can disconnect it.
        final MediaScanConnection[] holder = new MediaScanConnection[1];
        holder[0] = new MediaScanConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                holder[0].disconnect();
            }
        }, videoPath);
        holder[0].connect();
    }

    /**
     * Empty hook, called right after the background track starts playing.
     */
    protected void onAudioStarted() {
    }

    /**
     * The single empty string argument is never read by PrepareStorageTask.
     */
    protected void prepareStorage() {
        //删除缓存文件
        TaskExecutor.execute(new PrepareStorageTask(), new String[]{""});

    }

    /**
     * Returns the suffix from the last dot, dot included; for example, "/music/a.mp3" gives
     * ".mp3". A path with no dot makes lastIndexOf return -1, and substring then throws
     * StringIndexOutOfBoundsException.
     */
    private String getFileExtension(String filePath) {
        return filePath.substring((filePath.lastIndexOf(".")), filePath.length());
    }

    /**
     * Acts only when the intent scheme equals the app's scheme string resource. It reads type,
     * mp3id, activity_id and activity_name from the link, and missing parameters come back as
     * null. Any exception is printed and the link is otherwise ignored.
     */
    protected void parseSchemeIntent() {
        try {
            String scheme = getIntent().getScheme();
            String customScheme = getResources().getString(R.string.tangdouscheme);
            if (!TextUtils.isEmpty(scheme) && scheme.equals(customScheme)) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    launchType = uri.getQueryParameter("type");
                    mp3Id = uri.getQueryParameter("mp3id");
                    mActive = new ActiveModel.Active();
                    mActive.id = uri.getQueryParameter("activity_id");
                    mActive.name = uri.getQueryParameter("activity_name");
                    // Runs after the assignments above because the request uses the mp3Id just
                    // read.
                    fetchMp3Info();
                    if ("android.intent.action.VIEW".equals(getIntent().getAction())) {
                        isViewAction = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchMp3Info() {
        // Asks the server for the track named by mp3Id. A response replaces selectedMp3, clears
        // mp3InfoPending and calls onMp3Loaded, while onCFailure does nothing.
        ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().lite_mp3_info(mp3Id, "")
                .enqueue(new DnsFallbackCallBack<TinyMp3ItemModel>() {
                    @Override
                    public void onCResponse(Call<BaseModel<TinyMp3ItemModel>> call, BaseModel<TinyMp3ItemModel> response) {
                        selectedMp3 = response.getDatas();
                        mp3InfoPending = false;
                        onMp3Loaded(selectedMp3);
                    }

                    @Override
                    public void onCFailure(Call<BaseModel<TinyMp3ItemModel>> call, Throwable t) {

                    }

                    @Override
                    public void onErrorMessage(String message) {
                        super.onErrorMessage(message);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Opens the main screen first only for ACTION_VIEW links with type "0"; every path then
        // finishes the activity.
        if (isViewAction && !TextUtils.isEmpty(launchType) && launchType.equals("0")) {
            IntentUtils.openMainActivityForScheme(this, isViewAction);
        }
        finish();
    }

    protected void openPage(String value) {
        IntentUtils.openWebView(this, "", value, "");
    }

    protected void onAudioCompleted() {

    }

    protected void onAudioPrepared() {

    }

    /**
     * Both target names are new .mp4 paths. On failure the intermediate file stands in as the
     * result; on success it is deleted.
     */
    private void composeVideo(String videoPath) {
        tempComposePath = SDKFileUtils.newFilePath(FileUtils2.getTinyVideoVideoDir(), ".mp4");
        composedPath = SDKFileUtils.newFilePath(FileUtils2.getTinyVideoFinalDir(), ".mp4");

        TinyVideoFilterUtils.executeDrawPad(this, videoPath, selectedFilter.getCompose_type(), selectedFilter.getMask(), selectedFilter.getVideo(),
                tempComposePath, composedPath, selectedFilter, new TinyVideoFilterUtils.ResultCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (!success) {
                            //如果失败则将合成前文件的路径赋给合成后文件
                            composedPath = tempComposePath;
                        } else {
                            SDKFileUtils.deleteFile(tempComposePath);
                        }

                        // Same checks as the unfiltered branch of onRecordFinished: a missing or
                        // empty file dismisses the dialog, otherwise the file is scanned and saved
                        // as a draft.
                        if (!TextUtils.isEmpty(composedPath)) {
                            File file = new File(composedPath);
                            if (file.exists()) {
                                scanMedia(composedPath);
                                if (file.exists() && file.length() > 0) {
                                    StatisticsUtils.recordEvent(TinyVideoRecordBaseActivity.this, "EVENT_TINY_VIDEO_RECORD_CAMERAINDEX", "" + cameraIndex);
                                    saveDraft(composedPath);
                                } else {
                                    dismissLoading();
                                    ToastUtils.getInstance().show(TinyVideoRecordBaseActivity.this, "录制视频失败，请重新录制");
                                }
                            } else {
                                dismissLoading();
                            }
                        } else {
                            dismissLoading();
                        }
                    }
                }, null);
    }

    /**
     * Shows a toast and stops if VideoUtil rejects the file; otherwise it collects cover frames
     * into frames and opens the editor when the helper reports it has finished. hasEffect receives
     * SaveDraftTask's videoType and fromMp3 receives its mp3Source.
     */
    private void publishVideo(final String outputPath, final String effectId, final String defaultEffect,
                              final String hasEffect, final String fromMp3) {
        final ArrayList<String> frames = new ArrayList<>();
        if (VideoUtil.isInvalidVideo(outputPath)) {
            ToastUtils.getInstance().show(this, "文件太小或合成失败，请重新点击下一步！");
            dismissLoading();
        } else {
            TinyVideoFilterUtils.getCoverBitmapList(this, outputPath, frames, new TinyVideoFilterUtils.CoverCallback() {
                @Override
                public void onBitmap(Bitmap drawble) {

                }

                @Override
                public void onFinished() {
                    dismissLoading();

                    // A missing track is replaced by a placeholder with id "0" and name "null",
                    // matching the defaults used in draft configs.
                    if (selectedMp3 == null) {
                        selectedMp3 = new TinyMp3ItemModel();
                        selectedMp3.setId("0");
                        selectedMp3.setName("null");
                    }

                    IntentUtils.openTinyVideoEditor(TinyVideoRecordBaseActivity.this, outputPath, selectedMp3, effectId, frames, defaultEffect, false, hasEffect, fromMp3, mActive);
                }
            });
        }
    }

    /**
     * Clears the working video and final directories in doInBackground, then calls
     * onIntentReceived from onPostExecute.
     */
    class PrepareStorageTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            return prepareDirs(params);
        }


        @Override
        protected void onPostExecute(Boolean result) {
            onStorageReady(result);
        }


        protected Boolean prepareDirs(String... params) {

            try {
                // Errors while clearing are swallowed and the result is always true, so
                // onIntentReceived runs in every case.
                FileUtils2.clearDirectory(FileUtils2.getTinyVideoVideoDir());
                FileUtils2.clearDirectory(FileUtils2.getTinyVideoFinalDir());
            } catch (Exception e) {

            }

            return true;
        }

        protected void onStorageReady(Boolean result) {
            super.onPostExecute(result);

            TinyVideoRecordBaseActivity.this.onIntentReceived(getIntent());
            return;
        }
    }

    ;

    /**
     * Scanner connection that holds one path and scans it once the service binds.
     */
    class MediaScanConnection extends MediaScannerConnection {
        private final String scanPath;

        MediaScanConnection(Context context, MediaScannerConnectionClient client, final String path) {
            super(context, client);
            scanPath = path;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            super.onServiceConnected(className, service);
            // Scanning starts only once the scanner service is bound; completion is reported to
            // the client.
            scanFile(scanPath, "video/avc");
        }
    }

    /**********************************************************
     *
     * 保存草稿
     */
    protected class SaveDraftTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * mp3Name and mp3Id shadow the activity fields of the same names, so the task uses its
         * constructor values. videoType stays "-1" unless an effect id is set.
         */
        private String mp3Name = null, mp3Id = null, effectId = null, sourcePath = null, outputPath = null, videoType = "-1", mp3Source = "0", defaultEffect = FirstTakeTinyVideoSrcModel.TYPE_DEFAULT_NO;

        protected SaveDraftTask(final String mp3Name, final String mp3Id, final String effectId, final String sourcePath) {
            this.mp3Name = mp3Name;
            this.mp3Id = mp3Id;
            this.effectId = effectId;
            this.sourcePath = sourcePath;
        }

        @Override
        protected void onPreExecute() {
        }

        @NonNull
        @Override
        protected Boolean doInBackground(Void... voids) {
            return saveDraftConfig(voids);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onDraftSaved(aBoolean);
        }


        @NonNull
        protected Boolean saveDraftConfig(Void... voids) {
            boolean success = false;
            try {
                if (TextUtils.isEmpty(sourcePath)) {
                    return false;
                }
                // Two separate 0–999 values joined as text; for example, 42 and 7 give "427". The
                // same tag names both the video copy and its config file, which keeps the two
                // paired.
                final String rand = String.valueOf(new Random().nextInt(1000)) + String.valueOf(new Random().nextInt(1000));
                defaultEffect = FirstTakeTinyVideoSrcModel.TYPE_DEFAULT_NO;
                // defaultEffect becomes YES only when both global selections exist and their ids
                // equal this activity's selected filter and track ids.
                if (TinyVideoSelection.selectedFilter != null && TinyVideoSelection.selectedMp3 != null) {
                    if (selectedFilter != null && selectedMp3 != null && TinyVideoSelection.selectedFilter.getId().equals(selectedFilter.getId()) && TinyVideoSelection.selectedMp3.getId().equals(selectedMp3.getId())) {
                        defaultEffect = FirstTakeTinyVideoSrcModel.TYPE_DEFAULT_YES;
                    }
                }

                if (!TextUtils.isEmpty(effectId) && !"0".equals(effectId)) {
                    videoType = "1";
                }
                LogUtils.logDebug(TAG, "doInBackground: ----  defaultFilter = " + defaultEffect);

                outputPath = FileUtils2.getDraftsDir() + "smallvideo--" + rand + ".mp4";
                FileUtils2.copyFile(sourcePath, outputPath);
                DraftsVideoConfig draftsVideoConfig = new DraftsVideoConfig();
                draftsVideoConfig.setMp3name(mp3Name);
                draftsVideoConfig.setMp3id(mp3Id);
                draftsVideoConfig.setFrom(from);
                draftsVideoConfig.setEffectid(effectId);
                draftsVideoConfig.setType(videoType);
                draftsVideoConfig.setDefaultEffect(defaultEffect);
                // Stores the text "true" or "false".
                draftsVideoConfig.setIsfrommp3(isfromMp3 ? "true" : "" + isfromMp3);
                draftsVideoConfig.setFromType(PreferenceUtils.getTinyFromType(TinyVideoRecordBaseActivity.this));
                //创建草稿数据对象文件
                String draftConfigPath = FileUtils2.getDraftsDir() + ".smallvideo--" + rand + ".txt";
                File configFile = new File(draftConfigPath);
                final String configStr = DraftsVideoConfig.toJsonString(draftsVideoConfig);
                FileUtils.writeStringToFile(configFile, configStr);
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return success;
        }

        protected void onDraftSaved(Boolean result) {

            if (result) {
                // Publishes the copy in the drafts directory, not the source path.
                publishVideo(outputPath, effectId, defaultEffect, videoType, mp3Source);
            } else {
                dismissLoading();
                ToastUtils.getInstance().show("录制失败，请重新录制");
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

    /**
     * Raw AsyncTask: doInBackground returns the Integer from mergeInBackground, and onPostExecute
     * casts it back.
     */
    public class MergeTask extends AsyncTask {

        private String tempAacPath = null;
        private String audioPath;
        private String videoPath;
        private long audioStartMs;
        private String randomTag;
        private String outputVideoPath;

        public MergeTask(String audioPath, String videoPath, long audioStartMs) {
            // Double slashes in both paths are collapsed to one before use.
            this.audioPath = audioPath.replace("//", "/");
            this.videoPath = videoPath.replace("//", "/");
            this.audioStartMs = audioStartMs;
            // The output file and the cut-audio file share this tag in the working video dir; the
            // cut file keeps the source audio's extension via getFileExtension.
            randomTag = String.valueOf(new Random().nextInt(1000)) + String.valueOf(new Random().nextInt(1000));
            // 生成结果文件路径
            outputVideoPath = FileUtils2.getTinyVideoVideoDir() + randomTag + ".mp4";

            tempAacPath = FileUtils2.getTinyVideoVideoDir() + randomTag + getFileExtension(audioPath);
        }

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute: 开始合成音视频");

            isMerging = true;

            showLoading("合成视频");

            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return mergeInBackground(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onMergeFinished((Integer) o);
        }

        protected synchronized Integer mergeInBackground(Object... objects) {
            // Stays -1 when the cut helper returns non-zero, and onMergeFinished treats that like
            // any other non-zero code, as a failure.
            int mergeResult = -1;
            // The cut path calls cutAudio with 0 and audioStartMs converted to seconds; for
            // example, 8500 ms becomes 8.5.
            if (useEditorMerge) {
                mergeResult = avMerge(editorHolder, videoPath, audioPath, outputVideoPath, volumeRate);
            } else {
                //截取音频
                int cutResult = VideoAudioUtils.cutAudio(getApplication(), editorHolder, audioPath, tempAacPath, 0, (audioStartMs * 1.0f / 1000));

                //将音频和视频结合
                if (cutResult == 0) {
                    LogUtils.logInfo(TAG, "tempaacpath---" + tempAacPath);
                    LogUtils.logInfo(TAG, "audioPath---" + audioPath);
                    // If the cut reported success but left no file, the uncut audio is merged
                    // instead.
                    if (FileUtils2.isFileExists(tempAacPath)) {

                        mergeResult = avMerge(editorHolder, videoPath, tempAacPath, outputVideoPath, volumeRate);
                    } else {
                        mergeResult = avMerge(editorHolder, videoPath, audioPath, outputVideoPath, volumeRate);
                    }

                }
            }

            return mergeResult;
        }

        protected void onMergeFinished(Integer result) {
            super.onPostExecute(result);

            Log.i(TAG, "onPreExecute: 合成音视频文件结束" + result);

            // Cleared before the result is checked, so a new merge can start after either success
            // or failure.
            isMerging = false;

            // On failure the recorded clip is kept and the UI hooks are called at once, without
            // the 300 ms delay used in onRecordFinished.
            if (result != 0) {
                onPreviewChanged(true);
                onUiReady(true);
                dismissLoading();
                ToastUtils.getInstance().show(TinyVideoRecordBaseActivity.this, "录制视频失败，请重新录制");
                return;
            }

            // The recorded input is deleted only after a successful merge; onRecordFinished only
            // dismisses the dialog when the output file does not exist.
            FileUtils2.deleteFile(videoPath);

            onRecordFinished(outputVideoPath);
        }
    }

}
