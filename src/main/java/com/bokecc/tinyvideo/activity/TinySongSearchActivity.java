/*
 * Music search screen for short videos. Text typed into the search box is sent to the server, and
 * the results fill songList, which the row adapter shows. Tapping a row highlights it and posts a
 * message to mp3Handler, which plays a file already stored locally or starts a background
 * download; accompany-lyric songs are downloaded as archives and unzipped before they play. One
 * MediaPlayer, together with playingName, playPosition and isPreparing, is shared by the row
 * clicks, the handler and the download callbacks. The confirm buttons return the chosen song as
 * the activity result, and onStop releases the player.
 */
package com.bokecc.tinyvideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.download.DownloadListener;
import com.bokecc.basic.download.DownloadTask2;
import com.bokecc.basic.download.DownloadTaskManager;
import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.app.MusicMissActivity;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.task.StatsTask;
import com.bokecc.dance.task.ZipExtractTask;
import com.bokecc.dance.interfacepack.ThrottleClickListener;
import com.bokecc.dance.views.ClearableSearchSongEditText;
import com.bokecc.tinyvideo.R;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Holds both the search UI and the single audio player; the player fields below are read and
 * written by click handlers, the message handler and the download listener.
 */
public class TinySongSearchActivity extends BaseActivity {

    @BindView(R.id.tv_back)
    TextView mTvBack;

    @BindView(R.id.tv_feedback)
    TextView mTvFeedback;

    @BindView(R.id.edt_search)
    ClearableSearchSongEditText mEdtSearch;

    @BindView(R.id.rec_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.tv_done)
    TextView mTvDone;

    @BindView(R.id.rl_up_op)
    RelativeLayout mRlUpOp;

    @BindView(R.id.v_bottom)
    View v_bottom;

    @BindView(R.id.iv_play)
    ImageView iv_play;

    @BindView(R.id.ll_top)
    LinearLayout ll_top;

    @BindView(R.id.ll_bottom)
    LinearLayout ll_bottom;

    private LinearLayoutManager layoutManager;

    private TinyMp3ItemModel currentSong;

    private MultipleItemAdapter adapter;

    private Animation waveAnimation;

    /**
     * Raw string extra passed to the adapter as its mode; only the value "1" switches the
     * highlighted row to a single OK button.
     */
    private String isAlbum;

    String logTag = "TinySongSearch";
    // 文字变化时是否触发搜索
    private boolean searchEnabled = true;
    /**
     * Adapter index of the last tapped row, or -1 for none; rows compare their position with it to
     * pick the highlighted layout. It is reset to -1 whenever the player is released by a clear, a
     * new search, onStop or a play error.
     */
    private int playPosition = -1;
    /**
     * initplayMp3UI sets this false on every tap and each onPrepared sets it true; the adapter
     * shows the wave animation while it is false and the play animation once it is true.
     */
    private boolean isPreparing = false;
    /**
     * Intended play state, set by playmp3, by the pause/resume branch and by onPrepared, and
     * cleared by releasePlayer.
     */
    private boolean isPlaying = false;
    // 歌单
    private ArrayList<TinyMp3ItemModel> songList = new ArrayList<>();
    // 当前选中的 songId
    private String currentSongId = "";
    /**
     * At most one player exists, and null means none; playingName and playingPath record what it
     * was last loaded with and are cleared together with it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * An empty value makes playAndStopMp3 build a new player, an equal name toggles pause and
     * resume, and a different name reloads the existing player.
     */
    private String playingName;
    private String playingPath;

    /**
     * Written by checkKeyword only when the box is non-empty, then used by the keyboard search
     * action.
     */
    private String searchKeyword;
    /**
     * Created lazily by showProgressDialog and reused across later downloads.
     */
    private ProgressDialog progressDialog;

