/*
 * Shows a two-column staggered feed of recommended videos under a banner header, filled first from
 * a cached JSON list and then from paged network requests. lazyLoad runs its setup once: it
 * schedules a guide tip, restores the cached list and calls refresh, which resets the paging
 * cursor and starts both the feed and the banner requests. Later pages are fetched by scrolling to
 * the bottom or through nextPage, using pageIndex and lastItemId as the cursor. addItem appends to
 * items, which the adapter shows, and to videoInfos, which is read when scrolling stops to report
 * the items that were on screen. The loading and noMore flags keep requests from overlapping or
 * continuing past the last page.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.ObjectFileUtils;
import com.bokecc.basic.utils.DateUtils;
import com.bokecc.basic.utils.NetworkUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.adapter.AttentionHeaderAdapter2;
import com.bokecc.dance.adapter.BaseFeedAdapter;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.task.VideoDisplayTask;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.task.StatsPostTask;
import com.bokecc.dance.interfacepack.PageLoader;
import com.bokecc.dance.models.VideoAttentionModel;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.models.event.EventListPosition;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.RecommendBanner;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

import zhy.com.highlight.a_2;
import zhy.com.highlight.c.b;

/**
 * As a PageLoader, nextPage lets another component pull the next page and receive pager data built
 * from the same list this fragment shows.
 */
public class RecommendFragment extends BaseFragment implements PageLoader {

    private static final String TAG = RecommendFragment.class.getSimpleName();
    private LayoutInflater inflater;
    private Activity activity;

    private SmartPullableLayout smartLayout;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private AttentionHeaderAdapter2<VideoAttentionModel> adapter;

    private TextView titleView;
    private TextView backView;
    private ImageView finishView;

    /**
     * Set only by nextPage; each response or failure of the feed request reports back through it,
     * so the caller is notified even for pages started by scrolling or refreshing.
     */
    private WeakReference<PageCallback> callbackRef;
    private a_2 tipHelper;

    /**
     * Set when a feed request starts and cleared on response, error or failure; the scroll and
     * pull listeners check it before starting another request.
     */
    private boolean loading = false;
    /**
     * Recomputed only from a non-empty page, as true when that page is shorter than the server's
     * page size.
     */
    private boolean noMore = false;
    private List<VideoAttentionModel> items = new ArrayList<>();
    private ArrayList<Videoinfo> videoInfos = new ArrayList<>();

    /**
     * Paging cursor sent with each feed request; refresh resets it to "0", and each non-empty page
     * moves it to that page's last regular item.
     */
    private String lastItemId;
    /**
     * Makes the delayed visibility report run only for the first non-empty first page.
     */
    private boolean firstLoad = true;
    /**
     * Decided by initSpecialFlag; when false, addItem drops items of type 5 and 6.
     */
    private boolean showSpecialItems;

    private int pageIndex = 1;
    /**
     * Keeps lazyLoad from repeating its setup each time it is called.
     */
    private boolean initialized = false;

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    public static RecommendFragment newInstance() {
        RecommendFragment fragment = new RecommendFragment();
        return fragment;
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
        View rootView = inflater.inflate(R.layout.fragment_recommend, container, false);
        // initViews must run before initTitle, because it is what looks up titleView.
        ButterKnife.bind(rootView);
        initViews(rootView);
        initTitle();
        initSpecialFlag();
        return rootView;
    }

    private void initTitle() {
        titleView.setText(getString(R.string.home_recommend));
        titleView.setVisibility(View.VISIBLE);
    }

    private void initSpecialFlag() {
        int showFeedAd = PreferenceUtils.getShowFeedAd(GlobalApplication.getAppContext());
        String closeTime = PreferenceUtils.getCloseFeedAdTime(GlobalApplication.getAppContext());
        // Stays -1 when parsing throws ParseException, which is handled the same as any gap other
        // than zero.
        int diffDay = -1;
        try {
            diffDay = DateUtils.diffDays(new Date(), DateUtils.parseDateTime(closeTime));
        } catch (ParseException e) {
        }
        // If the stored flag is 1 and the close time falls on today (diffDay 0), special items
        // stay hidden; on any other day they show again and both stored values are reset, so later
        // calls reach the final else branch until the flag is set again.
        if (showFeedAd == 1) {//已设置关闭特殊item
            if (diffDay == 0) {//间隔为0时不显示特殊item
                showSpecialItems = false;
            } else {//否则显示特殊item并重置记录
                showSpecialItems = true;
                PreferenceUtils.setCloseFeedAdTime(GlobalApplication.getAppContext(), "");
                PreferenceUtils.setShowFeedAd(GlobalApplication.getAppContext(), 0);
            }
        } else { //显示特殊item
            showSpecialItems = true;
        }
    }


