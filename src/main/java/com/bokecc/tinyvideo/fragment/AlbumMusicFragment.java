/*
 * Shows a horizontal strip of background-music choices over a live preview of the video being
 * edited, and plays the chosen track while the video's own sound is muted. Songs come from the
 * server, or from a saved JSON cache when offline, and each loaded list gets two fixed rows
 * prepended: original sound at index 0 and the music library at index 1. Tapping a row sends a
 * message to messageHandler, which plays a local copy if one exists, or streams the URL while a
 * background download runs; MusicDownloadListener tracks that download and unzips lyric packs. The
 * preview is an IjkMediaPlayer drawing into a DrawPadView layer; onResume starts it and onPause
 * stops it through onStopPreview. The host VideoEditorBaseActivity shares state with this class,
 * such as mMp3Path, the current filter model and the beauty-filter state.
 */
package com.bokecc.tinyvideo.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.bokecc.basic.download.DownloadListener;
import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.download.DownloadTask2;
import com.bokecc.basic.download.DownloadTaskManager;
import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.ObjectFileUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.task.ZipExtractTask;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.activity.TinyVideoFilterUtils;
import com.bokecc.tinyvideo.activity.VideoEditorBaseActivity;
import com.bokecc.tinyvideo.interfacelistener.OnStopPreviewListener;
import com.bokecc.tinyvideo.widget.SpaceItemDecoration;
import com.google.gson.Gson;
import com.lansosdk.box.DrawPad;
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.MVLayer;
import com.lansosdk.box.MVLayerENDMode;
import com.lansosdk.box.TwoVideoLayer;
import com.lansosdk.box.VideoLayer;
import com.lansosdk.box.onDrawPadProgressListener;
import com.lansosdk.videoeditor.DrawPadView;
import com.lansosdk.videoeditor.MediaInfo;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.TinyVideoFilterModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.lansongsdk.gpuimage.c;