    /**
     * what 1 carries a TinyMp3ItemModel to play or download; what -1 stops playback. playmp3 posts
     * exactly one of the two per call, and the handler processes it after the posting click
     * handler has returned.
     */
    public Handler mp3Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A player that is still playing another song is released, so the next play
                    // call builds a new one. A player on the same song is kept, so a later call
                    // with the same name pauses or resumes it.
                    if (mediaPlayer != null) {
                        TinyMp3ItemModel next = (TinyMp3ItemModel) msg.obj;
                        if (mediaPlayer.isPlaying() && (next == null || !TextUtils.equals(next.getName(), playingName))) {
                            releasePlayer();
                        }
                    }
                    TinyMp3ItemModel song = (TinyMp3ItemModel) msg.obj;
                    if (song != null) {
                        String mp3Url = song.getMp3url();
                        // With no URL there is nothing to load or download, so the message is
                        // dropped.
                        if (TextUtils.isEmpty(mp3Url))
                            break;
                        // Ready means the download manager reports the URL key's file as complete
                        // and the expected file, or for the accompany-lyric genre the extracted
                        // entry, exists on disk.
                        if (isSongReady(song)) {
                            String localPath = DownloadTaskManager.getInstance(TinySongSearchActivity.this).getLocalFilePath(UrlUtils.getUrlKey(mp3Url));
                            // For the accompany-lyric genre the local path is set on the song
                            // first, prepareMp3Paths is given that song, and the path it leaves in
                            // getPathYuanChang is the one played.
                            if (song.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                                song.setPath(localPath);
                                TinyVideoFilterUtils.prepareMp3Paths(song);
                                String pathYuanChang = song.getPathYuanChang();
                                playAndStopMp3(song.getName(), 1, pathYuanChang);

                            } else {
                                // Other genres play the downloaded file directly; signal 1 selects
                                // the play branch of playAndStopMp3.
                                playAndStopMp3(song.getName(), 1, localPath);
                            }

                        } else {
                            // 下载
                            if (song.getGenre() != TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                                // Not ready yet: other genres start playing at once with the URL
                                // key as the data source, while the accompany-lyric genre plays
                                // only after its download and extraction finish.
                                playAndStopMp3(song.getName(), 1, UrlUtils.getUrlKey(mp3Url));
                            }
                            try {
                                // The download runs from a background task with isdirectplay
                                // false, so finishing it does not close the screen; for the
                                // accompany-lyric genre the listener plays the extracted track
                                // once unzipped. Scheduling failures are only printed.
                                TaskExecutor.execute(new AsyncTask<TinyMp3ItemModel, Integer, Boolean>() {
                                    @Override
                                    protected Boolean doInBackground(TinyMp3ItemModel... tinyMp3ItemModels) {
                                        TinyMp3ItemModel tinyMp3ItemModel = tinyMp3ItemModels[0];
                                        downloadSong(tinyMp3ItemModel, false);
                                        return null;
                                    }
                                }, song);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case -1:
                    // The name "stop" only has to be non-empty to pass the first check in
                    // playAndStopMp3; signal -1 then releases the player.
                    playAndStopMp3("stop", -1, null);
            }
        }
    };