    @Override
    protected void lazyLoad() {
        StatisticsUtils.onEvent(GlobalApplication.getAppContext(), "EVENT_XB_HOME_RECOMMEND");
        // refresh(false) loads the first page without scrolling to the top, after the cached list
        // has been placed in the adapter.
        if (!initialized) {//只初始化一次
            showNewUserGuide();
            loadCachedList();
            initialized = true;
            refresh(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews so that EventBus does not keep delivering to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void nextPage(PageCallback callback) {
        // The callback is replaced on every call, so only the latest caller is notified.
        this.callbackRef = new WeakReference<PageCallback>(callback);
        requestRecommend(false);
    }

    private void loadCachedList() {
        // The cache is restored only into an empty list, so it never duplicates items that are
        // already loaded.
        if(items!=null && items.size() == 0) {
            String responseJson = ObjectFileUtils.loadString("CACHE_KEY_RECOMMEND");
            LogUtils.d(TAG, "responseJson : " + responseJson);

            if (!TextUtils.isEmpty(responseJson)) {
                Gson gson = new Gson();
                List<VideoAttentionModel> attentionModels = gson.fromJson(responseJson,
                        new TypeToken<List<VideoAttentionModel>>() {
                        }.getType());
                // An empty cached array stops here, and the adapter is left as it is.
                if (attentionModels.isEmpty()) return;
                for (int i = 0; i < attentionModels.size(); i++) {
                    VideoAttentionModel vam = attentionModels.get(i);
                    if (vam == null) continue;
                    addItem(vam);
                }
            }
            // The restored items are reported as inserted from position 0, because the list was
            // empty before.
            if (adapter!=null && !items.isEmpty()) {
                adapter.setItems(items);
                adapter.notifyItemRangeInserted(0, items.size());
            }
        }
    }

    private void addItem(VideoAttentionModel vam) {
        try {
            // Filtering happens as items are added, so changing showSpecialItems affects only
            // items added afterwards; an exception from conversion is printed and the item is
            // skipped.
            if (!showSpecialItems) {
                //不显示类型5、6的item
                if (vam.getItem_type() != 5 && vam.getItem_type() != 6) {
                    items.add(vam);
                    videoInfos.add(vam.convertVideoInfo());
                }
            } else {
                items.add(vam);
                videoInfos.add(vam.convertVideoInfo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(View rootView) {
        titleView = (TextView) rootView.findViewById(com.ixdatia.libijk.R.id.title);

        backView = (TextView) rootView.findViewById(com.bokecc.tinyvideo.R.id.tv_back);
        backView.setVisibility(View.GONE);

        finishView = (ImageView) rootView.findViewById(com.bokecc.tinyvideo.R.id.ivfinish);
        finishView.setVisibility(View.VISIBLE);
        finishView.setImageResource(R.drawable.icon_tindy_video);
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtils.onEvent(activity, "EVENT_TINY_VIDEO_BUTN_TINY_0");
                StatisticsUtils.onEvent(activity, "EVENT_TINY_VIDEO_FUNNEL_PAI");
                StatisticsUtils.onEvent(activity, "EVENT_XBGCW_TINYVIDE_CAMREA");
                // Opens the tiny-video screen on supported devices and otherwise shows a dialog
                // explaining that the feature is unavailable.
                if (NetworkUtils.isDeviceSupported()) {
                    IntentUtils.openTinyVideoWithTab(activity, "0", 1, true);
                } else {
                    showUnsupportedDialog("拍小视频");
                }
            }
        });

        // The check stops a second registration when the view is created again for the same
        // fragment instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        smartLayout = (SmartPullableLayout) rootView.findViewById(R.id.srl_container);

        recyclerView = (RecyclerView) rootView.findViewById(com.bokecc.tinyvideo.R.id.rcv_attention);
        // Two vertical spans; reportVisibleItems reads exactly two per-span positions from this
        // manager.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AttentionHeaderAdapter2<>(activity);
        adapter.setShowAvatar(true);
        adapter.setPageInfo("发现推荐", "推荐流");
        // Closing an ad re-runs initSpecialFlag, which changes only how later items are filtered.
        adapter.setAdCloseListener(new BaseFeedAdapter.AdCloseListener() {
            @Override
            public void onAdClose() {
                initSpecialFlag();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // A page is loaded at the bottom only when no request is in flight and the last
                // page did not come back short.
                if (!loading && !noMore) {
                    requestRecommend(false);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reporting waits until the list settles, so items that only scroll past are not
                // counted.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleItems(recyclerView);
                }
            }
        });
        smartLayout.setOnPullListener(new SmartPullableLayout.c() {
            @Override
            public void a() {
                // a() refreshes only when no feed request is in flight; b() does nothing.
                if (!loading) refresh(false);
            }

            @Override
            public void b() {
            }
        });
        //已有数据时直接填充adapter
        if (!items.isEmpty()) {
            // Refills a newly created adapter with items kept from an earlier view of this
            // fragment.
            adapter.setItems(items);
            adapter.notifyItemRangeInserted(0, items.size());
        }
    }

    //老用户首次显示引导气泡
    public void showNewUserGuide() {
        // Checks after 500 ms; the host must be a MainActivity, and the stored flag is set whether
        // or not the tip was shown, so the check runs only once.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (((MainActivity) getHostActivity()).isOldUser && !PreferenceUtils.isFlagSet(activity, "KEY_RECOMMEND_GUIDE")) {
                    try {
                        // The tip is anchored to finishView and placed by TipPosition; any
                        // exception while building or showing it is printed and ignored.
                        tipHelper = new a_2(activity).b(true)
                                .a(true)
                                .a(finishView, R.layout.layout_gcw_known3, new TipPosition(), new b());
                        tipHelper.e();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                PreferenceUtils.setFlag(activity, true, "KEY_RECOMMEND_GUIDE");//标记引导已展示
            }
        }, 500L);
    }

    private void showUnsupportedDialog(String feature) {
        // Both button listeners are empty; the dialog only carries the message naming the
        // unsupported feature.
        DialogHelper.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }, "", "当前设备不支持" + feature, "确定", "");
    }

