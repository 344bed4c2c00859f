/*
 * Shows the locally stored watch history as a list with day headers and lets the user select and
 * delete entries. History is read from PreferenceUtils on a background AsyncTask, which refills
 * videoList and refreshes the adapter. Tapping the dustbin enters edit mode. In edit mode, row
 * taps and adapter callbacks both go through toggleSelect, which keeps selectedList,
 * selectedCount, allSelected and the delete label in step. Deleting removes the selected entries
 * from preferences on a worker thread, then posts message 0 to the main-thread handler, which
 * reloads the list and resets the edit state.
 */
package com.bokecc.dance.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.DateUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.WatchHistoryAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.task.TaskExecutor;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives row selection events from WatchHistoryAdapter through onSelect.
 */
public class WatchHistoryActivity extends BaseActivity implements WatchHistoryAdapter.OnSelectListener {

    private TextView backText;
    private ImageView backIcon;
    private TextView titleView;
    private TextView cancelButton;
    private TextView watchLookView;
    private View dividerView;
    private LinearLayout deleteLayout;
    private TextView selectAllView;
    private TextView deleteView;
    private PullToRefreshListView listView;
    private WatchHistoryAdapter adapter;
    private View emptyView;
    private ProgressDialog progressDialog;
    /**
     * Rows shown by the list; each load clears and refills this same list.
     */
    private ArrayList<Videoinfo> videoList = new ArrayList();
    /**
     * Entries marked for deletion, kept in line with the rows whose selecttype is 1.
     */
    private ArrayList<Videoinfo> selectedList = new ArrayList();
    private ImageView deleteIcon;
    /**
     * Number of selected rows. It is shown in the delete label and compared with the row count to
     * pick the select-all label.
     */
    private int selectedCount;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 0 means deletion has finished. The handler hides the progress dialog,
                // drops the deleted selection and reloads with refreshUi true, so the empty view
                // and edit state get updated.
                case 0:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    selectedList.clear();
                    TaskExecutor.execute(new LoadHistoryTask(true), "");
                    break;
            }

        }
    };
    private boolean allSelected = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_history);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        initViews();
        initListView();
        // The first load passes false, so it neither changes the empty view nor resets the edit
        // state.
        TaskExecutor.execute(new LoadHistoryTask(false), "");
    }

    private void initViews() {
        backText = (TextView) findViewById(com.bokecc.tinyvideo.R.id.tv_back);
        backIcon = (ImageView) findViewById(com.bokecc.tinyvideo.R.id.ivback);
        titleView = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
        cancelButton = (TextView) findViewById(com.bokecc.tinyvideo.R.id.tvfinish);
        watchLookView = (TextView) findViewById(R.id.tv_watch_look);
        dividerView = findViewById(R.id.v_watch);
        deleteLayout = (LinearLayout) findViewById(R.id.ll_delete);
        deleteLayout.setVisibility(View.GONE);
        selectAllView = (TextView) findViewById(R.id.tv_all_select);
        deleteView = (TextView) findViewById(R.id.tv_delete);
        deleteView.setText("删除（0）");
        backText.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.GONE);
        titleView.setText("观看历史");
        titleView.setVisibility(View.VISIBLE);
        deleteIcon = (ImageView) findViewById(com.bokecc.tinyvideo.R.id.ivfinish);
        deleteIcon.setImageResource(R.drawable.icon_dustbin);
        deleteIcon.setVisibility(View.VISIBLE);
        cancelButton.setText("取消");
        Drawable drawable = getResources().getDrawable(R.drawable.ic_space_back_b);
        this.cancelButton.setCompoundDrawables(drawable, null, null, null);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel leaves edit mode, clears every row's selection and zeroes the delete
                // count.
                exitEditMode();
                clearSelection();
                resetEditState();
            }
        });

        deleteIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Edit mode is entered only when there is at least one row.
                if (videoList.size() != 0) {
                    enterEditMode();
                }
            }
        });
        backText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        selectAllView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The same control selects all or clears all depending on allSelected; those
                // methods also update its label.
                if (allSelected) {
                    clearSelection();
                } else {
                    selectAll();
                }
                updateDeleteCount();
                adapter.notifyDataSetChanged();
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The UI leaves edit mode at once while deletion continues on a worker thread.
                deleteSelected();
                exitEditMode();
            }
        });
        watchLookView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                IntentUtils.openMainActivityTab(WatchHistoryActivity.this.activity, 2);
                StatisticsUtils.onEvent(WatchHistoryActivity.this.activity, "EVENT_A_HISTORY_LOOK");
            }
        });
    }

    private void selectAll() {
        // Marks every row selected (selecttype 1) and copies all rows into selectedList, so the
        // count and the list agree.
        selectedCount = videoList.size();
        for (int i = 0; i < videoList.size(); i++) {
            videoList.get(i).selecttype = 1;
        }
        selectAllView.setText("取消全选");
        allSelected = true;
        selectedList.clear();
        selectedList.addAll(videoList);
    }

    private void clearSelection() {
        selectedCount = 0;
        for (int i = 0; i < videoList.size(); i++) {
            videoList.get(i).selecttype = 0;
        }
        selectAllView.setText("全选");
        allSelected = false;
        selectedList.clear();
    }

    private void enterEditMode() {
        // Swaps the dustbin and back text in the title bar for the cancel button, shows the delete
        // bar and switches the adapter to select mode.
        adapter.clearLastItem();

        cancelButton.setVisibility(View.VISIBLE);
        deleteIcon.setVisibility(View.GONE);
        backText.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);
        adapter.setSelectMode(true);
        adapter.setRightMarginDp(10);
        adapter.notifyDataSetChanged();
    }

    private void exitEditMode(){
        deleteIcon.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        backText.setVisibility(View.VISIBLE);
        deleteLayout.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        adapter.setSelectMode(false);
        adapter.setRightMarginDp(10);
        adapter.notifyDataSetChanged();
    }

    private void updateDeleteCount() {
        deleteView.setText("删除（" + selectedCount + "）");
    }

    private void initListView() {
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        adapter = new WatchHistoryAdapter(videoList, this, false);
        adapter.setListener(this);

        listView.setAdapter(adapter);
        // Pull-to-refresh is disabled; the widget is used as a plain list.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Outside edit mode, a tap plays the video, but only for rows with a non-empty
                // title.
                if (!WatchHistoryActivity.this.adapter.isSelectMode()) {
                    Videoinfo videoinfo = (Videoinfo) parent
                            .getItemAtPosition(position);
                    if (videoinfo != null
                            && !TextUtils.isEmpty(videoinfo.title)) {
                        IntentUtils.playVideo(WatchHistoryActivity.this, videoinfo);
                    }
                } else {
                    // Positions from the pull-to-refresh list count its header row, so one is
                    // subtracted to index videoList.
                    WatchHistoryActivity.this.toggleSelect(position - 1);
                }

            }
        });
        // Inflated without attaching to the list; initEmptyView hands it over as the list's empty
        // view.
        emptyView = getLayoutInflater().inflate(R.layout.empty_watchhistory_view, listView, false);
        ImageView photoImage = (ImageView) emptyView.findViewById(R.id.ivphoto);
        try {
            photoImage.setImageResource(R.drawable.kongbaiye);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initEmptyView();
    }

    /**
     * 读取播放历史列表
     *
     */
    private ArrayList<Videoinfo> loadHistory() {
        ArrayList<Videoinfo> videoList = new ArrayList<Videoinfo>();
        // Fills the static PreferenceUtils.videoHistory, which is copied into a local list before
        // the loop.
        PreferenceUtils.loadVideoHistory(GlobalApplication.getAppContext());
        List<String> list = new ArrayList<String>();
        list.addAll(PreferenceUtils.videoHistory);

        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // When exactly 31 entries are stored, the first one is skipped, so at most 30 rows
                // come from a 31-entry store.
                if (list.size() == 31 && i == 0) {
                    continue;
                }
                Videoinfo videoinfo = Videoinfo.fromJson(list.get(i));

                // watchdate becomes the month-day text of watchtime. watchtime is parsed to
                // milliseconds and divided by 1000 before formatting.
                videoinfo.watchdate = (DateUtils.formatMonthDay(DateUtils
                        .parseToMillis(videoinfo.watchtime) / 1000));
                if (i == 0) {
                    videoinfo.watchdate = (DateUtils.formatMonthDay(DateUtils
                            .parseToMillis(videoinfo.watchtime) / 1000));
                } else {
                    // Each later entry is compared with the one before it by parsing that entry's
                    // JSON again. The date is cleared when both fall on the same formatted day, so
                    // only the first row of each day keeps a header. Example: entries watched on
                    // days D, D, E get headers "D", "", "E".
                    Videoinfo tempinfo = Videoinfo.fromJson(list.get(i - 1));
                    tempinfo.tempdate = DateUtils.formatMonthDay(DateUtils
                            .parseToMillis(tempinfo.watchtime) / 1000);
                    if (videoinfo.watchdate.equals(tempinfo.tempdate)) {
                        videoinfo.watchdate = "";
                    } else {
                        videoinfo.watchdate = (DateUtils
                                .formatMonthDay(DateUtils
                                        .parseToMillis(videoinfo.watchtime) / 1000));
                    }
                }
                Log.e("WatchHistoryActivity", "videoinfo.watchdate : " + videoinfo.watchdate);
                videoList.add(videoinfo);
            }
        }
        return videoList;
    }

    @Override
    public void onSelect(int position) {
        toggleSelect(position);
    }

    /**
     * Flips one row between selected and not, adds it to or removes it from selectedList and moves
     * selectedCount by one. It then sets the select-all label by whether the count equals the row
     * count. Example with 3 rows: selecting the third while two are selected makes the count 3, so
     * allSelected becomes true.
     */
    private void toggleSelect(int position) {
        if (videoList.get(position).selecttype == 0) {
            videoList.get(position).selecttype = 1;
            selectedList.add(videoList.get(position));
            selectedCount++;
        } else {
            videoList.get(position).selecttype = 0;
            selectedList.remove(videoList.get(position));
            selectedCount--;
        }
        if (selectedCount == videoList.size()) {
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
     * Reads history off the main thread and applies it in onPostExecute.
     */
    private class LoadHistoryTask extends AsyncTask<String, Void, ArrayList<Videoinfo>> {

        /**
         * True for reloads after a deletion; those also set the empty view and reset the edit
         * state.
         */
        private boolean refreshUi;

        public LoadHistoryTask(boolean refreshUi) {
            this.refreshUi = refreshUi;
        }

        protected ArrayList<Videoinfo> doInBackground(String... params) {
            return WatchHistoryActivity.this.loadHistory();
        }

        protected void onPostExecute(ArrayList<Videoinfo> result) {
            showResult(result);
        }

        protected void showResult(ArrayList<Videoinfo> result) {
            super.onPostExecute(result);
            if (videoList == null) {
                videoList = new ArrayList<Videoinfo>();
            } else {
                // Clears and refills videoList instead of assigning the result, then notifies the
                // adapter.
                videoList.clear();
            }
            videoList.addAll(result);
            adapter.notifyDataSetChanged();
            if (refreshUi) {
                if (videoList.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                resetEditState();
            }
        }
    }

    private void deleteSelected() {
        // The dialog stays up until the handler receives message 0.
        progressDialog = ProgressDialog
                .show(this, "", "删除中,请稍候");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each selected entry is serialized back to JSON and passed to removeVideoHistory;
                // null entries are skipped.
                for (int i = 0; i < selectedList.size(); i++) {
                    Videoinfo Video = selectedList.get(i);
                    if (Video != null) {
                        PreferenceUtils.removeVideoHistory(Videoinfo
                                .tojsonString(Video));
                    }
                }
                // Signals the main thread once all removals are done.
                handler.sendEmptyMessage(0);
            }
        }).start();

    }

    private void resetEditState() {
        // Resets the count, the flag and the visible state, but not each row's selecttype or
        // selectedList; callers that need those cleared call clearSelection or reload.
        selectedCount = 0;
        updateDeleteCount();
        deleteLayout.setVisibility(View.GONE);
        allSelected = false;
        selectAllView.setText("全选");
        adapter.setSelectMode(false);
        adapter.notifyDataSetChanged();
    }

    /** 空View */
    private void initEmptyView() {
        listView.setEmptyView(emptyView);
        TextView tvrotate = (TextView) emptyView.findViewById(com.bokecc.tinyvideo.R.id.tvrotate);
        tvrotate.setText("暂无观看记录哦");
        // Starts hidden; only a reload with refreshUi true sets its visibility from the row count.
        emptyView.setVisibility(View.GONE);
    }
}
