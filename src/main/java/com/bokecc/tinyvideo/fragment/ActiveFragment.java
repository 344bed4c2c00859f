/*
 * Shows a topic page: a two-column staggered grid of short videos for the topic in active, under a
 * header whose hot and new tabs switch the server sort order. onCreateView binds the views, builds
 * the header and starts the first page through refresh, which calls requestData. An answer for the
 * current order, and every error or failure, then calls loadActiveInfo to fill the title,
 * background, participant count, description and share button. page, isLoading and noMoreData are
 * shared by refresh, requestData and the scroll listener, which asks for the next page at the
 * bottom. The caller must set active before the view is created, because requestData reads
 * active.pid.
 */
package com.bokecc.tinyvideo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.NetworkUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.task.VideoDisplayTask;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.dance.models.VideoMp3TinyVideoModel;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.views.pulltozoomview.HeaderAdapterWrapper;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.adapter.ExampleVideoAdapter;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.VideoMp3TinyVideoBaseModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class ActiveFragment extends BaseFragment {

    private static final String TAG = ActiveFragment.class.getSimpleName();

    private LayoutInflater inflater;
    private Activity activity;
    private ImageView ivFinish;
    private ImageView ivBack;
    private TextView title;
    private TextView tvHot;
    private TextView tvNew;
    private RecyclerView rcvActive;
    private TextView tvPeople;
    private ImageView ivBackground;

    private TextView tv_back;

    private StaggeredGridLayoutManager layoutManager;
    /**
     * True while a page request is pending; the bottom-scroll handler sends nothing while it is
     * set.
     */
    private boolean isLoading = false;
    /**
     * Set when the last page came back shorter than the server's page size; only refresh clears
     * it.
     */
    private boolean noMoreData = false;

    private ExampleVideoAdapter<VideoMp3TinyVideoModel> videoAdapter;

    /**
     * Rows backing the adapter. videoInfoList holds the same rows as Videoinfo in the same order,
     * because both are appended and cleared together.
     */
    private List<VideoMp3TinyVideoModel> lists = new ArrayList<>();

    private ArrayList<Videoinfo> videoInfoList = new ArrayList<>();
    private FrameLayout headerMTV;

    /**
     * Lets the delayed visibility report run once per sort order; a tab tap that changes the order
     * sets it again.
     */
    private boolean firstLoad = true;

    public String sourceId;
    public String sourceName;
    /**
     * Next page to request, starting at 1 and advanced only after a non-empty page.
     */
    private int page = 1;

    private String orderType = "1";//排序方式，1：按最热来，2：按最新来
    /**
     * mp3Item supplies fromType and is handed to the recording screen; active.pid names the topic
     * for both requests.
     */
    public TinyMp3ItemModel mp3Item;
    public ActiveModel.Active active;
    public String activeTag = "";

    /**
     * Copied from mp3Item in onCreateView; it picks the event label the shoot button sends.
     */
    private String fromType;


    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    /**
     * onAttach runs before onCreateView, so activity is set by the time initViews builds the
     * adapter with it.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.activity = context;
        inflater = context.getLayoutInflater();
    }

    public static ActiveFragment newInstance() {
        return new ActiveFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_active, container, false);
        ButterKnife.bind(this, rootView);
        if (mp3Item != null) {
            fromType = mp3Item.getFromType();
        }
        initViews(rootView);
        // Runs after initViews because the response handler uses videoAdapter and emptyView. The
        // false only skips scrolling: requestData is still called with isRefresh true, so the
        // response clears the list first.
        refresh(false);

        return rootView;
    }

    //标题栏
    private void initTopBar(View rootView) {
        // The text back control is shown in place of the image one. The getActivity check keeps a
        // tap after detaching from doing anything.
        tv_back = (TextView) rootView.findViewById(R.id.tv_back);
        ivBack = (ImageView) rootView.findViewById(R.id.ivback);
        title = (TextView) rootView.findViewById(R.id.title);
        ivFinish = (ImageView) rootView.findViewById(R.id.ivfinish);

        title.setVisibility(View.VISIBLE);
        tv_back.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.GONE);

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    /**
     * Left empty: loading starts from onCreateView through refresh.
     */
    @Override
    protected void lazyLoad() {

    }

    private ProgressBar progressBar;
    private LinearLayout emptyView;
    private ImageView paiSheButton;



    private void initViews(View view) {
        initTopBar(view);


        ivBackground = (ImageView) view.findViewById(R.id.iv_background);
        ivBackground.setImageResource(R.drawable.icon_feature_beijing);

        emptyView = (LinearLayout) view.findViewById(R.id.ll_empty_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        paiSheButton = (ImageView) view.findViewById(R.id.iv_paishe);

        rcvActive = (RecyclerView) view.findViewById(R.id.rcv_attention);


        // Two vertical spans; reportVisibleItems reads exactly two entries from the
        // visible-position arrays.
        layoutManager = new StaggeredGridLayoutManager(
                2, StaggeredGridLayoutManager.VERTICAL);
        rcvActive.setLayoutManager(layoutManager);

        videoAdapter = new ExampleVideoAdapter<>(activity);
        // The header itself is added by initHeader at the end of initViews, once the adapter
        // exists.
        videoAdapter.setShowHeader(true);
        videoAdapter.setSource(sourceId, sourceName);
        rcvActive.setAdapter(videoAdapter);

        // With no item animator, the range inserts below apply without animation.
        rcvActive.setItemAnimator(null);
        // At the bottom, the next page for the current order is requested unless one is pending or
        // the last page was short. When scrolling stops, the visible range is reported.
        rcvActive.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                if (!isLoading && !noMoreData) {
                    requestData(false, orderType);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleItems(recyclerView);
                }
            }
        });


        // When recording is supported, one event is sent with a label chosen by fromType, then
        // recording opens with mp3Item and active. A null or unmatched fromType falls to the last
        // label, because equals is called on the constant.
        paiSheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    if (NetworkUtils.isRecordSupported()) {
                        if ("FROM_TYPE_MESSAGE_FEATURED_THEME".equals(fromType)) {
                            StatisticsUtils.onEvent(getActivity(), "EVENT_TINY_VIDEO_ACTIVE_TO_PAISHE", "3");
                        } else if ("FROM_TYPE_RECOMMEND_FEATURED_THEME".equals(fromType)) {
                            StatisticsUtils.onEvent(getActivity(), "EVENT_TINY_VIDEO_ACTIVE_TO_PAISHE", "4");
                        } else if ("FROM_TYPE_PUSH".equals(fromType)) {
                            StatisticsUtils.onEvent(getActivity(), "EVENT_TINY_VIDEO_ACTIVE_TO_PAISHE", "5");
                        } else {
                            StatisticsUtils.onEvent(getActivity(), "EVENT_TINY_VIDEO_ACTIVE_TO_PAISHE", "1");
                        }
                        IntentUtils.openTinyVideoWithActive(getActivity(), mp3Item, PreferenceUtils.getTinyFrom(GlobalApplication.getAppContext()),false, active);
                    } else {
                        ToastUtils.getInstance().show(activity, "当前设备不支持拍小视频");
                    }
                }
            }
        });

        // Tapping the empty view sends a fixed label and opens recording in mp3 mode, without the
        // active topic.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    if (NetworkUtils.isRecordSupported()) {
                        StatisticsUtils.onEvent(getActivity(), "EVENT_TINY_VIDEO_ACTIVE_TO_PAISHE", "2");
                        IntentUtils.openTinyVideoWithMp3Flag(getActivity(), mp3Item, PreferenceUtils.getTinyFrom(GlobalApplication.getAppContext()), true);
                    } else {
                        ToastUtils.getInstance().show(activity, "当前设备不支持拍小视频");
                    }
                }
            }
        });

        initHeader(rcvActive);
    }


    /**
     * Reports the range shown across both spans: the smaller first-visible and the larger
     * last-visible plus one, each then moved back by one. With first [4,5] and last [9,10], start
     * goes 4 to 3 and end goes 11 to 10. A 0 stays 0. The shift turns adapter positions, where the
     * header sits at 0, into indices of videoInfoList.
     */
    public void reportVisibleItems(RecyclerView recyclerView) {
        int startPosition = 0;
        int endPosition = 0;
        StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
        int[] first = gridLayoutManager.findFirstVisibleItemPositions(null);
        int[] last = gridLayoutManager.findLastVisibleItemPositions(null);
        if (first.length > 1) {
            startPosition = first[0] > first[1] ? first[1] : first[0];
        }

        if (last.length > 1) {
            endPosition = last[0] > last[1] ? last[0] : last[1];
            endPosition += 1;
        }
        // 往前一个
        startPosition = startPosition > 0 ? startPosition - 1 : startPosition;
        endPosition = endPosition > 0 ? endPosition - 1 : endPosition;

        VideoDisplayTask viewVideo = new VideoDisplayTask(startPosition, endPosition, sourceId, sourceName, videoInfoList, null, false, activeTag);
    }


    /**
     * Always restarts paging at page 1, but scrolls to the top only for a user refresh. With no
     * connection it just shows a toast and sends nothing, so the rows already shown stay.
     */
    public void refresh(boolean isRefresh) {
        noMoreData = false;
        page = 1;
        if (isRefresh) {
            if (rcvActive != null) {
                rcvActive.scrollToPosition(0);
            }
        }

        if (!NetWorkHelper.isConnected(GlobalApplication.getAppContext())) {
            ToastUtils.getInstance().show("请检查网络是否连接");
        } else {
            requestData(true, orderType);
        }
    }


    /**
     * isLoading is raised before sending so the scroll listener can't queue a second request. page
     * and the captured orderType are fixed at send time.
     */
    private void requestData(final boolean isRefresh, final String orderType) {
        isLoading = true;
        Call<BaseModel<List<VideoMp3TinyVideoBaseModel>>> call = ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().getThemeLiteVideo(active.pid, page, orderType);
        call.enqueue(new DnsFallbackCallBack<List<VideoMp3TinyVideoBaseModel>>() {
            @Override
            public void onCResponse(Call<BaseModel<List<VideoMp3TinyVideoBaseModel>>> call, BaseModel<List<VideoMp3TinyVideoBaseModel>> response) {
                // A page of the order the user has since switched away from is dropped.
                if (!orderType.equals(ActiveFragment.this.orderType)) {
                    return;
                }
                // Cleared only after the stale-order check above.
                isLoading = false;

                //加载活动详情
                loadActiveInfo();

                // Both lists are emptied and the adapter is told before appending, so the insert
                // below counts from an empty list.
                if (isRefresh) {
                    if (rcvActive != null) {
                        rcvActive.scrollToPosition(0);
                    }
                    lists.clear();
                    videoInfoList.clear();
                    videoAdapter.setData(lists);
                    videoAdapter.notifyDataSetChanged();
                }

                if (response != null && response.getDatas() != null && response.getDatas().size() > 0) {
                    emptyView.setVisibility(View.GONE);

                    // Taken before appending. With the header and 20 rows the count is 21, so 20
                    // new rows are inserted at 21 with count 41 - 21 = 20. On refresh the range is
                    // 1 and lists.size().
                    int startcount = videoAdapter.getItemCount();
                    for (int i = 0; i < response.getDatas().size(); i++) {
                        VideoMp3TinyVideoBaseModel newListBean = response.getDatas().get(i);
                        // Each row is converted twice, once for the adapter and once as Videoinfo,
                        // so both lists keep the same index.
                        lists.add(VideoMp3TinyVideoModel.convertFromNet(newListBean));
                        videoInfoList.add(VideoMp3TinyVideoModel.convertFromNet(newListBean).convertVideoInfo());
                    }
                    if (videoAdapter != null) {
                        videoAdapter.setData(lists);
                        notifyInserted(isRefresh, startcount);
                    }
                    //分页时用来标记
                    noMoreData = response.getDatas().size() < response.getPagesize();

                    // Runs once per order, 500 ms later, so the grid has laid out the new rows
                    // before visible positions are read.
                    if (page == 1 && firstLoad) {
                        firstLoad = false;
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                reportVisibleItems(rcvActive);
                            }
                        }, 500);
                    }
                    page++;
                } else {
                    // An empty answer after a refresh shows the empty view over the now empty
                    // grid. An empty later page changes nothing, and page stays the same.
                    if (page == 1) {
                        //无数据
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }

            }

            // On refresh the inserted range starts at 1, after the header at 0. Otherwise it
            // starts at the previous item count. The count is lists.size() on refresh, else only the
            // new rows.
            private void notifyInserted(boolean isRefresh, int startcount) {
                if (isRefresh) {
                    startcount = 1;
                }
                LogUtils.debug(TAG, "run: startcount--" + startcount + "--list.size--" + lists.size());
                videoAdapter.notifyItemRangeInserted(startcount, isRefresh ? lists.size() : videoAdapter.getItemCount() - startcount);
            }

            @Override
            public void onErrorMessage(String msg) {
                super.onErrorMessage(msg);

                //加载活动详情
                loadActiveInfo();

                isLoading = false;
            }


            @Override
            public void onCFailure(Call<BaseModel<List<VideoMp3TinyVideoBaseModel>>> call, Throwable t) {

                //加载活动详情
                loadActiveInfo();

                // getString needs an attached fragment, so the toast is skipped once it has been
                // removed. page is unchanged, so the next bottom scroll retries the same page.
                if (isAdded()) {
                    ToastUtils.getInstance().show(getString(R.string.load_fail), 0);
                }
                isLoading = false;
            }
        });
    }

    private TextView headerContent;

    private void initHeader(RecyclerView rcvActive) {
        // Inflated with the grid as parent only for its layout params, then wrapped in a
        // FrameLayout that the adapter shows as its header item.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.active_header, rcvActive, false);
        headerMTV = new FrameLayout(getContext());
        headerMTV.addView(headerView);
        HeaderAdapterWrapper.HeaderItem headerItem = new HeaderAdapterWrapper.HeaderItem<>(0, new RecyclerView.ViewHolder(headerMTV) {

            @Override
            public String toString() {
                return super.toString();
            }
        });

        videoAdapter.addHeader(headerItem);

        // Header views are kept in fields so loadActiveInfo and the tab handlers can update them
        // later.
        headerContent = (TextView) headerView.findViewById(R.id.tv_header_view);
        tvHot = (TextView) headerView.findViewById(R.id.tv_hot);
        tvNew = (TextView) headerView.findViewById(R.id.tv_new);

        tvPeople = (TextView) headerView.findViewById(R.id.tv_people);
        // firstLoad is reset only when the order really changes, so tapping the selected tab again
        // refreshes without another delayed report. orderType is set before refresh, so the new
        // request uses it and older pages are dropped.
        tvHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"1".equals(orderType)) {
                    firstLoad = true;
                }
                orderType = "1";
                refresh(true);
                updateTabStyle();
            }
        });

        tvNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"2".equals(orderType)) {
                    firstLoad = true;
                }
                orderType = "2";
                refresh(true);
                updateTabStyle();
            }
        });
    }

    /**
     * The selected tab gets 14dp white text and the other 12dp at white_50. The dp value becomes
     * truncated pixels: at density 3.0, 42 and 36.
     */
    private void updateTabStyle() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if ("1".equals(orderType)) {
            tvHot.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 14, dm));
            tvHot.setTextColor(getContext().getResources().getColor(R.color.white));

            tvNew.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 12, dm));
            tvNew.setTextColor(getContext().getResources().getColor(R.color.white_50));
        } else {
            tvNew.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 14, dm));
            tvNew.setTextColor(getContext().getResources().getColor(R.color.white));

            tvHot.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 12, dm));
            tvHot.setTextColor(getContext().getResources().getColor(R.color.white_50));
        }
    }

    /**
     * 加载活动详情
     */
    private void loadActiveInfo() {
        // Called after each page answer, error or failure, so the header is fetched again with
        // every page and shows the latest server values.
        Call<BaseModel<com.ixdatia.datasdk.model.ActiveModel>> call = ApiClient.getInstance(RpcHelper.getBaseUrl())
                .getBasicService().getActiveInfo(active.pid);
        call.enqueue(new DnsFallbackCallBack<com.ixdatia.datasdk.model.ActiveModel>() {
            @Override
            public void onCResponse(Call<BaseModel<com.ixdatia.datasdk.model.ActiveModel>> call,
                                    BaseModel<com.ixdatia.datasdk.model.ActiveModel> response) {
                final com.ixdatia.datasdk.model.ActiveModel activeModel = response.getDatas();
                if (activeModel != null) {
                    // An empty picture path keeps the default background set in initViews.
                    if (!TextUtils.isEmpty(activeModel.getPic())) {
                        ImageLoader.loadImage(UrlUtils.getFullUrl(activeModel.getPic()), ivBackground);
                    }
                    if (active == null) {
                        active = new ActiveModel.Active();
                    }
                    // Copies the server id and title into active, which the shoot button later
                    // passes to the recording screen.
                    active.id = activeModel.getId();
                    active.name = activeModel.getTitle();
                    title.setText("#" + activeModel.getTitle() + "#");
                    tvPeople.setText(activeModel.getNum());
                    if (!TextUtils.isEmpty(activeModel.getContent())) {
                        headerContent.setVisibility(View.VISIBLE);
                        headerContent.setText(activeModel.getContent());
                    } else {
                        headerContent.setVisibility(View.GONE);
                    }
                    // The share button is shown only when a share url exists. Each reply installs
                    // a new listener, so the most recent details are shared.
                    if(!TextUtils.isEmpty(activeModel.getShare_url())) {
                        ivFinish.setVisibility(View.VISIBLE);
                        ivFinish.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                IntentUtils.shareContent(activity, "", activeModel.getShare_url(), "乐舞,咱百姓的舞台", "",
                                        "我在乐舞参加#" + activeModel.getTitle() + "#活动，太精彩了，快来加入吧！",
                                        "分享", 2, "8");
                            }
                        });
                    } else {
                        ivFinish.setVisibility(View.GONE);
                    }
                }
            }

            // A failed detail request leaves the header, title and share button as they were.
            @Override
            public void onCFailure(Call<BaseModel<com.ixdatia.datasdk.model.ActiveModel>> call, Throwable t) {

            }
        });
    }
}