    /**
     * Turns the two spans' visible positions into a range that starts at the smaller first
     * position and ends one past the larger last position. For example, first positions [3, 4] and
     * last positions [7, 8] give 3 to 9, and that range is passed to reportItemsShown.
     */
    public void reportVisibleItems(RecyclerView recyclerView) {
        int[] firstVisibleItems = null;
        firstVisibleItems = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(null);
        Log.i(TAG, "onScrollStateChanged:firstVisibleItems  firstVisibleItems[0]--" + firstVisibleItems[0] + " firstVisibleItems[1] " + firstVisibleItems[1]);
        int[] lastVisibleItems = null;
        lastVisibleItems = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPositions(null);
        Log.i(TAG, "onScrollStateChanged:lastVisibleItems  lastVisibleItems[0]--" + lastVisibleItems[0] + " lastVisibleItems[1] " + lastVisibleItems[1]);
        int firstVisibleItem = 0;
        int lastVisibleItem = 0;
        // With fewer than two spans, both bounds stay 0 and nothing is reported.
        if (firstVisibleItems.length > 1) {
            firstVisibleItem = firstVisibleItems[0] > firstVisibleItems[1] ? firstVisibleItems[1] : firstVisibleItems[0];
        }
        if (lastVisibleItems.length > 1) {
            // Adding 1 makes the upper bound exclusive, matching the i < lastVisibleItem loop in
            // reportItemsShown.
            lastVisibleItem = lastVisibleItems[0] > lastVisibleItems[1] ? lastVisibleItems[0] + 1 : lastVisibleItems[1] + 1;
        }
        VideoDisplayTask videoDisplayTask = new VideoDisplayTask(firstVisibleItem, lastVisibleItem, "发现推荐", "推荐流", videoInfos, null,false);
        reportItemsShown(firstVisibleItem, lastVisibleItem);
    }

