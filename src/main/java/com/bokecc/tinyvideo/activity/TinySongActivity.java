/*
 * Lets the user pick background music for a short video. It fetches category tabs from the server
 * into a shared list that backs a tab strip and a pager of song fragments, previews tapped songs
 * with an IjkMediaPlayer, and returns the chosen song to the caller through setResult. Fragments
 * report taps through onViewClick and onFinish. A tap goes through playmp3 to mp3Handler, which
 * either plays a local copy or streams the URL while DownloadTaskManager fetches the file in the
 * background; accompany-lyric songs arrive as zips that are extracted before they play or are
 * returned. Playback state is shared by the lifecycle callbacks, the phone-state listener and the
 * download callbacks.
 */
package com.bokecc.tinyvideo.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.download.DownloadListener;
import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.download.DownloadTask2;
import com.bokecc.basic.download.DownloadTaskManager;
import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.task.StatsTask;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.task.ZipExtractTask;
import com.bokecc.dance.views.CustomViewPager;
import com.bokecc.dance.views.PagerSlidingTabStrip;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.adapter.TinySongAdapter;
import com.bokecc.tinyvideo.fragment.TinyVideoSongFragment;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.TinySong;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Serves as the Callbacks target for TinyVideoSongFragment, so song taps and the fragments'
 * confirm action arrive through onViewClick and onFinish.
 */
