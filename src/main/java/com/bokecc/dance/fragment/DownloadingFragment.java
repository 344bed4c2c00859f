/*
 * Shows the download list screen. It merges video downloads from UploadManager and
 * DownloadInfoManager with DownloadTaskManager tasks (unfinished tasks and completed mp3 files)
 * into one displayList, which DownloadListAdapter draws along with an optional ad row.
 * onCreateView starts a one-second poll, registers broadcast receivers, binds DownloadService,
 * builds the header and the list, and loads data once storage access is allowed. Progress of the
 * service-driven download flows from pollTask through ProgressHandler, while DownloadTaskManager
 * tasks report through DownloadTaskListener, and every structural change rebuilds the list through
 * reloadData. Edit mode selects rows and deletes them on a worker thread; a MediaPlayer plays
 * finished mp3 files and follows phone call state.
 */
package com.bokecc.dance.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alimama.config.MMUAdInfo;
import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.download.DownloadInfoManager;
import com.bokecc.basic.download.DownloadListener;
import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.download.DownloadTask2;
import com.bokecc.basic.download.DownloadTaskManager;
import com.bokecc.basic.permission.PermissionHelper;
import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AppUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.StorageUtil;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.WeakHandler;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.DownloadListAdapter;
import com.bokecc.dance.ads.FeedAdLoader;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.player.DancePlayActivity;
import com.bokecc.dance.sdk.DownloadInfo;
import com.bokecc.dance.sdk.DownloadPathUtil;
import com.bokecc.dance.sdk.DownloadService;
import com.bokecc.dance.sdk.UploadManager;
import com.bokecc.dance.task.AsyncRpcCTask;
import com.bokecc.dance.task.AsyncRpcSextTask;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.ActiveModel;
import com.ixdatia.datasdk.model.BaseModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

/**
 * Receives the adapter's row callbacks through ItemActionListener. onCreateView must run before
 * refresh, reloadData or any edit-mode method, because it creates the adapter, listView, emptyView
 * and the bottom bar views these methods write to.
 */
public class DownloadingFragment extends BaseFragment implements DownloadListAdapter.ItemActionListener {

    /**
     * currentTitle is the title this screen believes DownloadService is handling. startDownload
     * and deleteVideo compare against it to decide between pause or resume and stop. It is filled
     * from the launching intent, from the service, or from broadcasts. playingTitle and
     * playingPath describe the mp3 loaded in mediaPlayer, and an empty playingTitle means no file
     * is prepared.
     */
    private String currentTitle, playingTitle, playingPath;
    private ListView listView;
    private DownloadListAdapter adapter;
    private DownloadingReceiver downloadingReceiver;
    private DownloadedReceiver downloadedReceiver;
    private StopMp3Receiver stopMp3Receiver;
    // 用于存放待下载的任务
    private List<DownloadInfo> pendingDownloads = new ArrayList<>();
    // 用于存放已下载的任务
    private List<DownloadInfo> finishedVideos = new ArrayList<>();
    /**
     * The adapter's backing list, in this order: unfinished video rows, then finished rows, with
     * the ad row inserted at index 1. reloadData clears this object in place, so the instance
     * handed to the adapter in initListView is the one that gets refilled.
     */
    private List<DownloadInfo> displayList = new ArrayList<DownloadInfo>();
    /**
     * Rows selected through their video flag (DownloadInfo.selected). deleteSelected passes each
     * one to deleteVideo. selectedDownloadingCount tracks the same selections as a number.
     */
    private List<DownloadInfo> selectedDownloading = new ArrayList<>();
    /**
     * Rows selected through their task flag (DownloadTask2.selected). deleteSelected passes each
     * row's task to deleteTask.
     */
    private List<DownloadInfo> selectedFinished = new ArrayList<>();
    private ServiceConnection serviceConnection;
    // binder to the download service
    private DownloadService.DownloadBinder serviceBinder;

    private FragmentActivity activity;
    private Context appContext;
    /**
     * downloadingMap and mp3Map are rebuilt on every reloadData and keyed by task title. The merge
     * steps remove an entry once a video claims it, and whatever is left becomes a standalone row.
     * pendingDeleteTasks is read only by the delete handler set up in setEditable.
     */
    private HashMap<String, DownloadTask2> pendingDeleteTasks,
            downloadingMap, mp3Map;
    private HashMap<String, DownloadInfo> pendingDeleteVideos;
    /**
     * Snapshot lists from DownloadTaskManager's getDownloadingTasks and getCompletedTasks, taken
     * on each reload.
     */
    private List<DownloadTask2> downloadTasks, mp3Tasks;
    /**
     * Runs pollTask every 1000 ms on the timer's own thread, which is why the task only posts a
     * message instead of touching views.
     */
    private Timer timer = new Timer();
    /**
     * When true, DownloadingReceiver rebinds the service before handling a broadcast; onDestroy
     * sets it to false.
     */
    private boolean isBound;
    private MediaPlayer mediaPlayer;
    public TextView finishText;
    private TextView noButton, deleteView, selectAllView, lookView;
    private LinearLayout deleteLayout;
    private RelativeLayout bottomLayout;
    private ProgressBar romBar;
    private TextView romText, pathText, emptyRomText;
    private View emptyView;
    private LinearLayout pathContainer;
    /**
     * Figures filled by computeSizes and passed to updateStorageBar: totalSize is in megabytes,
     * totalBytes is a raw byte count.
     */
    private double totalSize;
    private long totalBytes;

    private NetworkConnectChangedReceiver networkReceiver;
    private PhoneCallListener phoneListener;
    private TextView backText, titleView;
    private ImageView backIcon, finishIcon;
    private FeedAdLoader adLoader;
    /**
     * The first reloadData calls initAd and sets this flag; later reloads only re-insert adItem.
     * onFeedFail clears the flag, so the next reload builds a new loader.
     */
    private boolean adLoaded;
    private DownloadInfo adItem;
    private MMUAdInfo adInfo;
    /**
     * These four values are shared inputs to reportAdStat, so each caller sets all of them
     * immediately before the call.
     */
    private String adSlotId;
    private String adPosition;
    private String adType;
    private String adSource;
    /**
     * Per-kind selection counts. A row with both a title and a task can add one to each. Their sum
     * is compared with countSelectable to decide whether every selectable row is selected.
     */
    private int selectedDownloadingCount, selectedFinishedCount;
    private boolean allSelected = false;

    private ProgressHandler progressHandler = new ProgressHandler(this);

    /**
     * Holds the fragment through WeakHandler; a null reference ends handling. lastTitle and
     * lastBytes are kept between ticks; position is looked up by title on every tick.
     */
    private static class ProgressHandler extends WeakHandler<DownloadingFragment> {

        /**
         * position is reset on every tick. lastBytes holds the last progress value written, so a
         * repeated value skips the rewrite and the adapter is not redrawn once a second while
         * nothing moves.
         */
        private String lastTitle = null;
        private int position = -1;
        private int lastBytes = 0;

        public ProgressHandler(DownloadingFragment activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            DownloadingFragment activity = getReference();
            if (activity == null) {
                return;
            }

            String title = (String) msg.obj;

            // Nothing to update when the message has no title or no unfinished rows exist.
            if (title == null || activity.pendingDownloads.isEmpty()) {
                return;
            }

            // The row index is looked up by title on every tick, so a rebuilt or shortened list
            // is never written through an old index. If no row matches, position stays -1 and no
            // progress is written.
            position = -1;
            locateTitle(title, activity);

            // Only a positive progress value for a row that was found gets applied. For example,
            // readings of 42 and then 42 again return early on the second tick.
            int currentBytes = activity.serviceBinder.getProgress();
            if (currentBytes > 0 && position != -1) {
                if (lastBytes == currentBytes) {
                    return;
                }
                lastBytes = currentBytes;
                if (position == activity.pendingDownloads.size()) {
                    position -= 1;
                }
                if (position < activity.pendingDownloads.size()) {
                    // The row is taken out, given the service's progress and progress text, and
                    // saved through UploadManager.updateVideo. It is then put back at the same
                    // index before the adapter redraws.
                    DownloadInfo videoItemin = activity.pendingDownloads.remove(position);
                    videoItemin.setProgress(activity.serviceBinder.getProgress());
                    videoItemin.setProgressText(activity.serviceBinder.getProgressText());
                    UploadManager.updateVideo(videoItemin);
                    // 刷新list
                    activity.pendingDownloads.add(position, videoItemin);
                    activity.adapter.notifyDataSetChanged();
                    activity.listView.invalidate();
                }
            }
            super.handleMessage(msg);
        }

        /**
         * Linear scan that compares titles with equals; the first matching row wins, so duplicate
         * titles resolve to the earliest one. When nothing matches, position keeps the -1 the
         * caller set.
         */
        private void locateTitle(String title, DownloadingFragment activity) {
            if (activity == null) {
                return;
            }
            for (DownloadInfo item : activity.pendingDownloads) {
                if (item.getTitle().equals(title)) {
                    lastTitle = title;
                    position = activity.pendingDownloads.indexOf(item);
                    break;
                }
            }

        }

    }