    /**
     * Builds comma-separated id and type lists for items of type 4 in the range and posts them
     * with the code "7". For example, two such items with ids 11 and 12, both of type 1, produce
     * "11,12" and "1,1"; other item types are skipped.
     */
    private void reportItemsShown(int firstVisibleItem, int lastVisibleItem) {
        try {
            StringBuffer shown_ids = new StringBuffer(); //入库ID
            StringBuffer shown_mids = new StringBuffer(); //入库type
            // Nothing is collected unless videoInfos extends past the upper bound, so a range that
            // reaches the very end of the list is not reported.
            if (videoInfos != null && videoInfos.size() > lastVisibleItem) {
                for (int i = firstVisibleItem; i < lastVisibleItem; i++) {
                    Videoinfo videoinfo = videoInfos.get(i);
                    if (videoinfo.item_type == 4) {
                        if (TextUtils.isEmpty(shown_ids)) {
                            shown_ids.append(videoinfo.id);
                        } else {
                            shown_ids.append(",").append(videoinfo.id);
                        }
                        if (TextUtils.isEmpty(shown_mids)) {
                            shown_mids.append(videoinfo.type);
                        } else {
                            shown_mids.append(",").append(videoinfo.type);
                        }
                    }
                }
            }
            // The post is skipped when no item of type 4 was in range.
            if (!TextUtils.isEmpty(shown_ids.toString())) {
                TaskExecutor.execute(new StatsPostTask(shown_ids.toString(), "7", shown_mids.toString()), new String[]{""});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts paging from the first page; a click also scrolls to the top. Without a network it
     * ends the pull state and shows a toast, and otherwise it requests both the feed and the
     * banner.
     */
    public void refresh(boolean isClick) {
        // Clearing loading here lets a refresh begin even while an earlier page request is still
        // pending.
        loading = false;
        lastItemId = "0";
        pageIndex = 1;
        if (isClick && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        if (!NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {
            if (smartLayout != null) {
                smartLayout.b();
            }
            ToastUtils.getInstance().show("请检查网络是否连接");
        } else {
            requestRecommend(true);
            loadBanner();
        }
    }

    /**
     * With refresh true, the response replaces the list; otherwise it is appended to it.
     */
    private void requestRecommend(final boolean refresh) {
        loading = true;
        ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService()
                .getRecommend("recommend_channel", pageIndex, lastItemId)
                .enqueue(new DnsFallbackCallBack<List<com.ixdatia.datasdk.model.VideoAttentionModel>>() {
                    @Override
                    public void onCResponse(Call<BaseModel<List<com.ixdatia.datasdk.model.VideoAttentionModel>>> call,
                                                      BaseModel<List<com.ixdatia.datasdk.model.VideoAttentionModel>> model) {
                        // When the fragment is detached, the response is ignored entirely,
                        // including the callback.
                        if (isAdded()) {
                            if (smartLayout != null) {
                                smartLayout.b();
                            }
                            loading = false;
                            // The old list is cleared only once the response arrives, so it stays
                            // visible while the request is pending.
                            if (refresh) {
                                if (recyclerView != null) {
                                    recyclerView.scrollToPosition(0);
                                }
                                items.clear();
                                videoInfos.clear();
                            }
                            // An empty first page caches an empty list and clears the screen; an
                            // empty later page changes nothing and leaves pageIndex where it was.
                            if (model == null || model.getDatas() == null ||
                                    model.getDatas().size() <= 0) {
                                if (pageIndex == 1) {
                                    ObjectFileUtils.saveString(new Gson().toJson(new ArrayList<VideoAttentionModel>()),
                                            "CACHE_KEY_RECOMMEND");
                                    items.clear();
                                    videoInfos.clear();
                                    if (adapter != null) {
                                        adapter.clearItems();
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                if (pageIndex == 1) {
                                    // Posted 500 ms later so that it runs after this callback has
                                    // handed the new items to the adapter.
                                    if (firstLoad) {
                                        firstLoad = false;
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                reportVisibleItems(recyclerView);
                                            }
                                        }, 500L);
                                    }
                                    // Only the first page is cached, so loadCachedList restores at
                                    // most one page.
                                    ObjectFileUtils.saveString(new Gson().toJson(model.getDatas()), "CACHE_KEY_RECOMMEND");
                                }
                                // The adapter count is taken before adding, so notifyInserted can
                                // work out how many rows the page added.
                                int startCount = adapter.getItemCount();
                                for (int i = 0; i < model.getDatas().size(); i++) {
                                    com.ixdatia.datasdk.model.VideoAttentionModel vam = model.getDatas().get(i);
                                    VideoAttentionModel item = VideoAttentionModel.convertFromNet(vam);
                                    addItem(item);
                                    // The cursor skips a trailing special item. For example, a
                                    // page of ids [a, b, c] where c has type 5 sets lastItemId to
                                    // b; a one-item page of type 5 still uses that item's id.
                                    if (i == model.getDatas().size() - 1) {
                                        if ((vam.getItem_type() == 5 || vam.getItem_type() == 6) && model.getDatas().size() > 1) {
                                            lastItemId = model.getDatas().get(model.getDatas().size() - 2).getId();
                                        } else {
                                            lastItemId = vam.getId();
                                        }
                                    }
                                }
                                if (adapter != null) {
                                    adapter.setPageSize(model.getPagesize());
                                    adapter.setItems(items);
                                    notifyInserted(refresh, startCount);
                                }
                                // For example, 12 items with a page size of 20 sets noMore, which
                                // stops loading at the bottom.
                                noMore = model.getDatas().size() < model.getPagesize();
                                pageIndex++;
                            }
                            // The caller receives the adapter's pager data for its page, whether
                            // or not this response added items.
                            if (callbackRef != null && callbackRef.get() != null) {
                                List interrestRecommend =
                                        adapter.buildPagerData(callbackRef.get().getPage());
                                callbackRef.get().onPageLoaded(interrestRecommend);
                            }
                        }

                    }

                    private void notifyInserted(boolean refresh, int startCount) {
                        // After a refresh, the whole list counts as inserted from 0; otherwise the
                        // count is the growth since startCount. For example, 20 rows before and 40
                        // after inserts 20 rows starting at 20.
                        int count = refresh ? items.size() : adapter.getItemCount() - startCount;
                        if (refresh) startCount = 0;
                        LogUtils.i(TAG, "run: startcount--" + startCount + "--list.size--" + items.size());
                        adapter.notifyItemRangeInserted(startCount, count);
                    }

                    @Override
                    public void onErrorMessage(String message) {
                        super.onErrorMessage(message);
                        // Only the loading flag is reset here.
                        loading = false;
                    }

                    @Override
                    public void onCFailure(Call<BaseModel<List<com.ixdatia.datasdk.model.VideoAttentionModel>>> call, Throwable t) {
                        // The pull state ends even when the fragment is detached; the toast is
                        // shown only when it is attached, and the failure message is logged as an
                        // event before the caller is told.
                        if (smartLayout != null) {
                            smartLayout.b();
                        }
                        if (isAdded()) {
                            ToastUtils.getInstance().showWithDuration(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                        }
                        try {
                            StatisticsUtils.onEventValue(GlobalApplication.getAppContext(), "EVENT_RECOMMEND_DATA_FAIL", t.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        loading = false;
                        if (callbackRef != null && callbackRef.get() != null) {
                            callbackRef.get().onFailed();
                        }
                    }
                });
    }

    /**
     * A response with data shows the banner, and a response without data removes the first header;
     * a failed request leaves the header unchanged.
     */
    private void loadBanner() {
        ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().getRecommendBanner()
                .enqueue(new DnsFallbackCallBack<RecommendBanner>() {
                    @Override
                    public void onCResponse(Call<BaseModel<RecommendBanner>> call, BaseModel<RecommendBanner> model) {
                        if (model != null && model.getDatas() != null ){
                            showBanner(model);
                        } else {
                            adapter.removeHeader(adapter.getHeader(0));
                        }
                    }

                    @Override
                    public void onCFailure(Call<BaseModel<RecommendBanner>> call, Throwable t) {

                    }
                });
    }

    private void showBanner(BaseModel<RecommendBanner> model) {
        adapter.setBanner(model.getDatas());
        adapter.updateHeader();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPagerSlidePosition(EventListPosition position) {
        // Delivered on the main thread; it jumps the list to the position carried by the event.
        recyclerView.scrollToPosition(position.getPosition());
    }

    /**
     * Positions the guide tip from the anchor's rectangle: c is half the anchor width plus
     * screenWidth, and a is 40 below the anchor's bottom edge. For example, an anchor with top 100
     * and height 60 gives 200.
     */
    private static class TipPosition extends zhy.com.highlight.b.a {

        public TipPosition() {
        }

        @Override
        public void a(float screenWidth, float screenHeight,
                                RectF rectF, a_2.c position) {
            position.c = rectF.width() / 2 + screenWidth;
            position.a = rectF.top + rectF.height() + 40;
        }
    }


}
