/*
 * Lets the user pick a local .mp4 video from a grid, previews the chosen one in a VideoView, and
 * passes its path to the crop screen when Finish is tapped. onCreateView first shows a list cached
 * as JSON. It then checks storage permission and asks the media scanner to index matching files in
 * a download folder. When the scan reports back, a weak handler starts LoadLocalVideoTask off the
 * main thread, which queries all videos, keeps those with an allowed suffix and rewrites the
 * cache. onVideosLoaded refills the list that the fragment shares with the grid adapter, marks one
 * item as selected through its selecttype and starts playback unless the fragment is paused.
 */
package com.bokecc.tinyvideo.fragment;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.LoadingDialog2;
import com.bokecc.basic.permission.PermissionHelper;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.ObjectFileUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.VideoUtil;
import com.bokecc.basic.utils.WeakHandler;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.models.Mp3RankModel;
import com.bokecc.dance.sdk.DownloadConfig;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.tinyvideo.R;
import com.ixdatia.datasdk.model.Mp3Rank;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlbumFragment extends BaseFragment {

    private final static String TAG = AlbumFragment.class.getSimpleName();

    /**
     * Log tag used by scanVideos when it drops a file whose suffix is not allowed.
     */
    String logTag = "AlbumFragment";
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_empty)
    TextView mTvEmpty;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_finish)
    TextView mTvFinish;
    @BindView(R.id.tv_new_media)
    TextView mTvNewMedia;
    /**
     * When true, startView shows the new-media label; tapping any grid item hides the label again.
     */
    public boolean showNewMedia;
    @BindView(R.id.layout_title)
    RelativeLayout mLayoutTitle;
    @BindView(R.id.rl_preview)
    RelativeLayout mRlPreView;
    @Nullable
    @BindView(R.id.gv_album)
    GridView mGvAlbum;
    @BindView(R.id.videoView)
    VideoView mVideoView;
    @BindView(R.id.layout_root)
    RelativeLayout mLayoutRoot;
    private LoadingDialog2 loadingDialog;
    public boolean isLoaded;

    private LocalVideoAdapter adapter;

    private int itemSpace;

    /**
     * The same list object is handed to LocalVideoAdapter, so onVideosLoaded clears and refills it
     * in place rather than replacing it; otherwise the adapter would keep showing the old items.
     */
    private ArrayList<Mp3Rank> videos = new ArrayList<>();

    /**
     * Path being previewed and sent to the crop screen; onVideosLoaded resets it to the first item
     * unless the user's earlier pick is still in the new list.
     */
    private String selectedPath = "";
    /**
     * Set only when the user taps an item, so a later reload tries to keep that pick instead of
     * jumping back to the first video.
     */
    private boolean hasSelectedPath = false;

    /**
     * Set by showList and showEmpty; the Finish button shows the empty-album toast instead of
     * opening the crop screen while this is true.
     */
    private boolean isEmpty;

    private Activity activity;
    /**
     * Matched against the lowercased extension including its dot, both when listing the download
     * folder and when filtering the query results.
     */
    private String[] videoSuffixes = {".mp4"};
    /**
     * onVideosLoaded starts playback only while this is false; pauseView sets it and startView
     * clears it.
     */
    public boolean isPaused = false;

    /**
     * Message 1 starts loadLocalVideos; getReference can return null, and then the message is
     * ignored instead of touching a fragment that is gone.
     */
    private static class FragmentHandler extends WeakHandler<AlbumFragment> {

        public FragmentHandler(AlbumFragment ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (null == getReference()) {
                        return;
                    }
                    getReference().loadLocalVideos();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Receives message 1 from both paths of scanMedia.
     */
    private Handler handler = new FragmentHandler(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the loading dialog, toasts, intents and the adapter's inflater.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.fragment_album, container, false);
        ButterKnife.bind(this, mRoot);
        // On notched screens the root is pushed down by 80 raw pixels; the cast requires the
        // root's parent to be a FrameLayout.
        if (ScreenUtils.hasNotch(getHostActivity())) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLayoutRoot.getLayoutParams();
            params.topMargin = 80;
            mLayoutRoot.setLayoutParams(params);
        }
        // The adapter must exist and the dialog be showing before loadCachedVideos, because
        // onVideosLoaded notifies the adapter and dismisses the dialog. The cached list appears
        // first, and the fresh scan replaces it later.
        initAdapter();
        showLoading();
        loadCachedVideos();
        checkPermission();
        setListeners();
        return mRoot;
    }


    private void setListeners() {
        mTvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 完成按钮
                if (!isEmpty) {
                    if (FileUtils2.isFileExists(selectedPath)) {
                        IntentUtils.openVideoCrop(activity, selectedPath);
                        StatisticsUtils.onEvent(activity, "EVENT_ALBUM_VIDEO_FUNNEL_SELECT_NEXT");
                    } else {
                        ToastUtils.getInstance().show(activity, "文件不存在，请重新选择");
                    }

                } else {
                    ToastUtils.getInstance().show(activity, getResources().getString(R.string.album_empty));
                }


            }
        });

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    private void playVideo(String path) {
        // With an empty path the video source is left unchanged, and start resumes whatever is
        // already loaded.
        if (!TextUtils.isEmpty(path)) {
            mVideoView.setVideoURI(Uri.parse(path));
        }
        mVideoView.start();
    }

    @Override
    protected void resetState() {
        isLoaded = false;
    }


    private void setNewMediaVisibility(int visible) {
        mTvNewMedia.setVisibility(visible);
    }

    private void initAdapter() {
        adapter = new LocalVideoAdapter(videos);
        itemSpace = getResources().getDimensionPixelSize(R.dimen.album_item_space);
        mGvAlbum.setAdapter(adapter);
    }


    private void loadCachedVideos() {
        // An empty cache string, which scanVideos saves when the query finds no videos, skips
        // parsing. A parse failure is only printed, so the loading dialog stays up until the scan
        // finishes.
        String cacheDataString = ObjectFileUtils.loadString("CACHE_KEY_ALBUM_VIDEO");
        if (!TextUtils.isEmpty(cacheDataString)) {
            try {
                Mp3RankModel mp3RankModel = Mp3RankModel.fromjson(cacheDataString);
                ArrayList<Mp3Rank> videos = new ArrayList<>();
                videos.addAll(mp3RankModel.datas);
                onVideosLoaded(videos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is cancelled, changes nothing; only the first
        // permission's result is read.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scanMedia();
            } else {
                ToastUtils.getInstance().showMessage("文件读取失败，请检查权限");
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                showEmpty();
            }
        }
    }


    private void checkPermission() {
        // Below Android M storage access is granted at install, so the scan starts at once;
        // otherwise it asks for permission, and onRequestPermissionsResult either scans or shows
        // the empty state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionHelper.hasStoragePermission(getHostActivity())) {
            PermissionHelper.requestStoragePermission(getHostActivity());
        } else {
            scanMedia();
        }
    }


    private void scanMedia() {

        List<String> videos = new ArrayList<>();
        // Files in the download folder are indexed first so that the later media query can see
        // them; the query itself runs only after message 1.
        videos.addAll(FileUtils2.listFilesByExtensions(DownloadConfig.qqRecvDir, videoSuffixes));
        if (videos != null && videos.size() > 0) {
            String[] paths = videos.toArray(new String[videos.size()]);
            //扫描文件
            VideoUtil.scanFiles(activity, paths, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    handler.sendEmptyMessage(1);
                }
            });
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    public void loadLocalVideos() {
        // The empty argument array is passed along, but scanVideos does not read it.
        TaskExecutor.execute(new LoadLocalVideoTask(), new String[0]);
    }

    private void showLoading() {
        loadingDialog = LoadingDialog2.create(activity);
        loadingDialog.show();
        loadingDialog.setMessage("视频加载中…");
    }


    /**
     * Dismisses the loading dialog and closes the host activity if storage permission is missing.
     * With several videos, a still-present user pick stays selected: selectedPath "b" in [a, b, c]
     * marks b, but if b is gone, a is marked. Without a user pick, the first item is always
     * marked.
     */
    private void onVideosLoaded(List<Mp3Rank> videos) {

        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (!PermissionHelper.hasStoragePermission(getHostActivity())) {
            ToastUtils.getInstance().showLong("无法播放视频，请检查存储权限！");
            getHostActivity().finish();
        } else {
            ScreenUtils.adjustWindow(getActivity());
            this.videos.clear();
            this.videos.addAll(videos);
            if (this.videos.size() > 0) {
                if (hasSelectedPath && !TextUtils.isEmpty(selectedPath)) {
                    boolean hasSelectedPathInList = false;
                    for (int i = 0; i < this.videos.size(); i++) {
                        if (!TextUtils.equals(selectedPath, this.videos.get(i).path)) {
                            continue;
                        }
                        selectedPath = this.videos.get(i).path;
                        this.videos.get(i).selecttype = 1;
                        hasSelectedPathInList = true;
                        break;
                    }
                    if (!hasSelectedPathInList) {
                        selectedPath = this.videos.get(0).path;
                        this.videos.get(0).selecttype = 1;
                    }
                } else {
                    selectedPath = this.videos.get(0).path;
                    this.videos.get(0).selecttype = 1;
                }
                showList();
                // While paused, the list is updated but playback waits for startView.
                if (!isPaused) {
                    startView();
                }
            } else {
                showEmpty();
            }
            // Called for an empty result too, so the grid drops any items shown from the cache.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the preview and grid, hides the empty text and enables the Finish action.
     */
    private void showList() {
        mRlPreView.setVisibility(View.VISIBLE);
        mGvAlbum.setVisibility(View.VISIBLE);
        mTvEmpty.setVisibility(View.GONE);
        isEmpty = false;
    }

    /**
     * Hides the preview and grid, shows the empty text and makes Finish show a toast.
     */
    private void showEmpty() {
        mRlPreView.setVisibility(View.GONE);
        mGvAlbum.setVisibility(View.GONE);
        mTvEmpty.setVisibility(View.VISIBLE);
        isEmpty = true;
    }

    /**
     * Pauses and hides the player; the null check covers calls made while no views are bound.
     */
    public void pauseView() {
        LogUtils.debug(TAG, "pauseView " + this);
        isPaused = true;
        if (mVideoView != null) {
            LogUtils.debug(TAG, "mVideoView gone  " + mVideoView);
            mVideoView.pause();
            mVideoView.setVisibility(View.GONE);
        }
    }

    /**
     * Plays the selected video only if its file exists, so a stale cached path leaves the player
     * hidden. It also restores the new-media label when showNewMedia is set and reapplies the
     * window adjustment.
     */
    public void startView() {
        LogUtils.debug(TAG, "startView " + this);
        isPaused = false;
        if (mVideoView != null && !TextUtils.isEmpty(selectedPath) && FileUtils2.isFileExists(selectedPath)) {
            playVideo(selectedPath);
            if (mVideoView.getVisibility() != View.VISIBLE) {
                LogUtils.debug(TAG, "mVideoView visible  " + mVideoView);
                mVideoView.setVisibility(View.VISIBLE);
            }
        }
        if (showNewMedia && mTvNewMedia != null) {
            setNewMediaVisibility(View.VISIBLE);
        }
        ScreenUtils.adjustWindow(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.debug(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing, such as when the fragment dies before any list loads,
        // so it does not outlive its window.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Grid adapter over the fragment's own videos list, which it reads by reference, and not over
     * a copy.
     */
    class LocalVideoAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private ArrayList<Mp3Rank> videos;

        /**
         * Constructor
         *
         * @param videos Video File list
         */
        public LocalVideoAdapter(ArrayList<Mp3Rank> videos) {
            this.videos = videos;
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return videos == null ? 0 : videos.size();
        }

        @Override
        public Object getItem(int i) {
            return videos.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position is used as the id, since items carry no stable id here.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            final ItemHeaderHolder holder;
            // A new cell is inflated only when no recycled view is given; the holder travels in
            // the view's tag, so recycled cells skip the view lookups.
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_upload_local, parent, false);
                holder = new ItemHeaderHolder(view);
                view.setTag(holder);

                ViewGroup.LayoutParams layoutParams = holder.rl_item.getLayoutParams();
                // Makes square cells for four columns with three gaps, using integer division: for
                // a 1080 px screen and a 12 px gap, (1080 - 36) / 4 = 261 px.
                layoutParams.width = (ScreenUtils.getScreenWidth(activity) - itemSpace * 3) / 4;
                layoutParams.height = layoutParams.width;
                holder.rl_item.setLayoutParams(layoutParams);
            } else {
                view = convertView;
                holder = (ItemHeaderHolder) view.getTag();
            }
            final Mp3Rank item = videos.get(position);
            holder.tv_duration.setText(item.duration);
            // The mask marks the selected item; any nonzero selecttype counts as selected.
            if (item.selecttype == 0) {
                holder.iv_album_mask.setVisibility(View.GONE);
            } else {
                holder.iv_album_mask.setVisibility(View.VISIBLE);
            }

            ImageLoader.load(item.path, holder.iv_album, R.drawable.default_pic_small);

            // The listener is set again on every bind so that a recycled cell acts on its current
            // position and item, not the one it first showed.
            holder.iv_album.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNewMediaVisibility(View.GONE);
                    selectedPath = item.path;
                    hasSelectedPath = true;

                    // Marks only the tapped position in the shared list, then redraws the grid so
                    // the old mask disappears and the new one shows.
                    for (int i = 0; i < AlbumFragment.this.videos.size(); i++) {
                        if (position == i) {
                            AlbumFragment.this.videos.get(i).selecttype = 1;
                        } else {
                            AlbumFragment.this.videos.get(i).selecttype = 0;
                        }
                    }
                    LocalVideoAdapter.this.notifyDataSetChanged();
                    playVideo(item.path);
                }
            });
            return view;
        }

        /**
         * Fields are nullable because the view lookups are optional; getView dereferences them
         * without checks, so item_upload_local must contain all four ids.
         */
        public class ItemHeaderHolder {
            @Nullable
            @BindView(R.id.iv_album)
            ImageView iv_album;
            @Nullable
            @BindView(R.id.iv_album_mask)
            ImageView iv_album_mask;
            @Nullable
            @BindView(R.id.tv_duration)
            TextView tv_duration;
            @Nullable
            @BindView(R.id.rl_item)
            RelativeLayout rl_item;

            ItemHeaderHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * Runs the media query on a background thread and delivers the filtered list to onVideosLoaded
     * on the main thread.
     */
    private class LoadLocalVideoTask extends AsyncTask<String, Void, List<Mp3Rank>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Mp3Rank> doInBackground(String... strings) {
            return scanVideos(strings);
        }

        @Override
        protected void onPostExecute(List<Mp3Rank> videos) {
            super.onPostExecute(videos);
            // A null result means the query returned nothing usable. A copy of the current list is
            // passed instead, because onVideosLoaded clears this.videos before adding, and passing
            // the same list would empty it.
            if (videos == null) {
                videos = new ArrayList<Mp3Rank>(AlbumFragment.this.videos);
            }
            onVideosLoaded(videos);
        }

        protected List<Mp3Rank> scanVideos(String... strings) {

            // This query runs on the worker thread, and the shared list is not touched until
            // onPostExecute.
            List<Mp3Rank> videos = VideoUtil.getAllVideos(activity);

            if (null != videos) {
                List<Mp3Rank> filterVideos = new ArrayList<>();

                if (videos != null && videos.size() > 0) {

                    List videoSuffexModels = Arrays.asList(videoSuffixes);

                    for (int i = 0; i < videos.size(); i++) {
                        String videoPath = videos.get(i).path;
                        String suffex = null;
                        try {
                            // Takes the text from the last dot, lowercased: "/a/B.MP4" gives
                            // ".mp4". A path with no dot makes substring(-1) throw, and a null
                            // path throws as well; both leave the suffix null, so the file is
                            // skipped.
                            suffex = videoPath.toLowerCase().substring(videoPath.lastIndexOf("."));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Files with a missing or unlisted suffix are logged and left out.
                        if (TextUtils.isEmpty(suffex) || videoSuffexModels.indexOf(suffex) == -1) {
                            LogUtils.debug(logTag, "onPostExecute: -------!!!-----" + videoPath);
                            continue;
                        }
                        filterVideos.add(videos.get(i));
                    }

                    Mp3RankModel mp3RankModel = new Mp3RankModel();
                    mp3RankModel.datas = filterVideos;
                    // The cache always holds the filtered list, so the next launch shows only
                    // allowed files right away.
                    String jsonStr = Mp3RankModel.toJson(mp3RankModel);
                    ObjectFileUtils.saveString(jsonStr, "CACHE_KEY_ALBUM_VIDEO");
                } else {
                    // An empty string is stored instead of an empty JSON model, and
                    // loadCachedVideos skips it.
                    ObjectFileUtils.saveString("", "CACHE_KEY_ALBUM_VIDEO");
                }
                return filterVideos;
            }
            // When the query returns null, the cache is left as it was and onPostExecute keeps the
            // current list.
            return null;
        }
    }
}
