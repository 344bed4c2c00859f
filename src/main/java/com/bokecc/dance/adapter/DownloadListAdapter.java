/*
 * Binds each download entry to a recycled DownloadView row with up to three sections: a video
 * download, an audio track from the entry's DownloadTask2, and an optional ad. getView resets each
 * section's visibility from the entry's status, then attaches click handlers that call back into
 * the owning DownloadingFragment to start, pause, resume, restart, play or send files. The fields
 * playingPosition, editMode and selectAll are shared by all rows: handlers read them at click
 * time, and getView reads them again when a row is redrawn. A running "playing" wave animation is
 * stored on the DownloadInfo rather than on the view, so it follows the data item when rows are
 * recycled.
 */
package com.bokecc.dance.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;

import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.download.DownloadTask2;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.StorageUtil;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.fragment.DownloadingFragment;
import com.bokecc.dance.interfacepack.DoubleClickListener;
import com.bokecc.dance.sdk.DownloadInfo;
import com.bokecc.dance.sdk.DownloadView;
import com.ixdatia.datasdk.model.Mp3Rank;

import java.util.List;

/**
 * List adapter for the download screen; every row is a DownloadView, and every click is turned
 * into a call on the fragment or on one of the two listener interfaces declared at the bottom.
 */
public class DownloadListAdapter extends BaseAdapter {
    private DownloadingFragment fragment;
    private List<DownloadInfo> items;
    private Context context;
    /**
     * Index of the row whose audio is playing, or -1 for none; getView compares it with the
     * position being bound to restore the playing icon and wave animation after a row scrolls back
     * into view.
     */
    private int playingPosition = -1;
    /**
     * Read both while binding (to show or hide the select icons) and at click time (to route taps
     * to selection instead of playback), so a change only shows on rows after they are rebound.
     */
    private boolean editMode;
    private ItemActionListener itemListener;
    private EmptyStateListener emptyListener;
    /**
     * Every click handler that honours it resets it to false and passes false to
     * fragment.setEditable before doing its own work.
     */
    private boolean selectAll = false;
    /**
     * Vertical padding in pixels, converted once from 15dp and 7.5dp in the constructor so that
     * getView does no unit conversion per row.
     */
    private int paddingLarge;
    private int paddingSmall;
    /**
     * Touch coordinates shared by all ad rows: the ad touch listener writes them on ACTION_DOWN
     * and ACTION_UP, and the ad click listener that fires after ACTION_UP reads them.
     */
    private int downX;
    private int downY;
    private int upX;
    private int upY;
    /**
     * Return values of getPaddingMode; they are final compile-time constants, which lets getView
     * use them as switch case labels.
     */
    private final int modeOne = 1;
    private final int modeTwo = 2;
    private final int modeThree = 3;

    /**
     * The list is held by reference, not copied, so callers change items in place and then call
     * notifyDataSetChanged.
     */
    public DownloadListAdapter(Context context, List<DownloadInfo> items, DownloadingFragment fragment) {
        this.context = context;
        this.items = items;
        this.fragment = fragment;
        paddingLarge = AppUtils2.dp2px(context, 15.0f);
        paddingSmall = AppUtils2.dp2px(context, 7.5f);
    }

    /**
     * Must be set before notifyDataSetChanged runs with a non-null list, because that method calls
     * it without a null check.
     */
    public void setEmptyListener(EmptyStateListener listener) {
        this.emptyListener = listener;
    }