    /**
     * Set false at the start of each search and true once its response arrives.
     */
    private boolean searchDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiny_song_search);
        ButterKnife.bind(this);
        // The list and adapter must exist before initSearchBox, because the text watcher's
        // empty-text path calls clearSearchResults, which notifies the adapter.
        initSongList();
        initSearchBox();
    }

    private void initSongList() {
        isAlbum = getIntent().getStringExtra("isalbum");
        // The adapter keeps the same ArrayList as songList, so clearing or filling songList and
        // then calling notifyDataSetChanged is how results reach the screen.
        adapter = new MultipleItemAdapter(this, songList);
        layoutManager = new LinearLayoutManager(TinySongSearchActivity.this);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter.setMode(isAlbum);
        mRecyclerView.setAdapter(adapter);
    }

    private void initSearchBox() {
        // A single Animation instance, started on the preparing indicator of whichever row is
        // highlighted.
        waveAnimation = AnimationUtils.loadAnimation(this, R.anim.wave1);
        mEdtSearch.sethint("小视频音乐搜索");
        mEdtSearch.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the clear button follows the text length here; searching is left to
                // afterTextChanged.
                if (s.length() > 0) {
                    mEdtSearch.setClearButtonVisibility(View.VISIBLE);
                } else {
                    mEdtSearch.setClearButtonVisibility(View.GONE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Every non-empty edit sends a new request. Each response replaces the whole list,
                // so the response that arrives last decides what is shown.
                if (s.length() > 0 && searchEnabled){
                    searchSong(s.toString());
                }
                // Empty text stops a playing song, empties the list and hides the bottom bar, the
                // divider and the top panel.
                if (s.length() == 0) {
                    clearSearchResults();
                    ll_bottom.setVisibility(View.GONE);
                    v_bottom.setVisibility(View.GONE);
                    ll_top.setVisibility(View.GONE);
                }
                searchEnabled = true;
            }
        });
        // Pressing the clear button only hides the bottom bar, the divider and the top panel; it
        // does not touch the list.
        mEdtSearch.setOnClearListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_bottom.setVisibility(View.GONE);
                v_bottom.setVisibility(View.GONE);
                ll_top.setVisibility(View.GONE);
            }
        });
        mEdtSearch.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Search key with text searches again and hides the keyboard; with empty text
                // checkKeyword shows a prompt instead. The search action is consumed either way,
                // and any other action is passed on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(checkKeyword()){
                        searchSong(searchKeyword);
                        AppUtils2.hideKeyboard(TinySongSearchActivity.this);
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Returns true and stores the text in searchKeyword when it is non-empty; otherwise it shows a
     * toast and leaves searchKeyword unchanged.
     */
    private boolean checkKeyword() {
        String keyWord = mEdtSearch.getText().toString();
        if (!TextUtils.isEmpty(keyWord)){
            searchKeyword = keyWord;
            return true;
        }else {
            ToastUtils.getInstance().show(this, "请输入搜索内容");
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus is requested each time the screen comes back, so typing can continue without
        // tapping the box.
        mEdtSearch.getEditText().setFocusable(true);
        mEdtSearch.getEditText().requestFocus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen clears the highlight and releases the player, so the next tap always
        // builds a fresh player.
        playPosition = -1;
        releasePlayer();
    }

    @OnClick(R.id.tv_back)
    void onbackClick() {
        onBackPressed();
    }

    @OnClick(R.id.tv_feedback)
    void on_tv_feedback_Click() {
        // Opens the missing-music screen prefilled with the trimmed search text.
        IntentUtils.openMusicMiss(this, mEdtSearch.getText().toString().trim(), MusicMissActivity.FLAG_FROM_TINY);
    }

    @OnClick(R.id.ll_bottom)
    void on_ll_bottom_Click() {
        // Empties the results and shows the top panel instead of the bottom bar; the search
        // callback also comes here when a search returns no songs.
        clearSearchResults();
        ll_bottom.setVisibility(View.GONE);
        v_bottom.setVisibility(View.GONE);
        ll_top.setVisibility(View.VISIBLE);
    }

    private void clearSearchResults() {
        // The player is released with its song name, so the next play call builds a new one.
        if (null != mediaPlayer && mediaPlayer.isPlaying()) {
            releasePlayer();
            playPosition = -1;
        }
        // The list is cleared in place because the adapter holds this same object.
        songList.clear();
        adapter.notifyDataSetChanged();
        mRecyclerView.smoothScrollToPosition(0);
    }

    /**
     * Entry point for row clicks; a null song is ignored here rather than treated as a stop
     * request, as playmp3 would treat it.
     */
    public void onViewClick(TinyMp3ItemModel song, int position) {
        if (null == song) {
            return;
        }
        playmp3(song, position);
    }

    /**
     * The row listeners call initplayMp3UI first, so by the time they reach here playPosition
     * already equals position and the else branch runs, deriving isPlaying from the player's
     * current state. Either way message 1 is posted, and the handler chooses between a new play,
     * pause/resume or a download.
     */
    public void playmp3(TinyMp3ItemModel song, int position) {
        if (null != song) {
            this.currentSong = song;
            // A stats request is sent for every tap, including taps on songs without a URL.
            requestSongStats(song.getId());
            if (TextUtils.isEmpty(song.getMp3url())) {
                return;
            } else if (playPosition != position) {
                isPlaying = true;
                currentSongId = song.getId();
            } else {
                isPlaying = mediaPlayer == null || !mediaPlayer.isPlaying();
            }
            mp3Handler.sendMessage(mp3Handler.obtainMessage(1, song));
        } else {
            currentSong = null;
            mp3Handler.sendMessage(mp3Handler.obtainMessage(-1, null));
        }
    }

    private void requestSongStats(String songId) {
        try {
            // Stats task with a fixed second argument "0"; a failure to schedule it is only
            // printed.
            TaskExecutor.execute(new StatsTask(songId, "0"), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * signal -1 releases the player, 0 pauses it, and any other value plays musicPath under the
     * given name.
     */
    public void playAndStopMp3(String name, int signal, String musicPath) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // The network check comes before the signal switch, so with no network even stop and pause
        // requests return without doing anything.
        if (!NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.getInstance().show(getString(R.string.network_error_please_check), Toast.LENGTH_SHORT);
            return;
        }
        if (signal == -1) {
            try {
                releasePlayer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (signal == 0) {
            try {
                if (mediaPlayer != null) {
                    isPlaying = false;
                    mediaPlayer.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (TextUtils.isEmpty(musicPath)) {
                    return;
                }
                // With no current song name there is no player, so one is built, prepared
                // asynchronously and looped, and it starts in onPrepared.
                if (TextUtils.isEmpty(playingName)) {
                    warnVolumeIfMuted();
                    playingName = name;
                    playingPath = musicPath;
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(musicPath);
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setLooping(true);
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Setting isPreparing true makes the refresh below switch the
                            // highlighted row from the wave animation to the play animation.
                            isPlaying = true;
                            isPreparing = true;
                            adapter.notifyDataSetChanged();
                            mediaPlayer.start();
                        }
                    });
                } else if (playingName.equals(name)) {
                    // Same name: a playing player is paused, and any other state is started again.
                    if (null != mediaPlayer && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        isPlaying = false;
                    } else {
                        mediaPlayer.start();
                        isPlaying = true;
                    }
                } else if (mediaPlayer != null) {
                    // Different name with an existing player: the player is reset and reloaded
                    // with the new path instead of being recreated.
                    warnVolumeIfMuted();
                    playingName = name;
                    playingPath = musicPath;
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(musicPath);
                    mediaPlayer.setLooping(true);
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            isPlaying = true;
                            isPreparing = true;
                            adapter.notifyDataSetChanged();
                            mediaPlayer.start();
                        }
                    });
                }
            } catch (Exception e) {
                // Any failure while loading or toggling releases the player and clears the
                // highlight. The list refresh and the failure toast go through runOnUiThread so
                // they reach the main thread whichever thread called.
                e.printStackTrace();
                releasePlayer();
                playPosition = -1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        ToastUtils.getInstance().show(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                    }
                });
            }
        }
    }

    /**
     * Checks only the music stream; at volume 0 a hint toast is posted one second later on a
     * handler of the calling thread.
     */
    private void warnVolumeIfMuted() {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int musicVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (musicVolume == 0) { // 静音时延迟提示调大音量
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.getInstance().show(getApplicationContext(), "调大音量才能听到声音哦~");
                }
            }, 1000);
        }
    }

    /**
     * Does nothing when there is no player. Clearing playingName here is what makes the next play
     * call create a new player.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            isPlaying = false;
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playingName = null;
            playingPath = null;
        }
    }

    // 搜索音乐
    private void searchSong(String keyword) {
        // The flag is reset before the empty check, so an empty keyword still leaves the search
        // marked as not done.
        searchDone = false;
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // A playing song is released and un-highlighted before the new results replace the list.
        if (null != mediaPlayer && mediaPlayer.isPlaying()) {
            releasePlayer();
            playPosition = -1;
        }
        Call<BaseModel<List<TinyMp3ItemModel>>> call = ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().getTinyVideoSearchSong(keyword);
        call.enqueue(new DnsFallbackCallBack<List<TinyMp3ItemModel>>() {
            @Override
            public void onCResponse(Call<BaseModel<List<TinyMp3ItemModel>>> call, BaseModel<List<TinyMp3ItemModel>> response) {
                searchDone = true;
                songList.clear();   // step 清空 list
                // A null response, null data or an empty list all leave songList empty.
                if (response != null && response.getDatas() != null && response.getDatas().size() > 0){
                    songList.addAll(response.getDatas());
                    LogUtils.logDebug(logTag, "onCResponse:  --更新数据量 -  " + songList.size());
                }
                // No results is handled like a tap on the bottom bar: the list is cleared and the
                // top panel is shown.
                if (songList.size() == 0){
                    on_ll_bottom_Click();
                }else {
                    ll_bottom.setVisibility(View.VISIBLE);
                    v_bottom.setVisibility(View.VISIBLE);
                    ll_top.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onCFailure(Call<BaseModel<List<TinyMp3ItemModel>>> call, Throwable t) {
                // On failure the previous results stay on screen and only a toast is shown.
                hideProgressDialog();
                ToastUtils.getInstance().show(getString(R.string.load_fail), Toast.LENGTH_SHORT);
            }

            @Override
            public void onErrorMessage(String message) {
                LogUtils.logDebug(logTag, "onErrorMessage: --------  " + message);
                hideProgressDialog();
                // The message is passed on to the base callback after logging.
                super.onErrorMessage(message);
            }
        });
    }

    /**
     * Runs before onViewClick on every row tap. Example: tapping row 2 while playPosition is -1
     * sets playPosition to 2 and isPreparing to false, so row 2 shows the wave animation until
     * onPrepared sets isPreparing back to true.
     */
    public void initplayMp3UI(int position) {
        isPreparing = false;
        if (playPosition != position) {
            playPosition = position;
        }
        adapter.notifyDataSetChanged();
    }

    // -------------------------- 提交选择音乐 ---------------------------
    private void submitSelectedSong() {
        // A chosen song is returned only when it has a URL, its file is ready and a local path is
        // known; otherwise a toast is shown or nothing happens.
        if (currentSong != null) {
            if (TextUtils.isEmpty(currentSong.getMp3url()) || !isSongReady(currentSong)) {
                ToastUtils.getInstance().showToast(this, "音频资源正在准备中~");
                return;
            }
            String path = DownloadTaskManager.getInstance(this).getLocalFilePath(UrlUtils.getUrlKey(currentSong.getMp3url()));
            if (TextUtils.isEmpty(path)) {
                return;
            }
            // The returned song carries the local file path set here, with recordmic false.
            currentSong.setPath(path);
            finishWithResult(currentSong, false, currentSong.getId()); // step 返回操作
        } else {
            // With no current song, an empty or "-1" id finishes the screen with a null song,
            // recordmic true and mp3id "0"; the initial empty id qualifies.
            if (TextUtils.isEmpty(currentSongId) || currentSongId.equals("-1")) {
                finishWithResult(null, true, "0");
            }
        }
    }

    /**
     * Two checks must both pass: the download manager reports the URL key's file ready, and the
     * expected file exists in the tiny-video audio directory. For the accompany-lyric genre every
     * ".zip" in the expected path is removed, so a name like "song.zip" is checked as "song", the
     * extracted entry.
     */
    private boolean isSongReady(TinyMp3ItemModel currentSong) {
        if (currentSong == null || TextUtils.isEmpty(currentSong.getMp3url())) {
            return false;
        }
        String mp3Url = currentSong.getMp3url();
        String mp3Name = TinyVideoFilterUtils.buildMp3Name(currentSong);
        String filePath = FileUtils2.getTinyVideoAudioDir() + mp3Name;
        if (currentSong.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
            filePath = filePath.replace(".zip","");
        }
        return DownloadTaskManager.getInstance(this).isLocalFileReady(UrlUtils.getUrlKey(mp3Url)) && FileUtils2.isFileExists(filePath);
    }

    //  ------------------------------  下载 --------------------------
    // step 下载mp3
    private void downloadSong(TinyMp3ItemModel song, final boolean isdirectplay) {
        // With isdirectplay true, a ready song closes the screen at once and a new download shows
        // progress and closes the screen when done; with false, a ready song is left alone. Before
        // downloading, any task record for the same URL key is deleted, as are an older file of
        // the same name and, for the accompany-lyric genre, its extracted directory.
        if (song != null) {
            String mp3Url = song.getMp3url();
            String mp3Name = song.getName();
            String mp3Id = song.getId();
            String tag = song.getTag();
            if (TextUtils.isEmpty(mp3Url)) {
                ToastUtils.getInstance().show(this, "舞曲暂时缺失，会尽快为您补全哦～");
                return;
            }
            // Already downloaded: only the direct-play case has anything left to do.
            if (isSongReady(song)) {
                String path = DownloadTaskManager.getInstance(TinySongSearchActivity.this).getLocalFilePath(UrlUtils.getUrlKey(mp3Url));
                if (!TextUtils.isEmpty(path)) {
                    if (isdirectplay) {
                        song.setPath(path);
                        finishWithResult(song, false, song.getId()); // step 返回操作
                    }
                }
                return;
            }
            if (!NetWorkHelper.isNetworkAvailable(this)) {
                ToastUtils.getInstance().show(getString(R.string.network_error_please_check), Toast.LENGTH_SHORT);
                return;
            }
            // 移除队列中重复的任务
            DownloadTask2 task = DownloadTaskManager.getInstance(this).getTaskByUrl(UrlUtils.getUrlKey(mp3Url));
            if (task != null) { // 清空任务记录
                DownloadTaskManager.getInstance(this).deleteTaskRecord(task);
            }
            LogUtils.logInfo(logTag, "--mp3url-- " + mp3Url);
            if (!TextUtils.isEmpty(mp3Url)) {
                String fileName;
                String[] split = mp3Url.split("/");
                // URLs with more than two '/'-separated parts use the file name built from the
                // song, and the title becomes the part before its first dot, so "x.mp3" gives "x".
                // Shorter URLs use the song name plus the URL's suffix.
                if (split.length > 2) {
                    fileName = TinyVideoFilterUtils.buildMp3Name(song);
                    mp3Name = fileName.substring(0, fileName.indexOf("."));
                } else {
                    fileName = mp3Name + getFileSuffix(mp3Url);
                }
                // An older file of the same name is deleted first, so the download writes a fresh
                // copy.
                if (FileUtils2.isFileExists(FileUtils2.getTinyVideoAudioDir() + fileName)) {
                    FileUtils2.deleteFile(FileUtils2.getTinyVideoAudioDir() + fileName);
                    if (song.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                        // 同时删除去掉 .zip 后缀的解压文件
                        String replaceStr = FileUtils2.getTinyVideoAudioDir() + fileName.replace(".zip", "");
                        if (FileUtils2.isFileExists(replaceStr)) {
                            FileUtils2.deleteDirectory(replaceStr);
                        }
                    }
                }
                task = new DownloadTask2(UrlUtils.getUrlKey(mp3Url), FileUtils2.getTinyVideoAudioDir(), fileName, mp3Name, "TINY_VIDEO", mp3Id, tag);
                // A running task with the same identity has its record deleted before the new one
                // starts.
                if (DownloadTaskManager.getInstance(this).isTaskRunning(task)) {
                    DownloadTaskManager.getInstance(this).deleteTaskRecord(task);
                }
                DownloadTaskManager.getInstance(this).startTask(task, true);
                // The listener is attached after startTask and carries the song and the
                // direct-play flag for its callbacks.
                addListener(task, song, isdirectplay);
            }
        }
    }

    private String getFileSuffix(String mp3Url) {
        // Suffix from the last dot to the end, dot included: "a/b.mp3" gives ".mp3".
        return mp3Url.substring(mp3Url.lastIndexOf("."), mp3Url.length());
    }

    public void addListener(DownloadTask2 task, TinyMp3ItemModel song, boolean isdirectplay) {

        ProgressDownloadListener progressDownloadListener = new ProgressDownloadListener(task, song, isdirectplay);
        // 添加新的下载监听器...
        DownloadTaskManager.getInstance(this)
                .addListener(task, progressDownloadListener);
    }

    /**
     * Callback for one download. It keeps the task's state, size and progress fields up to date,
     * and only when isdirectplay is set does it drive the progress dialog and return the song to
     * the calling screen.
     */
    class ProgressDownloadListener implements DownloadListener {

        private DownloadTask2 task;
        private TinyMp3ItemModel song;
        private boolean isdirectplay;

        public ProgressDownloadListener(DownloadTask2 task, TinyMp3ItemModel song, boolean isdirectplay) {
            this.task = task;
            this.song = song;
            this.isdirectplay = isdirectplay;
        }

        @Override
        public void onDownloadStart() {

            // The dialog starts at 0% only for direct play.
            task.setState(DownloadState.INITIALIZE);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isdirectplay) {
                        showProgressDialog("0%");
                    }
                }
            });
        }

        @Override
        public void onDownloadFinish(String path) {
            Log.d(logTag, "onDownloadFinish");
            task.setState(DownloadState.FINISHED);
            task.setDownloadedSize(task.getTotalSize());
            task.setProgress(100);
            // The song path becomes the task directory plus the file name, which for the
            // accompany-lyric genre is the archive.
            song.setPath(task.getFilePath() + task.getFileName());
            // The archive is unzipped into a folder named after the task title before anything
            // plays. On success the extracted track is played, and for direct play the screen then
            // closes with the song.
            if (song.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                // 解压再播放   压缩文件名称
                final String inPath = FileUtils2.getTinyVideoAudioDir() + task.getFileName();
                final String outPath = FileUtils2.getTinyVideoAudioDir() + task.getTitle();
                TaskExecutor.execute(new ZipExtractTask(inPath, outPath, new ZipExtractTask.ExtractCallback() {
                    @Override
                    public void onFinished(boolean success) {
                        Log.i(logTag, "getCallback: 解压文件 成功？  " + success +
                                "    in = " + inPath +
                                "  out = " + outPath);
                        if (!success) {
                            hideProgressDialog();
                            ToastUtils.getInstance().showToast(TinySongSearchActivity.this, "文件解压失败！");
                        } else {
                            TinyVideoFilterUtils.prepareMp3Paths(song);
                            // Playback starts even without direct play, which is how a tap that
                            // began a background download ends in sound.
                            playAndStopMp3(song.getName(), 1, song.getPathYuanChang());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isdirectplay) {
                                        hideProgressDialog();
                                        finishWithResult(song, false, song.getId()); // step 返回操作
                                    }
                                }
                            });
                        }
                    }
                }), new Void[0]);
            } else {
                // Other genres need no extraction, and only direct play has a follow-up.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isdirectplay) {
                            hideProgressDialog();
                            finishWithResult(song, false, song.getId()); // step 返回操作
                        }
                    }
                });
            }
        }

        @Override
        public void onDownloadProgress(final long downloadedSize, final long totalSize,
                                       final long downloadSpeed) {
            task.setState(DownloadState.DOWNLOADING);
            task.setDownloadedSize(downloadedSize);
            task.setTotalSize(totalSize);
            // Percent uses integer division: 512 of 2048 bytes gives 25.
            task.setProgress((int) (downloadedSize * 100 / totalSize));
            task.setSpeed((int) downloadSpeed);
            Log.e(logTag, "percent : " + downloadedSize * 100 / totalSize);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isdirectplay) {
                        int percent = (int) (downloadedSize * 100 / totalSize);
                        // Clamped to 100 in case the downloaded size exceeds the reported total.
                        if (percent > 100) {
                            percent = 100;
                        }
                        showProgressDialog(percent + "%");
                    }
                }
            });
        }

        @Override
        public void onDownloadFail() {
            Log.d(logTag, "onDownloadFail");
            // The dialog is hidden on failure even if it was never shown, since hideProgressDialog
            // only checks whether a dialog object exists.
            task.setState(DownloadState.FAILED);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                }
            });
        }

        @Override
        public void onDownloadPause() {
            Log.d(logTag, "onDownloadPause");
            task.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadStop() {
            Log.d(logTag, "onDownloadStop");
            // A stop is recorded as the same PAUSE state as a pause.
            task.setState(DownloadState.PAUSE);
        }
    }

    /**
     * Result extras: tinymp3 is the chosen song or null, recordmic tells whether no song was
     * chosen, and mp3id is the song id or "0". The keyboard is hidden before finishing.
     */
    private void finishWithResult(TinyMp3ItemModel selectedSong, boolean recordMic, String mp3id) {
        AppUtils2.hideKeyboard(this);
        Intent intent = new Intent();
        intent.putExtra("tinymp3", selectedSong);
        intent.putExtra("recordmic", recordMic);
        intent.putExtra("mp3id", mp3id);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The first call creates and shows the dialog with an empty title; later calls reuse it,
     * update the text and show it again if it is hidden.
     */
    public void showProgressDialog(String message) {
        if (progressDialog == null)
            progressDialog = ProgressDialog.show(this, "", message);
        else {
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Dismissal is posted 100 ms later on a handler of the calling thread, and the dialog object
     * is kept for reuse.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            }, 100);
        }
    }

    /**
     * 搜索结果列表 Adapter
     */
    class MultipleItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final LayoutInflater inflater;
        /**
         * Same list object as songList, so the activity's edits appear after notifyDataSetChanged.
         */
        private ArrayList<TinyMp3ItemModel> songs;
        /**
         * Copy of the isalbum extra; only "1" selects the OK-button layout for the highlighted
         * row.
         */
        private String mode;

        public MultipleItemAdapter(Context context, ArrayList<TinyMp3ItemModel> dates) {
            this.songs = dates;
            this.inflater = LayoutInflater.from(context);
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(inflater.inflate(R.layout.item_tiny_song, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder basrHolder, final int position) {
            // Every bind sets the title, adding a suffix for the accompany-lyric genre, hides the
            // select icon, then picks the highlighted or the plain layout by comparing position
            // with playPosition.
            final TinyMp3ItemModel song = songs.get(position);
            ItemHolder rightHolder = (ItemHolder) basrHolder;
            String name = song.getName();
            String tag = song.getTag();
            song.getIs_fav();
            if (!TextUtils.isEmpty(name)) {
                if (song.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC){
                    name += "(K歌版)";
                }
                rightHolder.tv_song_title.setText(name);
            } else {
                rightHolder.tv_song_title.setText("");
            }
            // 隐藏选中图标
            rightHolder.iv_song_select.setVisibility(View.GONE);
            // A non-empty tag is written into the description view.
            if (!TextUtils.isEmpty(tag)) {
                rightHolder.tv_song_des.setVisibility(View.GONE);
                rightHolder.tv_song_des.setText(tag);
            } else {
                rightHolder.tv_song_des.setVisibility(View.GONE);
            }

            LogUtils.logInfo(logTag, "--playPosition--" + playPosition + "--position--" + position);
            // Highlighted row: the wave animation while preparing and the animated play icon once
            // prepared, with the highlight color pair on both texts.
            if (playPosition == position) {
                if (!isPreparing) {
                    rightHolder.iv_prepare.setVisibility(View.VISIBLE);
                    rightHolder.iv_play.setVisibility(View.GONE);
                    rightHolder.iv_prepare.startAnimation(waveAnimation);
                    ((AnimationDrawable) rightHolder.iv_play.getDrawable()).stop();
                } else {
                    rightHolder.iv_prepare.setVisibility(View.GONE);
                    rightHolder.iv_play.setVisibility(View.VISIBLE);
                    rightHolder.iv_prepare.clearAnimation();
                    ((AnimationDrawable) rightHolder.iv_play.getDrawable()).start();
                }
                // Mode "1" shows only the OK button; any other value, null included, shows the
                // shoot and example buttons with the divider.
                if (!TextUtils.isEmpty(mode) && "1".equals(mode)){
                    rightHolder.tv_paishe.setVisibility(View.GONE);
                    rightHolder.tv_video_example.setVisibility(View.GONE);
                    rightHolder.tv_ok.setVisibility(View.VISIBLE);
                    rightHolder.v_middle.setVisibility(View.GONE);
                }else {
                    rightHolder.tv_ok.setVisibility(View.GONE);
                    rightHolder.tv_paishe.setVisibility(View.VISIBLE);
                    rightHolder.tv_video_example.setVisibility(View.VISIBLE);
                    rightHolder.v_middle.setVisibility(View.VISIBLE);
                }
                rightHolder.tv_song_title.setTextColor(getResources().getColor(R.color.c_ff5374));
                rightHolder.tv_song_des.setTextColor(getResources().getColor(R.color.c_ffa9b9));
            } else {
                // Other rows hide every action button and indicator and use the normal colors,
                // which resets holders recycled from a highlighted row.
                rightHolder.tv_paishe.setVisibility(View.GONE);
                rightHolder.tv_video_example.setVisibility(View.GONE);
                rightHolder.v_middle.setVisibility(View.GONE);

                ((AnimationDrawable) rightHolder.iv_play.getDrawable()).stop();
                rightHolder.iv_play.setVisibility(View.GONE);
                rightHolder.iv_prepare.setVisibility(View.GONE);
                rightHolder.tv_song_title.setTextColor(getResources().getColor(R.color.c_333333));
                rightHolder.tv_song_des.setTextColor(getResources().getColor(R.color.c_999999));
            }
            // Both submit buttons call submitSelectedSong, which reads currentSong as set by the
            // last tap rather than this row's song.
            rightHolder.tv_paishe.setOnClickListener(new ThrottleClickListener() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    StatisticsUtils.recordEvent(GlobalApplication.getAppContext(), "EVENT_TINY_MP3_LIST_PAISHE");
                    submitSelectedSong();
                }
            });
            rightHolder.tv_ok.setOnClickListener(new ThrottleClickListener() {
                @Override
                public void onClick(View v) {
                    submitSelectedSong();
                }
            });
            rightHolder.tv_video_example.setOnClickListener(new ThrottleClickListener() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    StatisticsUtils.recordEvent(GlobalApplication.getAppContext(), "EVENT_TINY_MP3_LIST_EXAMPLE");
                    // Show type "2" is set on the song before it is passed to the example-video
                    // screen.
                    song.setShowType("2");
                    IntentUtils.openExampleTinyVideo(TinySongSearchActivity.this, song, "音乐页", "扎堆");
                }
            });
            //  播放   暂停
            rightHolder.tv_song_des.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // All four click targets run the same two steps in this order: highlight the
                    // row, then request playback.
                    initplayMp3UI(position);
                    onViewClick(song, position);
                }
            });
            rightHolder.tv_song_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initplayMp3UI(position);
                    onViewClick(song, position);
                }
            });
            rightHolder.iv_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initplayMp3UI(position);
                    onViewClick(song, position);
                }
            });
            rightHolder.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initplayMp3UI(position);
                    onViewClick(song, position);
                }
            });

        }

        /**
         * A single view type; onCreateViewHolder ignores viewType.
         */
        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public int getItemCount() {
            // Counts the activity's songList directly, the same list that songs refers to.
            return songList == null?0:songList.size();
        }

        /**
         * Holder for one song row; the ButterKnife bind call in its constructor fills every field
         * from the inflated row.
         */
        public class ItemHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_song_title)
            TextView tv_song_title;
            @BindView(R.id.tv_bottom_view)
            TextView tv_bottom_view;
            @BindView(R.id.tv_song_des)
            TextView tv_song_des;
            @BindView(R.id.tv_paishe)
            TextView tv_paishe;
            @BindView(R.id.tv_ok)
            TextView tv_ok;
            @BindView(R.id.tv_video_example)
            TextView tv_video_example;
            @BindView(R.id.v_middle)
            View v_middle;
            @BindView(R.id.iv_prepare)
            ImageView iv_prepare;
            @BindView(R.id.iv_play)
            ImageView iv_play;
            @BindView(R.id.rl_item)
            RelativeLayout rl_item;
            @BindView(R.id.iv_song_select)
            ImageView iv_song_select;

            ItemHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

}
