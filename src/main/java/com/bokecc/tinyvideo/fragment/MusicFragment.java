/*
 * Builds the editor's sound step: a horizontal list of audio effect choices, two volume sliders
 * whose values are stored on the editor activity, and a looping preview. startPlayer feeds the
 * source video and the accompaniment track to an IjkMediaPlayer. Its prepare callback sets up the
 * DrawPadView and, 100 ms later, adds the video layers and starts playback. onStopPreview tears
 * down the draw pad and the player in a fixed order and can then ask the activity to move on.
 * processMusic mixes the final audio into a new mp4 on a background thread and reports through the
 * ExportListener.
 */
package com.bokecc.tinyvideo.fragment;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.AppUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.activity.TinyVideoEditorActivity;
import com.bokecc.tinyvideo.interfacelistener.ExportListener;
import com.bokecc.tinyvideo.interfacelistener.OnStopPreviewListener;
import com.bokecc.tinyvideo.model.EffectItemModel;
import com.bokecc.tinyvideo.utils.NdkUtils;
import com.bokecc.tinyvideo.widget.SpaceItemDecoration;
import com.lansosdk.box.DrawPad;
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.MVLayer;
import com.lansosdk.box.MVLayerENDMode;
import com.lansosdk.box.TwoVideoLayer;
import com.lansosdk.box.VideoLayer;
import com.lansosdk.box.onDrawPadCompletedListener;
import com.lansosdk.box.onDrawPadProgressListener;
import com.lansosdk.videoeditor.DrawPadView;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.SDKFileUtils;
import com.ixdatia.datasdk.model.TinyVideoFilterModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MusicFragment extends Fragment implements OnStopPreviewListener {
	@BindView(R.id.drawpadview)
	DrawPadView mDrawPadView;
	@BindView(R.id.seekbar_volume_ban)
	SeekBar mSeekbarVolumeBan;
	@BindView(R.id.seekbar_volume_video)
	SeekBar mSeekbarVolumeVideo;
	@BindView(R.id.recycler_view)
	RecyclerView mRecyclerView;
	@BindView(R.id.parentlayout)
	LinearLayout mParentlayout;
	String logTag="TinyVideoMusicFragment";
	/**
	 * Receives the start and finish notices from processMusic; it may be null, so each use is
	 * checked.
	 */
	private ExportListener listener;
	
	public void setListener(ExportListener listener) {
		this.listener = listener;
	}

	/**
	 * One effect choice. type is copied to the activity's mCurMusicType when the item is picked,
	 * and an iconRes of 0 means the row keeps its current image.
	 */
	class MusicItem {
		private int type;             // 类型：音频特效类型
		private int iconRes;         // 图片id
		private boolean selected=false;   // 是否选中
	}

	/**
	 * Draws musicItems. Selection state lives in the items themselves, so after a change the whole
	 * list is rebound.
	 */
	class MyAdapter extends RecyclerView.Adapter {
		private Context context;
		private LayoutInflater inflater;
		private List<MusicItem> items;

		public MyAdapter(Context context, List<MusicItem> items) {
			this.context = context;
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// The row is inflated without a parent, so the inflater does not apply the root's
			// layout params from the XML.
			View view = inflater.inflate(R.layout.item_tinyeditor_music_recycler_view, null);
			MyViewHolder holder = new MyViewHolder(view);
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			MyViewHolder myViewHolder = (MyViewHolder) holder;
			// Stores the bound index so onClick knows which item was tapped; it is refreshed on
			// every rebind.
			myViewHolder.position = position;

			MusicItem musicItem = items.get(position);
			if (musicItem.iconRes != 0) {
				myViewHolder.mIvMusic.setImageResource(musicItem.iconRes);
			}
			if(musicItem.selected){
				myViewHolder.mIvCurrent.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the marker's space, so rows do not shift when
				// the selection moves.
				myViewHolder.mIvCurrent.setVisibility(View.INVISIBLE);

			}
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			@BindView(R.id.iv_music)
			ImageView mIvMusic;
			@BindView(R.id.iv_current)
			ImageView mIvCurrent;
			public int position;

			public MyViewHolder(View itemView) {
				super(itemView);
				ButterKnife.bind(this, itemView);
				mIvMusic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				mIvMusic.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				// Updates the selection and the activity's effect type first, then pushes that
				// type to a live preview player if one exists; playback is not restarted.
				selectMusic(items, position);
				if(mediaPlayer!=null){
					mediaPlayer.setEffect(getEditorActivity().mCurMusicType);
				}
			}
		}
	}
	/**
	 * Backing list shared with the adapter, which holds the same list object and sees every change
	 * made to it.
	 */
	ArrayList<MusicItem> musicItems = new ArrayList();
	private MyAdapter adapter;
	/**
	 * Preview player for the video plus the accompaniment. It is created in startPlayer and set to
	 * null once released in onStopPreview, so most uses check it first.
	 */
	private IjkMediaPlayer mediaPlayer;
	private String videoPath;
	private String musicPath;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_music, container, false);
		ButterKnife.bind(this, view);//使用ButterKnife绑定fragment
		// initPaths must run before startPlayer reads videoPath and musicPath. initViews creates
		// the adapter that selectMusic needs.
		initPaths();
		initViews();
		adjustParentLayout();
		return view;
	}

	/**
	 * Reads both paths from the host activity, so the fragment must be attached when this runs.
	 */
	private void initPaths() {
		videoPath = getEditorActivity().mSrcVideoPath;
		musicPath = getEditorActivity().mMp3ItemModel.getPathBanzou();
	}

	private void initViews() {
		// 音效选择
		mRecyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getEditorActivity());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(layoutManager);
		int spacePixels = getResources().getDimensionPixelSize(R.dimen.tinyvideo_music_item_margin_2);
		mRecyclerView.addItemDecoration(new SpaceItemDecoration(spacePixels));

		// Clearing first keeps a repeated onCreateView from adding the four entries twice.
		musicItems.clear();
		MusicItem musicItem1 = new MusicItem();
		musicItem1.type=-1;
		musicItem1.iconRes = R.drawable.icon_tinyeditor_music_none;
		musicItem1.selected=true;
		musicItems.add(musicItem1);
		MusicItem musicItem2 = new MusicItem();
		musicItem2.type=0;
		musicItem2.iconRes = R.drawable.icon_tinyeditor_music_smallroom;
		musicItems.add(musicItem2);
		MusicItem musicItem3 = new MusicItem();
		musicItem3.type=1;
		musicItem3.iconRes = R.drawable.icon_tinyeditor_music_smallhall;
		musicItems.add(musicItem3);
		MusicItem musicItem4 = new MusicItem();
		musicItem4.type=8;
		musicItem4.iconRes = R.drawable.icon_tinyeditor_music_bathroom;
		musicItems.add(musicItem4);

		adapter = new MyAdapter(getEditorActivity(), musicItems);
		mRecyclerView.setAdapter(adapter);
		// Selects index 2, whose type is 1. This moves the selected flag off the first item and
		// sets the activity's mCurMusicType to 1.
		selectMusic(musicItems, 2);

		// 背景声音
		mSeekbarVolumeBan.setProgress((int) (mSeekbarVolumeBan.getMax() * 0.7f));
		// 现场声音
		mSeekbarVolumeVideo.setProgress((int) (mSeekbarVolumeVideo.getMax() * 0.7f));
		// Both sliders start at 70 percent of their max. Volume is applied only when a drag ends,
		// not on every progress change.
		mSeekbarVolumeBan.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// progress/max gives a value from 0 to 1; for example, 35 of 50 gives 0.7. The
				// value is saved on the activity for export and sent to a live player.
				getEditorActivity().mCurMusicVolume=seekBar.getProgress()*1.0f/seekBar.getMax();
				if(mediaPlayer!=null)
					mediaPlayer.setMusicVolume(getEditorActivity().mCurMusicVolume);
				Log.e(logTag, "onStopTrackingTouch:  mMusicVolume = " +  getEditorActivity().mCurMusicVolume);
			}
		});

		mSeekbarVolumeVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Same scheme for the video's own sound, saved as mCurVideoVolume, which
				// processMusic later reads.
				getEditorActivity().mCurVideoVolume=seekBar.getProgress()*1.0f/seekBar.getMax();
				if(mediaPlayer!=null)
					mediaPlayer.setSoundVolume(getEditorActivity().mCurVideoVolume);
				Log.e(logTag, "onStopTrackingTouch:  -- mVideoVolume = " + getEditorActivity().mCurVideoVolume);
			}
		});
	}
	/**
	 * When the screen's height/width ratio is not exactly 16:9, scales the preview container's
	 * height and width by one factor chosen so that its height absorbs the difference.
	 */
	private void adjustParentLayout() {
		float screenRatio=AppUtils.getScreenHeight(getActivity())*1.0f/AppUtils.getScreenWidth(getActivity());
		if(screenRatio!= (16 / 9f)){
			ViewGroup.LayoutParams lp  =mParentlayout.getLayoutParams();
			// diff is how much taller a 16:9 screen of this width would be. For width 1080 and
			// height 2160: 1920 - 2160 = -240, so a container 1200 high gets scaleRatio 1440/1200
			// = 1.2.
			int diff= (int) (AppUtils.getScreenWidth(getActivity())*(16/9f)-AppUtils.getScreenHeight(getActivity()));
			float scaleRatio= (lp.height-diff)*1.0f/lp.height;
			lp.height= (int) (lp.height*scaleRatio);
			lp.width= (int) (lp.width*scaleRatio);
			mParentlayout.setLayoutParams(lp);
		}
		LogUtils.logWithTag(logTag, "initSurfaceView: ---"+" screen size =      "+ AppUtils.getScreenWidth(getActivity())+"*"+ AppUtils.getScreenHeight(getActivity()));
	}
	@Override
	public void onResume() {
		super.onResume();
		// Preview starts only when the activity reports this fragment as current, so a resumed but
		// unselected page stays silent.
		if (getEditorActivity().currentFragment instanceof MusicFragment) {
			startPlayer();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// STOP tears down playback without asking the activity to switch pages.
		onStopPreview(Signal.STOP);

	}

	private VideoLayer mainVideoLayer=null;
	private MVLayer mvLayer=null;
	/**
	 * Plays the mask video into the two-video layer's second texture. It is released at the start
	 * of every onStopPreview call.
	 */
	private MediaPlayer maskMediaPlayer=null;
	private TwoVideoLayer twoVideoLayer=null;
	/**
	 * Stops in a fixed order so that nothing renders into a released player. With effects, video
	 * processing stops first, its callback stops the draw pad, and that callback releases the
	 * player. Without effects, a running draw pad is stopped first. STOP_AND_NEXT calls
	 * onStopPreviewCallBack only after the release.
	 */
	@Override
	public void onStopPreview(final Signal signal) {
		if(maskMediaPlayer!=null){
			maskMediaPlayer.release();
			maskMediaPlayer=null;
		}
		if (mediaPlayer != null) {
			if(getEditorActivity().mCurSortEffects.size()>0){
				Log.e(logTag, "onStopPreview: ---  isPlaying = "+ mediaPlayer.isPlaying());
				mediaPlayer.setOnStopVideoProcessingListener(new IMediaPlayer.OnStopVideoProcessingListener() {
					@Override
					public void onCompletion(int finalFrameindex) {
						Log.d(logTag, "onCompletion: -------onStopPreview-------  signal = "+String.valueOf(signal));
						// Each listener is cleared inside its own callback, so a later stop cannot
						// fire it again.
						mediaPlayer.setOnStopVideoProcessingListener(null);
						if (mDrawPadView != null) {
							if (mDrawPadView.isRunning()) {
								mDrawPadView.setOnDrawPadCompletedListener(new onDrawPadCompletedListener() {
									@Override
									public void onCompleted(DrawPad v) {
										Log.d(logTag, "setOnDrawPadCompletedListener.onCompleted:  ----  2222222");
										mDrawPadView.setOnDrawPadCompletedListener(null);
										mediaPlayer.pause();
										mediaPlayer.stop();
										mediaPlayer.release();
										mediaPlayer=null;
										if(signal== Signal.STOP_AND_NEXT){
											// 切换页面
											getEditorActivity().onStopPreviewCallBack();
										}
									}
								});
								mDrawPadView.stopDrawPad();
							}
						}
					}
				});
				mediaPlayer.stopVideoProcessing();
			}else{
				if (mDrawPadView != null) {
					if (mDrawPadView.isRunning()) {
						mDrawPadView.setOnDrawPadCompletedListener(new onDrawPadCompletedListener() {
							@Override
							public void onCompleted(DrawPad v) {
								Log.e(logTag, "onCompleted: -------------------11111111111111111");
								mDrawPadView.setOnDrawPadCompletedListener(null);
								mediaPlayer.stop();
								mediaPlayer.release();
								mediaPlayer=null;
								if(signal== Signal.STOP_AND_NEXT){
									// 切换页面
									getEditorActivity().onStopPreviewCallBack();
								}
							}
						});
						mDrawPadView.stopDrawPad();
					} else {
						// The draw pad is not running, so there is nothing to wait for and the
						// player is released at once.
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer=null;
						if(signal== Signal.STOP_AND_NEXT){
							// 切换页面
							getEditorActivity().onStopPreviewCallBack();
						}
					}
				}
			}

		}
	}

	private TinyVideoFilterModel filterModel;
	/**
	 * Reuses the existing player. reset returns it to idle so that a new data source can be set,
	 * which is also what lets the completion listener call startPlayer again to loop the preview.
	 */
	public void startPlayer(){
		if (mediaPlayer == null) {
			mediaPlayer = new IjkMediaPlayer();
		}
		if(mDrawPadView.getVisibility()==View.GONE){
			mDrawPadView.setVisibility(View.VISIBLE);
		}
		if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
		mediaPlayer.reset();
		try {
			Log.d(logTag, "startMediaPlayer: Xlong -- videoPath  = " + videoPath + "  music path = " + musicPath + "  music type = " + getEditorActivity().mCurMusicType + "  video volume = " + mSeekbarVolumeVideo.getProgress() *1.0f/100  + "   music volume = " + mSeekbarVolumeBan.getProgress()*1.0f/100);
			mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", "fcc-_es2");
			// Takes the video path, the accompaniment path, the effect type and the two volumes as
			// progress/100, so the initial progress of 70 on a 100-step slider gives 0.7.
			mediaPlayer.setDataSource(videoPath, musicPath, getEditorActivity().mCurMusicType, mSeekbarVolumeVideo.getProgress() *1.0f/100, mSeekbarVolumeBan.getProgress()*1.0f/100);
			mediaPlayer.setEffect(getEditorActivity().mCurMusicType);
			// Draw pad setup waits until preparation finishes, because the layers are sized from
			// the player's video width and height.
			mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(IMediaPlayer iMediaPlayer) {
					initDrawPad();
				}
			});
			mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(IMediaPlayer iMediaPlayer) {
					LogUtils.logWithTag(logTag,"onCompletion: ----- 视频播放结束"+" mCurSortEffects.size = "+(getEditorActivity().mCurSortEffects.size()>0));
					// Restarting on completion loops the preview until onStopPreview releases the
					// player.
					startPlayer();
				}
			});
			mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(IMediaPlayer iMediaPlayer, int i, int i2) {
					ToastUtils.getInstance().showToast(getEditorActivity(),"视频播放出错！");
					// Returning true reports the error as handled.
					return true;
				}
			});
			// Asynchronous, so startPlayer returns before playback begins.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs from onPrepared and does nothing when MediaInfo cannot read the video.
	 */
	private void initDrawPad() {
		MediaInfo mInfo = new MediaInfo(videoPath, false);//获取待编辑视频的基本信息。
		if (mInfo.prepare()) {
			Log.d(logTag, "initDrawPad: -   video = " + mInfo.vWidth + " * " + mInfo.vHeight);
			Log.d(logTag, "initDrawPad: -- frameLayout = " + mParentlayout.getLayoutParams().width + " * " + mParentlayout.getLayoutParams().height);
			if (mDrawPadView != null) {
				if (mDrawPadView.isRunning()) {
					// Stops a pad still running from an earlier pass before reconfiguring it.
					mDrawPadView.stopDrawPad();
				}
			}
			// The frame rate is truncated to an int, so 29.97 becomes 29.
			mDrawPadView.setUpdateMode(DrawPadUpdateMode.ALL_VIDEO_READY, (int) mInfo.vFrameRate);
			mDrawPadView.setOnDrawPadProgressListener(new onDrawPadProgressListener() {
				@Override
				public void onProgress(DrawPad v, long currentTimeUs) {

				}
			});
			// startDrawPad runs 100 ms later on the thread whose Looper this Handler was created
			// with.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startDrawPad();
				}
			}, 100);
		}
	}

	/**
	 * The pad is started and at once paused, so that layers can be added and the player's surface
	 * set before drawing resumes.
	 */
	@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void startDrawPad() {
		Log.d(logTag, "startDrawPad: -----------");
		mDrawPadView.startDrawPad();

		long startvalue = SystemClock.currentThreadTimeMillis();
		mDrawPadView.pauseDrawPad();
		// A missing filter is replaced by a model with id "0" stored back on the activity, so
		// later reads see the same object.
		if (getEditorActivity().mCurrentFilterModel == null) {
			getEditorActivity().mCurrentFilterModel = new TinyVideoFilterModel();
			getEditorActivity().mCurrentFilterModel.setId("0");
		}
		filterModel = getEditorActivity().mCurrentFilterModel;
		// Compose type "2" uses a two-texture layer: the main video goes to the first texture and
		// the mask video to the second.
		if(!TextUtils.isEmpty(filterModel.getCompose_type())&&"2".equals(filterModel.getCompose_type())){
			if(mediaPlayer==null)
				return;

			twoVideoLayer  =mDrawPadView.addTwoVideoLayer(mediaPlayer.getVideoWidth(),mediaPlayer.getVideoHeight());
			if(twoVideoLayer!=null)
				mediaPlayer.setSurface(new Surface(twoVideoLayer.getVideoTexture()));

			mediaPlayer.start();
			//  加载mask视频文件
			if(!TextUtils.isEmpty(filterModel.getMask())){
				playMaskVideo(filterModel.getMask());
			}

			mDrawPadView.resumeDrawPad();
		}else {
			if(mediaPlayer==null)
				return;

			// Otherwise a single main layer is used, with an MV layer added on top only when both
			// the overlay video and the mask paths are set.
			mainVideoLayer  =mDrawPadView.addMainVideoLayer(mediaPlayer.getVideoWidth(),mediaPlayer.getVideoHeight(), null);
			if(mainVideoLayer!=null)
				mediaPlayer.setSurface(new Surface(mainVideoLayer.getVideoTexture()));

			if(!TextUtils.isEmpty(filterModel.getVideo())&&!TextUtils.isEmpty(filterModel.getMask())){
				addMvLayer();
			}

			Log.d(logTag, "startDrawPad:   - startDrawpad time = "+(SystemClock.currentThreadTimeMillis()-startvalue));
			mDrawPadView.resumeDrawPad();
			mediaPlayer.start();
		}

		// Runs after start, so the first effect's parameters reach a player that is already
		// playing.
		setEffectValue();

	}

	/**
	 * Sends only the first entry of mCurSortEffects. Type 1 has its duration forced to 3000 on the
	 * model itself. The start time is multiplied and the duration divided by 1000, so start 2 with
	 * duration 3000 becomes 2000 and 3.
	 */
	private void setEffectValue() {
		Log.e(logTag, "setEffectValue: ----  "+mediaPlayer.getCurrentPosition()+"   "+getEditorActivity().mCurSortEffects.toString() );
		if(getEditorActivity().mCurSortEffects.size()>0){
			EffectItemModel mEffectItemModel = getEditorActivity().mCurSortEffects.get(0);
			if(mEffectItemModel.getType()==1){
				mEffectItemModel.setDuration(3000);
			}
			mediaPlayer.updateVideoParams(mEffectItemModel.getStartTime()*1000, mEffectItemModel.getType(), mEffectItemModel.getDuration()/1000);
		}
	}

	/**
	 * Removes any earlier MV layer so that repeated starts do not stack overlays.
	 */
	private void addMvLayer(){
		Log.d(logTag, "addMVLayer:  ------ ---"+(mvLayer!=null));
		if(mvLayer!=null){
			mDrawPadView.removeLayer(mvLayer);
			mvLayer=null;
		}

		mvLayer= mDrawPadView.addMVLayer(filterModel.getVideo(), filterModel.getMask());
		// The layer is scaled to its own pad size. Loop type "1" hides it when its video ends; any
		// other value, null included, loops it.
		if(mvLayer!=null){
			Log.d(logTag, "addMVLayer:   - MVLayer pad  " + mvLayer.getPadWidth() + " * " + mvLayer.getPadHeight());
			mvLayer.setScaledValue( mvLayer.getPadWidth(),  mvLayer.getPadHeight());
			//设置循环方式。
			if("1".equals(filterModel.getLoop_type())){
				mvLayer.setEndMode(MVLayerENDMode.INVISIBLE); //设置播放结束后是否爱自动隐藏
			}else{
				mvLayer.setEndMode(MVLayerENDMode.LOOP);
			}
		}
		Log.d(logTag, "addMVLayer:   -   "+ (mvLayer==null)+"   isRecording = "+ mDrawPadView.isRecording()+"   isRunning = "+mDrawPadView.isRunning()+"   isShown=  "+mDrawPadView.isShown());
	}

	/**
	 * Follows the same loop rule as addMvLayer: "1" plays once and anything else loops. prepare is
	 * synchronous and blocks the calling thread. The mask starts only if a two-video layer exists.
	 */
	private void playMaskVideo(String mask) {
		if(!TextUtils.isEmpty(mask)){
			try {
				if(maskMediaPlayer!=null)
					maskMediaPlayer.reset();
				else
					maskMediaPlayer=new MediaPlayer();
				maskMediaPlayer.setDataSource(mask);
				maskMediaPlayer.prepare();
				//设置循环方式。
				if("1".equals(filterModel.getLoop_type())){
					maskMediaPlayer.setLooping(false);
				}else{
					maskMediaPlayer.setLooping(true);
				}
				if(twoVideoLayer!=null){
					maskMediaPlayer.setSurface(new Surface(twoVideoLayer.getVideoTexture2()));
					maskMediaPlayer.start();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Casts the host. It returns null when the fragment is detached, and a host of another type
	 * throws ClassCastException.
	 */
	private TinyVideoEditorActivity getEditorActivity() {
		return (TinyVideoEditorActivity) getActivity();
	}
	/**
	 * 音乐处理
	 * @param activity
	 * @param inVideoPath
	 */
	public void processMusic(final Activity activity, String inVideoPath) {

		// Announces the start first. The preview player is then stopped but not released, and
		// mixing runs on a new thread, so this returns at once.
		if(listener!=null){
			listener.onMusicStart();
		}
		// 处理音乐音效
		if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
		final NdkUtils mNdkUtils = new NdkUtils();
		// Each call writes to a new .mp4 path in the tiny-video directory.
		final String tagPath = SDKFileUtils.newFilePath(FileUtils2.getTinyVideoVideoDir(), ".mp4");
		mNdkUtils.setOnAudioListener(new NdkUtils.AudioListener() {
			@Override
			public void onProgress(float v) {
				LogUtils.logWithTag(logTag,"onProgress:  -----  progress = " + v);
			}

			@Override
			public void onCompletion(int v) {
				// On completion, the output path becomes the activity's mDstVideoPath and is
				// passed to the listener with the result code.
				LogUtils.logWithTag(logTag,"onCompletion: ---- result = " + v + "   dstPath = " + tagPath + "   inVideoPath = " + inVideoPath);
				((TinyVideoEditorActivity)activity).mDstVideoPath=tagPath;
				if(listener!=null){
					listener.onMusicFinish(v,tagPath);
				}
			}

			@Override
			public void onError(String msg) {
				LogUtils.logWithTag(logTag,"onError: ----- " + msg);
				ToastUtils.getInstance().showToast(activity,msg);
				if(listener!=null){
					// Errors reuse onMusicFinish with result 0 and the message in place of a path.
					listener.onMusicFinish(0,msg);
				}
			}

		});

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The accompaniment path, the effect type and both volumes are read from the
				// activity when the thread runs, so they carry the latest list and slider choices.
				mNdkUtils.audioPro(inVideoPath, ((TinyVideoEditorActivity) activity).mMp3ItemModel.getPathBanzou(), tagPath, ((TinyVideoEditorActivity) activity).mCurMusicType, ((TinyVideoEditorActivity) activity).mCurVideoVolume, ((TinyVideoEditorActivity) activity).mCurMusicVolume);
			}
		}).start();
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Needs adapter to be set. An invalid position makes items.get throw, after markSelected has
	 * already cleared every selection.
	 */
	private void selectMusic(List<MusicItem> items, int position) {
		markSelected(items, position);
		adapter.notifyDataSetChanged();
		int effectType = items.get(position).type;
		LogUtils.logWithTag(logTag,"onClick: ---- " + position + "    effectType = " + effectType);
		getEditorActivity().mCurMusicType=effectType;
	}

	private void markSelected(List<MusicItem> items, int position) {
		// For a valid position, exactly one item ends up selected.
		for (int i = 0; i < items.size(); i++) {
			if (i == position) {
				items.get(position).selected=true;
			} else {
				items.get(i).selected=false;
			}
		}
	}


}