    public void setItemListener(ItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * getView reads this flag only when rows are bound, so the caller has to refresh the list
     * after changing it.
     */
    public void setEditMode(boolean edit) {
        this.editMode = edit;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (items != null) {
            emptyListener.onEmptyChanged(items.size() == 0);
        }
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Clears only the index; the rows update on their next getView, which then cancels any wave
     * animation on entries that are not playing.
     */
    public void resetPlaying() {
        playingPosition = -1;
    }


    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across inserts or removals.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DownloadInfo info = items.get(position);
        DownloadView downloadView = null;
        // A new DownloadView is created only when no view is offered for recycling; otherwise the
        // recycled view is cast, so this list must only ever hold DownloadView rows.
        if (convertView == null) {
            downloadView = new DownloadView(context);
            if (info != null) {
                downloadView.setTag(info.getTitle());
            }
            downloadView.setTag(downloadView);
            convertView = downloadView;
        } else {
            downloadView = (DownloadView) convertView;
        }
        if (info != null) {
            final DownloadTask2 task = info.getDownloadTask();
            // selectState 1 shows the selected icon and 0 the empty one; any other value leaves
            // whatever icon the recycled view already showed.
            if (editMode) {
                if (info.selectState == 1) {
                    downloadView.ivVideoSelect.setImageResource(R.drawable.ic_watch_select);
                } else if (info.selectState == 0) {
                    downloadView.ivVideoSelect.setImageResource(R.drawable.ic_watch_n);
                }
                if (task != null) {
                    if (task.selectState == 1) {
                        downloadView.ivAudioSelect.setImageResource(R.drawable.ic_watch_select);
                    } else if (task.selectState == 0) {
                        downloadView.ivAudioSelect.setImageResource(R.drawable.ic_watch_n);
                    }
                }
                downloadView.showSelectMode();
            } else {
                downloadView.hideSelectMode();
            }
            // The show-dance button appears only on API 18 or later and only when the
            // camera-background preference is on; otherwise it is removed from layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && PreferenceUtils.isCameraBackground(context)) {
                downloadView.btnShowDance.setVisibility(View.VISIBLE);
            } else {
                downloadView.btnShowDance.setVisibility(View.GONE);
            }
            String title = info.getTitle();
            // The video section is shown only for entries with a non-empty title, and the title is
            // also used as the video file's base name.
            if (!TextUtils.isEmpty(title)) {
                downloadView.videoLayout.setVisibility(View.VISIBLE);
                final String size;
                String liveName = info.getTitle();
                info.getVideoUrl();
                final String coverUrl = info.getPic();
                size = info.getVideoSize();
                String savePath = info.getVideoPath();
                if (size.equals("0M")) {
                    String filePath;
                    if (TextUtils.isEmpty(savePath)) {
                        filePath = FileUtils2.getDownloadDir() + "/".concat(title) + ".mp4";
                    } else {
                        filePath = savePath + "/".concat(title) + ".mp4";
                    }
                    try {
                        FileUtils2.getFormattedFileSize(filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                int status = info.getStatus();
                final int progress = info.getProgress();

                // Visibilities are set back to defaults before the status switch because a
                // recycled view keeps whatever the previous entry left; status 400 then hides most
                // of them again.
                downloadView.tvVideoTitle.setText(title);

                downloadView.tvLiveName.setVisibility(View.GONE);
                downloadView.tvLiveName.setText(liveName);
                downloadView.videoProgress.setVisibility(View.VISIBLE);
                downloadView.ivVideoPause.setVisibility(View.VISIBLE);
                downloadView.videoStateLayout.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(coverUrl)) {
                    ImageLoader.loadImage(UrlUtils.getImageUrl(coverUrl), downloadView.ivVideoCover,
                            R.drawable.defaut_pic, R.drawable.defaut_pic);
                }

                // Unknown status values fall through to default, which shows the pause icon with
                // no progress text, like the paused case.
                switch (status) {
                    //未开始
                    case 100:
                        downloadView.ivVideoPause.setVisibility(View.VISIBLE);
                        downloadView.videoStatusView.setVisibility(View.GONE);
                        downloadView.videoProgress.setProgress(0);
                        downloadView.videoProgress.setShowProgress(false);
                        downloadView.videoFinishedView.setVisibility(View.GONE);
                        downloadView.ivPause.setVisibility(View.VISIBLE);
                        break;
                    //下载中
                    case 200:
                        downloadView.ivVideoPause.setVisibility(View.GONE);
                        downloadView.ivPause.setVisibility(View.GONE);
                        downloadView.videoProgress.setProgress(progress);
                        downloadView.videoProgress.setShowProgress(true);
                        downloadView.videoFinishedView.setVisibility(View.GONE);
                        break;
                    //暂停
                    case 300:
                        downloadView.ivVideoPause.setVisibility(View.VISIBLE);
                        downloadView.videoProgress.setProgress(progress);
                        downloadView.videoProgress.setShowProgress(false);
                        downloadView.videoFinishedView.setVisibility(View.GONE);
                        break;
                    //下载完成
                    case 400:
                        downloadView.ivVideoPause.setVisibility(View.GONE);
                        downloadView.videoProgress.setVisibility(View.GONE);
                        downloadView.videoStateLayout.setVisibility(View.GONE);
                        downloadView.videoStatusView.setVisibility(View.GONE);
                        downloadView.tvLiveName.setVisibility(View.GONE);
                        downloadView.videoFinishedView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        downloadView.ivVideoPause.setVisibility(View.VISIBLE);
                        downloadView.videoFinishedView.setVisibility(View.GONE);
                        downloadView.videoProgress.setShowProgress(false);
                        break;
                }

                // Tapping the mask starts or resumes the video download, but only outside edit
                // mode.
                downloadView.findViewById(R.id.layout_mask).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode) {
                            if (selectAll) {
                                selectAll = false;
                                fragment.setEditable(selectAll);
                            }

                            fragment.startDownload(info.getTitle(), info.getVideoUrl(), info.getUserId(), info.getUserKey());
                        }
                    }
                });

                final DownloadView finalDownloadView = downloadView;
                // In edit mode the tap selects the row through the listener; otherwise a finished
                // video (status 400) first stops audio and clears playingPosition, then plays the
                // local file, or downloads it again if the file has gone. Any other status hands
                // the entry to startDownload.
                downloadView.videoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (editMode) {
                                if (itemListener != null) {
                                    itemListener.onItemSelected(position);
                                }
                            } else {
                                if (selectAll) {
                                    selectAll = false;
                                    fragment.setEditable(selectAll);
                                }

                                int state = info.getStatus();
                                if (state == 400) {
                                    try {
                                        // The second argument is -1 in the handlers that stop
                                        // audio and 1 in the one that starts it, matching how the
                                        // audio row toggles playback.
                                        fragment.playAudio(info.getTitle(), -1, null);
                                        finalDownloadView.ivAudioCover.setImageResource(R.drawable.icon_music_cover);
                                        playingPosition = -1;
                                        // The last argument is 0 in the video handlers and 1 in
                                        // the audio handlers of this adapter.
                                        if (FileUtils2.isMediaFileAbsent(info.getVideoPath(), info.getTitle(), 0)) {
                                            ToastUtils.getInstance().showToast(context, "文件已经不存在，正在重新为你下载");
                                            fragment.startNewDownload(info);
                                        } else {
                                            IntentUtils.playLocalVideoByName(fragment.getActivity(), info.getTitle(), info.getVideoPath(), info.getVideoId());
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    fragment.startDownload(info.getTitle(), info.getVideoUrl(), info.getUserId(), info.getUserKey());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Outside edit mode, the listener's double-click callback copies the video URL
                // with a prefix to the clipboard and shows a confirmation toast.
                downloadView.tvVideoTitle.setOnClickListener(new DoubleClickListener(3, new DoubleClickListener.OnDoubleClickListener() {

                    @Override
                    public void onDoubleClick() {
                        if (!editMode) {
                            AppUtils2.copyText(fragment.getActivity(), "下载地址： " + info.getVideoUrl());
                            ToastUtils.getInstance().showToast(fragment.getActivity(), "已复制");
                        }
                    }
                }));

                // Does nothing when the entry has no video path; otherwise a missing file triggers
                // a new download, and a finished one is sent as videoPath/title.mp4, for example
                // dir/abc.mp4 for title abc.
                downloadView.btnSendVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectAll) {
                            selectAll = false;
                            fragment.setEditable(selectAll);
                        }
                        if (!TextUtils.isEmpty(info.getVideoPath())) {
                            if (FileUtils2.isMediaFileAbsent(info.getVideoPath(), info.getTitle(), 0)) {
                                ToastUtils.getInstance().showToast(context, "文件已经不存在，正在重新为你下载");
                                fragment.startNewDownload(info);
                            } else if (info.getStatus() == 400) {
                                IntentUtils.openSendFile(context, info.getVideoPath() + "/" + info.getTitle() + ".mp4");
                            } else {
                                ToastUtils.getInstance().showToast(context, "视频还没有下载完成，不能发送到电脑哦");
                            }
                        }
                    }
                });
            } else {
                downloadView.videoLayout.setVisibility(View.GONE);
            }

