/*
 * Shows a two-column staggered grid of short videos tied to one music item or theme, loaded page
 * by page from the server, with an optional header that holds a horizontal row of user avatars and
 * hot/new sort tabs. The caller sets public fields such as mp3Item, keyword and extra before the
 * view is created. onCreateView then copies the item fields, builds the views and calls refresh,
 * which resets paging and starts the video and people requests. Reaching the bottom asks for the
 * next page while the loading and noMore flags allow it, and each idle scroll reports the visible
 * range of videoInfoList to VideoDisplayTask.
 */
package com.bokecc.tinyvideo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.NetworkUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.dance.models.VideoMp3TinyVideoModel;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.task.VideoDisplayTask;
import com.bokecc.dance.views.pulltozoomview.HeaderAdapterWrapper;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.adapter.RankedVideoAdapter;
import com.bokecc.tinyvideo.model.Mp3UserInfo;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.UserBaseModel;
import com.ixdatia.datasdk.model.VideoMp3TinyVideoBaseModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class ExampleFragment extends BaseFragment {


    /**
     * Feeds the avatar row in the header. It holds the same list object as headerList, so
     * requestPeopleInfo refills it in place and then only has to notify.
     */
    public class HeaderMenuAdapter extends RecyclerView.Adapter {
        ArrayList<Mp3UserInfo.MusicUser> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((MenuHolder) holder, position);
        }

        public HeaderMenuAdapter(ArrayList<Mp3UserInfo.MusicUser> items) {
            this.items = items;
        }

        public class MenuHolder extends RecyclerView.ViewHolder {
            ImageView thumb;

            public MenuHolder(View itemView) {
                super(itemView);
                thumb = (ImageView) itemView.findViewById(R.id.imageview);
            }
        }

        /**
         * The second argument receives the view type from onCreateViewHolder and is not used;
         * every row uses the same layout.
         */
        public MenuHolder createItemHolder(ViewGroup viewGroup, int position) {
            View converView = View.inflate(viewGroup.getContext(), R.layout.vertical_menu, null);
            return new MenuHolder(converView);
        }

        /**
         * The avatar is loaded only when its path is non-empty, and the click is wired only when
         * the user id is non-empty. The id is stored as a tag keyed by the image view's own id,
         * and the listener reads it back at click time.
         */
        public void bindItemHolder(final MenuHolder holder, int i) {
            Log.i(TAG, "onBindViewHolder: ");
            String uid = null;
            String userId = null;
            Mp3UserInfo.MusicUser ownerInfo = null;
            if (items.get(i) != null) {
                ownerInfo = items.get(i);
                if (ownerInfo != null) {
                    uid = ownerInfo.getAvatar();
                    userId = ownerInfo.getId();
                }
            }

            if (!TextUtils.isEmpty(uid)) {
                ImageLoader.loadRoundImage(UrlUtils.getFullUrl(uid), holder.thumb, R.drawable.default_round_head, R.drawable.default_round_head);
            }
            if (!TextUtils.isEmpty(userId)) {
                holder.thumb.setTag(holder.thumb.getId(), userId);
                holder.thumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click does nothing once the fragment has no activity, or when no tag
                        // was stored.
                        if (getActivity() != null) {
                            Object tag = v.getTag(holder.thumb.getId());
                            if(tag == null) return;
                            String _userId = tag.toString();
                            IntentUtils.openUserProfile(getActivity(),_userId,23);

                        }
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

    private static final String TAG = ExampleFragment.class.getSimpleName();
    private TextView tvBack;
    private ImageView ivback;
    private TextView tvTitle;


    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private ProgressBar progressBar;
    private TextView tvPaishe;
    private ImageView ivBackground;
    private StaggeredGridLayoutManager layoutManager;

    private HeaderMenuAdapter headerAdapter;
    private ArrayList<Mp3UserInfo.MusicUser> headerList;

    /**
     * Set when a video request starts and cleared by its callbacks. Together with noMore it gates
     * onBottom, so only one page request runs at a time and none follow the last page.
     */
    private boolean loading = false;
    private boolean noMore = false;
    private RankedVideoAdapter<VideoMp3TinyVideoModel> adapter;
    private List<VideoMp3TinyVideoModel> videoList = new ArrayList<>();//当前适配器对应条目描述数据源
    /**
     * Kept parallel to videoList: each server item is appended to both, and this list is the one
     * reportVisibleRange hands to VideoDisplayTask.
     */
    private ArrayList<Videoinfo> videoInfoList = new ArrayList<>();//当前视频播放链接合集
    private TextView tvHot;
    private TextView tvNew;
    private TextView tvPeople;
    private FrameLayout headerLayout;
    /**
     * True until the first page after creation or after a change of sort tab has been shown; it
     * triggers one delayed visible-range report.
     */
    private boolean firstLoad = true;
    private LayoutInflater layoutInflater;

    /**
     * The next page to request. refresh resets it to 1, and it advances only after a non-empty
     * page arrives.
     */
    private int page = 1;
    /**
     * The hot tab sets "1" and the new tab sets "2". It is sent with every video request and
     * compared in the response to drop pages of an older order.
     */
    private String sortType = "1";
    /**
     * Public fields set by the caller before onCreateView. When mp3Item is present, it overrides
     * itemId and itemName and also supplies fromType and showType.
     */
    public String itemId = "0";
    public String itemName = "";
    public TinyMp3ItemModel mp3Item;
    public ActiveModel.Active active;
    public String keyword;
    public String extra;
    public String sourceTag = "";
    private String fromType;

    private Activity activity;

    /**
     * Endpoint names passed as the first argument of the service calls; requestVideos picks
     * between them by showType.
     */
    private String apiMp3Video = "get_mp3_lite_video";
    private String apiMp3People = "get_lite_mp3_people";
    private String apiChoiceTheme = "choice_theme";
    private String apiPlaylistPeople = "get_lite_playlist_people";
    private String apiSmallVideo = "choice_small_video";

    /**
     * Chooses the background image, the video endpoint, whether the header is built and whether
     * the people request runs; "2" and "6" are the only values the code checks.
     */
    private String showType = "2";

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the activity and its inflater; initViews builds the adapter with this reference,
        // and the toasts use it too.
        this.activity = activity;
        this.layoutInflater = activity.getLayoutInflater();
    }

    public static ExampleFragment newInstance() {
        ExampleFragment fragment = new ExampleFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_example, container, false);
        ButterKnife.bind(this, view);

        // The item is read before initViews because the title, background, header and endpoint
        // choices all depend on itemName and showType.
        if (mp3Item != null) {
            itemId = mp3Item.getId();
            itemName = mp3Item.getName();
            fromType = mp3Item.getFromType();
            showType = mp3Item.getShowType();
        }
        // initViews must run before refresh, since the response callbacks touch the adapter, the
        // empty view and the header list that it creates.
        initViews(view);
        refresh(false);
        return view;
    }

    private void initTitleBar(View view) {
        tvBack = (TextView) view.findViewById(R.id.tv_back);
        ivback = (ImageView) view.findViewById(R.id.ivback);
        tvTitle = (TextView) view.findViewById(R.id.title);

        // The genre check dereferences mp3Item, so a non-empty itemName assumes mp3Item was
        // supplied.
        if (!TextUtils.isEmpty(itemName))
        {
            // The accompaniment-lyric genre appends a suffix to the title; any other genre shows
            // the plain name.
            if (mp3Item.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                tvTitle.setText(itemName + "(K歌版)");
            } else {
                tvTitle.setText(itemName);
            }
        }

        //设置通用样式  纯标题样式
        tvTitle.setVisibility(View.VISIBLE);

        tvBack.setVisibility(View.VISIBLE);

        ivback.setVisibility(View.GONE);




        // The back text hands off to the host activity's back handling and does nothing once the
        // fragment is detached.
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });
    }

    @Override
    protected void lazyLoad() {

    }

    private void initViews(View view) {
        initTitleBar(view);

        ivBackground = (ImageView) view.findViewById(R.id.iv_background);
        // Only showType "2" and "6" set a background; any other value keeps the image from the
        // layout.
        if ("2".equals(showType)) {
            ivBackground.setImageResource(R.drawable.yinyuebeijing);
        } else if ("6".equals(showType)) {
            ivBackground.setImageResource(R.drawable.icon_feature_beijing);
        }

        emptyView = (LinearLayout) view.findViewById(R.id.ll_empty_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        tvPaishe = (TextView) view.findViewById(R.id.tv_paishe);
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_attention);
        // Two vertical spans. reportVisibleRange casts to this layout manager type and reads one
        // position per span.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Header support is switched on here, and fromType, keyword and extra are passed on to the
        // adapter before it is attached.
        adapter = new RankedVideoAdapter<>(activity);
        adapter.setShowHeader(true);
        adapter.setFromType(fromType);
        adapter.setSource(keyword, extra);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
        // onBottom asks for the next page only when no request is running and the last page was
        // full. Reaching the idle scroll state triggers a visibility report.
        recyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                if (!loading && !noMore)
                    requestVideos(false, sortType);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleRange(recyclerView);
                }
            }



        });
        // Shooting entry: it requires device support, logs the event with "1" and opens the
        // tiny-video screen, passing true only for showType "2". An unsupported device gets a
        // toast instead.
        tvPaishe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    if (NetworkUtils.isDeviceSupported()) {
                        StatisticsUtils.onEvent(getActivity(),"EVENT_TINY_VIDEO_MP3_TO_PAISHE", "1");
                        if("2".equals(showType))
                        {
                            IntentUtils.openTinyVideoWithActive(getActivity(),mp3Item, PreferenceUtils.getTinyFrom(GlobalApplication.getAppContext()),true,active);

                        }else
                        {
                            IntentUtils.openTinyVideoWithActive(getActivity(),mp3Item, PreferenceUtils.getTinyFrom(GlobalApplication.getAppContext()),false,active);
                        }

                    } else {
                        ToastUtils.getInstance().showToast(activity, "当前设备不支持拍小视频");
                    }
                }
            }
        });
        // The empty view also acts as a shooting entry. It logs the same event with "2" and opens
        // through the mp3-flag variant with true.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    if (NetworkUtils.isDeviceSupported()) {
                        StatisticsUtils.onEvent(getActivity(),"EVENT_TINY_VIDEO_MP3_TO_PAISHE", "2");
                        IntentUtils.openTinyVideoWithMp3Flag(getActivity(),mp3Item, PreferenceUtils.getTinyFrom(GlobalApplication.getAppContext()),true);

                    } else {
                        ToastUtils.getInstance().showToast(activity, "当前设备不支持拍小视频");
                    }
                }
            }
        });
        // The header, and with it the hot/new tabs, the people count and the avatar row, exists
        // only when showType is not "6".
        if (!"6".equals(showType)) {
            initHeader(recyclerView);
        }
    }

    /**
     * Merges the per-span visible positions into one range: the smaller first position and the
     * larger last position plus one, then each is lowered by one when positive. For example, first
     * [3,4] and last [9,10] give 3 and 11, which become 2 and 10. With fewer than two spans, both
     * stay 0.
     */
    public void reportVisibleRange(RecyclerView recyclerView) {
        //填充两头，两头可能不够填充，需要计算实际的可视范围，两个就不相等
        int firstCompletelyVisibleItemPosition = 0, lastCompletelyVisibleItemPosition = 0;
        int[] first = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(null);
        int[] last = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPositions(null);
        if (first.length > 1) {
            //瀑布流二列，判断位置大小
            if (first[0] > first[1]) {
                firstCompletelyVisibleItemPosition = first[1];
            } else {
                firstCompletelyVisibleItemPosition = first[0];
            }
        }
        if (last.length > 1) {
            //瀑布流二列，判断位置大小
            if (last[0] > last[1]) {
                lastCompletelyVisibleItemPosition = last[0] + 1;
            } else {
                lastCompletelyVisibleItemPosition = last[1] + 1;
            }
        }
        if (firstCompletelyVisibleItemPosition > 0) {
            firstCompletelyVisibleItemPosition--;
        }
        if (lastCompletelyVisibleItemPosition > 0) {
            lastCompletelyVisibleItemPosition--;
        }
        // The task is built with the range, keyword, extra, the video-info list and sourceTag; the
        // instance itself is not kept.
        new VideoDisplayTask(firstCompletelyVisibleItemPosition, lastCompletelyVisibleItemPosition, keyword, extra, videoInfoList, null, false, sourceTag);
    }

    /**
     * Resets noMore and page before the requests, so the first response is treated as page 1 and
     * onBottom is no longer blocked. isTop also jumps the grid to the top at once. With no network
     * only a toast is shown and the current list stays.
     */
    public void refresh(boolean isTop) {
        noMore = false;
        page = 1;
        if (isTop && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        if (!NetWorkHelper.isNetworkConnected(GlobalApplication.getAppContext())) {
            ToastUtils.getInstance().showToast("请检查网络是否连接");
        } else {
            requestVideos(true, sortType);
            // The people request reads page while it is still 1, because the video callback
            // increments page only when its response arrives.
            requestPeopleInfo();
        }
    }

    private void requestVideos(final boolean refresh, final String sortType) {
        loading = true;
        // The default value and "2" both use the mp3 endpoint; only "6" switches to the
        // small-video one. itemId is passed for two parameters.
        String apiType = this.apiMp3Video;
        if ("2".equals(showType)) {
            apiType = apiMp3Video;
        } else if ("6".equals(showType)) {
            apiType = apiSmallVideo;
        }

        ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().getMp3LiteVideo(apiType, itemId, itemId, page, sortType).enqueue(new DnsFallbackCallBack<List<VideoMp3TinyVideoBaseModel>>() {
            @Override
            public void onCResponse(Call<BaseModel<List<VideoMp3TinyVideoBaseModel>>> call, BaseModel<List<VideoMp3TinyVideoBaseModel>> model) {
                // A page of the order the user has since switched away from is dropped.
                if (!sortType.equals(ExampleFragment.this.sortType)) {
                    return;
                }
                loading = false;

                // On a refresh, old items are cleared and the adapter is notified before the new
                // page is checked. An empty first page therefore leaves an empty grid with the
                // empty view shown.
                if (refresh) {
                    if (recyclerView != null) {
                        recyclerView.scrollToPosition(0);
                    }
                    videoList.clear();
                    videoInfoList.clear();
                    adapter.setData(videoList);
                    adapter.notifyDataSetChanged();
                }
                // An empty or missing page leaves page unchanged; the empty view appears only when
                // this was page 1.
                if (model == null || model.getDatas() == null || model.getDatas().size() <= 0) {
                    if (page == 1) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                emptyView.setVisibility(View.GONE);
                // startCount is the adapter count before the new items are added. When appending,
                // the insert range runs from there to the new count: 21 before and 41 after
                // inserts 20 items at 21. On a refresh the range starts at position 1 and covers
                // the whole list.
                int startCount = adapter.getItemCount();
                for (int i = 0; i < model.getDatas().size(); i++) {
                    VideoMp3TinyVideoBaseModel videoInfo = model.getDatas().get(i);
                    videoList.add(VideoMp3TinyVideoModel.convertFromNet(videoInfo));
                    // Each item is converted a second time to build its playback entry, which
                    // keeps videoInfoList index-aligned with videoList.
                    videoInfoList.add(VideoMp3TinyVideoModel.convertFromNet(videoInfo).convertVideoInfo());
                }
                if (adapter != null) {
                    adapter.setData(videoList);
                    if (refresh) {
                        startCount = 1;
                    }
                    LogUtils.debug(TAG, "run: startcount--" + startCount + "--list.size--" + videoList.size());
                    adapter.notifyItemRangeInserted(startCount, refresh ? videoList.size() : adapter.getItemCount() - startCount);
                }
                // A page shorter than the server's page size marks the end. For example, 12 items
                // with a page size of 20 sets noMore, while a full 20 keeps paging.
                noMore = model.getDatas().size() < model.getPagesize();
                // The first page after creation or after a tab change gets one report 500 ms
                // later, once the grid has laid out the new items.
                if (page == 1 && firstLoad) {
                    firstLoad = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reportVisibleRange(recyclerView);
                        }
                    }, 500);
                }
                // Advanced only here, so a failed or empty request leaves the same page to be
                // asked for again.
                page++;
            }

            // Both server-side errors and transport failures clear loading, so the next bottom
            // scroll can try again.
            @Override
            public void onErrorMessage(String respmsg) {
                super.onErrorMessage(respmsg);
                loading = false;
            }

            @Override
            public void onCFailure(Call<BaseModel<List<VideoMp3TinyVideoBaseModel>>> call, Throwable t) {
                // The toast is shown only while the fragment is attached, since getString needs
                // it. Errors while logging the statistic are caught and printed.
                if (isAdded()) {
                    ToastUtils.getInstance().showToast(getString(R.string.load_fail), 0);
                }
                try {
                    StatisticsUtils.onEvent(GlobalApplication.getAppContext(), "EVENT_RECOMMEND_DATA_FAIL", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loading = false;
            }
        });
    }

    /**
     * Wraps the inflated header in a FrameLayout, registers it with the adapter as a header item
     * with key 0 and wires the two sort tabs. It must run after the adapter exists.
     */
    private void initHeader(RecyclerView recyclerView) {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header, recyclerView, false);
        initHeaderList(header);
        headerLayout = new FrameLayout(getContext());
        headerLayout.addView(header);
        HeaderAdapterWrapper.HeaderItem headerItem = new HeaderAdapterWrapper.HeaderItem<>(0, new RecyclerView.ViewHolder(headerLayout) {
            @Override
            public String toString() {
                return super.toString();
            }
        });
        adapter.addHeaderItem(headerItem);
        tvHot = (TextView) header.findViewById(R.id.tv_hot);
        tvNew = (TextView) header.findViewById(R.id.tv_new);
        tvPeople = (TextView) header.findViewById(R.id.tv_people);
        // The tab sets sortType before refresh, so responses still arriving for the old order are
        // dropped. firstLoad is re-armed only when the order actually changes, so tapping the
        // selected tab reloads without a new delayed report.
        tvHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"1".equals(sortType)) {
                    firstLoad = true;
                }
                sortType = "1";
                adapter.setShowRank(sortType);
                refresh(true);
                updateTabStyle();
            }
        });
        tvNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"2".equals(sortType)) {
                    firstLoad = true;
                }
                sortType = "2";
                adapter.setShowRank(sortType);
                refresh(true);
                updateTabStyle();
            }
        });
    }

    /**
     * The selected tab gets 14dp text in white and the other 12dp in the half-white color. Dp
     * values are converted to pixels and truncated to int: at density 3, 14dp gives 42px. Any
     * sortType other than "1" highlights the new tab.
     */
    private void updateTabStyle() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if ("1".equals(sortType)) {
            tvHot.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm));
            tvHot.setTextColor(getContext().getResources().getColor(R.color.white));
            tvNew.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm));
            tvNew.setTextColor(getContext().getResources().getColor(R.color.white_50));
        } else {
            tvNew.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm));
            tvNew.setTextColor(getContext().getResources().getColor(R.color.white));
            tvHot.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm));
            tvHot.setTextColor(getContext().getResources().getColor(R.color.white_50));
        }
    }

    private void initHeaderList(View view) {
        // headerList is handed to the adapter by reference, and later refills go through this same
        // list.
        headerList = new ArrayList<>();
        RecyclerView headerRecycler = (RecyclerView) view.findViewById(R.id.rec_header_view);
        headerAdapter = new HeaderMenuAdapter(headerList);
        headerRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        headerRecycler.setAdapter(headerAdapter);
    }

    /**
     * Runs only when showType is "2"; with any other value no people request is sent and the
     * avatar row stays empty.
     */
    private void requestPeopleInfo() {
        String apiType = this.apiMp3People;
        if ("2".equals(showType)) {
            apiType = apiMp3People;

            ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().getMp3LitePeople(apiType, itemId, itemId, page).enqueue(new DnsFallbackCallBack<UserBaseModel>() {
                @Override
                public void onCResponse(Call<BaseModel<UserBaseModel>> call, BaseModel<UserBaseModel> model) {
                    // The response is used only when it carries at least one user. mp3Item then
                    // receives the server's name and url, so it must be non-null at this point.
                    if (model == null || model.getDatas() == null || model.getDatas().getUsers() == null || model.getDatas().getUsers().size() <= 0) {
                        return;
                    }
                    String lite_mp3_people = model.getDatas().lite_mp3_people;
                    String lite_mp3_name = model.getDatas().lite_mp3_name;
                    mp3Item.setName(model.getDatas().lite_mp3_name);
                    mp3Item.setMp3url(model.getDatas().lite_mp3_url);
                    String genreStr = model.getDatas().getLite_genre();


                    // A genre string that is not a number falls back to 0, which is still stored.
                    if(!TextUtils.isEmpty(genreStr)) {
                        int genre = 0;
                        try {
                             genre = Integer.valueOf(genreStr);
                        }catch (NumberFormatException e ){
                            e.printStackTrace();
                        }

                                mp3Item.setGenre(genre);
                    }
                    // The server name replaces the title only when no itemName was given up front,
                    // and it uses the same lyric-genre suffix as initTitleBar.
                    if (!TextUtils.isEmpty(lite_mp3_name) && TextUtils.isEmpty(itemName)) {
                        if (mp3Item.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                            tvTitle.setText(lite_mp3_name + "(K歌版)");
                        } else {
                            tvTitle.setText(lite_mp3_name);
                        }
                    }
                    if (!TextUtils.isEmpty(lite_mp3_people))
                        tvPeople.setText(lite_mp3_people);

                    // The list is cleared and refilled in place, so each response replaces the
                    // avatars rather than adding to them.
                    headerList.clear();

                    Mp3UserInfo mp3UserInfo = Mp3UserInfo.fromUserBaseModel(model.getDatas());
                    headerList.addAll(mp3UserInfo.getUsers());
                    headerAdapter.notifyDataSetChanged();
                }

                @Override
                public void onErrorMessage(String respmsg) {
                    super.onErrorMessage(respmsg);
                }

                @Override
                public void onCFailure(Call<BaseModel<UserBaseModel>> call, Throwable t) {
                    if (isAdded()) {
                        ToastUtils.getInstance().showToast(getString(R.string.load_fail), 0);
                    }
                    try {
                        StatisticsUtils.onEvent(GlobalApplication.getAppContext(), "EVENT_RECOMMEND_DATA_FAIL", t.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