public class TinySongActivity extends BaseActivity implements TinyVideoSongFragment.Callbacks {
    @Nullable
    @BindView(R.id.tv_back)
    TextView tv_back;
    @Nullable
    @BindView(R.id.tv_done)
    TextView tv_done;
    @Nullable
    @BindView(R.id.tv_mic)
    TextView tv_mic;
    @Nullable
    @BindView(R.id.tv_mic_desc)
    TextView tv_mic_desc;
    @Nullable
    @BindView(R.id.ll_search_song)
    LinearLayout mSearchSong;
    @Nullable
    @BindView(R.id.rl_mic)
    RelativeLayout rl_mic;
    @Nullable
    @BindView(R.id.iv_mic)
    ImageView iv_mic;
    @Nullable
    @BindView(R.id.iv_play)
    ImageView iv_play;
    @BindView(R.id.tv_paishe)
    TextView tv_paishe;
    @BindView(R.id.layout_tiny_song)
    RelativeLayout mLayoutTinySong;
    @BindView(R.id.iv_genre)
    ImageView mIvGenre;
    private TinySongAdapter songAdapter;
    private PagerSlidingTabStrip tabStrip;
    private CustomViewPager viewPager;
    private AnimationDrawable micAnimation;
    /**
     * Created on first use by showProgressDialog and reused afterwards, so only one dialog
     * instance is ever shown.
     */
    private ProgressDialog progressDialog;
    /**
     * Set while a tab request is in flight so loadSongTabs never queues a second one; each of the
     * three response callbacks clears it.
     */
    private boolean isLoading = false;
    /**
     * Seeded from PreferenceUtils in initListeners and set once the genre hint icon has been
     * placed; the true value is also written back to preferences, so the hint is placed only once.
     */
    private boolean genreShown = false;
    /**
     * Id of the selected song, where empty or "-1" means no song (the mic option). It is replaced
     * by the "mp3id" extra in initListeners and by playmp3 on a new tap.
     */
    private String mp3Id = "";
    /**
     * "1" switches to album mode: the mic row is hidden, and the value goes to the adapter and the
     * tab request. onCreate overwrites it with the "isalbum" extra, so it can be null, which the
     * checks in initTabs treat as non-album.
     */
    private String isAlbum = "0";
    /**
     * playAndStopMp3 does nothing while this is false, so no playback starts between onPause and
     * onResume.
     */
    private boolean isResumed;
    /**
     * Name of the track loaded into player. Null or empty makes playAndStopMp3 build a new player,
     * an equal name toggles pause and resume, and a different name reuses the player through
     * reset.
     */
    private String currentMp3Name;
    /**
     * Path or URL given to player for currentMp3Name; it is kept so the search button and the
     * phone listener can pass it back when pausing or resuming.
     */
    private String currentMp3Path;
    private PhoneCallListener phoneListener;
    private IjkMediaPlayer player;
    /**
     * Set only when pausePlayer actually paused a playing player, so onResume restarts just what
     * onPause stopped.
     */
    private boolean wasPaused = false;
    /**
     * The same list instance is given to TinySongAdapter, so tabs change by mutating this list in
     * place and then notifying the strip and the adapter.
     */
    private ArrayList<TinySong> songs = new ArrayList<TinySong>();
    /**
     * Last song passed to playmp3, and the one confirmSelection returns; null means nothing is
     * selected or the mic was chosen.
     */
    private TinyMp3ItemModel currentModel;
    /**
     * Compared with the position passed to playmp3 to tell a repeat tap from a new selection;
     * onDestroy resets it to -1.
     */
    private int currentPosition = -1;
    /**
     * Whether preview audio is meant to be playing. It is set when playback starts or resumes and
     * cleared on pause, stop or a playback failure.
     */
    private boolean playing = false;
    /**
     * Queues playback requests on the main looper, since the handler is built with the activity.
     * What 1 carries a TinyMp3ItemModel to play, and what -1 stops and releases the player.
     */
    public Handler mp3Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Only a playing player is stopped. A paused player is kept, so the calls
                    // below either resume it (same name) or reset it for the new song.
                    if (player != null && player.isPlaying()) {
                        stopPlayer();
                    }
                    TinyMp3ItemModel model = (TinyMp3ItemModel) msg.obj;
                    if (model != null) {
                        String mp3url = model.getMp3url();
                        if (!TextUtils.isEmpty(mp3url)) {
                            // A local copy exists, so nothing is downloaded. An accompany-lyric
                            // song first gets its extracted file paths filled in by
                            // prepareMp3Paths and then plays the getPathYuanChang file; other
                            // songs play the downloaded file directly.
                            if (isMp3Ready(model)) {
                                String localPath = DownloadTaskManager.getInstance(TinySongActivity.this).getLocalFilePath(UrlUtils.getFullUrl(mp3url));
                                if(model.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC){
                                    model.setPath(localPath);
                                    TinyVideoFilterUtils.prepareMp3Paths(model);
                                    playAndStopMp3(model.getName(), 1, model.getPathYuanChang());
                                }else {
                                    playAndStopMp3(model.getName(), 1, localPath);
                                }
                            } else {
                                // Plain songs start streaming from the full URL at once.
                                // Accompany-lyric songs are zips and stay silent until
                                // DownloadCallback has extracted them and started playback.
                                if(model.getGenre() != TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC){
                                    playAndStopMp3(model.getName(), 1, UrlUtils.getFullUrl(mp3url));
                                }
                                try {
                                    // The download runs on an AsyncTask with needFinish false, so
                                    // it only caches the file and never closes the screen. An
                                    // exception while scheduling it is printed and dropped.
                                    TaskExecutor.execute(new AsyncTask<TinyMp3ItemModel, Boolean, TinyMp3ItemModel>() {
                                        @Override
                                        protected TinyMp3ItemModel doInBackground(TinyMp3ItemModel... params) {
                                            return downloadModel(params);
                                        }

                                        protected TinyMp3ItemModel downloadModel(TinyMp3ItemModel... params) {
                                            TinyMp3ItemModel model = params[0];
                                            downloadAndPlay(model, false);
                                            return null;
                                        }

                                    }, new TinyMp3ItemModel[]{model});
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                    break;
                case -1:
                    // The name "stop" only serves to pass the empty-name check in playAndStopMp3;
                    // type -1 is what releases the player.
                    playAndStopMp3("stop", -1, null);
                    break;
                default:

                    break;
            }
        }
    };
    /**
     * Filled by parseSchemeIntent and read by onBackPressed. schemeType starts as "0" and can
     * become null when the link carries no type parameter.
     */
    private boolean launchedFromScheme = false;
    private String schemeType = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiny_song);
        ButterKnife.bind(this);
        this.isAlbum = getIntent().getStringExtra("isalbum");
        // Must run before initTabs. The offline placeholder tab has to be in songs before the
        // adapter is built and the single-tab check runs.
        addOfflineCacheTab();
        initTabs();
        // Cache trimming is deferred 500 ms on the main looper instead of running inside onCreate.
        scheduleTrimCache();
        // Must follow initTabs. It calls loadSongTabs, which refreshes tabStrip and
        // songAdapter.
        initListeners();
        // Registered here and unregistered in onDestroy by canclePhoneListener.
        createPhoneListener();
        parseSchemeIntent();
    }

    private void initTabs() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setCustomTabView(R.layout.tab_img_text_layout);
        viewPager = (CustomViewPager) findViewById(R.id.view_pager);
        songAdapter = new TinySongAdapter(getSupportFragmentManager(), songs);
        songAdapter.setIsAlbum(isAlbum);
        viewPager.setAdapter(songAdapter);
        viewPager.setScroll(false);
        // 4 dp converted to pixels for the current density, for example 12 px at density 3.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        // Keeps up to four pages on each side of the current one alive, so their fragments are not
        // destroyed while the user moves between nearby tabs.
        viewPager.setOffscreenPageLimit(4);
        tabStrip.setViewPager(viewPager);
        styleTabs();
        //添加单个的处理，单个默认直接显示
        if (songs != null && songs.size() == 1) {
            findViewById(R.id.tab).setVisibility(View.GONE);
            mSearchSong.setVisibility(View.GONE);
        }

        tabStrip.setTabOnClick(new PagerSlidingTabStrip.TabClickListener() {
            @Override
            public void onTabClick(int position) {
            }
        });
        // The strip reports the selected tab's left and right edges. For the tab with id "8", when
        // the hint has not been shown yet, the genre icon goes just below the strip (window y plus
        // visible height) and is centred on the tab. For example, left 100, right 300 and icon
        // width 40 give a left margin of 200 - 20 = 180. Any other case hides the icon.
        tabStrip.setTabCurPosition(new PagerSlidingTabStrip.TabPositionListener() {
            @Override
            public void onTabPosition(int position, float left, float right) {
                LogUtils.debug("TinySongActivity", "position:  " + position + " left - " + left + "   right = " + right);
                if (!genreShown && songs.get(position).getId().equals("8")) {
                    int[] location = new int[2];
                    tabStrip.getLocationInWindow(location);
                    //获取当前标签内容实际高度
                    Rect rect = new Rect();
                    tabStrip.getLocalVisibleRect(rect);
                    //获取类型图标实际宽度
                    Rect rectGenre = new Rect();
                    mIvGenre.getLocalVisibleRect(rectGenre);
                    RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) mIvGenre.getLayoutParams();
                    headParams.topMargin = location[1] + rect.height();
                    headParams.leftMargin = (int) ((left + right) / 2 - rectGenre.width() / 2);
                    mIvGenre.setLayoutParams(headParams);
                    genreVisibility(View.VISIBLE);
                    genreShown = true;
                    // Persisted so that initListeners reads true on the next launch and the hint
                    // is not placed again.
                    PreferenceUtils.setTinySongGenre(TinySongActivity.this, true);
                } else {
                    genreVisibility(View.INVISIBLE);
                }

            }
        });
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.i("TinySongActivity", "onPageScrolled: " + position);
            }

            @Override
            public void onPageSelected(int position) {
                Log.i("TinySongActivity", "onPageSelected: " + position);
                // Switching pages stops any preview, because a null model sends the stop message.
                // It then resets playback state on the newly selected fragment and on the
                // adapter's current fragment.
                playmp3(null, 0);
                ((TinyVideoSongFragment) songAdapter.getItem(position)).resetPlayback();
                songAdapter.getCurrentFragment().resetPlayback();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Album mode hides the mic option and its divider, leaving song selection only.
        if (!TextUtils.isEmpty(isAlbum) && "1".equals(isAlbum)) {
            rl_mic.setVisibility(View.GONE);
            findViewById(R.id.v_middle_line).setVisibility(View.GONE);
        }
    }

    public void genreVisibility(int visibility) {
        mIvGenre.setVisibility(visibility);
    }

    /**
     * Runs only while the list is still empty and the device is offline. It adds a placeholder tab
     * with id "-2" so the pager has one page; a later successful tab request replaces it.
     */
    private void addOfflineCacheTab() {
        if (songs != null && songs.size() == 0 && !NetWorkHelper.isNetworkConnected(getApplicationContext())) {
            TinySong song = new TinySong();
            song.setName("缓存");
            song.setId("-2");
            songs.add(song);
        }
    }

    /**
     * Requests the category tabs for the current album mode. On success with data, the list is
     * cleared and refilled in place, which removes any offline placeholder, and both the strip and
     * the adapter are told to redraw. A response without data leaves the tabs unchanged.
     */
    private void loadSongTabs() {
        if (!isLoading) {
            isLoading = true;
            Call<BaseModel<List<TinySong>>> tabCall = ApiClient.getInstance(RpcHelper.getBaseUrl())
                    .getBasicService().getTinyVideoMp3Type(isAlbum);
            tabCall.enqueue(new DnsFallbackCallBack<List<TinySong>>() {
                @Override
                public void onCResponse(Call<BaseModel<List<TinySong>>> call, BaseModel<List<TinySong>> response) {
                    isLoading = false;
                    if (response != null) {
                        try {
                            if (response.getDatas() != null) {
                                songs.clear();
                                songs.addAll(response.getDatas());
                                tabStrip.notifyDataSetChanged();
                                songAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCFailure(Call<BaseModel<List<TinySong>>> call, Throwable t) {
                    isLoading = false;
                    // The failure toast appears only when there are no tabs at all, so an offline
                    // placeholder tab suppresses it.
                    if (songs.size() == 0) {
                        ToastUtils.getInstance().show(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onErrorMessage(String msg) {
                    isLoading = false;
                    super.onErrorMessage(msg);
                    ToastUtils.getInstance().showToast(TinySongActivity.this, msg);
                }
            });
        }
    }

    /**
     * Applies fixed styling to the strip. Underline and indicator heights are 0 dp, which converts
     * to 0 px, so neither bar is drawn even though an indicator colour is set. Text size is 14 dp
     * in pixels, for example 42 px at density 3.0, and the scroll offset is half the screen width,
     * for example 540 px on a 1080 px wide screen.
     */
    private void styleTabs() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        this.tabStrip.setShouldExpand(false);
        this.tabStrip.setDividerColor(getResources().getColor(R.color.transparent));
        int under_line_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm);
        this.tabStrip.setUnderlineHeight(under_line_height);
        int indicator_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm);
        this.tabStrip.setIndicatorHeight(indicator_height);
        int indicator_padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, dm);
        this.tabStrip.setindicatorLinePadding(indicator_padding);
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm);
        this.tabStrip.setTextSize(textSize);
        this.tabStrip.setTextIsBold(true);
        this.tabStrip.setIndicatorColor(getResources().getColor(R.color.c_ff9800));
        this.tabStrip.setSelectedTextColor(getResources().getColor(R.color.c_333333));
        this.tabStrip.setTextColorResource(R.color.c_666666);
        this.tabStrip.setTabBackground(0);
        int realWidth = (int) (AppUtils2.getScreenWidth(GlobalApplication.getAppContext()) * 0.5f);
        this.tabStrip.setScrollOffset(realWidth);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // Only a player paused by onPause is restarted. A song paused by the user stays paused,
        // because a type-0 pause does not set wasPaused.
        if (wasPaused && player != null) {
            player.start();
        }
        wasPaused = false;
    }

    @OnClick(R.id.tv_back)
    void onbackClick() {
        onBackPressed();
    }

    /**
     * Reached from both the mic button and the fragments' onFinish. A chosen song must already be
     * downloaded, and for accompany-lyric songs all three paths from prepareMp3Paths must be set,
     * before it is returned with its local path; otherwise a toast is shown. With no song, the
     * screen closes with recordmic true and mp3id "0" only when mp3Id is empty or "-1"; any other
     * id leaves the screen open.
     */
    private void confirmSelection() {
        if (currentModel != null) {
            if (!TextUtils.isEmpty(currentModel.getMp3url()) && isMp3Ready(currentModel)) {
                if (currentModel.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC &&
                        (TextUtils.isEmpty(currentModel.getPathYuanChang()) || TextUtils.isEmpty(currentModel.getPathBanzou())||TextUtils.isEmpty(currentModel.getPathLyric()))) {
                    ToastUtils.getInstance().showToast(this, "音频资源正在准备中~");
                } else {
                    String localPath = DownloadTaskManager.getInstance(this).getLocalFilePath(UrlUtils.getFullUrl(currentModel.getMp3url()));
                    // An empty local path leaves the screen open without any message.
                    if (!TextUtils.isEmpty(localPath)) {
                        currentModel.setPath(localPath);
                        finishWithResult(currentModel, false, currentModel.getId());
                    }
                }
            } else {
                ToastUtils.getInstance().showToast(this, "音频资源正在准备中~");
            }
        } else {
            if (TextUtils.isEmpty(mp3Id) || mp3Id.equals("-1")) {
                finishWithResult(null, true, "0");
            }
        }
    }

    @OnClick(R.id.tv_mic)
    void onRecordMic() {
        confirmSelection();
    }

    @OnClick(R.id.ll_search_song)
    void onSearchClick() {
        // Type 0 pauses the preview before the search screen opens. When no track is loaded,
        // currentMp3Name is empty and the call does nothing.
        playAndStopMp3(currentMp3Name, 0, currentMp3Path);
        IntentUtils.openTinySongSearch(this, isAlbum);
        genreVisibility(View.INVISIBLE);
    }

    /**
     * Reads the requested song id from the intent and the genre-hint flag from preferences, then
     * wires the mic row and requests the tabs.
     */
    @SuppressLint("SetTextI18n")
    private void initListeners() {
        mp3Id = getIntent().getStringExtra("mp3id");
        genreShown = PreferenceUtils.isTinySongGenre(this);
        // Choosing the mic sets mp3Id to "-1"; an empty id stays empty, which counts the same. The
        // row is highlighted with tv_paishe shown, the preview stops, and the current fragment's
        // playback state is reset.
        rl_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mp3Id) && !"-1".equals(mp3Id)) {
                    mp3Id = "-1";
                }
                updateMicState(true);
                playmp3(null, 0);
                genreVisibility(View.INVISIBLE);
                if (songAdapter != null && songAdapter.getCurrentFragment() != null) {
                    songAdapter.getCurrentFragment().resetPlayback();
                }
            }
        });
        // The drawable of iv_play must be an AnimationDrawable in the layout, or this cast throws.
        // The animation is stopped in onDestroy.
        micAnimation = (AnimationDrawable) iv_play.getDrawable();
        loadSongTabs();
    }

    /**
     * Called from the player's onPrepared callbacks: marks the current fragment as playing and
     * refreshes its list.
     */
    private void resetPlayback() {
        if (songAdapter != null) {
            songAdapter.getCurrentFragment().setPlaying(true);
            songAdapter.getCurrentFragment().refreshList();
        }
    }

    /**
     * Highlights the mic row when mp3Id is empty or "-1", and playVideo then decides whether
     * tv_paishe is shown: true from the mic click, false from a song tap. Any other id removes the
     * highlight and hides tv_paishe.
     */
    private void updateMicState(boolean playVideo) {
        if ((TextUtils.isEmpty(mp3Id) || "-1".equals(mp3Id))) {
            tv_mic.setTextColor(getResources().getColor(R.color.c_ff5374));
            tv_mic_desc.setTextColor(getResources().getColor(R.color.c_ffb2c1));
            iv_mic.setActivated(true);
            if (playVideo) {
                tv_paishe.setVisibility(View.VISIBLE);
            } else {
                tv_paishe.setVisibility(View.GONE);
            }
        } else {
            tv_mic.setTextColor(getResources().getColor(R.color.c_333333));
            tv_mic_desc.setTextColor(getResources().getColor(R.color.c_999999));
            iv_mic.setActivated(false);
            tv_paishe.setVisibility(View.GONE);
        }
    }

    private void scheduleTrimCache() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                trimCache();
            }
        }, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        // pausePlayer records wasPaused for onResume. Clearing isResumed first turns later
        // playAndStopMp3 calls into no-ops until onResume.
        pausePlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the animation, releases the native player, and unregisters the phone listener so
        // call-state events no longer drive playback here.
        if (micAnimation != null) {
            micAnimation.stop();
        }
        currentPosition = -1;
        stopPlayer();
        canclePhoneListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When request 228 returns OK with data, that data is forwarded unchanged as this screen's
        // result and the screen closes. Other results are ignored.
        if (requestCode == 228) {
            if (resultCode == RESULT_OK && data != null) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * Entry point for song taps. A non-null model is recorded, reported through StatsTask, and
     * queued as message 1 if it has a URL. When seekTime differs from currentPosition, the tap
     * counts as a new selection and mp3Id takes the model's id; otherwise playing is set to the
     * opposite of the player's current state. A null model clears the selection and queues the
     * stop message.
     */
    public void playmp3(TinyMp3ItemModel model, int seekTime) {
        if (model != null) {
            currentModel = model;
            reportPlay(model.getId());
            if (!TextUtils.isEmpty(model.getMp3url())) {
                if (currentPosition != seekTime) {
                    playing = true;
                    mp3Id = model.getId();
                } else {
                    playing = (player == null) || !player.isPlaying();
                }
                mp3Handler.sendMessage(mp3Handler.obtainMessage(1, model));
            }
        } else {
            currentModel = null;
            mp3Handler.sendMessage(mp3Handler.obtainMessage(-1, null));
        }
    }

    /**
     * Releases the player and clears currentMp3Name and currentMp3Path, so the next type-1 request
     * builds a fresh player. It does nothing when no player exists.
     */
    private void stopPlayer() {
        if (player != null) {
            playing = false;
            wasPaused = false;
            player.stop();
            player.release();
            player = null;
            currentMp3Name = null;
            currentMp3Path = null;
        }
    }

    /**
     * Pauses and sets wasPaused only when something was actually playing.
     */
    private void pausePlayer() {
        if (player != null && player.isPlaying()) {
            player.pause();
            wasPaused = true;
        }
    }

    /**
     * Type -1 stops and releases, 0 pauses, and any other value plays or toggles. An empty name or
     * a non-resumed activity makes the call a no-op.
     */
    public void playAndStopMp3(String name, int type, String path) {
        if (!TextUtils.isEmpty(name)) {
            if (isResumed) {
                // Offline, a path that is not an existing file is a URL that cannot load, so play
                // and pause requests show a network toast and return. Stop requests still go
                // through.
                if (!NetWorkHelper.isNetworkConnected(getApplicationContext()) && !FileUtils2.isFileExists(path) && type != -1) {
                    ToastUtils.getInstance().show(getString(R.string.network_error_please_check), Toast.LENGTH_SHORT);
                    return;
                }
                try {
                    if (type == -1) {
                        stopPlayer();
                    } else if (type == 0) {
                        if (player != null) {
                            playing = false;
                            player.pause();
                        }
                    } else {
                        try {
                            if (!TextUtils.isEmpty(path)) {
                                // With no track loaded, a looping player is built for path; it
                                // starts from onPrepared once prepareAsync has finished.
                                if (TextUtils.isEmpty(currentMp3Name)) {
                                    warnIfMuted();
                                    currentMp3Name = name;
                                    currentMp3Path = path;
                                    player = new IjkMediaPlayer();
                                    player.setDataSource(path);
                                    player.setLooping(true);
                                    player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(IMediaPlayer iMediaPlayer) {
                                            playing = true;
                                            resetPlayback();
                                            player.start();
                                        }
                                    });
                                    player.prepareAsync();
                                } else if (currentMp3Name.equals(name)) {
                                    if (player != null && player.isPlaying()) {
                                        player.pause();
                                        playing = false;
                                    } else {
                                        player.start();
                                        playing = true;
                                    }
                                } else {
                                    // A different track resets the existing player and reuses it
                                    // for the new path. When there is no player, nothing happens.
                                    if (player != null) {
                                        warnIfMuted();
                                        currentMp3Name = name;
                                        currentMp3Path = path;
                                        player.reset();
                                        player.setDataSource(path);
                                        player.setLooping(true);
                                        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                                            @Override
                                            public void onPrepared(IMediaPlayer iMediaPlayer) {
                                                playing = true;
                                                resetPlayback();
                                                player.start();
                                            }
                                        });
                                        player.prepareAsync();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // 播放失败时释放播放器并清除当前曲目
                            e.printStackTrace();
                            if (player != null) {
                                player.release();
                                player = null;
                            }
                            playing = false;
                            currentMp3Name = null;
                            currentMp3Path = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * If the music stream volume is 0, shows a volume hint toast 1 s later.
     */
    private void warnIfMuted() {
        if (((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.getInstance().showToast(getApplicationContext(), "调大音量才能听到声音哦~");
                }
            }, 1000);
        }
    }

    /**
     * A song counts as ready only when DownloadTaskManager reports its full URL ready and the
     * expected file exists. For accompany-lyric songs the expected file is the built name with
     * ".zip" removed, so "song.zip" requires "song" to exist. A null model or an empty URL is
     * never ready.
     */
    private boolean isMp3Ready(TinyMp3ItemModel model) {
        boolean ret = false;
        if (model != null && !TextUtils.isEmpty(model.getMp3url())) {
            String mp3url = model.getMp3url();
            String localpath = FileUtils2.getTinyVideoAudioDir() + TinyVideoFilterUtils.buildMp3Name(model);
            String onlyMp3File = localpath;
            if(model.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                onlyMp3File = localpath.replace(".zip", "");
            }
            ret = DownloadTaskManager.getInstance(this).isLocalFileReady(UrlUtils.getFullUrl(mp3url)) &&
                    FileUtils2.isFileExists(onlyMp3File);
        }
        return ret;
    }

    /**
     * Does nothing more for a song that is already ready, apart from closing with its local path
     * when needFinish is true. Offline, it only shows a toast. Otherwise it starts a fresh
     * download of the song file.
     */
    private void downloadAndPlay(TinyMp3ItemModel model, boolean needFinish) {
        if (model != null) {
            String mp3url = model.getMp3url();
            String name = model.getName();
            String id = model.getId();
            String tag = model.getTag();
            if (!TextUtils.isEmpty(mp3url)) {
                if (isMp3Ready(model)) {
                    String localPath = DownloadTaskManager.getInstance(TinySongActivity.this).getLocalFilePath(UrlUtils.getFullUrl(mp3url));
                    if (!TextUtils.isEmpty(localPath)) {
                        if(needFinish) {
                            model.setPath(localPath);
                            finishWithResult(model, false, model.getId());
                        }
                    }
                } else {
                    if (!NetWorkHelper.isNetworkConnected(this)) {
                        ToastUtils.getInstance().show(getString(R.string.network_error_please_check), Toast.LENGTH_SHORT);
                        return;
                    }
                    // Any saved record for this URL is deleted before a new task is created.
                    DownloadTask2 task = DownloadTaskManager.getInstance(TinySongActivity.this).getTaskById(UrlUtils.getFullUrl(mp3url));
                    if (task != null) {
                        DownloadTaskManager.getInstance(TinySongActivity.this).deleteTaskRecord(task);
                    }
                    LogUtils.info("TinySongActivity", "--mp3url-- " + mp3url);
                    if (!TextUtils.isEmpty(mp3url)) {
                        String nameEx;
                        if (mp3url.split("/").length > 2) {
                            nameEx = TinyVideoFilterUtils.buildMp3Name(model);
                            name = nameEx.substring(0, nameEx.indexOf("."));
                        } else {
                            nameEx = name + fileExtension(mp3url);
                        }
                        // A file of the same name from an earlier attempt is deleted, together
                        // with the extracted folder for accompany-lyric songs, so the new download
                        // and extraction start from nothing.
                        String oldFile = FileUtils2.getTinyVideoAudioDir() + nameEx;
                        if (FileUtils2.isFileExists(oldFile)) {
                            FileUtils2.deleteFile(oldFile);
                            if(model.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC &&
                                    FileUtils2.isFileExists(oldFile.replace(".zip", ""))) {
                                FileUtils2.deleteDirectory(oldFile.replace(".zip", ""));
                            }
                        }

                        // The "TINY_VIDEO" type marks the task so that trimCache can pick it out
                        // of the saved downloads.
                        task = new DownloadTask2(
                                UrlUtils.getFullUrl(mp3url),
                                FileUtils2.getTinyVideoAudioDir(),
                                nameEx,
                                name,
                                "TINY_VIDEO",
                                id,
                                tag
                        );
                        // If a task for the same file is already running, its record is removed
                        // before startTask.
                        if (DownloadTaskManager.getInstance(TinySongActivity.this).isTaskRunning(task)) {
                            DownloadTaskManager.getInstance(TinySongActivity.this).deleteTaskRecord(task);
                        }
                        DownloadTaskManager.getInstance(TinySongActivity.this).startTask(task, true);

                        // The listener is attached after startTask; DownloadCallback updates the
                        // task and reacts to finish, progress and failure.
                        addListener(task, model, needFinish);
                    }
                }
            } else {
                ToastUtils.getInstance().showToast(this, "舞曲暂时缺失，会尽快为您补全哦～");
            }
        }
    }

    public void addListener(DownloadTask2 task, TinyMp3ItemModel model, boolean needFinish) {
        DownloadTaskManager.getInstance(TinySongActivity.this).addListener(task, new DownloadCallback(task, model, needFinish));
    }

    /**
     * Creates the dialog once and afterwards only updates its message, showing it again if it was
     * hidden.
     */
    public void showProgressDialog(String info) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", info);
        } else {
            progressDialog.setMessage(info);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Dismisses the dialog 100 ms later. Nothing happens if the dialog was never created.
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
     * Listens for call state through the application context. Any exception during registration is
     * printed and ignored.
     */
    public void createPhoneListener() {
        try {
            phoneListener = new PhoneCallListener();
            TelephonyManager telephonyManager = (TelephonyManager) GlobalApplication.getAppContext().getSystemService(
                    Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void canclePhoneListener() {
        try {
            if (phoneListener != null) {
                TelephonyManager telephonyManager = (TelephonyManager) GlobalApplication.getAppContext().getSystemService(
                        Context.TELEPHONY_SERVICE);
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses the preview when a call rings and sends a type-1 request when the phone goes idle;
     * type 1 with the same name toggles, so a paused song resumes. Nothing happens without a
     * player and a track name, or while the activity is not resumed.
     */
    class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.i("TinySongActivity", "[Listener]电话号码:" + incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i("TinySongActivity", "[Listener]等待接电话:" + incomingNumber);
                    if (player != null && !TextUtils.isEmpty(currentMp3Name)) {
                        playAndStopMp3(currentMp3Name, 0, currentMp3Path);
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i("TinySongActivity", "[Listener]电话挂断:" + incomingNumber);
                    if (player != null && !TextUtils.isEmpty(currentMp3Name)) {
                        playAndStopMp3(currentMp3Name, 1, currentMp3Path);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i("TinySongActivity", "[Listener]通话中:" + incomingNumber);
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    @Override
    public void onViewClick(View v, TinyMp3ItemModel model, int position) {
        tv_done.setTextColor(getResources().getColor(R.color.c_ff5374));
        if (model != null) {
            playmp3(model, position);
        }
        updateMicState(false);
        genreVisibility(View.INVISIBLE);
    }

    @Override
    public void onFinish() {
        confirmSelection();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_exit_in, R.anim.anim_exit_out);
    }

    /**
     * One listener per download. It mirrors state and progress into the task and, for
     * accompany-lyric songs, extracts the zip and starts playback once the download ends.
     * needFinish decides whether a progress dialog is shown and whether the screen closes with the
     * result.
     */
    class DownloadCallback implements DownloadListener {
        private DownloadTask2 downloadTask;
        private boolean needFinish;
        private TinyMp3ItemModel model;

        public DownloadCallback(DownloadTask2 task, TinyMp3ItemModel model, boolean needFinish) {
            this.downloadTask = task;
            this.model = model;
            this.needFinish = needFinish;
        }

        @Override
        public void onDownloadFinish(String savePath) {
            Log.d("TinySongActivity", "onDownloadFinish");
            downloadTask.setState(DownloadState.FINISHED);
            downloadTask.setDownloadedSize(downloadTask.getTotalSize());
            downloadTask.setProgress(100);
            // The model's path becomes the task's directory plus its file name.
            model.setPath(downloadTask.getFilePath() + downloadTask.getFileName());
            if(model.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC){
                // The zip at the audio directory plus file name is extracted into the audio
                // directory plus the task title. On success, prepareMp3Paths fills the extracted
                // paths and the getPathYuanChang file starts playing; with needFinish the screen
                // then closes on the UI thread. A failed extraction hides the dialog and shows an
                // error toast.
                final String inPath = FileUtils2.getTinyVideoAudioDir() + downloadTask.getFileName();
                final String outPath = FileUtils2.getTinyVideoAudioDir() + downloadTask.getTitle();
                TaskExecutor.execute(
                        new ZipExtractTask(inPath, outPath, new ZipExtractTask.ExtractCallback() {
                            @Override
                            public void onFinished(boolean isFinished) {
                                Log.i("TinySongActivity", "getCallback: 解压文件 成功？  " + isFinished + "    in = " + inPath + "  out = " + outPath);
                                if (!isFinished) {
                                    hideProgressDialog();
                                    ToastUtils.getInstance().showErrorToast(TinySongActivity.this, "文件解压失败！");
                                }else {
                                    TinyVideoFilterUtils.prepareMp3Paths(model);
                                    playAndStopMp3(model.getName(), 1, model.getPathYuanChang());
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (needFinish) {
                                                hideProgressDialog();
                                                finishWithResult(model, false, model.getId());
                                            }
                                        }
                                    });
                                }
                            }
                        }), new Void[]{}
                );
            }else {
                // Plain songs were already streaming from the URL, so only closing with the result
                // remains, and only when needFinish is set.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (needFinish) {
                            hideProgressDialog();
                            finishWithResult(model, false, model.getId());
                        }
                    }
                });
            }
        }

        @Override
        public void onDownloadStart() {
            downloadTask.setState(DownloadState.INITIALIZE);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (needFinish) {
                        // The "0%" dialog is shown only for downloads that will close the screen.
                        showProgressDialog("0%");
                    }
                }
            });
        }

        @Override
        public void onDownloadPause() {
            Log.d("TinySongActivity", "onDownloadPause");
            downloadTask.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadStop() {
            Log.d("TinySongActivity", "onDownloadStop");
            downloadTask.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadFail() {
            Log.d("TinySongActivity", "onDownloadFail");
            downloadTask.setState(DownloadState.FAILED);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hides any progress dialog, whether or not needFinish was set.
                    hideProgressDialog();
                }
            });
        }

        @Override
        public void onDownloadProgress(final long downLen, final long totalLen, long load_speed) {
            downloadTask.setDownloadedSize(downLen);
            downloadTask.setTotalSize(totalLen);
            // Percent is downLen * 100 / totalLen in long arithmetic, so 512 of 2048 bytes gives
            // 25. The dialog value is capped at 100; the stored progress is not.
            downloadTask.setProgress((int) (downLen * 100 / totalLen));
            downloadTask.setSpeed((int) load_speed);
            Log.e("TinySongActivity", "percent : " + (downLen * 100 / totalLen));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (needFinish) {
                        int progress = (int) (downLen * 100 / totalLen);
                        progress = progress > 100 ? 100 : progress;
                        showProgressDialog(progress + "%");
                    }
                }
            });
        }
    }

    /**
     * Result extras: "tinymp3" holds the model, "recordmic" is true only on the no-song path of
     * confirmSelection, and "mp3id" carries the song id or "0".
     */
    private void finishWithResult(TinyMp3ItemModel model, boolean musicCancel, String mp3Id) {
        Intent data = new Intent();
        data.putExtra("tinymp3", model);
        data.putExtra("recordmic", musicCancel);
        data.putExtra("mp3id", mp3Id);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Returns everything from the last "." to the end, for example ".mp3" for "a/b.mp3". The URL
     * must contain a ".", because lastIndexOf returns -1 otherwise and substring then throws.
     */
    private String fileExtension(String url) {
        return url.substring(url.lastIndexOf("."), url.length());
    }

    /**
     * Keeps the first 51 saved "TINY_VIDEO" downloads in the order getSavedTasks returns them. For
     * each later one it calls countTasks with the URL and deletes the file, so 60 entries remove
     * indices 51 to 59, nine files. Any exception ends the pass and is only printed.
     */
    private void trimCache() {
        try {
            ArrayList<DownloadTask2> tasks = DownloadTaskManager.getInstance(getApplicationContext()).getSavedTasks();
            ArrayList<TinyMp3ItemModel> models = new ArrayList<TinyMp3ItemModel>();
            for (int i = 0; i < tasks.size(); i++) {
                TinyMp3ItemModel model = new TinyMp3ItemModel();
                DownloadTask2 task = tasks.get(i);
                task.getFileName();
                String type = task.getType();
                if (!TextUtils.isEmpty(type) && type.equals("TINY_VIDEO")) {
                    model.setPath(task.getFilePath() + task.getFileName());
                    model.setMp3url(task.getUrl());
                    model.setName(task.getFileName());
                    models.add(model);
                }
            }
            LogUtils.info("TinySongActivity", "size---" + models.size());
            int start = 51;
            if (models.size() > 51) {
                for (int j = start; j < models.size(); j++) {
                    LogUtils.info("TinySongActivity", "-delete-name--" + models.get(j).getName());
                    if (models.get(j) != null && !TextUtils.isEmpty(models.get(j).getMp3url())) {
                        DownloadTaskManager.getInstance(getApplicationContext()).countTasks(models.get(j).getMp3url());
                    }
                    if (models.get(j) != null && !TextUtils.isEmpty(models.get(j).getPath())) {
                        FileUtils2.deleteFile(models.get(j).getPath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportPlay(String id) {
        try {
            // Reports a play of the given id through StatsTask; failures are printed and ignored.
            TaskExecutor.execute(new StatsTask(id, "0"), new String[]{""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only an intent whose scheme equals the tangdouscheme string is inspected. Its "type" query
     * value goes into schemeType, and launchedFromScheme is set only for ACTION_VIEW.
     */
    private void parseSchemeIntent() {
        try {
            String scheme = getIntent().getScheme();
            String customScheme = getResources().getString(R.string.tangdouscheme);
            if (!TextUtils.isEmpty(scheme) && scheme.equals(customScheme)) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    schemeType = uri.getQueryParameter("type");
                    if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                        launchedFromScheme = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // A scheme launch with type "0" opens the main activity first. Every path then finishes
        // the screen without calling super.
        if (launchedFromScheme && !TextUtils.isEmpty(schemeType) && schemeType.equals("0")) {
            IntentUtils.openMainActivityForScheme(this, launchedFromScheme);
        }
        finish();
    }
}
