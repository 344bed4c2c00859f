/*
 * Shows a vertically scrolling list of videos fetched page by page from loadHomeDanceMore, keyed
 * by the action argument. onCreate reads the arguments, and onCreateView builds the views and
 * triggers the first load. Reaching the bottom loads the next page, and the pull listener restarts
 * from page one. The page, endId, hasMore, loading and position fields are the paging state shared
 * by loadData and onDataLoaded: each successful non-empty response stamps its items, advances page
 * and replaces endId. When scrolling settles, and shortly after the first page arrives, the
 * visible item range is handed to VideoDisplayTask for exposure reporting.
 */
package com.bokecc.dance.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.AHomeDanceAdapter;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.task.VideoDisplayTask;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.datasdk.model.VideoAttentionModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AMoreVideoListFragment extends BaseFragment {

    private SmartPullableLayout pullLayout;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private View headerLayout;
    private View dividerLine;

    private AHomeDanceAdapter adapter;
    /**
     * Request and reporting parameters taken from the fragment arguments in onCreate; each stays
     * null when no arguments were supplied.
     */
    private String action = null;
    private String category = null;
    private String source = null;
    private String clientModule = null;
    /**
     * True from the moment loadData sends a request until either callback runs; the bottom
     * listener and the pull listener both skip loading while it is set, so they never start a
     * second request at the same time.
     */
    private boolean loading = false;
    /**
     * Cleared when a response is empty or shorter than its page size; only the pull listener's
     * reset sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * Next page to request, starting at 1; onDataLoaded increments it after each non-null
     * response.
     */
    private int page = 1;
    /**
     * Running 1-based position stamped on each item across pages; reset to 1 whenever page 1
     * arrives.
     */
    private int position = 1;
    /**
     * Cursor sent with each request; taken from the response or, when that is empty, from the id
     * of the last item in videos.
     */
    private String endId = "";
    /**
     * Holds the items set on page 1; later pages go to the adapter through addVideoList without
     * being added here.
     */
    private ArrayList<Videoinfo> videos = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle args = getArguments();
            action = args.getString("param_action");
            category = args.getString("param_category");
            source = args.getString("param_source");
            // The key is read exactly as spelled here, so the caller must put the value under the
            // same spelling.
            clientModule = args.getString("client_modlue");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dance_home, container, false);
        initViews(view);
        initRecyclerView();
        return view;
    }

    /**
     * Left empty: the first request is issued from initRecyclerView during onCreateView.
     */
    @Override
    protected void lazyLoad() {
    }

    private void initViews(View view) {
        pullLayout = view.findViewById(com.bokecc.tinyvideo.R.id.pull_layout);
        recyclerView = view.findViewById(com.bokecc.tinyvideo.R.id.recycler_view);
        progressBar = view.findViewById(R.id.progress_bar);
        headerLayout = view.findViewById(com.bokecc.tinyvideo.R.id.layout_header);
        dividerLine = view.findViewById(R.id.v_line);
        // The header and divider are hidden and then detached from the root view, which the cast
        // below assumes is a ViewGroup.
        headerLayout.setVisibility(View.GONE);
        dividerLine.setVisibility(View.GONE);
        ((ViewGroup)view).removeView(headerLayout);
        ((ViewGroup)view).removeView(dividerLine);

        setListeners();
    }

    /**
     * 初始化监听器
     */
    private void setListeners() {
        // 滚动监听
        recyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // Offline: no request is made, and a toast is posted 500 ms later instead.
                if (NetWorkHelper.isNetworkAvailable(getActivity().getApplicationContext())) {
                    if (!loading && hasMore) {
                        loadData();
                    }
                } else {
                    new Handler().postDelayed(new NetworkToastRunnable(), 500);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Exposure is reported only once scrolling stops, and not while videos is empty,
                // so nothing is reported before the first page arrives.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !videos.isEmpty()) {
                    // 触发曝光
                    sendVideoDisplay();
                }
            }
        });

        // 下拉刷新监听
        pullLayout.setOnPullListener(new SmartPullableLayout.c() {
            @Override
            public void a() {
                // Resets the paging state to its start so the response replaces the whole list
                // with page 1; skipped while a request is already running.
                if (!loading) {// 下拉刷新
                    page = 1;
                    endId = "";
                    hasMore = true;
                    loadData();
                }
            }

            @Override
            public void b() {

            }
        });
        // Paging relies on the scroll listener's onBottom rather than on the pull layout.
        pullLayout.setPullUpEnabled(false);
    }

    private void initRecyclerView() {
        // The adapter starts with no list; onDataLoaded supplies the items later. The item
        // animator is removed, and the 2 dp side and 4 dp top padding is converted to pixels.
        adapter = new AHomeDanceAdapter(getHostActivity(), null);
        adapter.setSource(source);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);

        int leftRightPadding = AppUtils2.dipToPx(getHostActivity(), 2.0F);
        int topPadding = AppUtils2.dipToPx(getHostActivity(), 4.0F);
        recyclerView.setPadding(leftRightPadding, topPadding, leftRightPadding, 0);

        // The first load starts as soon as the view exists; without a network a toast appears
        // after 500 ms and the list stays empty until onBottom or the pull listener loads it.
        if (NetWorkHelper.isNetworkAvailable(getActivity().getApplicationContext())) {
            loadData();
        } else {
            new Handler().postDelayed(new NetworkToastRunnable(), 500);
        }
    }

    /**
     * 更多请求数据
     */
    private void loadData() {
        // Set before the request is sent so scroll and pull events arriving in the meantime do not
        // start another one.
        loading = true;

        // The page number is sent as a string, together with the current endId cursor.
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().loadHomeDanceMore(action, page + "", endId, ""), new SimpleResultCallback<List<VideoAttentionModel>>() {

            @Override
            public void onSuccess(@Nullable List<VideoAttentionModel> result, ResultCallback.PageInfo pageInfo) throws Exception {
                // onDataLoaded runs first, so page has already advanced here. After a successful
                // first page, page is 2, which schedules an exposure report 500 ms later for the
                // items now on screen. If the first response was empty, page stays 1 and only b()
                // is called.
                onDataLoaded(convertToVideoData(result, pageInfo));
                loading = false;
                if (page == 2) {
                    new Handler().postDelayed(new DisplayRunnable(AMoreVideoListFragment.this), 500);
                    pullLayout.b();
                } else if (page == 1) {
                    pullLayout.b();
                }
            }

            @Override
            public void onFailure(@Nullable String error, int errorCode) throws Exception {
                ToastUtils.getInstance().show(error);
                // Failure leaves page, endId and hasMore unchanged, so the next load requests the
                // same page again.
                loading = false;
                if (page == 1) {
                    pullLayout.b();
                }
            }
        });
    }

    @Nullable
    private Videoinfo.VideoinfoRequestData convertToVideoData(@Nullable List<VideoAttentionModel> result, ResultCallback.PageInfo pageInfo) {
        // Returns null when the result is null or empty or the page info is missing; onDataLoaded
        // treats null as the end of the list.
        Videoinfo.VideoinfoRequestData videoData = null;

        if (result != null && !result.isEmpty() && pageInfo != null) {
            videoData = new Videoinfo.VideoinfoRequestData();
            videoData.datas = new ArrayList<>();
            videoData.pagesize = pageInfo.getPagesize();
            videoData.endid = pageInfo.getEndid();
            videoData.msg = pageInfo.getMsg();

            // Each network model is converted to the app's VideoAttentionModel and then to a
            // Videoinfo, keeping the server order.
            for (VideoAttentionModel videoAttentionModel : result) {
                com.bokecc.dance.models.VideoAttentionModel model = com.bokecc.dance.models.VideoAttentionModel
                        .convertFromNet(videoAttentionModel);
                Videoinfo videoInfo = model.convertVideoInfo();
                videoData.datas.add(videoInfo);
            }
        }

        return videoData;
    }

    /**
     * 数据请求成功回调
     *
     * @param data   data
     */
    protected void onDataLoaded(Videoinfo.VideoinfoRequestData data) {
        if (data != null && data.datas != null) {
            // endId is replaced on every non-null response, even by an empty value; the fallback
            // at the end of this method fills it in.
            endId = data.endid;

            if (page == 1) {
                // position must be reset before decorateVideos runs so the first page is numbered
                // 1, 2, 3 and so on.
                position = 1;
                videos.clear();
                videos.addAll(decorateVideos(data.datas));
                if (adapter != null) {
                    adapter.setVideoList(videos);
                }
            } else {
                if (adapter != null) {
                    adapter.addVideoList(decorateVideos(data.datas));
                }
            }

            // 设置分页信息
            page++;

            // Example: with a page size of 20, a response of 12 items marks the last page, so
            // hasMore becomes false and onBottom stops requesting.
            if (data.datas.size() < data.pagesize) {
                hasMore = false;
            }
        } else {
            // A null result, which includes an empty list from convertToVideoData, also ends
            // paging.
            hasMore = false;
        }
        if (adapter != null) {
            adapter.setHasMore(hasMore);
        }

        // When the server sent no endid, the id of the last item in videos becomes the next
        // cursor.
        if (TextUtils.isEmpty(endId) && videos != null && videos.size() > 0) {
            endId = videos.get(videos.size() - 1).id;
        }
    }

    /**
     * 附加属性
     *
     * @param videos videos
     * @return videos
     */
    private ArrayList<Videoinfo> decorateVideos(ArrayList<Videoinfo> videos) {
        // Stamps each item with the page it belongs to (read before onDataLoaded increments page),
        // a running position and the clientModule keyword. Example: a first page of 3 items gets
        // positions 1 to 3 on page 1, and a second page of 2 items gets 4 and 5 on page 2. Items
        // are changed in place and the same list is returned.
        if (videos != null && videos.size() > 0) {
            for (int i = 0; i < videos.size(); i++) {
                videos.get(i).page = page + "";
                videos.get(i).position = position++ + "";
                videos.get(i).keyword = clientModule;
            }
        }
        return videos;
    }

    /**
     * 发送展示数据
     */
    private void sendVideoDisplay() {
        // Skipped once the fragment is detached, since DisplayRunnable can call this after a 500
        // ms delay.
        if (isAdded() && recyclerView != null) {
            try {
                int[] array = findVisibleRange();
                LogUtils.debug("AMoreVideoListFragment", "sendVideoDisplay array---" + array.toString());
                int start = array[0];
                int last = array[1];
                // The layout manager reports -1 when no item is visible; such values are clamped
                // to 0.
                if (start < 0) {
                    start = 0;
                }
                if (last < 0) {
                    last = 0;
                }
                LogUtils.debug("AMoreVideoListFragment", "sendVideoDisplay start---" + start + " ,last " + last);
                // The visible range, the reporting parameters and the videos list are passed to
                // VideoDisplayTask's constructor; any exception is printed and that report is
                // dropped.
                new VideoDisplayTask(start, last, source, clientModule, videos, null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 找出可视范围
     *
     * @return array
     */
    private int[] findVisibleRange() {
        // Returns {first, last} visible adapter positions, or {0, 0} when there is no
        // RecyclerView; the cast relies on the LinearLayoutManager set in initRecyclerView.
        int[] array = new int[2];
        if (recyclerView != null) {
            array[0] = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            array[1] = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        }
        return array;
    }

    /**
     * 显示Runnable
     */
    private static class DisplayRunnable implements Runnable {
        /**
         * Weak, so the delayed post does not keep the fragment alive; if the fragment has been
         * collected, run does nothing.
         */
        WeakReference<AMoreVideoListFragment> fragmentRef;

        DisplayRunnable(AMoreVideoListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            AMoreVideoListFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.sendVideoDisplay();
            }
        }
    }

    /**
     * 网络提示
     */
    private static class NetworkToastRunnable implements Runnable {
        /**
         * Static and using the application context, so a delayed toast holds no reference to the
         * fragment.
         */
        @Override
        public void run() {
            // 网络连接失败
            ToastUtils.getInstance().showToast(GlobalApplication.getAppContext().getApplicationContext(), "网络连接失败!请检查网络是否打开");
        }
    }
}