import retrofit2.Call;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class AlbumMusicFragment extends Fragment implements
		OnStopPreviewListener {

	/**
	 * Tag used by every log call in this class.
	 */
	String logTag = "AlbumMusicFragment";

	/**
	 * These three views are filled by ButterKnife.bind in onCreateView and are null before it
	 * runs.
	 */
	@BindView(R.id.surfaceview)
	DrawPadView mDrawPadView;
	@BindView(R.id.parentlayout)
	LinearLayout mParentLayout;
	@BindView(R.id.recycler_view)
	RecyclerView mRecyclerView;

	private MyAdapter adapter;
	/**
	 * The adapter holds this same list object, so each change must be followed by
	 * notifyDataSetChanged; indexes 0 and 1 are the fixed rows added by addDefaultSongs.
	 */
	private ArrayList<TinyMp3ItemModel> musicList = new ArrayList<TinyMp3ItemModel>();

	/**
	 * Plays the edited video into a DrawPadView layer surface; startVideoPlayback creates it
	 * lazily, and only onDestroy releases it.
	 */
	private IjkMediaPlayer videoPlayer;
	/**
	 * True only while this fragment is the activity's current fragment between onResume and
	 * onPause; the video's prepared callback starts the selected music only when it is true.
	 */
	private boolean isFragmentActive;
	private String banzouPath;
	private String videoPath;
	/**
	 * Row the adapter highlights; it is 0 (original sound) by default and after clearSelection.
	 */
	private int selectedIndex = 0;
	/**
	 * Plays the filter's mask video into the second texture of twoVideoLayer.
	 */
	private MediaPlayer maskPlayer = null;
	/**
	 * Empty means no track is loaded, so playMusic builds a new MediaPlayer instead of resetting
	 * audioPlayer; stopMusic sets it back to null.
	 */
	private String currentMusicName;
	/**
	 * Id of the last chosen track; it is passed to the activity's picker when the library row is
	 * tapped and cleared when original sound is chosen.
	 */
	private String selectedMusicId;
	private VideoLayer mainVideoLayer = null;
	private MVLayer mvLayer = null;
	/**
	 * Looping background-track player; stopMusic stops, releases and nulls it.
	 */
	private MediaPlayer audioPlayer;
	private TwoVideoLayer twoVideoLayer = null;
	/**
	 * Taken from the activity in startDrawPad and read by addMvLayer and playMaskVideo, so those
	 * must run after it is set.
	 */
	private TinyVideoFilterModel filterModel;
	/**
	 * previewHeight and previewWidth are set by initPreviewSize and used as the preview
	 * container's size.
	 */
	private int previewHeight;
	private int previewWidth;
	/**
	 * Created by the first showProgress and reused afterwards.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Handles what 1 (play the TinyMp3ItemModel in obj) and what -1 (stop), both posted by
	 * selectMusic.
	 */
	@SuppressLint("HandlerLeak")
	public android.os.Handler messageHandler = new android.os.Handler() {
		@SuppressLint("StaticFieldLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 播放
				// Any playing track is released first, so only one audioPlayer exists at a time.
				if (audioPlayer != null && audioPlayer.isPlaying()) {
					stopMusic();
				}
				final TinyMp3ItemModel music = (TinyMp3ItemModel) msg.obj;
				if (music != null) {
					String url = music.getMp3url();
					if (!TextUtils.isEmpty(url)) {
						String mp3url = music.getMp3url();
						// A local copy exists: its path comes from the download manager, or else
						// from the mp3 directory plus buildMp3Name.
						if (isMusicDownloaded(music)) {
							String mp3LocalPath = DownloadTaskManager.getInstance(getActivity()).getLocalFilePath(UrlUtils.getMp3Url(mp3url));
							if(TextUtils.isEmpty(mp3LocalPath)){
								mp3LocalPath = FileUtils2.getMp3Dir() + TinyVideoFilterUtils.buildMp3Name(music);
							}
							// Accompany-lyric entries are packs; prepareMp3Paths fills in the
							// paths inside the pack, and the original-vocals path is the one
							// played.
							if (music.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
								music.setPath(mp3LocalPath);
								TinyVideoFilterUtils.prepareMp3Paths(music);
								playMusic(music.getName(), 1, music.getPathYuanChang());
							} else {
								playMusic(music.getName(), 1, mp3LocalPath);
							}
						} else {
							// Not downloaded: a plain track streams from its URL at once while the
							// download fills the local copy; a lyric pack is only downloaded here,
							// and the listener plays it once it is unzipped.
							if (music.getGenre() != TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
								playMusic(music.getName(), 1, UrlUtils.getMp3Url(mp3url));
							}
							try {
								// The download runs off the main thread with showDialog false, so
								// no progress dialog appears on this path.
								TaskExecutor.execute(new AsyncTask<TinyMp3ItemModel, Integer, Boolean>() {
									@Override
									protected Boolean doInBackground(TinyMp3ItemModel... params) {
										final TinyMp3ItemModel music = params[0];
										downloadMusic(music, false);
										return null;
									}
								}, new TinyMp3ItemModel[]{music});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;
			case -1: // 停止
				// Status -1 makes playMusic stop and release the track; the name only needs to be
				// non-empty to pass playMusic's first check.
				playMusic("stop", -1, null);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Binding comes first because initPaths and initRecyclerView use the bound views;
		// requestSongs comes last so the adapter exists when results arrive.
		View view = inflater.inflate(R.layout.fragment_album_music, container, false);
		ButterKnife.bind(this, view);
		initPaths();
		initRecyclerView();
		requestSongs();
		return view;
	}

	private void initPaths() {
		// The source video path is read here; MediaInfo in initPreviewSize and setupDrawPad reads
		// the same path.
		videoPath = getEditorActivity().mSrcVideoPath;
		banzouPath = getEditorActivity().mMp3ItemModel.getPathBanzou();
	}

	private void initRecyclerView() {
		mRecyclerView.setHasFixedSize(true);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getEditorActivity());
		// Horizontal strip of music rows.
		linearLayoutManager.setOrientation(OrientationHelper.HORIZONTAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		// 设置item之间的间隔
		int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.tinyvideo_music_item_margin);
		mRecyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
		// The adapter is given musicList itself, so later loads show up after
		// notifyDataSetChanged.
		adapter = new MyAdapter(getEditorActivity(), musicList);
		mRecyclerView.setAdapter(adapter);
		// Sizes mParentLayout to fit the video; this needs videoPath, so initPaths must run first.
		initPreviewSize();
	}

	/**
	 * Offline fallback: parses the JSON string written by saveSongsToCache; if nothing is cached,
	 * the list stays as it is.
	 */
	private void loadCachedSongs() {
		String cache = ObjectFileUtils.loadString("CACHE_KEY_TINDY_EDITTER_SONG");
		if (!TextUtils.isEmpty(cache)) {
			List<TinyMp3ItemModel> list = JSON.parseArray(cache, TinyMp3ItemModel.class);
			if (musicList.size() > 0) {
				musicList.clear();
			}
			musicList.addAll(list);
			// The cache holds only server entries, so the two fixed rows are added again after
			// each load.
			addDefaultSongs();
		}
	}

	private void requestSongs() {
		// Without a network only the cache is used and no request is made.
		if (!NetWorkHelper.isNetworkAvailable(getActivity())) {
			loadCachedSongs();
			return;
		}
		ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().getTinyVideoSong(1)
				.enqueue(new DnsFallbackCallBack<List<TinyMp3ItemModel>>() {
					@Override
					public void onCResponse(Call<BaseModel<List<TinyMp3ItemModel>>> call, BaseModel<List<TinyMp3ItemModel>> response) {
						// A null response or null data leaves both the list and the cache as they
						// were.
						if (response != null && response.getDatas() != null) {
							musicList.clear();
							Log.d(logTag, "onCResponse: -- the size of effect = " + response.getDatas().size() + "  " + response.getDatas().toString());
							musicList.addAll(response.getDatas());
							Log.d(logTag, "onCResponse: ---  " + musicList.size() + "    " + new Gson().toJson(musicList));
							// Saved before addDefaultSongs, so the cache never contains the two
							// fixed rows.
							saveSongsToCache();
							addDefaultSongs();
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onCFailure(Call<BaseModel<List<TinyMp3ItemModel>>> call, Throwable t) {
						// A failed request only shows a toast; the list is not changed.
						ToastUtils.getInstance().showToast(getString(R.string.load_fail), 0);
					}

					@Override
					public void onErrorMessage(String error) {
						super.onErrorMessage(error);
						ToastUtils.getInstance().showMessage(getActivity(), error);
					}
				});
	}

	private void saveSongsToCache() {
		ObjectFileUtils.saveString(new Gson().toJson(musicList), "CACHE_KEY_TINDY_EDITTER_SONG");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The preview starts only if the activity is showing this fragment. onPrepared fires after
		// prepareAsync finishes, and by then the flag set below reads true.
		if (getEditorActivity().currentFragment instanceof AlbumMusicFragment) {
			startVideoPlayback();
			isFragmentActive = true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops all players and hides the pad, then stopMusic also releases the track; on resume
		// the track is rebuilt from the activity's mMp3Path.
		onStopPreview(Signal.STOP);
		stopMusic();
		isFragmentActive = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The video and mask players are released here; the background track was already released
		// by stopMusic in onPause.
		if (videoPlayer != null) {
			videoPlayer.release();
			videoPlayer = null;
		}
		if (maskPlayer != null) {
			maskPlayer.release();
			maskPlayer = null;
		}
	}

	@Override
	public void onStopPreview(Signal signal) {
		if (videoPlayer != null && videoPlayer.isPlaying()) {
			videoPlayer.stop();
		}
		if (audioPlayer != null && audioPlayer.isPlaying()) {
			audioPlayer.stop();
		}
		if (maskPlayer != null && maskPlayer.isPlaying()) {
			maskPlayer.stop();
		}
		mDrawPadView.setVisibility(View.GONE);
	}

	/**
	 * Called once a track has started: puts the video back at 0 and mutes it, so picture and music
	 * start together and only the music is heard.
	 */
	private void rewindVideoPlayer() {
		if (videoPlayer != null && videoPlayer.isPlaying()) {
			videoPlayer.seekTo(0);
			videoPlayer.setVolume(0, 0);
		}
	}

	/**
	 * Replays whatever path the activity holds in mMp3Path; an empty path starts no track.
	 */
	public void playSelectedMusic() {
		playMusic("音乐", 1, getEditorActivity().mMp3Path);
	}

	/**
	 * Resets and re-prepares the video from the activity's play path; onPrepared rebuilds the draw
	 * pad and, when active, starts the music. Completion calls this method again, which makes the
	 * preview loop.
	 */
	public void startVideoPlayback() {
		if (null == videoPlayer) {
			videoPlayer = new IjkMediaPlayer();
		}
		if (mDrawPadView.getVisibility() == View.GONE) {
			mDrawPadView.setVisibility(View.VISIBLE);
		}
		videoPlayer.reset();
		try {
			videoPlayer.setDataSource(getEditorActivity().getPlayPath());
			videoPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(IMediaPlayer mp) {
					setupDrawPad();
					if (isFragmentActive) {
						playSelectedMusic();
					}
				}
			});
			videoPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(IMediaPlayer mp) {
					LogUtils.debug(logTag, "onCompletion: ----- 视频播放结束");
					startVideoPlayback();
					// On each loop a playing track is rewound to stay in step; a track that exists
					// but has stopped is started again from mMp3Path.
					if (audioPlayer != null && audioPlayer.isPlaying()) {
						audioPlayer.seekTo(0);
					} else if (audioPlayer != null) {
						playSelectedMusic();
					}
				}
			});
			videoPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(IMediaPlayer mp, int what, int extra) {
					ToastUtils.getInstance().showMessage(getEditorActivity(), "视频播放出错！");
					// Returning true reports the error as handled after the toast.
					return true;
				}
			});
			// Returns at once; the rest of the setup continues in onPrepared.
			videoPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupDrawPad() {
		// If the video info cannot be read, nothing is set up and the pad stays idle.
		MediaInfo mInfo = new MediaInfo(videoPath, false);
		if (mInfo.prepare()) {
			Log.d(logTag, "initDrawPad: -   video = " + mInfo.vWidth + " * " + mInfo.vHeight);
			Log.d(logTag, "initDrawPad: -- frameLayout = " + mParentLayout.getLayoutParams().width + " * " + mParentLayout.getLayoutParams().height);
			// A running pad is stopped so that startDrawPad can add fresh layers.
			if (mDrawPadView != null && mDrawPadView.isRunning()) {
				mDrawPadView.stopDrawPad();
			}
			// Redraws when all video layers have a frame; the frame rate is cut to an int, so
			// 29.97 becomes 29.
			mDrawPadView.setUpdateMode(DrawPadUpdateMode.ALL_VIDEO_READY, (int) mInfo.vFrameRate);
			mDrawPadView.setOnDrawPadProgressListener(new onDrawPadProgressListener() {
				@Override
				public void onProgress(DrawPad drawPad, long presentationTimeUs) {

				}
			});
			// The pad is started 100 ms later on a Handler bound to the calling thread's looper.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startDrawPad();
				}
			}, 100);

		}
	}

	@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void startDrawPad() {
		Log.d(logTag, "startDrawPad: -----------");
		mDrawPadView.startDrawPad();
		long currentTimeMillis = SystemClock.currentThreadTimeMillis();
		mDrawPadView.pauseDrawPad();
		// A missing filter model is replaced by one with id "0" and stored on the activity, so the
		// code below always has a model to read.
		if (null == getEditorActivity().mCurrentFilterModel) {
			getEditorActivity().mCurrentFilterModel = new TinyVideoFilterModel();
			getEditorActivity().mCurrentFilterModel.setId("0");
		}
		filterModel = getEditorActivity().mCurrentFilterModel;
		if (!TextUtils.isEmpty(filterModel.getCompose_type()) && "2".equals(filterModel.getCompose_type())) {
			if (videoPlayer != null) {
				twoVideoLayer = mDrawPadView.addTwoVideoLayer(videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight());
				if (twoVideoLayer != null) {
					videoPlayer.setSurface(new Surface(twoVideoLayer.getVideoTexture()));
					// Beauty state "init" draws the layer with no filter; any other state applies
					// a new c instance.
					if ("init".equals(getEditorActivity().mStateBeautyFilter)) { //预览原图
						mDrawPadView.switchFilterTo(twoVideoLayer, null);
					} else { //预览美颜
						mDrawPadView.switchFilterTo(twoVideoLayer, new c());
					}
				}
				videoPlayer.start();
				// The mask plays only when the model names one; playMaskVideo also needs
				// twoVideoLayer to be non-null before it starts.
				if (!TextUtils.isEmpty(filterModel.getMask())) {
					playMaskVideo(filterModel.getMask());
				}
				mDrawPadView.resumeDrawPad();
			}
		} else {
			if (videoPlayer != null) {
				mainVideoLayer = mDrawPadView.addMainVideoLayer(videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight(), null);
				if (mainVideoLayer != null) {
					videoPlayer.setSurface(new Surface(mainVideoLayer.getVideoTexture()));
					if ("init".equals(getEditorActivity().mStateBeautyFilter)) { //预览原图
						mDrawPadView.switchFilterTo(mainVideoLayer, null);
					} else { //预览美颜
						mDrawPadView.switchFilterTo(mainVideoLayer, new c());
					}

				}
				// An MV layer is added only when both the MV video and its mask are set.
				if (!TextUtils.isEmpty(filterModel.getVideo()) && !TextUtils.isEmpty(filterModel.getMask())) { // 添加mv
					addMvLayer();
				}
				Log.d(logTag, "startDrawPad:   - startDrawpad time = " + (SystemClock.currentThreadTimeMillis() - currentTimeMillis));
				mDrawPadView.resumeDrawPad();
				videoPlayer.start();
			}
		}
	}

	//添加MV layer
	private void addMvLayer() {
		Log.d(logTag, "addMVLayer:  ------ ---" + (mvLayer != null));
		// An earlier MV layer is removed first, so the pad holds at most one.
		if (mvLayer != null) {
			mDrawPadView.removeLayer(mvLayer);
			mvLayer = null;
		}
		mvLayer = mDrawPadView.addMVLayer(filterModel.getVideo(), filterModel.getMask());
		if (mvLayer != null) {
			Log.d(logTag, "addMVLayer:   - MVLayer pad  " + mvLayer.getPadWidth() + " * " + mvLayer.getPadHeight());
			// The MV layer is scaled to the full pad size.
			mvLayer.setScaledValue(mvLayer.getPadWidth(), mvLayer.getPadHeight());
			// Loop type "1" hides the layer when its video ends; any other value, including null,
			// loops it.
			if ("1".equals(filterModel.getLoop_type())) { //0 循环，1 消失
				mvLayer.setEndMode(MVLayerENDMode.INVISIBLE);
			} else {
				mvLayer.setEndMode(MVLayerENDMode.LOOP);
			}
		}
		Log.d(logTag, "addMVLayer:   -   " + (mvLayer == null) + "   isRecording = " + mDrawPadView.isRecording()
				+ "   isRunning = " + mDrawPadView.isRunning() + "   isShown=  " + mDrawPadView.isShown());
	}

	//播放mask
	private void playMaskVideo(String url) {
		// An empty URL leaves the mask player untouched.
		if (!TextUtils.isEmpty(url)) {
			try {
				if (maskPlayer != null) {
					// The player is reused through reset, or created on first use.
					maskPlayer.reset();
				} else {
					maskPlayer = new MediaPlayer();
				}
				maskPlayer.setDataSource(url);
				// Blocking prepare, so the calling thread waits until the mask source is ready; an
				// IOException is logged and the mask is skipped.
				maskPlayer.prepare();
				// Same loop rule as the MV layer: "1" plays once, anything else loops.
				if ("1".equals(filterModel.getLoop_type())) {
					maskPlayer.setLooping(false);
				} else {
					maskPlayer.setLooping(true);
				}
				// The mask starts only when a two-texture layer exists to receive it.
				if (twoVideoLayer != null) {
					maskPlayer.setSurface(new Surface(twoVideoLayer.getVideoTexture2()));
					maskPlayer.start();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Binds musicList rows: rows 0 and 1 are the fixed actions, and every later row is a track.
	 */
	class MyAdapter extends RecyclerView.Adapter {

		private List<TinyMp3ItemModel> list;

		private LayoutInflater inflater;

		private Context context;

		public MyAdapter(Context context, List<TinyMp3ItemModel> list) {
			this.context = context;
			this.list = list;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
														  int viewType) {
			View convertView = inflater.inflate(R.layout.item_album_music, null);
			return new MyViewHolder(convertView);
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder,
									 final int position) {
			final MyViewHolder myHolder = (MyViewHolder) holder;
			// Stored on the holder because onClick runs later and reads it from there.
			myHolder.position = position;

			TinyMp3ItemModel musicInfo = list.get(position);
			// Row 0 shows the original-sound icon and row 1 the library icon; other rows load
			// their pic URL with a round default image.
			if (position == 0) {
				// 原音图标
				myHolder.mIvMusic.setImageResource(R.drawable.icon_yuanyin);
			}
			if (position == 1) {
				// 选择自带音乐
				myHolder.mIvMusic.setImageResource(R.drawable.icon_yunyinyue);
			} else if (!TextUtils.isEmpty(musicInfo.getPic())) {
				Log.i(logTag, "onBindViewHolder: url---" + UrlUtils.getPicUrl(musicInfo.getPic()));
				ImageLoader.loadImage(getActivity(), UrlUtils.getPicUrl(musicInfo.getPic()), myHolder.mIvMusic,
						R.drawable.default_round_head);
			}
			if (!TextUtils.isEmpty(musicInfo.getName())) {
				myHolder.mTvName.setText(musicInfo.getName());
			}
			// Only the selectedIndex row shows the marker and the highlighted name color.
			if (selectedIndex == position) {
				myHolder.mIvCurrent.setVisibility(View.VISIBLE);
				myHolder.mTvName.setTextColor(getResources().getColor(R.color.c_f44336));
			} else {
				myHolder.mIvCurrent.setVisibility(View.INVISIBLE);
				myHolder.mTvName.setTextColor(getResources().getColor(R.color.c_333333));
			}

		}

		@Override
		public int getItemCount() {
			return list.size();
		}

		class MyViewHolder extends RecyclerView.ViewHolder
				implements View.OnClickListener {

			/**
			 * Set on each bind and read by onClick to know which row was tapped.
			 */
			public int position;

            @BindView(R.id.iv_music)
            ImageView mIvMusic;

            @BindView(R.id.iv_current)
            ImageView mIvCurrent;

            @BindView(R.id.tv_name)
            TextView mTvName;

			public MyViewHolder(View convertView) {
				super(convertView);
				ButterKnife.bind(this, convertView);
				// Only the icon takes clicks, not the whole row.
				mIvMusic.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				LogUtils.debug(logTag, "onClick: ---- " + position);
				selectedIndex = position;
				// No music: video sound is set to 0.5 on both channels, and mMp3Path is cleared so
				// later replays stay silent.
				if (position == 0) { // 无音乐 本底音声音维持在0.5f
					selectedMusicId = "";
					stopMusic();
					if (videoPlayer != null) {
						videoPlayer.setVolume(0.5f, 0.5f);
					}
					getEditorActivity().mMp3Path = "";
				} else if (position == 1) { // 选中音乐库
					stopMusic();
					getEditorActivity().mMp3Path = "";
					getEditorActivity().detailSelectMusic(selectedMusicId);
					if (videoPlayer != null) {
						AudioManager audioManager = (AudioManager) getEditorActivity().getSystemService(Context.AUDIO_SERVICE);
						float gain = getMusicVolume() * 1.0f / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						videoPlayer.setVolume(gain, gain);
					}
				} else {
					// A track row logs a statistics event, then goes through selectMusic and the
					// message handler.
					StatisticsUtils.onEvent(getEditorActivity(), "EVENT_ALBUM_MUSIC_SELECT");
					selectMusic(list.get(position));
				}
				// The whole list is redrawn so the marker moves to the new row.
				notifyDataSetChanged();
			}

		}
	}

	private VideoEditorBaseActivity getEditorActivity() {
		// The cast requires the host activity to be a VideoEditorBaseActivity; every activity
		// field used in this class is read through it.
		return (VideoEditorBaseActivity) getActivity();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	public void clearSelection() {
		// Only moves the highlight back to row 0; any playing music keeps playing.
		selectedIndex = 0;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Inserting at 0 and then at 1 gives original sound followed by the library, shifting server
	 * entries to index 2 and up.
	 */
	private void addDefaultSongs() {
		// 添加原音item
		TinyMp3ItemModel noMusic = new TinyMp3ItemModel();
		noMusic.setName("原音");
		musicList.add(0, noMusic);
		// 添加选择音乐item
		TinyMp3ItemModel selectMusic = new TinyMp3ItemModel();
		selectMusic.setName("音乐库");
		musicList.add(1, selectMusic);
	}

	/**
	 * Fits the video into the screen width and the screen height less 210 dp, with both rounded
	 * down to a multiple of 4. Example: 1080x1920 at density 3 gives a height of 1290, rounded to
	 * 1288. A 1280x720 video at 0° gets width 1080 and height 720×0.84375 = 607, and marginTop =
	 * (1290−607)/2 = 341.
	 */
	private void initPreviewSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels; // 屏幕宽度
		int screenHeight = metrics.heightPixels - (int) (metrics.density * 210); // 屏幕高度-信息栏的高度
		MediaInfo mInfo = new MediaInfo(videoPath, false);
		previewWidth = previewHeight = 0;
		if (mInfo.prepare()) {
			Log.d(logTag, "initPreviewSize: -- mInfo = " + mInfo.toString());

			if (((mInfo.vRotateAngle == 0 || mInfo.vRotateAngle == 180) && mInfo.vWidth > mInfo.vHeight)) {//横向正常（横版录像正常方向）
				previewWidth = (screenWidth - screenWidth % 4);
				float scale = previewWidth * 1.0f / mInfo.vWidth;
				previewHeight = (int) (mInfo.vHeight * scale);
			} else if ((mInfo.vRotateAngle == 0 || mInfo.vRotateAngle == 180) && mInfo.vWidth < mInfo.vHeight) { //竖向正常（横板录像旋转方向
				previewHeight = (screenHeight - screenHeight % 4);
				float scale = previewHeight * 1.0f / mInfo.vHeight;
				previewWidth = (int) (mInfo.vWidth * scale);
			} else if ((mInfo.vRotateAngle == 90 || mInfo.vRotateAngle == 270) && mInfo.vWidth > mInfo.vHeight) { //横向异常（竖版录像旋转方向
				previewHeight = (screenHeight - screenHeight % 4);
				float scale = previewHeight * 1.0f / mInfo.vWidth;
				previewWidth = (int) (mInfo.vHeight * scale);
			} else if ((mInfo.vRotateAngle == 90 || mInfo.vRotateAngle == 270) && mInfo.vWidth < mInfo.vHeight) {  //竖向异常（竖版录像异常方向
				previewWidth = (screenWidth - screenWidth % 4);
				float scale = previewWidth * 1.0f / mInfo.vHeight;
				previewHeight = (int) (mInfo.vWidth * scale);
			} else {
				// Square video or any other angle gets a square preview as wide as the screen.
				previewWidth = (screenWidth - screenWidth % 4);
				previewHeight = previewWidth;
			}
		} else {
			// If the info cannot be read, the preview stays 0x0 and the margin below becomes half
			// the available height.
			Log.d(logTag, "initPreviewSize: ------ERROR!!!-------------");
		}
		int marginTop = 0;
		// The margin compares against the rounded height but subtracts from the unrounded one.
		if (previewHeight != (screenHeight - screenHeight % 4)) {
			marginTop = (screenHeight - previewHeight) / 2;
		}
		// The cast requires mParentLayout to sit inside a RelativeLayout.
		RelativeLayout.LayoutParams parentLp = (RelativeLayout.LayoutParams) mParentLayout.getLayoutParams();
		parentLp.width = previewWidth;
		parentLp.height = previewHeight;
		parentLp.topMargin = marginTop;
		mParentLayout.setLayoutParams(parentLp);
		Log.d(logTag, "initPreviewSize: -- " + screenWidth + " * " + screenHeight + "  " + previewWidth
				+ " * " + previewHeight + " topMargin = " + marginTop);
	}

	/**
	 * A track with no mp3 URL is ignored. A valid one records its id, tells the activity, and
	 * posts a play message. Null posts a stop message.
	 */
	public void selectMusic(TinyMp3ItemModel musicInfo) {
		if (musicInfo != null) {
			if(!TextUtils.isEmpty(musicInfo.getMp3url())){
				selectedMusicId = musicInfo.getId();
				getEditorActivity().updateMp3Id(selectedMusicId);
				messageHandler.sendMessage(messageHandler.obtainMessage(1, musicInfo));
			}
		} else {
			messageHandler.sendMessage(messageHandler.obtainMessage(-1, null));
		}

	}

	/**
	 * Checks the named file in the mp3 directory first, then asks the download manager whether the
	 * URL's file is ready; a null model or empty URL counts as not downloaded.
	 */
	private boolean isMusicDownloaded(TinyMp3ItemModel music) {
		boolean isDownloaded = false;
		if (music != null && !TextUtils.isEmpty(music.getMp3url())) {
			String mp3url = music.getMp3url();
			if(FileUtils2.isFileExist(FileUtils2.getMp3Dir() + TinyVideoFilterUtils.buildMp3Name(music))){
				isDownloaded = true;
			} else {
				isDownloaded = DownloadTaskManager.getInstance(getActivity()).isLocalFileReady(UrlUtils.getMp3Url(mp3url));
			}
		}
		return isDownloaded;
	}

	/**
	 * Status -1 stops, 0 pauses and any other value plays path. An empty name does nothing.
	 * Offline, a path that is not an existing file blocks play and pause but not stop.
	 */
	public void playMusic(String name, int status, String path) {// 负责音乐的播放和停止
		if (TextUtils.isEmpty(name)) {
			return;
		}
		if (!NetWorkHelper.isNetworkAvailable(getActivity().getApplicationContext()) && !FileUtils2.isFileExist(path) && status != -1) {
			ToastUtils.getInstance().showToast(getString(R.string.network_error_please_check), 0);
			return;
		}
		try {
			if (status == -1) {// 停止播放
				stopMusic();
				return;
			} else if (status == 0) {// 暂停播放
				if (audioPlayer != null) {
					audioPlayer.pause();
				}
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			if (!TextUtils.isEmpty(path)) {
				// The first play builds a new looping player; later plays reset and reuse it. In
				// both cases mMp3Path is set before preparing.
				if (TextUtils.isEmpty(currentMusicName)) {// 初次播放音乐
					showVolumeHint();
					currentMusicName = name;
					getEditorActivity().mMp3Path = path;
					audioPlayer = new MediaPlayer();
					audioPlayer.setDataSource(path);
					audioPlayer.prepareAsync();
					audioPlayer.setLooping(true);
					// On prepare the track starts and the video is rewound and muted, so sound and
					// picture begin together.
					audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							audioPlayer.start();
							rewindVideoPlayer();
						}
					});
					return;
				}
				if (audioPlayer != null) {
					showVolumeHint();
					currentMusicName = name;
					getEditorActivity().mMp3Path = path;
					audioPlayer.reset();
					audioPlayer.setDataSource(path);
					audioPlayer.setLooping(true);
					audioPlayer.prepareAsync();
					audioPlayer
							.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									audioPlayer.start();
									rewindVideoPlayer();
								}
							});
				}
			}
		} catch (Exception e) {
			// 播放失败时不做处理
		}
	}

	/**
	 * Function: 声音为0时提示
	 */
	private void showVolumeHint() {
		AudioManager systemService = (AudioManager) getActivity().getSystemService(Context
				.AUDIO_SERVICE);
		int streamVolume = systemService.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (streamVolume == 0) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ToastUtils.getInstance().showMessage(getActivity().getApplicationContext(), "调大音量才能听到声音哦~");

				}
			}, 1000);
		}
	}

	/**
	 * Clearing currentMusicName makes the next playMusic build a new player.
	 */
	private void stopMusic() {
		if (audioPlayer != null) {
			audioPlayer.stop();
			audioPlayer.release();
			audioPlayer = null;
			currentMusicName = null;
		}
	}

	/**
	 * Already downloaded: plays only when showDialog is set and the manager has a path, and
	 * returns either way. Otherwise it drops any old task record, deletes the old file and any
	 * unzipped folder, then starts a fresh task with a listener.
	 */
	private void downloadMusic(final TinyMp3ItemModel music, boolean showDialog) {
		if(music != null){
			String mp3url = music.getMp3url();
			String mp3name = music.getName();
			String category = music.getId();
			String singer = music.getTag();
			if(!TextUtils.isEmpty(mp3url)){
				if(isMusicDownloaded(music)){
					String localPath = DownloadTaskManager.getInstance(getActivity()).getLocalFilePath(UrlUtils.getMp3Url(mp3url));
					if(!TextUtils.isEmpty(localPath)){
						if(showDialog){
							music.setPath(localPath);
							playMusic(music.getName(), 1, music.getPath());
						}
					}
					return;
				}
				// Offline, only a toast is shown and no task starts.
				if (!NetWorkHelper.isNetworkAvailable(getActivity())) {
					ToastUtils.getInstance().showToast(getString(R.string.network_error_please_check), 0);
					return;
				}
				DownloadTask2 oldTask =
						DownloadTaskManager.getInstance(getActivity()).getTaskById(UrlUtils.getMp3Url(mp3url));
				if(oldTask != null){
					DownloadTaskManager.getInstance(getActivity()).deleteTaskRecord(oldTask);
				}
				LogUtils.info(logTag, "--mp3url-- " + mp3url);
				if(!TextUtils.isEmpty(mp3url)){
					String mp3fileName;
					// A URL with more than two '/' parts uses buildMp3Name. For example,
					// "a/b/c.mp3" splits into 3 parts. Shorter URLs use the track name plus the
					// URL's suffix.
					if(mp3url.split("/").length > 2){
						mp3fileName = TinyVideoFilterUtils.buildMp3Name(music);
						// The title is the file name up to its first dot; for lyric packs,
						// onDownloadFinish unzips into a folder with this name.
						mp3name = mp3fileName.substring(0, mp3fileName.indexOf("."));
					} else {
						mp3fileName = mp3name + getFileSuffix(mp3url);
					}
					if(FileUtils2.isFileExist(FileUtils2.getMp3Dir() + mp3fileName)){
						FileUtils2.deleteFile(FileUtils2.getMp3Dir() + mp3fileName);
						if(music.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC){
							// The unzipped folder of a lyric pack is the file name without ".zip",
							// which matches the title.
							if(FileUtils2.isFileExist(FileUtils2.getMp3Dir() + mp3fileName.replace(".zip", ""))){
								FileUtils2.deleteDirectory(FileUtils2.getMp3Dir() + mp3fileName.replace(".zip", ""));
							}
						}
					}
					// The task is keyed by the full mp3 URL, the same key used by getTaskById and
					// getLocalFilePath.
					DownloadTask2 task = new DownloadTask2(UrlUtils.getMp3Url(mp3url), FileUtils2.getMp3Dir(), mp3fileName, mp3name, "TINY_VIDEO", category, singer);
					if(DownloadTaskManager.getInstance(getActivity()).isTaskRunning(task)){
						DownloadTaskManager.getInstance(getActivity()).deleteTaskRecord(task);
					}
					DownloadTaskManager.getInstance(getActivity()).startTask(task, true);
					startDownload(task, music, showDialog);
				}
			} else {
				ToastUtils.getInstance().showMessage(getActivity(), "舞曲暂时缺失，会尽快为您补全哦～");
			}
		}
	}

	public void startDownload(final DownloadTask2 task, TinyMp3ItemModel music, boolean showDialog) {
		// The listener is attached after startTask, keyed by the same task.
		DownloadTaskManager.getInstance(getActivity()).addListener(task, new MusicDownloadListener(task, music, showDialog));
	}

	/**
	 * Copies download events into the task's state. When showDialog is set, it also drives the
	 * progress dialog and plays the track once the download finishes.
	 */
	class MusicDownloadListener implements DownloadListener {

		private DownloadTask2 downloadTask;
		private TinyMp3ItemModel music;
		private boolean showDialog = false;

		public MusicDownloadListener(DownloadTask2 task, TinyMp3ItemModel music, boolean showDialog) {
			this.downloadTask = task;
			this.music = music;
			this.showDialog = showDialog;
		}

		@Override
		public void onDownloadFinish(String path) {
			Log.d(logTag, "onDownloadFinish");
			downloadTask.setState(DownloadState.FINISHED);
			downloadTask.setDownloadedSize(downloadTask.getTotalSize());
			downloadTask.setProgress(100);
			// The local path is the task's directory plus its file name.
			music.setPath(downloadTask.getFilePath() + downloadTask.getFileName());
			if (music.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
				// 伴奏歌词类型下载的是压缩包，需要先解压
				final String inPath = FileUtils2.getMp3Dir() + downloadTask.getFileName();
				// The zip in the mp3 directory is unzipped into a folder named after the task
				// title.
				final String outPath = FileUtils2.getMp3Dir() + downloadTask.getTitle();
				TaskExecutor.execute(new ZipExtractTask(inPath, outPath, new ZipExtractTask.ExtractCallback() {

					@Override
					public void onFinished(boolean isSuccess) {
						Log.i(logTag, "getCallback: 解压文件 成功？  " + isSuccess + "    in = " + inPath + "  out = " + outPath);
						// A failed unzip closes the dialog and shows an error; nothing plays.
						if (!isSuccess) {
							dismissProgress();
							ToastUtils.getInstance().showError(getActivity(), "文件解压失败！");
						} else {
							// After unzipping, prepareMp3Paths fills in the pack's paths and the
							// original-vocals file is played.
							TinyVideoFilterUtils.prepareMp3Paths(music);
							playMusic(music.getName(), 1, music.getPathYuanChang());
							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (showDialog) {
											dismissProgress();
											playMusic(music.getName(), 1, music.getPath());
										}
									}
								});
							}
						}
					}
				}), new Void[0]);
			} else {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (showDialog) {
								dismissProgress();
								playMusic(music.getName(), 1, music.getPath());
							}
						}
					});
				}
			}
		}

		@Override
		public void onDownloadStart() {
			// With showDialog set, the dialog opens at "0%".
			downloadTask.setState(DownloadState.INITIALIZE);
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (showDialog) {
							showProgress("0%");
						}
					}
				});
			}
		}

		@Override
		public void onDownloadPause() {
			Log.d(logTag, "onDownloadPause");
			downloadTask.setState(DownloadState.PAUSE);
		}

		@Override
		public void onDownloadStop() {
			Log.d(logTag, "onDownloadStop");
			// A stop is recorded the same way as a pause.
			downloadTask.setState(DownloadState.PAUSE);
		}

		@Override
		public void onDownloadFail() {
			Log.d(logTag, "onDownloadFail");
			// A failure marks the task failed and closes any dialog; nothing plays.
			downloadTask.setState(DownloadState.FAILED);
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
					}
				});
			}
		}

		@Override
		public void onDownloadProgress(final long done, final long total, long speed) {
			downloadTask.setState(DownloadState.DOWNLOADING);
			downloadTask.setDownloadedSize(done);
			downloadTask.setTotalSize(total);
			// Percent uses long arithmetic; for example, 512000 of 2048000 gives 25.
			downloadTask.setProgress((int) (done * 100 / total));
			downloadTask.setSpeed((int) speed);
			Log.e(logTag, "percent : " + (done * 100) / total);
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (showDialog) {
							int percent = (int) (done * 100 / total);
							// The displayed value is capped at 100.
							int res = percent > 100 ? 100 : percent;
							showProgress(res + "%");
						}
					}
				});
			}
		}

	}


	/**
	 * The first call creates the dialog; later calls update its message and show it again if
	 * hidden.
	 */
	public void showProgress(String msg) {
		if (getActivity() != null) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(getActivity(), "", msg);
			} else {
				progressDialog.setMessage(msg);
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		}
	}

	public void dismissProgress() {
		if (getActivity() != null && progressDialog != null) {
			// The dialog is closed 100 ms later on a Handler bound to the calling thread's looper.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
				}
			}, 100);
		}
	}

	private String getFileSuffix(String url) {
		// Returns everything from the last dot on; "song.mp3" gives ".mp3".
		return url.substring(url.lastIndexOf("."), url.length());
	}

	/**
	 * Returns the raw STREAM_MUSIC volume index, not a fraction; onClick divides it by the stream
	 * maximum.
	 */
	public int getMusicVolume() {
		AudioManager audioManager = (AudioManager) getEditorActivity().getSystemService(Context.AUDIO_SERVICE);
		int currentVolume = 0;
		//取得当前音量
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		return currentVolume;
	}
}