    // update the progress in downloading task
    private TimerTask pollTask = new TimerTask() {
        @Override
        public void run() {
            if (serviceBinder == null || serviceBinder.isIdle()) {
                return;
            }
            if (currentTitle == null) {
                currentTitle = serviceBinder.getTitle();
            }
            // A message is posted only when there is something on screen to update.
            // ProgressHandler then finds the row by this title.
            if (currentTitle != null && !displayList.isEmpty()) {
                Message msg = new Message();
                msg.obj = currentTitle;
                progressHandler.sendMessage(msg);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        appContext = activity.getApplicationContext();
        Intent intent = activity.getIntent();
        currentTitle = intent.getStringExtra("title");
        // set up timer
        try {
            // pollTask is a field, so scheduling it a second time (for example when the view is
            // created again for the same fragment) makes Timer.schedule throw
            // IllegalStateException. The catch keeps view creation going when that happens.
            timer.schedule(pollTask, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // register downloading state receiver
        downloadingReceiver = new DownloadingReceiver();
        // All three receivers are registered on the host activity and are unregistered on that
        // same activity in onDestroyView.
        activity.registerReceiver(downloadingReceiver,
                new IntentFilter("com.bokecc.basic.download.service.downloading"));
        // The downloaded broadcast drives the completion statistic and the storage refresh, and
        // stopmp3 stops playback.
        downloadedReceiver = new DownloadedReceiver();
        getActivity().registerReceiver(downloadedReceiver,
                new IntentFilter("com.bokecc.basic.download.service.downloaded"));
        stopMp3Receiver = new StopMp3Receiver();
        getActivity().registerReceiver(stopMp3Receiver,
                new IntentFilter("com.bokecc.basic.download.service.stopmp3"));
        // register network receiver
        registerNetworkReceiver();

        // Binding is asynchronous: serviceBinder stays null until onServiceConnected runs. Until
        // then pollTask returns early, and startDownload ends in its catch block.
        bindDownloadService();

        // These views are looked up in the host activity's layout, not in this fragment's view, so
        // that layout has to contain the bottom bar ids.
        bindBottomViews();

        RelativeLayout wrapperRl = new RelativeLayout(appContext);
        addHeader(wrapperRl, inflater);

        // Creates displayList, the adapter and emptyView, all of which reloadData and
        // refreshStorageInfo use, so this must run before the data load below.
        initListView(wrapperRl, inflater);

        // Before API 23 (M) storage permission is granted at install time. On newer devices
        // loading waits for the permission, and onRequestPermissionsResult runs the same two steps
        // once it is granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionHelper
                .hasStoragePermission(getActivity().getApplicationContext())) {
            reloadData();

            // resume the downloading list
            resumeDownloads();

        }

        registerPhoneListener();

        return wrapperRl;
    }

    /**
     * Rebuilds the list and redraws it. If the activity is missing or storage permission is not
     * held, it asks for the permission; the granted branch is intentionally empty.
     */
    protected void refresh() {

        reloadData();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (getActivity() != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || PermissionHelper.hasStoragePermission(getActivity().getApplicationContext()))) {

        } else {
            PermissionHelper.requestStoragePermission(this);
        }

        FileUtils2.getMp3Dir();

    }

    /**
     * The header gets the id header_view_id so initListView can place the list and empty view with
     * a BELOW rule against it. Inflation errors are swallowed, which leaves the header fields
     * null.
     */
    private void addHeader(RelativeLayout parent, LayoutInflater inflater) {
        try {
            View vHeader = inflater.inflate(R.layout.com_header_sq, null, false);
            vHeader.setId(R.id.header_view_id);
            RelativeLayout.LayoutParams hlp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            hlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            bindHeaderViews(vHeader);

            parent.addView(vHeader, hlp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The header starts in normal mode, with the dustbin icon shown. finishText is the cancel
     * control that leaves edit mode. The back text closes the whole host activity rather than just
     * this fragment.
     */
    private void bindHeaderViews(View vHeader) {
        backText = (TextView) vHeader.findViewById(com.bokecc.tinyvideo.R.id.tv_back);
        backIcon = (ImageView) vHeader.findViewById(com.bokecc.tinyvideo.R.id.ivback);
        titleView = (TextView) vHeader.findViewById(com.ixdatia.libijk.R.id.title);
        finishText = (TextView) vHeader.findViewById(com.bokecc.tinyvideo.R.id.tvfinish);
        backIcon.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("我的下载");
        finishIcon = (ImageView) vHeader.findViewById(com.bokecc.tinyvideo.R.id.ivfinish);
        finishIcon.setImageResource(R.drawable.icon_dustbin);
        finishIcon.setVisibility(View.VISIBLE);
        finishText.setText("取消");
        Drawable d = getResources().getDrawable(R.drawable.ic_space_back_b);
        finishText.setCompoundDrawables(d, null, null, null);
        finishText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitEditMode();
            }
        });
        finishIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty list has nothing to edit, so the tap is ignored.
                if (displayList.size() == 0){
                    return;
                }
                // Stops any mp3 before edit mode starts. When playingTitle is empty, playAudio
                // returns at its first check and nothing changes.
                playAudio(playingTitle, -1, null);
                if (adapter != null){
                    adapter.resetPlaying();
                }
                enterEditMode();

            }
        });