            // The audio section exists only when the entry carries a download task; the click
            // handlers below capture that task and read its state again at click time rather than
            // using the state read here.
            if (task != null) {
                downloadView.audioLayout.setVisibility(View.VISIBLE);
                final DownloadState state = task.getState();

                String audioName = task.getTitle();

                String downPath = task.getDownPath();
                String unDownPath = task.getUnDownPath();
                FileUtils2.clearDirectory(downPath);
                FileUtils2.clearDirectory(unDownPath);
                final int downloadProgress = task.getProgress();

                downloadView.tvAudioTitle.setText(audioName);

                downloadView.ivAudioCover.setVisibility(View.GONE);
                downloadView.audioProgress.setVisibility(View.VISIBLE);

                downloadView.ivPause.setVisibility(View.VISIBLE);
                downloadView.audioStateLayout.setVisibility(View.VISIBLE);
                downloadView.tvAudioStatus.setVisibility(View.GONE);


                // Progress is set before the switch so that states which only toggle visibility,
                // such as INITIALIZE, still show the current value.
                downloadView.audioProgress.setProgress(downloadProgress);

                // Unknown states fall through to default, which behaves like PAUSE; the status
                // text it fills in stays hidden.
                switch (state) {
                    //未开始
                    case INITIALIZE:
                        downloadView.ivPause.setVisibility(View.GONE);
                        downloadView.audioStatusView.setVisibility(View.GONE);
                        downloadView.audioProgress.setShowProgress(false);
                        break;
                    //下载中
                    case DOWNLOADING:

                        downloadView.ivPause.setVisibility(View.GONE);
                        downloadView.audioProgress.setProgress(downloadProgress);
                        downloadView.audioProgress.setShowProgress(true);
                        break;
                    //暂停
                    case PAUSE:
                        downloadView.ivPause.setVisibility(View.VISIBLE);
                        downloadView.audioProgress.setProgress(downloadProgress);
                        downloadView.audioProgress.setShowProgress(false);
                        break;
                    //下载完成
                    case FINISHED:

                        downloadView.ivPause.setVisibility(View.GONE);
                        downloadView.audioProgress.setVisibility(View.GONE);
                        downloadView.audioStateLayout.setVisibility(View.GONE);
                        downloadView.tvAudioStatus.setVisibility(View.GONE);
                        downloadView.audioStatusView.setVisibility(View.GONE);
                        downloadView.ivAudioCover.setVisibility(View.VISIBLE);

                        break;
                    default:
                        downloadView.ivPause.setVisibility(View.VISIBLE);
                        downloadView.audioProgress.setProgress(downloadProgress);
                        downloadView.audioProgress.setShowProgress(false);
                        downloadView.tvAudioStatus.setVisibility(View.GONE);
                        downloadView.tvAudioStatus.setText("暂停中");
                        break;
                }

                // The row's tag records whether its audio is playing ("1") or not ("0"); the click
                // handler reads it to decide whether a tap starts or stops playback.
                if (position == playingPosition) {
                    downloadView.ivAudioCover.setImageResource(R.drawable.icon_down_playing);
                    downloadView.audioLayout.setTag("1");
                    playScaleAnimation(downloadView, info);
                } else {
                    downloadView.audioLayout.setTag("0");
                    downloadView.ivAudioCover.setImageResource(R.drawable.icon_music_cover);
                    downloadView.playingWave.setVisibility(View.INVISIBLE);
                    cancelAnimation(info);
                }

                final DownloadView holder = downloadView;
                // In edit mode the tap toggles the row through the listener. Otherwise a finished
                // track either gets restarted because its file is missing, or has playback toggled
                // by the tag; a track that is not finished is paused or resumed.
                downloadView.audioLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (editMode) {
                            if (itemListener != null) {
                                itemListener.onItemToggled(position);
                            }
                        } else {
                            if (selectAll) {
                                selectAll = false;
                                fragment.setEditable(selectAll);
                            }
                            if (task.getState() == DownloadState.FINISHED)//下载完成
                            {
                                if (FileUtils2.isMediaFileAbsent(task.getFilePath(), task.getTitle(), 1)) {
                                    ToastUtils.getInstance().showToast(context, "文件已经不存在，正在重新为你下载");
                                    fragment.restartTask(task);
                                } else {

                                    // Stopping clears playingPosition and the wave; starting first
                                    // cancels this entry's wave, restarts it, logs an event and
                                    // records this position, so only the most recently started row
                                    // matches in getView.
                                    if (v.getTag().toString().equals("1")) {
                                        holder.ivAudioCover
                                                .setImageResource(R.drawable.icon_music_cover);
                                        v.setTag("0");

                                        fragment.playAudio(task.getTitle(), -1, task.getFilePath());
                                        playingPosition = -1;
                                        cancelAnimation(info);
                                    } else {
                                        cancelAnimation(info);
                                        playScaleAnimation(holder, info);
                                        StatisticsUtils.onEvent(context, "EVENT_LIXIAN_AUDIO_NUM_FOUR_FIVE");
                                        playingPosition = position;
                                        holder.ivAudioCover
                                                .setImageResource(R.drawable.icon_down_playing);
                                        v.setTag("1");

                                        fragment.playAudio(task.getTitle(), 1, task.getFilePath());
                                    }
                                }
                            } else {
                                //未完成
                                fragment.pauseOrResume(task);
                            }
                        }
                    }
                });
                // Returning false leaves long presses unconsumed, so the audio row takes no
                // long-click action.
                downloadView.audioLayout.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
                // The status area pauses or resumes the audio task whatever its state, but only
                // outside edit mode.
                downloadView.audioStateLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!editMode) {
                            if (selectAll) {
                                selectAll = false;
                                fragment.setEditable(selectAll);
                            }
                            fragment.pauseOrResume(task);
                        }
                    }
                });

                // Same checks as the video send button, but the file is sent as filePath/fileName
                // and a missing file restarts the audio task instead.
                downloadView.btnSendAudio.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (selectAll) {
                            selectAll = false;
                            fragment.setEditable(selectAll);
                        }
                        if (!TextUtils.isEmpty(task.getFilePath())) {
                            if (FileUtils2.isMediaFileAbsent(task.getFilePath(), task.getTitle(), 1)) {
                                ToastUtils.getInstance().showToast(context, "文件已经不存在，正在重新为你下载");
                                fragment.restartTask(task);
                            } else if (task.getState() == DownloadState.FINISHED) {
                                IntentUtils.openSendFile(context, task.getFilePath() + "/" + task.getFileName());
                            } else {
                                ToastUtils.getInstance().showToast(context, "舞曲还没有下载完成，不能发送到电脑哦");
                            }
                        }
                    }
                });

                // If any row's audio is playing, it is stopped first; a finished track is then
                // turned into an Mp3Rank bean, while an unfinished one only shows a toast.
                downloadView.btnShowDance.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(task.getFilePath())) {
                            if (FileUtils2.isMediaFileAbsent(task.getFilePath(), task.getTitle(), 1)) {
                                ToastUtils.getInstance().showToast(context, "文件已经不存在，正在重新为你下载");
                                fragment.restartTask(task);
                            } else {
                                if (playingPosition != -1) {
                                    fragment.playAudio(task.getTitle(), -1, task.getFilePath());
                                    playingPosition = -1;
                                }
                                if (task.getState() == DownloadState.FINISHED) {
                                    Mp3Rank editBean = new Mp3Rank();
                                    String nameStr = task.getFileName();
                                    editBean.team = task.getTeamName();
                                    // String.replace drops every ".mp3" in the name, not just the
                                    // suffix: "song.mp3" becomes "song" and "a.mp3b.mp3" becomes
                                    // "ab".
                                    String name = nameStr.replace(".mp3", "");
                                    editBean.name = name;
                                    editBean.path = task.getFilePath() + "/" + task.getFileName();
                                    editBean.type = 1;
                                    editBean.id = task.getFileId();
                                    editBean.mp3url = task.getUrl();
                                    editBean.creatTime = task.getCreateTime();
                                    editBean.isDownload = true;
                                    editBean.ument_action = "已下载舞曲";
                                    StatisticsUtils.onEvent(context, "EVENT_CAMREA_SELECT_MUSIC");
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && PreferenceUtils.isCameraBackground(context)) {
                                        //判断内存是否足够
                                        if (!editBean.isDownload && !StorageUtil.checkMemoryEnough((FragmentActivity) context, 629145600L)) {
                                        }
                                    }
                                } else {
                                    ToastUtils.getInstance().showToast(context, "请稍等，舞曲下载完才能秀舞哦~");
                                }
                            }
                        }

                    }
                });
            } else {
                downloadView.audioLayout.setVisibility(View.GONE);
            }

            // The ad section depends only on adValid, and its image is loaded from the entry's
            // picture URL.
            if (info.adValid) {
                info.adInfo.attachAdView(downloadView.adLayout);
                downloadView.adLayout.setVisibility(View.VISIBLE);
                downloadView.tvAdTitle.setText(info.adTitle);
                downloadView.tvAdDesc.setText(info.adSubTitle);
                ImageLoader.loadImageWithPlaceholder(UrlUtils.getImageUrl(info.getPic()), downloadView.ivAdImage, R.drawable.defaut_pic);
                // When there is no ad info, or when its ration_name equals that one constant, the
                // ad click is forwarded on ACTION_UP from the touch listener itself; returning
                // false lets the touch event continue as normal.
                if (info.adInfo == null || "联意无线SDK".equals(info.adInfo.getContentValue("ration_name"))) {
                    downloadView.adLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_UP:
                                    if (info.adInfo != null) {
                                        info.adInfo.onClickAd();
                                    }
                                    break;
                            }
                            return false;
                        }
                    });
                } else {
                    // For other ad sources the touch listener only records the down and up
                    // coordinates; the click listener, which fires after ACTION_UP, passes them to
                    // the fragment's ad loader, then reports the click to the ad and to the item
                    // listener.
                    downloadView.adLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    downX = (int) event.getX();
                                    downY = (int) event.getY();
                                    break;
                                case MotionEvent.ACTION_UP:
                                    upX = (int) event.getX();
                                    upY = (int) event.getY();
                                    break;
                            }
                            return false;
                        }
                    });
                    downloadView.adLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.getAdLoader().dispatchEvent(downX, downY, upX, upY);
                            info.adInfo.onClickAd();
                            if (itemListener != null) {
                                itemListener.onAdItemClicked(position);
                            }
                        }
                    });
                }
            } else {
                downloadView.adLayout.setVisibility(View.GONE);
            }

            // In mode one the audio row gets small top and large bottom padding and the video row
            // the reverse, so the two sections share a tighter gap; a single visible section gets
            // large padding on both sides.
            switch (getPaddingMode(downloadView)) {
                case modeOne:
                    downloadView.audioLayout.setPadding(0, paddingSmall, 0, paddingLarge);
                    downloadView.videoLayout.setPadding(0, paddingLarge, 0, paddingSmall);
                    break;
                case modeTwo:
                    downloadView.videoLayout.setPadding(0, paddingLarge, 0, paddingLarge);
                    break;
                case modeThree:
                    downloadView.audioLayout.setPadding(0, paddingLarge, 0, paddingLarge);
                    break;
                default:
            }
        }
        return convertView;
    }

    // modeOne: both sections visible (or neither), modeTwo: only the video section, modeThree: only the audio section
    private int getPaddingMode(DownloadView downloadView) {
        int mode = modeOne;
        if (!(downloadView.videoLayout.getVisibility() == View.VISIBLE && downloadView.audioLayout.getVisibility() == View.VISIBLE)) {
            if (downloadView.videoLayout.getVisibility() == View.VISIBLE && downloadView.audioLayout.getVisibility() != View.VISIBLE) {
                mode = modeTwo;
            } else {
                if (downloadView.videoLayout.getVisibility() != View.VISIBLE && downloadView.audioLayout.getVisibility() == View.VISIBLE) mode = modeThree;
            }
        }
        return mode;
    }

    /**
     * Builds a ripple on playingWave: scale grows from 0 to 1.5 while alpha fades from 1 to 0,
     * each over 1000 ms and repeating forever with a decelerating interpolator. The set is stored
     * on the entry, and any earlier set on it is cancelled first, so one entry never runs two
     * ripples.
     */
    private void playScaleAnimation(final DownloadView downloadView, DownloadInfo info) {
        if (info.animatorSet != null) {
            cancelAnimation(info);
        }
        com.nineoldandroids.animation.ObjectAnimator animX = com.nineoldandroids.animation.ObjectAnimator.ofFloat(downloadView.playingWave, "scaleX", new float[]{0.0F, 1.5F});
        animX.setDuration(1000L);

        com.nineoldandroids.animation.ObjectAnimator animY = com.nineoldandroids.animation.ObjectAnimator.ofFloat(downloadView.playingWave, "scaleY", new float[]{0.0F, 1.5F});
        animY.setDuration(1000L);

        com.nineoldandroids.animation.ObjectAnimator animZ = com.nineoldandroids.animation.ObjectAnimator.ofFloat(downloadView.playingWave, "alpha", new float[]{1.0F, 0.0F});
        animZ.setDuration(1000L);
        // The listener is attached to the Y animator only; it shows the wave when the animation
        // starts and hides it again on end or cancel.
        animY.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                downloadView.playingWave.setVisibility(View.VISIBLE);

            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                downloadView.playingWave.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                downloadView.playingWave.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
            }
        });
        info.animatorSet = new com.nineoldandroids.animation.AnimatorSet();
        info.animatorSet.play(animX).with(animY).with(animZ);
        // Repeat counts are set on the child animators before the set starts, which is what keeps
        // the ripple looping until it is cancelled.
        animY.setRepeatCount(com.nineoldandroids.animation.ValueAnimator.INFINITE);
        animX.setRepeatCount(com.nineoldandroids.animation.ValueAnimator.INFINITE);
        animZ.setRepeatCount(com.nineoldandroids.animation.ValueAnimator.INFINITE);
        info.animatorSet.setInterpolator(new DecelerateInterpolator());
        info.animatorSet.start();
    }

    /**
     * Cancelling fires onAnimationCancel, which hides the wave; clearing the field lets
     * playScaleAnimation and later calls skip the cancel when nothing is running.
     */
    private void cancelAnimation(DownloadInfo info) {
        if (info.animatorSet != null) {
            info.animatorSet.cancel();
            info.animatorSet = null;
        }
    }

    /**
     * Called from notifyDataSetChanged with true when the list holds zero entries and false
     * otherwise.
     */
    public interface EmptyStateListener {
        void onEmptyChanged(boolean empty);
    }

    /**
     * onItemToggled comes from the audio section, onItemSelected from the video section (both only
     * in edit mode), and onAdItemClicked from the ad click handler used for most ad sources.
     */
    public interface ItemActionListener {
        void onItemToggled(int position);

        void onItemSelected(int position);

        void onAdItemClicked(int position);
    }
}
