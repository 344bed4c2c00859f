/*
 * Lists the user's favourited videos page by page and lets them remove favourites one at a time or
 * in bulk. CollectTask fetches one page per run off the main thread. A non-null loadTask blocks a
 * second concurrent load, and handleResult clears it, so startRefresh and the scroll listener only
 * start work when no task is running. page, hasMore and lastWatchDate carry paging state between
 * runs, and appendVideos uses lastWatchDate so a day keeps one label across page boundaries. Edit
 * mode switches the adapter into selection mode; bulk deletion runs on a worker thread and then
 * signals the handler, which reloads from page one.
 */
package com.bokecc.dance.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.rpc.ApiException;
import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.DateUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.WatchHistoryAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.task.TaskExecutor;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;

public class MyCollectActivity extends BaseActivity implements AbsListView.OnScrollListener,
        WatchHistoryAdapter.OnSelectListener {
    private PullToRefreshListView listView;
    private WatchHistoryAdapter adapter;
    private View emptyView;
    /**
     * Passed to WatchHistoryAdapter at creation; code here changes it in place and then calls
     * notifyDataSetChanged so the list redraws.
     */
    private ArrayList<Videoinfo> videos = new ArrayList<Videoinfo>();
    /**
     * Videos marked for bulk removal: filled by selectAll, emptied by clearSelection and by the
     * handler once deleteSelected's worker has finished.
     */
    private ArrayList<Videoinfo> selectedVideos = new ArrayList<Videoinfo>();
    /**
     * Set by fetchVideos when a load throws and reset to null at the start of each fetch, so it
     * only reflects the latest run.
     */
    private Exception error;
    private View loadMoreView;
    private TextView backText, finishText,titleText;
    private ImageView backImage,finishImage;
    private TextView loadMoreText;
    private ProgressBar loadMoreProgress;

    /**
     * Non-null while a page load runs; startRefresh and onScrollStateChanged test it so that two
     * loads never overlap, and handleResult sets it back to null.
     */
    private CollectTask loadTask;

    private ProgressDialog progressDialog;
    private LinearLayout deleteLayout;
    private TextView selectAllText;
    private TextView deleteText;
    private View watchView;
    /**
     * Count shown in the delete button label by updateDeleteCount.
     */
    private int selectedCount;
    /**
     * Month-day label of the last dated item appended, so the first item of the next page can be
     * compared against it.
     */
    private String lastWatchDate = "";
    private boolean allSelected = false;

    /**
     * Set by confirmUnCollect before the dialog opens and read by unCollect when the user
     * confirms.
     */
    private Videoinfo pendingVideo;

    /**
     * Message 0 is sent by deleteSelected's worker after every selected video is processed; it
     * closes the progress dialog, drops the selection and reloads from page one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (null != progressDialog && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    selectedVideos.clear();
                    startRefresh(true);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collects);
        initViews();
        initList();
        // The first load is not a refresh, so handleResult leaves the edit state alone; page is
        // already 1 here.
        loadTask = new CollectTask(false);
        TaskExecutor.execute(loadTask, new String[]{""});
    }

    private void initViews() {
        backText = (TextView) findViewById(R.id.tv_back);
        backImage = (ImageView) findViewById(R.id.ivback);
        titleText = (TextView) findViewById(R.id.title);
        finishText = (TextView) findViewById(R.id.tvfinish);
        finishText.setVisibility(View.GONE);
        watchView = findViewById(R.id.v_watch);
        deleteLayout = (LinearLayout) findViewById(R.id.ll_delete);
        deleteLayout.setVisibility(View.GONE);
        selectAllText = (TextView) findViewById(R.id.tv_all_select);
        deleteText = (TextView) findViewById(R.id.tv_delete);
        // The label carries the selected count in brackets and starts at zero; updateDeleteCount
        // rewrites it.
        deleteText.setText("取消收藏（0）");
        backText.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.GONE);
        titleText.setText("我的收藏");
        titleText.setVisibility(View.VISIBLE);
        finishImage = (ImageView) findViewById(R.id.ivfinish);
        finishImage.setImageResource(R.drawable.ic_home_delete);
        finishImage.setVisibility(View.GONE);
        finishText.setText("取消");
        Drawable dr = getResources().getDrawable(
                R.drawable.ic_space_back_b);
        finishText.setCompoundDrawables(dr, null, null, null);
        finishText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel leaves edit mode and also clears every selection mark, so reopening edit
                // mode starts from nothing selected.
                exitEditMode();
                clearSelection();
                resetEditState();
            }
        });

        finishImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode is only entered when there is at least one video to select.
                if(videos.size()==0 ){
                    return;
                }
              enterEditMode();
            }
        });
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        selectAllText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same button toggles between selecting and clearing everything, and its label
                // is swapped by selectAll and clearSelection.
                if (allSelected) {
                    clearSelection();
                } else {
                    selectAll();
                }
                updateDeleteCount();
                adapter.notifyDataSetChanged();
            }
        });
        deleteText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // exitEditMode runs at once while the worker thread is still deleting; the
                // selection is cleared only later, when the handler gets message 0.
                deleteSelected();
                exitEditMode();
            }
        });
    }
    /**
     * Marks every video with selecttype 1 and adds all of them to selectedVideos, so a later
     * delete covers the whole loaded list.
     */
    private void selectAll() {
        selectedCount = videos.size();
        for (int j = 0; j < videos.size(); j++) {
            videos.get(j).selecttype = 1;
        }
        selectAllText.setText("取消全选");
        allSelected = true;
        selectedVideos.addAll(videos);
    }

    private void clearSelection() {
        selectedCount = 0;
        for (int j = 0; j < videos.size(); j++) {
            videos.get(j).selecttype = 0;
        }
        selectAllText.setText("全选");
        allSelected = false;
        selectedVideos.clear();
    }

    private void enterEditMode() {
        // Shows the cancel text and the delete bar in place of the back button and tells the
        // adapter to draw rows in selection mode.
        adapter.clearLastItem();
        finishText.setVisibility(View.VISIBLE);
        finishImage.setVisibility(View.GONE);
        backText.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.VISIBLE);
        watchView.setVisibility(View.VISIBLE);
        adapter.setSelectMode(true);
        adapter.setRightMarginDp(10);
        adapter.notifyDataSetChanged();
    }

    private void exitEditMode() {
        finishImage.setVisibility(View.VISIBLE);
        finishText.setVisibility(View.GONE);
        backText.setVisibility(View.VISIBLE);
        deleteLayout.setVisibility(View.GONE);
        watchView.setVisibility(View.GONE);
        adapter.setSelectMode(false);
        adapter.setRightMarginDp(10);
        adapter.notifyDataSetChanged();
    }

    private void updateDeleteCount() {
        deleteText.setText("取消收藏（" + selectedCount + "）");
    }

    private void initList() {
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        initLoadMore();
        adapter = new WatchHistoryAdapter(videos, this, true);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        // Pull-to-refresh is turned off; more pages load only through the scroll listener.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position,
                                    long id) {
                // Outside selection mode a tap plays the video, but only if it has a non-empty
                // title.
                if (!adapter.isSelectMode()) {
                    Videoinfo video = (Videoinfo) a.getItemAtPosition(position);
                    if (video != null && !TextUtils.isEmpty(video.title))
                        IntentUtils.playVideo(MyCollectActivity.this, video);
                } else {
                    // The row position is shifted down by one to index into videos; onSelect
                    // passes its position to confirmUnCollect without this shift.
                    confirmUnCollect(position - 1);
                }
            }
        });
        // The empty view is only inflated here; showEmptyView attaches it to the list.
        emptyView = this.getLayoutInflater().inflate(
                R.layout.empty_watchhistory_view, listView, false);
        ImageView iv = (ImageView) emptyView.findViewById(R.id.ivphoto);
        try {
            iv.setImageResource(R.drawable.kongbaiye);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showEmptyView();
    }

    /**
     * Resets paging to page one and restarts the date labelling, but does nothing while another
     * load is running.
     */
    public void startRefresh(boolean isRefresh) {
        if (loadTask == null) {
            page = 1;
            hasMore = true;
            lastWatchDate = "";
            if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
                loadTask = new CollectTask(isRefresh);
                TaskExecutor.execute(loadTask, new String[]{""});
            } else {
                // With no network, a toast is shown after 500 ms, and the empty view is shown only
                // if the adapter has no rows.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.getInstance().show(
                                getApplicationContext(),
                                "网络连接失败!请检查网络是否打开");
                        if (0 == adapter.getCount()) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.INVISIBLE);
                        }
                        if (null != listView) {
                            listView.j();
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * Loads one page of favourites; isRefresh decides whether handleResult also sets the empty
     * view and resets the edit state.
     */
    private class CollectTask extends AsyncTask<String, Integer, Videoinfo.VideoinfoRequestData> {
        private boolean isRefresh;

        public CollectTask(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        protected Videoinfo.VideoinfoRequestData doInBackground(final String... params) {
            return fetchVideos(params);
        }

        /**
         * Requests the page given by the activity's page field for the current user; any of the
         * three caught exceptions is stored in error and yields null.
         */
        protected Videoinfo.VideoinfoRequestData fetchVideos(final String... params) {
            error = null;
            try {
                return RpcHelper.getInstance(activity).getFavVideos("lists", page, AccountUtil.getUserId());
            } catch (ApiException e) {
                error = e;
                e.printStackTrace();
            } catch (RpcException e) {
                error = e;
                e.printStackTrace();
            } catch (ConnectTimeoutException e) {
                error = e;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Videoinfo.VideoinfoRequestData result) {
            handleResult(result);
        }

        /**
         * Runs on the main thread after the fetch; it clears loadTask first so the next load can
         * start.
         */
        protected void handleResult(final Videoinfo.VideoinfoRequestData result) {
            super.onPostExecute(result);
            if(videos == null){
                videos = new ArrayList<Videoinfo>();
            }

            loadTask = null;
            // A failed fetch on page one empties the list and shows the empty view; on a later
            // page it only stops further paging.
            if (result == null) {
                if (page == 1) {
                    videos.clear();
                    adapter.notifyDataSetChanged();
                    showEmptyView();
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    hasMore = false;
                    hideLoadMore();
                }
            } else {
                if (error == null) {
                    if (result != null && result.datas != null
                            && result.datas.size() > 0) {
                        // Page one replaces the list, and later pages add to it; page advances
                        // only when rows arrived.
                        if (page == 1) {
                            videos.clear();
                            appendVideos(result.datas);
                        } else {
                            appendVideos(result.datas);
                        }
                        adapter.notifyDataSetChanged();
                        page++;
                        // A short page means the end: with pagesize 20 and 12 rows returned,
                        // hasMore becomes false and the footer hides.
                        if (result.datas.size() < result.pagesize) {
                            hasMore = false;
                            hideLoadMore();
                        }
                    } else {
                        // An empty page is handled like a failed one: page one shows the empty
                        // view, and later pages stop paging.
                        if (page == 1) {
                            videos.clear();
                            adapter.notifyDataSetChanged();
                            showEmptyView();
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            hasMore = false;
                            hideLoadMore();
                        }
                    }
                }
                // Only refreshes fix up the empty view and leave edit mode, as after a bulk
                // delete.
                if (isRefresh) {
                    if (videos.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    resetEditState();
                }
            }
        }
    }

    /**
     * Cleared when a page comes back short, empty or failed; startRefresh sets it again.
     */
    private boolean hasMore = true;

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
        // Loads the next page once the last visible row is within five of the list count. For
        // example, with a count of 30 this fires when the last visible position reaches 25.
        if(listView.getRefreshableView().getLastVisiblePosition() >= (listView.getRefreshableView().getCount() - 5)){
            if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
                // A page is only requested if more may exist and no load is already running.
                if (hasMore) {
                    if (loadTask == null) {
                        showLoadMore();
                        loadTask = new CollectTask(false);
                        TaskExecutor.execute(loadTask, new String[]{""});
                    }
                }
            } else {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.getInstance().show(
                                getApplicationContext(),
                                "网络连接失败!请检查网络是否打开");
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

    }

    /**
     * The loading footer is added once and toggled by showLoadMore and hideLoadMore; passing false
     * makes it unselectable.
     */
    private void initLoadMore() {
        loadMoreView = this.getLayoutInflater().inflate(R.layout.com_loadmore,
                null);
        loadMoreText = (TextView) loadMoreView
                .findViewById(R.id.tvLoadingMore);
        loadMoreProgress = (ProgressBar) loadMoreView
                .findViewById(R.id.progressBar1);
        loadMoreView.setVisibility(View.GONE);
        listView.getRefreshableView().addFooterView(loadMoreView, null, false);
    }

    private void hideLoadMore() {
        loadMoreView.setVisibility(View.GONE);
    }

    private void showLoadMore() {
        loadMoreView.setVisibility(View.VISIBLE);
        loadMoreProgress.setVisibility(View.VISIBLE);
        loadMoreText.setText(R.string.loading_text);
    }

    /**
     * Next page to request, starting at 1; it is advanced by handleResult and reset by
     * startRefresh.
     */
    private int page = 1;

    // Keeps the date label only on the first item of each day
    private void appendVideos(ArrayList<Videoinfo> videos) {
        // Inside this method, videos is the page just fetched and this.videos is the activity's
        // list. Each time is parsed to millis and divided by 1000 before being formatted as a
        // month-day label.
        if (videos.size() > 0) {
            for (int j = 0; j < videos.size(); j++) {
                Videoinfo v1 = videos.get(j);
                v1.watchdate = DateUtils.formatMonthDay(DateUtils
                        .parseToMillis(v1.time) / 1000);
                // The first item of a page is compared with lastWatchDate, so a day that continues
                // from the previous page gets no second label.
                if (j == 0) {
                    v1.watchdate = DateUtils.formatMonthDay(DateUtils
                            .parseToMillis(v1.time) / 1000);
                    if (v1.watchdate.equals(lastWatchDate)) {
                        v1.watchdate = "";

                    }
                    lastWatchDate = v1.watchdate;
                } else {
                    // Later items compare against the previous item's date, rebuilt into tempdate
                    // from its time because that item's watchdate may already be blanked. For
                    // times on days A, A, B, the labels come out as A, empty, B.
                    Videoinfo v2 = videos.get(j - 1);
                    v2.tempdate = DateUtils.formatMonthDay(DateUtils
                            .parseToMillis(v2.time) / 1000);
                    if (v1.watchdate.equals(v2.tempdate)) {
                        v1.watchdate = "";
                    } else {
                        v1.watchdate = DateUtils.formatMonthDay(DateUtils
                                .parseToMillis(v1.time) / 1000);
                        lastWatchDate = v1.watchdate;
                    }
                }
                // Each item is added to the activity's list after its label is decided.
                this.videos.add(v1);
            }
        }
    }

    /**
     * Removes each selected video through PreferenceUtils and unfavourites it on the server, on a
     * worker thread. The progress dialog stays up until the handler receives message 0.
     */
    private void deleteSelected() {
        // The dialog stays up until the handler dismisses it on message 0.
        progressDialog = ProgressDialog.show(this, "", "删除中,请稍候");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each video is removed from the stored history as JSON and then unfavourited with
                // a blocking server call; an exception is printed and the loop moves on to the
                // next video.
                for (int i = 0; i < selectedVideos.size(); i++) {
                    Videoinfo video = selectedVideos.get(i);
                    if (video != null) {
                        PreferenceUtils.removeVideoHistory(Videoinfo
                                .tojsonString(video));
                        try {
                            RpcClient2.getBasicService2().unCollectList(video.vid).blockingFirst();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Sent even if some removals failed, so the dialog always closes and the list
                // reloads.
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Puts the selection counters, the select-all label and the adapter back into normal mode;
     * unlike clearSelection it does not touch each video's selecttype.
     */
    private void resetEditState() {
        selectedCount = 0;
        updateDeleteCount();
        deleteLayout.setVisibility(View.GONE);
        allSelected = false;
        selectAllText.setText("全选");
        adapter.setSelectMode(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Registers emptyView as the list's empty view and sets its text, but leaves it hidden;
     * callers make it visible when they know the list is empty.
     */
    private void showEmptyView() {
       listView.setEmptyView(emptyView);
        TextView tv = (TextView) emptyView.findViewById(R.id.tvrotate);
        tv.setText("暂无收藏的视频哦");
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onSelect(int position) {
        // The adapter reports an index into videos, which is used as given.
        confirmUnCollect(position);
    }

    private void confirmUnCollect(final int position) {
        // The chosen video is kept in a field because the dialog callback runs later and only
        // needs to call unCollect.
        pendingVideo = videos.get(position);
        DialogHelper.createGeneralDialog(activity,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unCollect();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, "", "确定要取消收藏吗?", "确定", "取消");
    }

    /**
     * Unfavourites pendingVideo on the server, then removes it from the list only when the call
     * succeeds; a failure leaves the list as it was.
     */
    private void unCollect() {
        final Videoinfo video = pendingVideo;
        RpcClient2
                .getInstance()
                .request(
                        this,
                        RpcClient2.getBasicService2().unCollectList(
                                video.vid),
                        new SimpleResultCallback<Object>() {

                            @Override
                            public void onSuccess(Object t, ResultCallback.PageInfo pageInfo)
                                    throws Exception {
                                ToastUtils.getInstance().show(
                                        getApplicationContext(), "取消收藏成功");
                                int position = videos.indexOf(video);
                                // If the removed video held its day's label and the next video's
                                // label is blank, the label moves down. For example, rows 4 "Mar
                                // 3" and 5 "" become a single row labelled "Mar 3".
                                if (!TextUtils.isEmpty(video.watchdate) && position >= 0
                                        && videos.size() > position + 1
                                        && TextUtils.isEmpty(videos
                                        .get(position + 1).watchdate)) {
                                    videos.get(position + 1).watchdate = video.watchdate;
                                }
                                videos.remove(video);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(String msg, int code)
                                    throws Exception {
                            }
                        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops messages already queued, such as message 0 from a delete, so they are not
            // handled after the screen is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