        backText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

    }

    /**
     * showNormalState restores the icons and turns the adapter's edit mode off. deselectAll clears
     * the row flags and the selection lists. resetEditState zeroes the counts and hides the bottom
     * bar.
     */
    public void exitEditMode() {
        showNormalState();
        deselectAll();
        resetEditState();
    }

    /**
     * The bottom bar starts hidden and only enterEditMode shows it. Select-all flips between
     * selecting and clearing depending on allSelected, and then refreshes the delete label.
     */
    private void bindBottomViews() {
        bottomLayout = (RelativeLayout) activity.findViewById(R.id.rl_bottom);
        deleteLayout = (LinearLayout) activity.findViewById(R.id.ll_delete);
        selectAllView = (TextView) activity.findViewById(R.id.tv_all_select);
        deleteView = (TextView) activity.findViewById(R.id.tv_delete);
        lookView = (TextView) activity.findViewById(R.id.tv_down_look);
        selectAllView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (allSelected) {
                    deselectAll();
                } else {
                    selectAll();
                }
                updateDeleteCount();
                adapter.notifyDataSetChanged();
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
        lookView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The look action closes this activity and the player activity if its static
                // instance is set. It then opens tab index 2 of the main activity and logs an
                // event.
                activity.finish();
                if (DancePlayActivity.mDancePlayActivity != null) {
                    DancePlayActivity.mDancePlayActivity.onFinish();
                }
                IntentUtils.openMainActivityTab(activity, 2);
                StatisticsUtils.onEvent(activity, "EVENT_A_DOWNLOAD_LOOK");
            }
        });
        bottomLayout.setVisibility(View.GONE);

    }

    /**
     * With nothing selected, the method only leaves edit mode. Otherwise it shows a progress
     * dialog and deletes on a new thread. deleteVideo and deleteTask each post their own reload to
     * the UI thread, so the list is rebuilt once per deleted item before the final exit from edit
     * mode.
     */
    private void deleteSelected() {
        if (selectedDownloadingCount + selectedFinishedCount == 0) {
            resetEditState();
            showNormalState();
            return;
        }
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("正在删除请稍候…");
        dialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Rows without a title are skipped. An example is a standalone task row that
                // mergeVideoTasks creates with an empty title; only its task is deleted, in the
                // loop below.
                if (selectedDownloading != null) {
                    for (int i = 0; i < selectedDownloading.size(); i++) {
                        DownloadInfo videoItem = selectedDownloading.get(i);
                        if (!TextUtils.isEmpty(videoItem.getTitle())) {
                            deleteVideo(videoItem);
                        }
                    }
                }

                // A row picked through both flags appears in both lists, so its video record is
                // removed above and its task here.
                if (selectedFinished != null) {
                    for (int i = 0; i < selectedFinished.size(); i++) {
                        DownloadInfo videoItem = selectedFinished.get(i);
                        if (videoItem.getDownloadTask() != null) {
                            deleteTask(videoItem.getDownloadTask());
                        }
                    }
                }

                // If the fragment has been detached by the time the work finishes, the UI steps
                // are not run.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dialog.dismiss();
                        // 删除完毕将list已选中置空
                        exitEditMode();
                        selectedDownloading.clear();
                        selectedFinished.clear();
                        ToastUtils.getInstance().showToast(getActivity(), "删除成功");
                    }
                });

            }
        }).start();

    }

    /**
     * Swaps the dustbin icon for the cancel control, shows the bottom bar with the delete layout,
     * and makes the adapter draw checkboxes.
     */
    private void enterEditMode() {
        finishText.setVisibility(View.VISIBLE);
        finishIcon.setVisibility(View.GONE);
        lookView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        deleteLayout.setVisibility(View.VISIBLE);
        // 进入编辑模式显示选择框
        adapter.setEditMode(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Zeroes both counts, so the label reads 删除（0）, hides the bars and resets the select-all
     * label. It does not touch the row flags; deselectAll does that.
     */
    private void resetEditState() {
        selectedDownloadingCount = 0;
        selectedFinishedCount = 0;
        updateDeleteCount();
        bottomLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);
        lookView.setVisibility(View.GONE);
        allSelected = false;
        selectAllView.setText("全选");
        // 退出编辑模式将选择框去掉
        adapter.setEditMode(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the sum of both counts. For example, two video selections plus one task selection
     * gives 删除（3）.
     */
    private void updateDeleteCount() {
        deleteView.setText("删除（" + (selectedDownloadingCount + selectedFinishedCount) + "）");
    }

    /**
     * Every non-null row with a title is flagged and counted as a video selection, and every row
     * with a task is flagged and counted as a task selection. A row with both is counted twice,
     * which matches how countSelectable counts.
     */
    private void selectAll() {
        selectedDownloadingCount = 0;
        selectedFinishedCount = 0;
        for (int i = 0; i < displayList.size(); i++) {
            if (displayList.get(i) == null) {
                continue;
            }
            if (!TextUtils.isEmpty(displayList.get(i).getTitle())) {
                displayList.get(i).selected = 1;
                selectedDownloading.add(displayList.get(i));
                selectedDownloadingCount++;
            }
            if (displayList.get(i).getDownloadTask() != null) {
                displayList.get(i).getDownloadTask().selected = 1;
                selectedFinished.add(displayList.get(i));
                selectedFinishedCount++;
            }
        }
        selectAllView.setText("取消全选");
        allSelected = true;
        return;
    }

    /**
     * Clears the flags on each row and on its task, then empties both selection lists. On a null
     * or empty list only the counts are reset.
     */
    private void deselectAll() {
        selectedDownloadingCount = 0;
        selectedFinishedCount = 0;
        if (displayList == null || displayList.size() == 0) {
            return;
        }
        for (int i = 0; i < displayList.size(); i++) {
            if (displayList.get(i) == null) {
                continue;
            }
            if (!TextUtils.isEmpty(displayList.get(i).getTitle())) {
                displayList.get(i).selected = 0;
            }
            if (displayList.get(i).getDownloadTask() != null) {
                displayList.get(i).getDownloadTask().selected = 0;
            }
        }
        selectAllView.setText("全选");
        allSelected = false;
        selectedDownloading.clear();
        selectedFinished.clear();
    }

    /**
     * Switches the header back to the dustbin icon, hides the bottom bar and the delete layout,
     * and turns checkboxes off in the adapter.
     */
    private void showNormalState() {
        finishIcon.setVisibility(View.VISIBLE);
        finishText.setVisibility(View.GONE);
        lookView.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        adapter.setEditMode(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Waits 2000 ms, which gives the service binding time to complete, and acts only on the first
     * row and only on a connected Wi-Fi network. Rows with status 300 or 100 go through
     * startDownload. Status 200 starts the service only when it is idle. A task in INITIALIZE,
     * FAILED or PAUSE is handed to pauseOrResume, which starts it. A DOWNLOADING task with no
     * running AsyncTask is restarted the same way. Errors, such as a still-null binder, are
     * swallowed.
     */
    private void resumeDownloads() {
        try{
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (displayList.size() > 0 && NetWorkHelper.isNetworkAvailable(appContext) && NetWorkHelper
                                .isWifi(appContext)) {
                            // 自动下载第一个任务
                            DownloadInfo videoItemin = displayList.get(0);
                            if (videoItemin.getStatus() == 300
                                    || videoItemin.getStatus() == 100) {
                                // start
                                startDownload(videoItemin.getTitle(), videoItemin.getVideoUrl(),
                                        videoItemin.getUserId(), videoItemin.getUserKey());
                            } else if (videoItemin.getStatus() == 200) {
                                // When the service is busy, nothing is restarted for this row.
                                if (serviceBinder.isIdle()) {
                                    // no task in download
                                    Intent intent = new Intent(appContext,
                                            DownloadService.class);
                                    intent.putExtra("title", videoItemin.getTitle());
                                    intent.putExtra("videourl", videoItemin.getVideoUrl());
                                    intent.putExtra("userid", videoItemin.getUserId());
                                    intent.putExtra("userkey", videoItemin.getUserKey());
                                    // An empty userId marks the item as a plain URL download: iscc
                                    // is set to false and the video URL is also passed as
                                    // downloadurl. startDownload builds its intent the same way.
                                    if (TextUtils.isEmpty(videoItemin.getUserId())) {
                                        intent.putExtra("iscc", false);
                                        intent.putExtra("downloadurl", videoItemin.getVideoUrl());
                                    }
                                    activity.startService(intent);
                                    currentTitle = videoItemin.getTitle();
                                }
                            }
                            DownloadTask2 downloadTask = videoItemin.getDownloadTask();
                            if (downloadTask != null && downloadTask.getState() != null) {
                                if (downloadTask.getState() == DownloadState.INITIALIZE
                                        || downloadTask.getState() == DownloadState.FAILED || downloadTask
                                        .getState() == DownloadState.PAUSE) {
                                    pauseOrResume(downloadTask);
                                } else if (downloadTask.getState() == DownloadState.DOWNLOADING) {
                                    AsyncTask runningTask = DownloadTaskManager
                                            .getInstance(appContext).getRunningTask(downloadTask);
                                    if (runningTask == null) {
                                        pauseOrResume(downloadTask);
                                    } else {
                                        if (runningTask.getStatus() != AsyncTask.Status.RUNNING) {
                                            pauseOrResume(downloadTask);
                                        }
                                    }
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 2000);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creates a new ServiceConnection on every call, and onDestroyView unbinds whichever one was
     * created last. A disconnect only logs, so serviceBinder keeps its last value.
     * BIND_AUTO_CREATE starts the service if it is not running.
     */
    private void bindDownloadService() {

        final Intent intent = new Intent(appContext, DownloadService.class);


        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i("service disconnected", "" + name);
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                serviceBinder = (DownloadService.DownloadBinder)service;
            }

        };

        if (activity != null) {
            activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

    }

    /**
     * Builds the list below the header. Its first header row shows the storage bar and the
     * download path, and tapping it opens the download directory. A new displayList is created
     * here and handed to the adapter. The empty view is added as a sibling with the same layout
     * rules and starts hidden.
     */
    private void initListView(RelativeLayout parent, final LayoutInflater inflater) {
        try{
            parent.setBackgroundColor(Color.parseColor("#F5F5F5"));
            RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            flp.addRule(RelativeLayout.BELOW, R.id.header_view_id);
            listView = new ListView(appContext);
            listView.setDivider(null);
            listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            View vTop = inflater.inflate(R.layout.downlaoding_fragment_top, listView,
                    false);
            pathContainer = (LinearLayout) vTop.findViewById(R.id.ll_down_path_container);
            romBar = (ProgressBar) vTop.findViewById(R.id.skbarRom);
            romText = (TextView) vTop.findViewById(R.id.tvRom);
            pathText = (TextView) vTop.findViewById(R.id.tvPath);
            pathText.setText(getActivity()
                    .getResources().getString(R.string.path, FileUtils2
                            .getDownloadDir()));
            listView.addHeaderView(vTop);
            // Disabling the bar makes it display-only; updateStorageBar is the only thing that
            // sets its progress.
            romBar.setEnabled(false);
            vTop.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    IntentUtils.openDirectoryFile(getActivity(), FileUtils2.getDownloadDir());
                }
            });
            parent.addView(listView, flp);
            displayList = new ArrayList<>();
            adapter = new DownloadListAdapter(activity, displayList,
                    this);
            adapter.setItemListener(this);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                private int firstItem = 0;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        LogUtils.debug("DownloadingFragment", "firstItem : " + firstItem);
                        // When scrolling stops with the list header or the first row at the top,
                        // the ad area is considered in view and a stat is sent with type 1, source
                        // 1 and position 2.
                        if (firstItem <= 1) {
                            adSlotId = "" + GlobalApplication.mAdId_down;
                            adType = "1";
                            adSource = "1";
                            adPosition = "2";
                            reportAdStat();
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    firstItem = firstVisibleItem;
                }
            });
            adapter.setEmptyListener(new DownloadListAdapter.EmptyStateListener() {

                @Override
                public void onEmptyChanged(boolean isEmpty) {
                    // While in edit mode (finishText visible), the dustbin icon is left alone so
                    // it does not reappear over the cancel control.
                    if (finishText.getVisibility() != View.VISIBLE) {
                        finishIcon.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                    }
                    emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                }
            });
            // emptyView is assigned here, after the empty-state listener that uses it, so that
            // listener must not fire before this line runs.
            emptyView = inflater.inflate(R.layout.empty_downloading_view, listView, false);
            TextView pathTv = (TextView) emptyView.findViewById(R.id.tvEmptyPath);
            pathTv.setText(getActivity().getResources()
                    .getString(R.string.path,
                            FileUtils2.getDownloadDir()));
            ImageView iv = (ImageView) emptyView.findViewById(R.id.iv_nothing);
            iv.setImageResource(R.drawable.pic_nothing);
            emptyRomText = (TextView) emptyView.findViewById(R.id.tvEmptyRom);
            noButton = (TextView) emptyView.findViewById(R.id.btn_no);
            noButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatisticsUtils.onEvent(DownloadingFragment.this.getActivity(),
                            "EVENT_HOME_DOWN_TOHOT_FOUR_FIVE");
                    IntentUtils.openVideosTutorial(getActivity(), "", 0, -1);
                }
            });
            parent.addView(emptyView, flp);
            emptyView.setVisibility(View.GONE);
        }catch (Exception e){ e.printStackTrace();}

        return;

    }

    /**
     * Rebuild steps: clear displayList in place, restore backup tasks if DownloadTaskManager holds
     * none, load the two task maps, refill pending videos from the downloaded ones if none are
     * pending, merge unfinished and then finished rows, and finally add the ad. The maps must be
     * loaded before the merges, which consume them. An exception skips the remaining steps, but
     * the storage info is still refreshed.
     */
    public void reloadData() {

        try {
            // 填充数据
            if (displayList == null) {
                displayList = new ArrayList<>();
            } else{
                displayList.clear();
            }
            if (!hasDownloadingTasks()) {
                clearInvalidTasks();
            }
            // Order matters: unfinished videos take their matching mp3 tasks out of mp3Map first,
            // so finished videos and the leftover mp3 rows cannot list the same task again.
            loadDownloadTasks();
            loadMp3Tasks();
            if (!hasVideoTasks()) {
                clearVideoTasks();
                UploadManager.resetCache();
            }
            mergeVideoTasks();
            // 加入已下载的任务
            mergeFinishedVideos();
            // 添加广告
            if (!adLoaded) {
                adLoaded = true;
                initAd();
            } else {
                addAdItem();
            }

        }catch (Exception e){ e.printStackTrace();}

        // 刷新空间显示
        refreshStorageInfo();
    }

    // 是否有下载中的任务
    private boolean hasDownloadingTasks() {
        // True when DownloadTaskManager holds at least one task in any state.
        List<DownloadTask2> tasks = DownloadTaskManager.getInstance(getActivity()).getAllTasks();
        return tasks != null && tasks.size() > 0;
    }

    /**
     * Re-inserts every backup task into DownloadTaskManager, one insertTask call each.
     */
    private void clearInvalidTasks() {
        List<DownloadTask2> tasks = DownloadTaskManager.getInstance(getActivity()).getBackupTasks();
        if (tasks != null && tasks.size() > 0) {
            for (int i = 0; i < tasks.size(); i++) {
                DownloadTaskManager.getInstance(getActivity()).insertTask(tasks.get(i));
            }
        }
    }

    // 加载下载管理里的任务列表
    private void loadDownloadTasks() {
        // download manager
        downloadTasks = DownloadTaskManager.getInstance(getActivity()).getDownloadingTasks();
        downloadingMap = new HashMap<>();
        for (DownloadTask2 task : downloadTasks) {
            if (!task.getState().equals(DownloadState.FINISHED)) {
                Log.d("DownloadingFragment", "add listener");
                listenTask(task);
                downloadingMap.put(task.getTitle(), task);
            }
        }
    }

    // 加载下载管理已下载完成的列表
    private void loadMp3Tasks() {
        // download manager
        mp3Tasks = DownloadTaskManager.getInstance(getActivity()).getCompletedTasks();
        mp3Map = new HashMap<>();
        for (DownloadTask2 task : mp3Tasks) {
            if (task.getFilePath().contains("/videoheader") || task.getFilePath().contains("/tinyvideo") ||
                    !task.getFileName().endsWith(".mp3")) {
                continue;
            }
            mp3Map.put(task.getTitle(), task);
        }
    }

    // 是否有待缓存任务
    private boolean hasVideoTasks() {
        List<DownloadInfo> pendingTasks = DownloadInfoManager.getInstance(getActivity())
                .getPendingTasks();
        return pendingTasks != null && pendingTasks.size() > 0;
    }

    /**
     * Copies each downloaded record back in as a pending video; reloadData then resets
     * UploadManager's cache.
     */
    private void clearVideoTasks() {
        List<DownloadInfo> downloaded = DownloadInfoManager.getInstance(getActivity())
                .getDownloadedTasks();
        if (downloaded != null && downloaded.size() > 0) {
            for (int i = 0; i < downloaded.size(); i++) {
                DownloadInfoManager.getInstance(getActivity())
                        .addPendingVideo(downloaded.get(i));
            }
        }
    }

    // 将待缓存的视频列表、下载管理的mp3列表、下载中的任务列表进行拼接
    private void mergeVideoTasks() {
        // A fresh list on every rebuild; ProgressHandler looks its row up by title on each tick.
        pendingDownloads =new ArrayList<>();
        for (DownloadInfo videoItem : UploadManager.getAllVideos()) {
            if (videoItem.getStatus() == 400) {
                // 标记为完成的
                continue;
            }
            if (downloadingMap.size() > 0) {
                if (downloadingMap.containsKey(videoItem.getTitle())) {
                    videoItem.setDownloadTask(downloadingMap.get(videoItem.getTitle()));
                    downloadingMap.remove(videoItem.getTitle());
                }
            }
            if (mp3Map.size()>0){
                if (mp3Map.containsKey(videoItem.getTitle())){
                    videoItem.setDownloadTask(mp3Map.get(videoItem.getTitle()));
                    mp3Map.remove(videoItem.getTitle());
                }
            }
            pendingDownloads.add(videoItem);
        }

        if (downloadingMap.size() > 0) {
            Iterator iterator = downloadingMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // A standalone row: empty title, progress 0, status 100, size "0M", and the
                // download directory as its path. The empty title keeps it out of video selection
                // and out of deleteVideo; only its task is acted on.
                DownloadInfo videoItem = new DownloadInfo(null, "", 0, null,
                        100, new Date(), 0, null, null, null,
                        "0M", null, FileUtils2.getDownloadDir());
                videoItem.setDownloadTask(downloadingMap.get(key));
                pendingDownloads.add(videoItem);
            }
            downloadingMap.clear();
        }
        if (pendingDownloads.size() > 0) {
            displayList.addAll(pendingDownloads);
        }
    }

    // 将已完成的视频列表、下载管理的mp3列表进行拼接
    private void mergeFinishedVideos() {
        finishedVideos = new ArrayList<>();
        for (DownloadInfo videoItem : UploadManager.getAllVideos()) {
            if (videoItem.getStatus() == 400) {
                // 标记为完成的
            } else {
                continue;
            }
            videoItem.setDownloadTask((DownloadTask2) null);
            if (mp3Map.size()>0){
                if (mp3Map.containsKey(videoItem.getTitle())){
                    videoItem.setDownloadTask(mp3Map.get(videoItem.getTitle()));
                    mp3Map.remove(videoItem.getTitle());
                }
            }
            finishedVideos.add(videoItem);
        }
        if (finishedVideos.size() > 0) {
            Collections.reverse(finishedVideos);
        }
        if (mp3Map.size() > 0) {
            Iterator iterator = mp3Map.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                DownloadInfo videoItem = new DownloadInfo(null, "", 0, null,
                        100, new Date(), 0, null, null, null,
                        "0M", null, FileUtils2.getDownloadDir());
                videoItem.setDownloadTask(mp3Map.get(key));
                finishedVideos.add(videoItem);
            }
        }
        if (finishedVideos.size() > 0) {
            displayList.addAll(finishedVideos);
        }

    }

    /**
     * A separate deletion path that uses the pendingDelete maps. When editable is true, it
     * replaces the cancel control's click listener (set in bindHeaderViews) with a confirmation
     * dialog that deletes the queued tasks and then the queued videos. When false, it hides the
     * control and removes its listener.
     */
    public void setEditable(boolean editable) {
        adapter.notifyDataSetChanged();
        if (editable) {
            finishText.setVisibility(View.VISIBLE);
            if (pendingDeleteVideos != null) {
                pendingDeleteTasks.clear();
            }
            if (pendingDeleteVideos != null) {
                pendingDeleteVideos.clear();
            }
            finishText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (pendingDeleteTasks != null && pendingDeleteTasks.size() > 0) {
                        DialogHelper.createGeneralDialog(getActivity(), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes every queued task, then every queued video; the branch
                                // below handles the case where only videos are queued.
                                Iterator<Map.Entry<String, DownloadTask2>> iterator = pendingDeleteTasks
                                        .entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<String, DownloadTask2> entry = iterator.next();
                                    DownloadTask2 task = entry.getValue();
                                    deleteTask(task);
                                }
                                pendingDeleteTasks.clear();
                                if (pendingDeleteVideos != null && pendingDeleteVideos.size() > 0) {

                                    Iterator<Map.Entry<String, DownloadInfo>> iterator2 = pendingDeleteVideos
                                            .entrySet().iterator();
                                    while (iterator2.hasNext()) {
                                        Map.Entry<String, DownloadInfo> entry = iterator2.next();
                                        DownloadInfo videoItem = entry.getValue();
                                        deleteVideo(videoItem);
                                    }
                                    pendingDeleteVideos.clear();
                                }
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, "提示", "确定要删除该视频吗？", "确定", "取消");
                    } else if (pendingDeleteVideos != null && pendingDeleteVideos.size() > 0) {
                        DialogHelper.createGeneralDialog(getActivity(), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Iterator<Map.Entry<String, DownloadInfo>> iterator2 = pendingDeleteVideos
                                        .entrySet().iterator();
                                while (iterator2.hasNext()) {
                                    Map.Entry<String, DownloadInfo> entry = iterator2.next();
                                    DownloadInfo videoItem = entry.getValue();
                                    deleteVideo(videoItem);
                                }
                                pendingDeleteVideos.clear();
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, "提示", "确定要删除该视频吗？", "确定", "取消");
                    }

                }
            });
        } else {
            finishText.setVisibility(View.INVISIBLE);
            finishText.setOnClickListener(null);
        }
    }

    /**
     * start a new download action
     *
     * @param item
     */
    public void startNewDownload(DownloadInfo item) {
        if (item == null || TextUtils.isEmpty(item.getTitle())) {
            return;
        }
        // 先将旧的同名任务删除
        UploadManager.removeVideo(item.getTitle());
        DownloadPathUtil.deleteVideoFile(item.getTitle(), item.getVideoPath());
        File downPath = DownloadPathUtil.createVideoFile(item.getTitle());
        if (downPath == null) {
            ToastUtils.getInstance().showToast(appContext, "创建文件失败");
            return;
        }
        String downurl = item.getVideoUrl();
        String userId = item.getUserId();
        String userKey = item.getUserKey();
        com.bokecc.sdk.mobile.download.Downloader downloader = new com.bokecc.sdk.mobile.download.Downloader(downurl, userId, userKey, false,
                item.getVideoUrl());
        downloader.setFile(downPath);
        StatisticsUtils.onEvent(getActivity(), "EVENT_DOWNLOAD_START");
        downloader.setDefinition(item.getDefinition());
        DownloadInfo di = new DownloadInfo(item.getVideoId(), item.getTitle(), 0, null,
                100, new Date(), item.getDefinition(), item.getUserId(), item.getUserKey(), item.getPic(),
                "0M", item.getVideoUrl(), FileUtils2.getDownloadDir());
        // 添加视频缓存
        UploadManager.addVideo(di);
        // 刷新列表
        reloadData();
        adapter.notifyDataSetChanged();
        try {
            if (!NetWorkHelper.isNetworkAvailable(appContext)) {
                DialogHelper.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, null, "提示", "请确认你的网络是否连接？", "知道了", "");
                return;
            }
            if (!NetWorkHelper.isWifi(appContext)) {
                DialogHelper.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload(item.getTitle(), item.getVideoUrl(), item.getUserId(), item.getUserKey());
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, "网络提示", "提示：非WIFI模式会耗费手机流量，建议您在WIFI模式下载", "继续下载", "取消");
                return;
            }
            startDownload(item.getTitle(), item.getVideoUrl(), item.getUserId(), item.getUserKey());

        }catch (Exception e){e.printStackTrace();}
    }

    // 开启下载任务
    public void startDownload(String title, String videoUrl, String userId,
                              String userKey) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        if (DeviceInfo.modeFlag) {
            ToastUtils.getInstance().showToast(appContext, userKey);
        }
        try {
            if (serviceBinder.isIdle()) {
                // no task in download
                Intent intent = new Intent(appContext, DownloadService.class);
                intent.putExtra("title", title);
                intent.putExtra("videourl", videoUrl);
                intent.putExtra("userid", userId);
                intent.putExtra("userkey", userKey);
                if (TextUtils.isEmpty(userId)) {
                    intent.putExtra("iscc", false);
                    intent.putExtra("downloadurl", videoUrl);
                }
                activity.startService(intent);
                currentTitle = title;
            } else {
                // resume or pause
                if (title.equals(currentTitle)) {
                    int status = serviceBinder.getStatus();
                    switch (status) {
                        case 200:
                            serviceBinder.pause();
                            break;
                        case 300:
                            serviceBinder.resume(false, videoUrl);
                            break;
                        default:
                            break;
                    }
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Can run on deleteSelected's worker thread. It stops the service only when it is busy with
     * this same title, removes the record from DownloadInfoManager and UploadManager, deletes the
     * file, stops any mp3, and posts the list rebuild to the UI thread.
     */
    public void deleteVideo(final DownloadInfo item) {
        if (item == null || TextUtils.isEmpty(item.getTitle())) {
            return;
        }
        try {
            String title = item.getTitle();
            String path = item.getVideoPath();
            item.getStatus();
            // 删除的是downloading要 先将其停止下载
            if (!serviceBinder.isIdle() && title.equals(currentTitle)) {
                // stop
                serviceBinder.stop();
            }
            DownloadInfoManager.getInstance(getActivity()).removeVideoByTitle(title);
            UploadManager.removeVideo(title);
            DownloadPathUtil.deleteVideoFile(title, path);
            if (mediaPlayer != null) {
                // "stop" is passed only as a non-empty title so the type -1 branch runs and
                // releases the player.
                playAudio("stop", -1, null);
            }
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    reloadData();
                    adapter.notifyDataSetChanged();
                    listView.invalidate();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 重试下载
    public void restartTask(final DownloadTask2 task) {
        if (task == null) {
            return;
        }
        DownloadTaskManager.getInstance(appContext).cancelAndDeleteTask(task);
        // 删除文件
        DownloadTaskManager.getInstance(appContext).deleteTaskFile(task);
        final DownloadTask2 newTask = new DownloadTask2(task.getUrl(), null, task.getFileName(),
                task.getTitle(), null, null, null);
        DownloadTaskManager.getInstance(appContext).startTask(newTask, false);
        reloadData();
        adapter.notifyDataSetChanged();
        listView.invalidate();
        try {
            if (!NetWorkHelper.isNetworkAvailable(appContext)) {
                DialogHelper.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, null, "提示", "请确认你的网络是否连接？", "知道了", "");
                return;
            }
            if (!NetWorkHelper.isWifi(appContext)) {
                DialogHelper.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadTaskManager.getInstance(appContext)
                                .pauseTask(newTask);
                    }
                }, "网络提示", "提示：非WIFI模式会耗费手机流量，建议您在WIFI模式下载", "继续下载", "取消");
                return;
            }
        }catch (Exception e){e.printStackTrace();}
    }

    // 继续下载
    public void pauseOrResume(final DownloadTask2 task) {
        if (task == null) {
            return;
        }
        try{
            switch (task.getState()) {
                case DOWNLOADING: {
                    Log.i("DownloadingFragment", "DOWNLOADING pause " + task.getFileName());
                    AsyncTask runningTask = DownloadTaskManager
                            .getInstance(appContext).getRunningTask(task);
                    if (runningTask == null) {
                        // 指定任务继续
                        DownloadTaskManager.getInstance(appContext).startTaskQuick(task, false);
                    } else {
                        if (runningTask.getStatus() == AsyncTask.Status.RUNNING) {
                            // 指定任务暂停
                            DownloadTaskManager.getInstance(appContext).pauseTask(task);
                        } else {
                            // 指定任务继续
                            DownloadTaskManager.getInstance(appContext).startTaskQuick(task, false);
                        }
                    }
                }
                break;
                // The empty INITIALIZE and FAILED blocks have no break, so both fall through to
                // the PAUSE branch.
                case INITIALIZE: {}
                case FAILED: {}
                case PAUSE: {
                    if (task.getState() == DownloadState.FAILED) {
                        Log.i("DownloadingFragment", "FAILED continue " + task.getFileName());
                    } else if (task.getState() == DownloadState.PAUSE) {
                        Log.i("DownloadingFragment", "PAUSE continue " + task.getFileName());
                    }
                    DownloadTaskManager.getInstance(appContext).startTaskQuick(task, false);
                }
                break;
                default:
                    break;
            }

        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Cancels and removes the task in DownloadTaskManager, and clears the task from the
     * UploadManager record with the same title so the merge cannot attach it again. It then stops
     * any mp3, deletes the file at filePath/fileName, and posts a rebuild.
     */
    public void deleteTask(DownloadTask2 task) {
        if (task == null) {
            return;
        }
        try{
            DownloadTaskManager.getInstance(appContext).cancelAndDeleteTask(task);
            if (UploadManager.containsVideo(task.getTitle())) {
                DownloadInfo item = UploadManager.getVideo(task.getTitle());
                item.setDownloadTask((DownloadTask2) null);
                UploadManager.updateVideo(item);
            }
            if (mediaPlayer != null) {
                playAudio("stop", -1, null);
            }
            String path = task.getFilePath() + File.separator + task.getFileName();
            Log.d("DownloadingFragment", path);
            FileUtils2.deleteFile(path);
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    reloadData();
                    adapter.notifyDataSetChanged();
                    listView.invalidate();
                }
            });
        }catch (Exception e){ e.printStackTrace();}
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only menu items in group 20000000 are handled; false lets other handlers see the rest.
        if (item.getGroupId() != 20000000) {
            return false;
        }
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        int position = info.position;
        // getItemAtPosition on the ListView itself resolves the context position, so the list's
        // header row is already accounted for.
        DownloadInfo item2 = (DownloadInfo) listView
                .getItemAtPosition(position);
        deleteVideo(item2);
        return getUserVisibleHint();
    }

    /**
     * Cancels the poll task; the binding, receivers and phone listener set up in onCreateView are
     * released in onDestroyView, on the same activity they were registered with.
     */
    @Override
    public void onDestroy() {
        pollTask.cancel();
        isBound = false;
        super.onDestroy();
    }

    /**
     * Number of delayed retries since the last reset. The receiver compares it with maxErrorRetry
     * using ==. After ten retries, the next matching error resets it to 0 and reports instead of
     * retrying, which means the eleventh failure is the one reported.
     */
    private int errorRetryCount = 0;
    private final int maxErrorRetry = 10;

    /**
     * After 1000 ms, it points currentTitle at the first unfinished row and calls startDownload.
     * The counter rises only when such a row exists. startDownload starts the service only when it
     * is idle, and otherwise toggles it if it is on the same title.
     */
    private void restartAfterError(final int errorCode) {
        // 延时再下载
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    if (!pendingDownloads.isEmpty()) {
                        Log.i("DownloadingFragment", "ErrorCode to restart--->" + errorCode
                                + " -- " + errorRetryCount);
                        currentTitle = pendingDownloads.get(0).getTitle();
                        startDownload(pendingDownloads.get(0).getTitle(), pendingDownloads.get(0).getVideoUrl(),
                                pendingDownloads.get(0).getUserId(), pendingDownloads.get(0).getUserKey());
                        errorRetryCount++;
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        }, 1000);
    }

    /**
     * Looks for the first row whose title matches the broadcast and reports it through
     * AsyncRpcSextTask with: video id, definition (2 sent as 0), the user key, stored progress,
     * the current time in epoch seconds, and a detail string such as
     * "--errorProgress:35--errorMessage:timeout".
     */
    private void reportDownloadError(Intent intent, String errorMessage, int errorProgress) {
        try {
            String title = intent.getStringExtra("title");
            if (TextUtils.isEmpty(title) || displayList.size() <= 0) {
                return;
            }
            for (int i = 0; i < displayList.size(); i++) {
                if (displayList.get(i) != null && !TextUtils
                        .isEmpty(displayList.get(i).getTitle())
                        && displayList.get(i).getTitle().equals(title)) {
                    DownloadInfo videoItem = displayList.get(i);
                    videoItem.getUserId();
                    videoItem.getCreateTime();
                    int type = videoItem.getDefinition();
                    String userId = videoItem.getUserKey();
                    long currentTime = (System.currentTimeMillis() / 1000);
                    if (type == 2) {
                        // 类型2按0上报
                        type = 0;
                    }
                    TaskExecutor.execute(new AsyncRpcSextTask(getActivity()), new String[]{videoItem.getVideoId(), ""
                                    + type,
                            userId, "" + videoItem.getProgress(), "" + currentTime,
                            "--errorProgress:" + errorProgress + "--errorMessage:" + errorMessage});
                    break;
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Passes the five values unchanged, in this order, to AsyncRpcCTask.
     */
    private void reportEvent(String vid, String downloadMark, String downloadTime,
                             String completeTime, String userId) {
        TaskExecutor.execute(new AsyncRpcCTask(getActivity()), new String[]{vid, downloadMark,
                downloadTime, completeTime, userId});
    }

    /**
     * One listener per DownloadTask2, registered by listenTask. Each callback updates the task
     * object's state on the calling thread and redraws on the UI thread. Only finish triggers a
     * full rebuild, which moves the task into the finished part of the list.
     */
    class DownloadTaskListener implements DownloadListener {

        private DownloadTask2 task;

        public DownloadTaskListener(DownloadTask2 task) {
            this.task = task;
        }

        @Override
        public void onDownloadFinish(String filePath) {

            Log.d("DownloadingFragment", "onDownloadFinish");

            try {
                // State, size and progress are set to their completed values before the rebuild,
                // so the row is already drawn as complete.
                task.setState(DownloadState.FINISHED);
                task.setDownloadedSize(task.getTotalSize());
                task.setProgress(100);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadData();
                        try {
                            adapter.notifyDataSetChanged();
                            listView.invalidate();
                        }catch (Exception e){ e.printStackTrace();}
                    }
                });
            }catch (Exception e){e.printStackTrace();}

        }

        @Override
        public void onDownloadStart() {
            if (task != null) {
                task.setState(DownloadState.INITIALIZE);
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            listView.invalidate();
                        }
                    });
                }
            }
        }

        @Override
        public void onDownloadPause() {
            Log.d("DownloadingFragment", "onDownloadPause");
            if (task != null) {
                task.setState(DownloadState.PAUSE);
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            listView.invalidate();
                        }
                    });
                }
            }
        }

        @Override
        public void onDownloadStop() {
            Log.d("DownloadingFragment", "onDownloadStop");
            if (task != null) {
                // A stop is recorded as PAUSE, so pauseOrResume and resumeDownloads treat a
                // stopped task as resumable.
                task.setState(DownloadState.PAUSE);
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            listView.invalidate();
                        }
                    });
                }
            }
        }

        @Override
        public void onDownloadFail() {
            Log.d("DownloadingFragment", "onDownloadFail");
            if (task != null) {
                task.setState(DownloadState.FAILED);
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            listView.invalidate();
                        }
                    });
                }
            }
        }

        @Override
        public void onDownloadProgress(long downloadSize, long fileSize, long fileTime) {
            try {
                task.setState(DownloadState.DOWNLOADING);
                task.setDownloadedSize(downloadSize);
                task.setTotalSize(fileSize);
                // Long arithmetic avoids overflow before the division. For example, 512000 of
                // 2048000 bytes gives 25. A fileSize of 0 throws ArithmeticException, which the
                // catch swallows, so that update is dropped without a redraw.
                long percent = downloadSize * 100L / fileSize;
                task.setProgress((int) percent);
                task.setSpeed((int) fileTime);
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            listView.invalidate();
                        }
                    });
                }
            }catch (Exception e){e.printStackTrace();}

        }
    }

    /**
     * Called from loadDownloadTasks on every reload; a new listener object is passed each time.
     */
    public void listenTask(DownloadTask2 task) {
        try {
            DownloadTaskManager
                    .getInstance(getActivity())
                    .addListener(task,
                            new DownloadTaskListener(task));
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind the service
        activity.unbindService(serviceConnection);
        activity.unregisterReceiver(downloadingReceiver);
        activity.unregisterReceiver(downloadedReceiver);
        activity.unregisterReceiver(stopMp3Receiver);
        unregisterNetworkReceiver();
        unlistenPhone();

        if (mediaPlayer != null) {
            // Type -1 stops and releases the player. If playingTitle is empty, playAudio returns
            // before releasing and only the null assignment below runs.
            playAudio(playingTitle, -1, playingPath);
            mediaPlayer = null;
            if(adapter!=null){
                adapter.resetPlaying();
            }
        }

    }

    @Override
    public void onResume() {
        // Redraws from the current data without rebuilding it and refreshes the storage figures.
        super.onResume();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
            listView.invalidate();
        }


        refreshStorageInfo();

    }

    /**
     * type -1 stops and releases the player and clears playingTitle and playingPath. Type 0
     * pauses. Any other type plays. With no current title, a new looping player is created. The
     * same title resumes the existing player. A different title resets the existing player onto
     * the new file. The source is path/title.mp3, or the download directory when path is empty. An
     * empty title returns before the adapter is redrawn.
     */
    public void playAudio(String title, int type, String path) {
        Log.i("DownloadingFragment", "title----" + title + "---type---" + type);
        if (TextUtils.isEmpty(title)) {
            return;
        }
        if (type == -1) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    playingTitle = null;
                    playingPath = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else if (type == 0) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

        } else {
            try {

                if (TextUtils.isEmpty(playingTitle)) {
                    warnLowVolume();
                    playingTitle = title;
                    playingPath = path;
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setLooping(true);
                    if (!TextUtils.isEmpty(path)) {
                        // For example, path "<dir>" and title "song" give "<dir>/song.mp3".
                        mediaPlayer.setDataSource(path + "/" + title + ".mp3");
                    } else {
                        mediaPlayer.setDataSource(
                                FileUtils2.getDownloadDir() + "/" + title + ".mp3");
                    }
                    mediaPlayer.prepare();
                } else if (playingTitle.equals(title)) {
                    // 接着播
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                } else {
                    if (mediaPlayer != null) {
                        // 切歌
                        warnLowVolume();
                        playingTitle = title;
                        playingPath = path;
                        mediaPlayer.reset();
                        if (!TextUtils.isEmpty(path)) {
                            mediaPlayer.setDataSource(path + "/" + title + ".mp3");
                        } else {
                            mediaPlayer.setDataSource(
                                    FileUtils2.getDownloadDir() + "/" + title + ".mp3");
                        }
                        mediaPlayer.prepare();
                    }
                }
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
            } catch (Exception e) {
                // A failed load or start releases the player and clears the playing state and the
                // adapter's mark, so the next play request begins from a fresh player.
                e.printStackTrace();
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                playingTitle = null;
                playingPath = null;
                if (adapter != null) {
                    adapter.resetPlaying();
                }
            }
        }
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a toast after 1000 ms when the music stream volume is 0. The delay lets playback start
     * first.
     */
    private void warnLowVolume() {
        AudioManager am = (AudioManager) appContext
                .getSystemService(Context.AUDIO_SERVICE);
        if (am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    ToastUtils.getInstance().showToast(appContext, "调大音量才能听到声音哦~");
                }
            }, 1000);
        }
    }

    /**
     * Handles the service's progress and state broadcasts on the main thread. It records the
     * title, clears currentTitle on status 200 so pollTask reads it from the service again, and
     * rebuilds the list. On status 400 it logs the finish, flushes UploadManager and starts the
     * first unfinished row directly, skipping error handling. Otherwise it dispatches on
     * errorCode. Exceptions are dropped silently.
     */
    private class DownloadingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent broadcastIntent) {
            try {
                if (isBound) {
                    bindDownloadService();
                }
                String title = broadcastIntent.getStringExtra("title");
                int status;
                if (title != null) {
                    currentTitle = broadcastIntent.getStringExtra("title");
                }
                status = broadcastIntent.getIntExtra("status", -1);
                if (status == 200) {
                    currentTitle = null;
                }
                reloadData();
                adapter.notifyDataSetChanged();
                listView.invalidate();
                // 增加统计
                if (status == 400) {
                    StatisticsUtils.onEvent(getActivity(), "EVENT_DOWNLOAD_FINISH");

                    try {
                        UploadManager.flush();
                    } catch (Exception el) {
                    }
                    // 在下载完成时启动自动下载
                    if (!pendingDownloads.isEmpty()
                            && !TextUtils.isEmpty(pendingDownloads.get(0).getTitle())) {
                        // reloadData has just rebuilt pendingDownloads, so index 0 is taken from
                        // the fresh list. The service is started without checking whether it is
                        // idle.
                        currentTitle = pendingDownloads.get(0).getTitle();
                        final Intent intent = new Intent(context, DownloadService.class);
                        String downUrl = pendingDownloads.get(0).getVideoUrl();
                        String userId = pendingDownloads.get(0).getUserId();
                        String userKey = pendingDownloads.get(0).getUserKey();
                        intent.putExtra("title", currentTitle);
                        intent.putExtra("videourl", downUrl);
                        intent.putExtra("userid", userId);
                        intent.putExtra("userkey", userKey);

                        Log.d("DownloadingFragment", "onReceive: userid " + userId + " videourl " + downUrl);
                        if (TextUtils.isEmpty(userId)) {
                            intent.putExtra("iscc", false);
                            intent.putExtra("downloadurl", downUrl);
                        }
                        activity.startService(intent);
                        return;
                    }
                }

                int errorCode = broadcastIntent.getIntExtra("errorCode", -1);
                String errorMessage = broadcastIntent.getStringExtra("errorMessage");
                int errorProgress = broadcastIntent.getIntExtra("errorProgress", -1);
                // Network and process errors are retried after a delay until the counter reaches
                // maxErrorRetry. At that point the counter resets, a toast is shown and the error
                // is reported. An invalid request is reported at once and is never retried.
                if (errorCode == ErrorCode.NETWORK_ERROR.Value()) {
                    Log.i("DownloadingFragment", "ErrorCode--->" + errorCode);

                    StatisticsUtils.onEventValue(getActivity(), "EVENT_DOWNLOAD_FAIL", "" + errorCode);
                    // 下载异常时延时断点续传，重试次数达到上限后提示
                    if (errorRetryCount == maxErrorRetry) {
                        Log.i("DownloadingFragment",
                                "ErrorCode--网络异常，请检查 111->" + errorCode);
                        errorRetryCount = 0;
                        ToastUtils.getInstance().showToast(context, "网络异常，请检查");

                        // 上报错误日志
                        reportDownloadError(broadcastIntent, errorMessage, errorProgress);
                    } else {
                        restartAfterError(errorCode);
                    }
                } else if (errorCode == ErrorCode.PROCESS_FAIL.Value()) {
                    StatisticsUtils.onEventValue(getActivity(), "EVENT_DOWNLOAD_FAIL", "" + errorCode);
                    // 下载异常时延时断点续传，重试次数达到上限后提示
                    if (errorRetryCount == maxErrorRetry) {
                        Log.i("DownloadingFragment",
                                "ErrorCode--网络异常，请检查 222->" + errorCode);
                        errorRetryCount = 0;
                        ToastUtils.getInstance().showToast(context, "网络异常，请检查");
                        // 上报错误日志
                        reportDownloadError(broadcastIntent, errorMessage, errorProgress);
                    } else {
                        restartAfterError(errorCode);
                    }
                } else if (errorCode == ErrorCode.INVALID_REQUEST.Value()) {
                    StatisticsUtils.onEventValue(getActivity(), "EVENT_DOWNLOAD_FAIL", "" + errorCode);
                    ToastUtils.getInstance().showToast(context, "下载失败，请检查帐户信息");
                    // 上报错误日志
                    reportDownloadError(broadcastIntent, errorMessage, errorProgress);
                } else if (errorCode == ErrorCode.IO_ERROR.Value()) {
                    // 下载异常时延时断点续传，重试次数达到上限后提示
                    if (errorRetryCount == maxErrorRetry) {
                        errorRetryCount = 0;
                        // 上报错误日志
                        reportDownloadError(broadcastIntent, errorMessage, errorProgress);
                        // This dialog has no cancel handler. Confirming opens the player page for
                        // the first unfinished video and then deletes that record, so it can be
                        // downloaded again from there.
                        DialogHelper.createGeneralDialog(getHostActivity(),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (pendingDownloads != null && pendingDownloads.size() > 0) {
                                            Videoinfo item = new Videoinfo();
                                            item.vid = pendingDownloads.get(0).getVideoId();
                                            item.siteid = pendingDownloads.get(0).getUserKey();
                                            item.title = pendingDownloads.get(0).getTitle();
                                            item.pic = pendingDownloads.get(0).getPic();
                                            IntentUtils.playVideo(getActivity(), item);
                                            if (!TextUtils.isEmpty(pendingDownloads.get(0).getTitle())) {
                                                deleteVideo(pendingDownloads.get(0));
                                            }
                                            return;
                                        } else {
                                            ToastUtils.getInstance().showToast(getActivity(), "请删除后重新去播放页下载");
                                        }
                                    }
                                }, null, "", "文件下载失败，是否要重新下载", "确定", "取消");
                    } else {
                        // 延时再下载
                        restartAfterError(errorCode);
                    }
                } else if (errorCode == ErrorCode.STATE_ERROR.Value()) {
                    // 下载异常时延时断点续传，重试次数达到上限后提示
                    if (errorRetryCount == maxErrorRetry) {
                        errorRetryCount = 0;
                        // 上报错误日志
                        reportDownloadError(broadcastIntent, errorMessage, errorProgress);
                        DialogHelper.createGeneralDialog(getHostActivity(),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (pendingDownloads != null && pendingDownloads.size() > 0) {
                                            Videoinfo item = new Videoinfo();
                                            item.vid = pendingDownloads.get(0).getVideoId();
                                            item.siteid = pendingDownloads.get(0).getUserKey();
                                            item.title = pendingDownloads.get(0).getTitle();
                                            item.pic = pendingDownloads.get(0).getPic();
                                            IntentUtils.playVideo(getActivity(), item);
                                            if (!TextUtils.isEmpty(pendingDownloads.get(0).getTitle())) {
                                                deleteVideo(pendingDownloads.get(0));
                                            }
                                            return;
                                        } else {
                                            ToastUtils.getInstance().showToast(getActivity(), "请删除后重新去播放页下载");
                                        }
                                    }
                                }, null, "", "文件下载失败，是否要重新下载", "确定", "取消");
                    } else {
                        // 延时再下载
                        restartAfterError(errorCode);
                    }

                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * For the first row matching the broadcast title, it sends the completion stat. The record's
     * creation time and the current time are both in epoch seconds; for example, a record created
     * at 1000 and finished at 1600 sends "1000" and "1600". Definition 2 is sent as 0. The list
     * rebuild and storage refresh run even when no row matches or the report throws.
     */
    private class DownloadedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String title = intent.getStringExtra("title");
                if (!TextUtils.isEmpty(title) && displayList.size() > 0) {
                    for (int i = 0; i < displayList.size(); i++) {
                        if (displayList.get(i) != null && !TextUtils
                                .isEmpty(displayList.get(i).getTitle())
                                && displayList.get(i).getTitle().equals(title)) {
                            DownloadInfo videoItem = displayList.get(i);
                            videoItem.getUserId();
                            Date finishDate = videoItem.getCreateTime();
                            int type = videoItem.getDefinition();
                            String userId = videoItem.getUserKey();
                            long createTime = (finishDate.getTime() / 1000);
                            long currentTime = (System.currentTimeMillis() / 1000);
                            if (type == 2) {
                                // 类型2按0上报
                                type = 0;
                            }
                            reportEvent(videoItem.getVideoId(), "" + type, "" + createTime,
                                    "" + currentTime, userId);
                            break;
                        }
                    }
                }
            }catch (Exception e){ e.printStackTrace();}
            reloadData();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (listView != null) {
                listView.invalidate();
            }
            refreshStorageInfo();
        }
    }

    /**
     * Only acts while a player exists. After 1000 ms it stops and releases it, clears the
     * reference and the adapter's playing mark, and redraws.
     */
    private class StopMp3Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                if (mediaPlayer != null) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            playAudio("stop", -1, null);
                            mediaPlayer = null;
                            if(adapter!=null){
                                adapter.resetPlaying();
                                adapter.notifyDataSetChanged();
                            }
                            if (listView != null) {
                                listView.invalidate();
                            }
                        }
                    }, 1000);
                }
            }catch (Exception e){ e.printStackTrace();}

        }
    }

    /**
     * Returns false when the PowerManager lookup or call fails.
     */
    private boolean isScreenOn() {
        boolean result = false;
        try {
            PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            result = pm.isScreenOn();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops playback only when the app has left the foreground while the screen is on, such as
        // after switching apps. With the screen off, playback continues.
        if (!AppUtils.isAppForeground() && isScreenOn()) {
            playAudio(playingTitle, -1, null);
        }


    }

    /**
     * Ringing pauses a playing mp3 with type 0. Returning to idle calls type 1 with the same
     * title, which takes playAudio's same-title path and resumes the existing player. Off-hook
     * changes nothing.
     */
    class PhoneCallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            Log.i("DownloadingFragment", "[Listener]电话号码:" + phoneNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i("DownloadingFragment", "[Listener]等待接电话:" + phoneNumber);
                    if (mediaPlayer != null && !TextUtils.isEmpty(playingTitle)) {
                        playAudio(playingTitle, 0, playingPath);
                    }
                    break;

                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i("DownloadingFragment", "[Listener]电话挂断:" + phoneNumber);
                    if (mediaPlayer != null && !TextUtils.isEmpty(playingTitle)) {
                        playAudio(playingTitle, 1, playingPath);
                    }

                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i("DownloadingFragment", "[Listener]通话中:" + phoneNumber);

                    break;
            }

            super.onCallStateChanged(state, phoneNumber);
        }

    }

    /**
     * Registers through the application context's TelephonyManager for call-state changes only;
     * unlistenPhone removes it with LISTEN_NONE.
     */
    public void registerPhoneListener() {
        try{
            phoneListener = new PhoneCallListener();
            TelephonyManager tm = (TelephonyManager) GlobalApplication.getAppContext().getSystemService(
                    Context.TELEPHONY_SERVICE);
            tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }catch (Exception e){ e.printStackTrace();}
    }

    public void unlistenPhone() {
        try{
            if (phoneListener == null) {
                return;
            }
            TelephonyManager tm = (TelephonyManager) GlobalApplication.getAppContext().getSystemService(
                    Context.TELEPHONY_SERVICE);
            tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);

        }catch (Exception e){ e.printStackTrace();}
    }

    /**
     * Recomputes the sizes, updates the bar and the texts, and rewrites the download path in both
     * the empty view and the list header. Any failure is swallowed.
     */
    public void refreshStorageInfo() {
        try{
            computeSizes();
            updateStorageBar(totalSize, totalBytes);
            // Path
            TextView pathTv = (TextView) emptyView.findViewById(R.id.tvEmptyPath);
            pathTv.setText(getActivity().getResources()
                    .getString(R.string.path,
                            FileUtils2.getDownloadDir()));
            pathText.setText(getActivity().getResources()
                    .getString(R.string.path, FileUtils2.getDownloadDir()));


        }catch (Exception e){ e.printStackTrace();}
    }

    // update storage display
    private void updateStorageBar(double usedSize, long usedBytes) {
        try{
            Log.i("DownloadingFragment", "Path--->" + FileUtils2.getDownloadDir());
            String usedString = UrlUtils.formatDecimal(usedSize) + "M";
            long freeSize = StorageUtil.getAvailableSpace(FileUtils2.getDownloadDir());
            String freeString;
            romBar.setMax(100);
            if ((freeSize + usedBytes) == 0) {
                romBar.setProgress(100);
            } else {
                romBar.setProgress((int) (usedBytes * 100 / (freeSize + usedBytes)));
            }

            // Passes a 10 MiB threshold (10485760 bytes) to StorageUtil.checkMemoryEnough.
            StorageUtil.checkMemoryEnough(getActivity(), 10 * 1024 * 1024L);
            freeString = StorageUtil.formatFileSize(freeSize);

            if (romText != null) {
                romText.setText("占用空间" + usedString + ",可用空间" + freeString);
            }

            if (emptyRomText != null) {
                emptyRomText.setText("占用空间" + "0M" + ",可用空间" + freeString);
            }

        }catch (Exception e){
            e.printStackTrace();
            if (romBar != null) {
                romBar.setProgress(0);
            }
            if (romText != null) {
                romText.setText("占用空间" + 0 + "M" + ",可用空间" + 0 + "M");
            }
            if (emptyRomText != null) {
                emptyRomText.setText("占用空间" + 0 + "M" + ",可用空间" + 0 + "M");
            }
        }

    }

    // 计算下载中列表缓存大小总和
    private void computeSizes() {
        totalSize = 0;
        totalBytes = 0;
        List<DownloadInfo> downloadinngList = UploadManager.getAllVideos();
        for (DownloadInfo item : downloadinngList) {
            //下载中的大小不进行统计
            if (item.getStatus() == 400) {
                String path = item.getVideoPath();
                String itempath = null;
                if (TextUtils.isEmpty(path)) {
                    itempath = FileUtils2.getDownloadDir()
                            + "/".concat(item.getTitle()) + ".mp4";
                } else {
                    itempath = path + "/".concat(item.getTitle()) + ".mp4";
                }
                try {
                    totalBytes += FileUtils2.getFileLength(new File(itempath));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                String size = item.getVideoSize();
                if (TextUtils.isEmpty(size) || TextUtils.isEmpty(size)) {
                    continue;
                }
                if (!size.equals("0M")) {
                    size = UrlUtils.stripUnit(size);
                    totalSize += (Double
                            .parseDouble(size));
                } else {
                    try {
                        totalSize += FileUtils2.getFileSizeMb(itempath, 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        // 计算非正式视频部分
        List<DownloadTask2> mp3List = DownloadTaskManager
                .getInstance(getActivity())
                .getCompletedTasks();
        for (DownloadTask2 item : mp3List) {
            totalSize += FileUtils2.bytesToMb(item.getDownloadedSize(), 3);
            totalBytes += item.getDownloadedSize();
        }

    }

    /**
     * Must be paired with registerNetworkReceiver on the same activity; onDestroyView calls it.
     */
    private void unregisterNetworkReceiver() {
        getActivity().unregisterReceiver(networkReceiver);
    }

    /**
     * The filter takes three actions, but onReceive reacts only to the Wi-Fi network-state change.
     */
    private void registerNetworkReceiver() {
        networkReceiver = new NetworkConnectChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        getActivity().registerReceiver(networkReceiver, filter);
    }

    public class NetworkConnectChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each transition to CONNECTED calls resumeDownloads, which waits 2000 ms and then
            // checks for Wi-Fi again before starting anything.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo)parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    if (isConnected) {
                        resumeDownloads();
                    }
                }

            }

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        Log.i("DownloadingFragment",
                "Activity-onRequestPermissionsResult() PermissionsManager.notifyPermissionsChange()");

        // Only the first result is checked. On a grant, it runs the same load and resume steps
        // that onCreateView runs when the permission is already held.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            reloadData();

            // resume the downloading list
            resumeDownloads();
        }

    }

    /**
     * Adds one for each non-null row with a title and one for each non-null row with a task. For
     * example, video A with a task, video B, and an untitled task row give 2 + 1 + 1 = 4.
     */
    private int countSelectable() {
        int downloading = 0, finished = 0;
        for (int i = 0; i < displayList.size(); i++) {
            if (displayList.get(i) != null && !TextUtils.isEmpty(displayList.get(i).getTitle())) {
                downloading++;
            }
            if (displayList.get(i) != null && displayList.get(i).getDownloadTask() != null) {
                finished++;
            }
        }
        return downloading + finished;
    }

    @Override
    public void onItemSelected(int position) {
        toggleVideoSelection(position);

    }

    @Override
    public void onItemToggled(int position) {
        toggleTaskSelection(position);
    }

    @Override
    public void onAdItemClicked(int position) {

        // An ad click is reported with type 2, using the same slot, source and position as the
        // view stat.
        adSlotId = "" + GlobalApplication.mAdId_down;
        adType = "2";
        adSource = "1";
        adPosition = "2";
        reportAdStat();

    }

    /**
     * Ignores a null list, a position beyond the last row, and a null row. It flips the row's
     * selected flag and keeps selectedDownloading and its count in step. It then sets allSelected
     * by comparing the total count with countSelectable.
     */
    private void toggleVideoSelection(int position) {
        if (displayList == null || displayList.size() - 1 < position) {
            return;
        }
        if (displayList.get(position) == null) {
            return;
        }
        if (displayList.get(position).selected == 0) {
            // 之前未选中，点击选中
            displayList.get(position).selected = 1;
            selectedDownloading.add(displayList.get(position));
            selectedDownloadingCount++;
        } else {
            // 之前已选中，点击不选中
            displayList.get(position).selected = 0;
            selectedDownloading.remove(displayList.get(position));
            selectedDownloadingCount--;
        }
        if (selectedDownloadingCount + selectedFinishedCount == countSelectable()) {
            selectAllView.setText("取消全选");
            allSelected = true;
        } else {
            selectAllView.setText("全选");
            allSelected = false;
        }
        updateDeleteCount();
        adapter.notifyDataSetChanged();
    }

    /**
     * Same as toggleVideoSelection, but for the row's task flag; rows without a task are ignored.
     */
    private void toggleTaskSelection(int position) {
        if (displayList == null || displayList.size() - 1 < position) {
            return;
        }
        if (displayList.get(position) == null) {
            return;
        }
        if (displayList.get(position).getDownloadTask() == null) {
            return;
        }
        if (displayList.get(position).getDownloadTask().selected == 0) {
            // 之前未选中，点击选中
            displayList.get(position).getDownloadTask().selected = 1;
            selectedFinished.add(displayList.get(position));
            selectedFinishedCount++;
        } else {
            // 之前已选中，点击不选中
            displayList.get(position).getDownloadTask().selected = 0;
            selectedFinished.remove(displayList.get(position));
            selectedFinishedCount--;
        }
        if (selectedDownloadingCount + selectedFinishedCount == countSelectable()) {
            selectAllView.setText("取消全选");
            allSelected = true;
        } else {
            selectAllView.setText("全选");
            allSelected = false;
        }
        updateDeleteCount();
        adapter.notifyDataSetChanged();

    }

    /**
     * Null until the first reloadData has run initAd.
     */
    public FeedAdLoader getAdLoader() {
        return adLoader;
    }

    /**
     * Builds a loader for slot GlobalApplication.mAdId_down with a count of 2, holding the host
     * activity only through a WeakReference. On success, the first ad becomes adItem. The ad is
     * marked invalid when both title and subtitle are empty. An empty title takes the subtitle,
     * but that case is not inserted now; the next reloadData inserts it. A non-empty title is
     * inserted immediately and reported with type 0 and then type 1.
     */
    private void initAd() {
        try{
            // load ad
            adLoader = new FeedAdLoader(new WeakReference<>(getHostActivity()),
                    "" + GlobalApplication.mAdId_down,
                    "");
            adLoader.setAdCount(2);
            adLoader.initAdapters();
            adLoader.setListener(new FeedAdLoader.LoadCallback() {

                @Override
                public void onFeedSuccess(String slotId, List<MMUAdInfo> list) {
                    try {
                        if (list != null && list.size() > 0) {
                            adInfo = list.get(0);
                            adItem = new DownloadInfo();
                            adItem.adInfo = adInfo;
                            adItem.adSubTitle = adInfo.sub_title;
                            adItem.adTitle = adInfo.title;
                            String imgUrl = adInfo.img_url;
                            adItem.setPic(imgUrl);
                            adItem.adValid = true;
                            if (TextUtils.isEmpty(adItem.adTitle) && TextUtils.isEmpty(adItem.adSubTitle)) {
                                adItem.adValid = false;
                            } else {
                                if (TextUtils.isEmpty(adItem.adTitle)) {
                                    adItem.adTitle = adItem.adSubTitle;
                                } else {
                                    if (TextUtils.isEmpty(adItem.adTitle)) {
                                        adItem.adValid = false;
                                    } else {
                                        addAdItem();
                                        adSlotId = "" + GlobalApplication.mAdId_down;
                                        adType = "0";
                                        adSource = "1";
                                        adPosition = "2";
                                        reportAdStat();
                                        adType = "1";
                                        reportAdStat();
                                    }
                                }
                            }
                        }
                    }catch (Exception e){e.printStackTrace();}

                }

                @Override
                public void onFeedFail(String slotId, int errorCode) {
                    LogUtils.debug("DownloadingFragment", "slotid : " + slotId + "  error :" + errorCode);
                    adLoaded = false;
                }

            });
        }catch (Exception e){ e.printStackTrace();}

    }

    /**
     * Puts the ad after the first row, or first when the list is empty. reloadData clears the list
     * before calling this, so the ad appears once per rebuild.
     */
    private void addAdItem() {
        if (adItem == null) {
            return;
        }
        if (displayList.size() > 0) {
            displayList.add(1, adItem);
            adapter.notifyDataSetChanged();
        } else {
            displayList.add(0, adItem);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Sends the four shared ad fields as they stand at call time. Neither the success nor the
     * failure response changes any state.
     */
    private void reportAdStat() {
        ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService()
                .adStat(adSlotId, adPosition, adType, adSource)
                .enqueue(new DnsFallbackCallBack<ActiveModel>() {

            @Override
            public void onCResponse(Call<BaseModel<ActiveModel>> call,
                                    BaseModel<ActiveModel> baseModel) {
                // 上报成功
            }

            @Override
            public void onCFailure(Call<BaseModel<ActiveModel>> call, Throwable t) {

            }

        });
    }

}
