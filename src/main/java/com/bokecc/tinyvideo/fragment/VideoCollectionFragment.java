/*
 * Shows a two-column staggered grid of videos fetched in one request keyed by two string
 * arguments. Each video is also reported through a VideoDisplayTask. onCreate reads the arguments,
 * onCreateView binds views, and onViewCreated builds the list and starts loadData. The request
 * callback appends each result to two parallel lists: one drives the adapter, the other feeds
 * reporting. Visible positions are reported when scrolling stops and once, after a delay, on the
 * first successful load. onDestroyView nulls the bound views, which the callbacks test to drop
 * late work.
 */
package com.bokecc.tinyvideo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.task.VideoDisplayTask;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.models.VideoMp3TinyVideoModel;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.adapter.ExampleVideoAdapter;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.VideoMp3TinyVideoBaseModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class VideoCollectionFragment extends BaseFragment {

    /**
     * These fields are filled by ButterKnife.bind in onCreateView and nulled by unbind in
     * onDestroyView.
     */
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rcv_attention)
    RecyclerView mRecyclerView;
    @BindView(R.id.ll_empty_view)
    LinearLayout mllEmptyView;
    @BindView(R.id.srl_container)
    SmartPullableLayout mSwipeRefreshLayout;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    private String tag = this.getClass().getSimpleName();

    /**
     * videoModels is the list given to the adapter. videoInfos holds a Videoinfo at the same index
     * for reporting, and both are appended and cleared together.
     */
    private List<VideoMp3TinyVideoModel> videoModels = new ArrayList<>();
    private ArrayList<Videoinfo> videoInfos = new ArrayList<>();

    private ExampleVideoAdapter<VideoMp3TinyVideoModel> adapter;
    /**
     * Source labels passed both to the adapter and to every VideoDisplayTask.
     */
    private String tabNameOne = "发现推荐";
    private String tabNameTwo = "合集页";

    /**
     * loading is true from the start of loadData until a response, error message or failure
     * arrives. isLastPage marks a response shorter than its page size. firstLoad lets the delayed
     * first report happen once.
     */
    private boolean loading = false;
    private boolean isLastPage = false;
    private boolean firstLoad = true;
    private StaggeredGridLayoutManager layoutManager;

    /**
     * Stores both parameters in the argument Bundle so they survive fragment recreation; onCreate
     * reads them back under the same keys.
     */
    public static Fragment newInstance(String param1, String param2) {
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        VideoCollectionFragment fragment = new VideoCollectionFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Empty unless arguments exist. If a key is absent, Bundle.getString returns null and replaces
     * this default.
     */
    private String mergeParam1 = "";
    private String mergeParam2 = "";

    private Unbinder unbinder;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mergeParam1 = getArguments().getString("param1");
            mergeParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_video_collection,container,false);
        unbinder = ButterKnife.bind(this, view);
        return view;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must precede loadData, since the response callback uses the adapter and
        // RecyclerView it sets up.
        initView();
        loadData(false);
    }

    @Override
    protected void lazyLoad() {

    }
    private void initView() {
        title.setText("我们为你精心挑选的视频");
        //不支持下拉刷新
        mSwipeRefreshLayout.setEnabled(false);
                // reportVisibleItems casts the layout manager to StaggeredGridLayoutManager, so
                // changing this type breaks reporting.
                layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new ExampleVideoAdapter<>(getHostActivity());
        adapter.setCollectionMode(true);
        adapter.setSource(tabNameOne, tabNameTwo);
        mRecyclerView.setAdapter(adapter);
        // With no item animator, inserted rows appear without animation.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener(){
            @Override
            public void onBottom() {
                super.onBottom();
            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reports only once scrolling settles, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleItems(recyclerView);
                }
            }
        });
    }

    /**
     * Only called with false in the code shown. With refresh true, the lists are cleared before
     * new items are appended.
     */
    private void loadData(final boolean refresh) {
        loading = true;
        ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().getVideoMergeData(mergeParam1,mergeParam2)
                .enqueue(new DnsFallbackCallBack<List<VideoMp3TinyVideoBaseModel>>() {
                    @Override
                    public void onCResponse(Call<BaseModel<List<VideoMp3TinyVideoBaseModel>>> call, BaseModel<List<VideoMp3TinyVideoBaseModel>> t) {
                        // After onDestroyView the bound views are null, so a late response is
                        // discarded here and loading stays true.
                        if(VideoCollectionFragment.this.mRecyclerView==null) return;
                        loading = false;
                        if (refresh) {
                            if (VideoCollectionFragment.this.mRecyclerView != null)
                                VideoCollectionFragment.this.mRecyclerView.scrollToPosition(0);
                            videoModels.clear();
                            videoInfos.clear();
                        }
                        if (t != null && t.getDatas() != null && t.getDatas().size() > 0) {
                            // Taken before appending, so it marks where new rows start. If the
                            // adapter counts only models, 10 existing plus 6 new gives startcount
                            // 10.
                            final int startcount = adapter.getItemCount();
                            for (int i = 0; i < t.getDatas().size(); i++) {
                                VideoMp3TinyVideoBaseModel tmp = t.getDatas().get(i);
                                videoModels.add(VideoMp3TinyVideoModel.convertFromNet(tmp));
                                // convertFromNet runs twice, so each list gets its own converted
                                // object.
                                videoInfos.add(VideoMp3TinyVideoModel.convertFromNet(tmp).convertVideoInfo());
                            }
                            if (VideoCollectionFragment.this.adapter != null) {
                                adapter.setData(videoModels);
                                notifyItemsInserted(refresh, startcount);
                            }

                            // With a page size of 20, a response of 12 items sets isLastPage to
                            // true.
                            isLastPage = t.getDatas().size() < t.getPagesize();
                            /*******首次进入页面需要调用一次上报*******/
                            if (firstLoad) {
                                firstLoad = false;
                                // The 500 ms delay lets layout place the first rows before visible
                                // positions are read, and the runnable rechecks the view because
                                // it may be destroyed meanwhile.
                                mRecyclerView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mRecyclerView != null) {
                                            reportVisibleItems(mRecyclerView);
                                        }
                                    }
                                }, 500);
                            }
                        } else {
                          // Null or empty data only reveals the empty view; items already shown
                          // stay in place.
                          mllEmptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    // On refresh the range starts at 1 and spans the whole list. Otherwise it
                    // spans the rows added past startcount; for example (10, 6) after growing from
                    // 10 to 16.
                    private void notifyItemsInserted(boolean refresh, int startcount) {
                        if (refresh) {
                            startcount = 1;
                        }
                        LogUtils.log(tag, "run: startcount--" + startcount + "--list.size--" + videoModels.size());
                        adapter.notifyItemRangeInserted(startcount, refresh ? videoModels.size() : adapter.getItemCount() - startcount);
                    }

                    @Override
                    public void onErrorMessage(String msg) {
                        super.onErrorMessage(msg);
                        loading = false;
                    }

                    @Override
                    public void onCFailure(Call<BaseModel<List<VideoMp3TinyVideoBaseModel>>> call, Throwable t) {
                        // getString needs the fragment attached to its activity, so the toast is
                        // skipped once detached.
                        if (isAdded()) {
                            ToastUtils.getInstance().show(getString(R.string.load_fail), 0);
                        }
                        loading = false;
                    }
                });
    }

    /*上报可视区域的item*/
    public void reportVisibleItems(RecyclerView recyclerView) {
        // With two spans this takes the smaller first and the larger last position plus one, then
        // lowers each by one when positive. First positions [4,5] and last positions [9,10] give 4
        // and 11, then 3 and 10. With fewer than two spans both stay 0.
        int firstItem = 0;
        int lastItem = 0;
        int[] start = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(null);
        int[] end = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPositions(null);
        if (start.length > 1) {
            firstItem = start[0] > start[1] ? start[1] : start[0];
        }

        if (end.length > 1) {
            lastItem =  end[0] > end[1] ? end[0] + 1 : end[1] + 1;
        }
        if (firstItem > 0) {
            firstItem -= 1;
        }
        if (lastItem > 0) {
            lastItem -= 1;
        }
        // The task instance is not kept; the range, labels and videoInfos are handed to its
        // constructor.
        new VideoDisplayTask(firstItem, lastItem, tabNameOne, tabNameTwo, videoInfos, null, false);
    }

    @OnClick({R.id.tv_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                // The host activity may already be gone, so finishing is skipped when it is null.
                if (getHostActivity() != null) {
                    getHostActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind nulls the bound views, which the request callback and delayed runnable test
        // before touching them.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
