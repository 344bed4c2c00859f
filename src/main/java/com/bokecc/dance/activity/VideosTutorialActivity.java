/*
 * Shows a list of tutorial videos, filtered by four dropdown criteria (category, difficulty, genre
 * and sort), with pull-down refresh and loading of further pages while scrolling. onCreate reads
 * the preselected filter from the intent and builds the views. It then calls initFilters, which
 * fills the filter lists from a cached JSON preference, or starts ActivateTask with the handler
 * when nothing is cached. A video refresh starts only once the filter lists exist. Choosing an
 * entry in the shared dropdown ListView changes one filter id and reloads from page 1.
 * VideoLoadTask fetches one page per run with the current filter ids; loadTask being non-null
 * blocks every other start path, so loads never overlap.
 */
package com.bokecc.dance.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.TutorialTypeAdapter;
import com.bokecc.dance.adapter.VideoTutorialAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.ActivcateModel;
import com.bokecc.dance.models.ActivcateModel.TutorialData;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.models.Videoinfo.VideoinfoRequestData;
import com.bokecc.dance.task.ActivateTask;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.task.VideoDisplayTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Serves as its own scroll listener, which drives near-end page loading and display reports. It
 * also serves as the pull-to-refresh listener; only pull-down is enabled as a gesture, and later
 * pages arrive through scrolling.
 */
public class VideosTutorialActivity extends BaseActivity implements
        OnScrollListener, OnRefreshListener2<ListView> {

    private TextView backButton, titleView;
    private ImageView backImage, searchButton;
    /**
     * Backing list shared with videoAdapter. handleResult replaces its contents on page 1 and
     * appends to it on later pages, always inside dataLock.
     */
    private ArrayList<Videoinfo> videos = new ArrayList<Videoinfo>();
    /**
     * Next page to request. startRefresh resets it to 1, and handleResult increments it after each
     * page that carries a non-null data list.
     */
    private int page = 1;
    /**
     * Running counter that assignPageInfo stamps onto each video. It keeps counting across pages:
     * two pages of 20 items give positions 1 to 40.
     */
    private int position = 1;
    private VideoTutorialAdapter videoAdapter;
    private PullToRefreshListView listView;
    /**
     * Cleared when a page returns fewer items than its pagesize. While it is false, pull-up and
     * scroll-triggered loads do not start; only startRefresh sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * Non-null while a VideoLoadTask is running. Every start path checks that it is null, and
     * handleResult and handleCancel set it back to null.
     */
    private VideoLoadTask loadTask;
    private View loadingView;
    private View footerView;// loadmore
    private TextView loadMoreText;// loadmore
    private ProgressBar loadMoreProgress;// loadmore
    private View emptyView;
    /**
     * tutorialType chooses which filter the intent preselects ("category", "degree" or "genre"),
     * and typeIndex is the id to select. childId, when not -1, is sent as the extra sub-category
     * argument.
     */
    private String tutorialType = "";
    private int typeIndex = 0;
    private int childId = -1;
    private String searchKey = "";
    private boolean firstLoad = true;

    private ListView typeListView;

    /**
     * On message code 4097 it re-runs initFilters and starts a refresh once the filters are in
     * place. The handler is passed to ActivateTask, and onDestroy removes its pending messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4097:
                    if (!VideosTutorialActivity.this.initFilters()) {
                        refreshVideos();
                    }

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos_tutorial);

        // The three extras are read before the views are built because initFilters and
        // VideoLoadTask depend on them.
        tutorialType = getIntent().getExtras().getString("EXTRA_TUTORIAL_TYPE");
        typeIndex = getIntent().getIntExtra("EXTRA_TUTORIAL_TYPE_INDEX", 0);
        childId = getIntent().getIntExtra("EXTRA_TUTORIAL_TYPE_CHILD_ID", -1);

        initTitleBar();

        initListViews();

        bindClickListeners();

        // The filters must exist before loading, since every request sends their ids. When this
        // returns true, the first refresh is left to the handler's 4097 path.
        boolean needActivate = initFilters();

        if (!needActivate) {
            refreshVideos();
        }
    }

    /**
     * coverView is looked up here so that bindClickListeners, which runs later, can attach its
     * click handler to it.
     */
    private void initTitleBar() {
        backButton = (TextView) findViewById(com.bokecc.tinyvideo.R.id.tv_back);
        backImage = (ImageView) findViewById(com.bokecc.tinyvideo.R.id.ivback);
        titleView = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
        coverView = findViewById(R.id.v_cover);

        titleView.setText("");
        titleView.setVisibility(View.VISIBLE);

        searchButton = (ImageView) findViewById(com.bokecc.tinyvideo.R.id.ivfinish);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setImageResource(R.drawable.icon_search_hot);
        searchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtils.onEvent(getApplicationContext(), "EVENT_HOT_SEARCH");
                // Tapping the search icon records a statistics event, then opens search.
                IntentUtils.openSearch(activity);
            }
        });
        backButton.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.GONE);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    // refresh video list
    private void refreshVideos() {
        // startRefresh does the loading, and setRefreshing only shows the header spinner. If a
        // load is already running, startRefresh does nothing, so this call does not restart paging
        // in that case.
        onPullDownToRefresh(listView);
        listView.setRefreshing();
    }

    /**
     * Resets page to 1 and hasMore before starting the task, so handleResult replaces the list
     * instead of appending to it. Without a network connection it starts no task; after 500 ms it
     * shows a toast and ends the refresh spinner.
     */
    public void startRefresh() {
        if (loadTask == null) {
            page = 1;
            hasMore = true;
            if (NetWorkHelper.isNetworkConnected(getApplicationContext())) {
                loadTask = new VideoLoadTask();
                TaskExecutor.execute(loadTask, "");
            } else {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtils.getInstance()
                                .show(getApplicationContext(),
                                        "网络连接失败!请检查网络是否打开");
                        if (listView != null)
                            listView.onRefreshComplete();
                    }
                }, 500);
            }
        }
    }

    /**
     * Backing list of the dropdown adapter. showPanel copies the references of one filter list
     * into it, so marking an entry in the source list also changes the displayed row.
     */
    private ArrayList<TutorialData> displayedItems = new ArrayList<ActivcateModel.TutorialData>();
    private ArrayList<TutorialData> difficultyItems = new ArrayList<ActivcateModel.TutorialData>();
    /**
     * Each filter list begins with a default entry whose id is "0". A type of "1" marks the
     * selected entry and "0" marks all the others; the dropdown adapter receives these entries.
     */
    private ArrayList<TutorialData> typeItems = new ArrayList<ActivcateModel.TutorialData>();
    private ArrayList<TutorialData> genreItems = new ArrayList<ActivcateModel.TutorialData>();
    private ArrayList<TutorialData> sortItems = new ArrayList<ActivcateModel.TutorialData>();

    private TutorialTypeAdapter tutorialTypeAdapter;

    /**
     * Filter ids sent to getTeachLibrary. "0" matches the default first entry of every list.
     */
    private String typeId = "0";
    private String difficultyId = "0";
    private String genreId = "0";
    private String sortId = "0";

    private TextView typeTextView;
    private TextView difficultyTextView;
    private TextView genreTextView;
    private TextView sortTextView;
    private LinearLayout typeLayout;
    private LinearLayout genreLayout;
    private LinearLayout difficultyLayout;
    private LinearLayout sortLayout;
    private ImageView typeArrow;
    private ImageView difficultyArrow;
    private ImageView genreArrow;
    private ImageView sortArrow;

    /**
     * Inserts a default entry (id "0", selected) at index 0 of the list passed in, which changes
     * that list in place, and then copies all of it. For example, three server degrees become four
     * entries with the default first. fillTypeItems and fillGenreItems do the same for their
     * lists.
     */
    private void fillDifficultyItems(ArrayList<TutorialData> data) {
        difficultyItems.clear();

        ActivcateModel.TutorialData news = (new ActivcateModel()).new TutorialData();
        news.id = "0";
        news.name = "";
        news.type = "1";

        data.add(0, news);

        difficultyItems.addAll(data);
    }

    private void fillTypeItems(ArrayList<TutorialData> data) {
        typeItems.clear();

        ActivcateModel.TutorialData news = (new ActivcateModel()).new TutorialData();
        news.id = "0";
        news.name = "";
        news.type = "1";

        data.add(0, news);

        typeItems.addAll(data);
    }

    private void fillGenreItems(ArrayList<TutorialData> data) {
        genreItems.clear();

        ActivcateModel.TutorialData news = (new ActivcateModel()).new TutorialData();
        news.id = "0";
        news.name = "";
        news.type = "1";

        data.add(0, news);

        genreItems.addAll(data);
    }

    /**
     * The sort options are built locally rather than taken from the response. The default id "0"
     * starts selected, and id "2" is the second option.
     */
    private void fillSortItems() {
        sortItems.clear();

        ActivcateModel.TutorialData news = (new ActivcateModel()).new TutorialData();
        news.id = "0";
        news.name = "";
        news.type = "1";

        ActivcateModel.TutorialData hot = (new ActivcateModel()).new TutorialData();
        hot.id = "2";
        hot.name = "";
        hot.type = "0";

        sortItems.add(news);
        sortItems.add(hot);

    }

    /**
     * Rebuilds all four lists from a parsed activation response: category goes into typeItems,
     * degree into difficultyItems and genre into genreItems.
     */
    private void applyTutorialData(ActivcateModel.ActivcateResuestData data) {
        fillTypeItems(data.category);

        fillDifficultyItems(data.degree);

        fillGenreItems(data.genre);

        fillSortItems();
    }

    private void initListViews() {
        typeListView = (ListView) findViewById(R.id.lv_tutorial_type);
        tutorialTypeAdapter = new TutorialTypeAdapter(displayedItems, this);
        typeListView.setAdapter(tutorialTypeAdapter);

        typeTextView = (TextView) findViewById(R.id.tv_tutorial_type);
        difficultyTextView = (TextView) findViewById(R.id.tv_tutorial_difficulty);
        genreTextView = (TextView) findViewById(R.id.tv_tutorial_genre);
        sortTextView = (TextView) findViewById(R.id.tv_tutorial_sort);

        typeArrow = (ImageView) findViewById(R.id.iv_tutprial_1);
        difficultyArrow = (ImageView) findViewById(R.id.iv_tutprial_2);
        genreArrow = (ImageView) findViewById(R.id.iv_tutprial_3);
        sortArrow = (ImageView) findViewById(R.id.iv_tutprial_4);

        typeLayout = (LinearLayout) findViewById(R.id.ll_tutorial_type1);
        difficultyLayout = (LinearLayout) findViewById(R.id.ll_tutorial_difficulty);
        genreLayout = (LinearLayout) findViewById(R.id.ll_tutorial_genre);
        sortLayout = (LinearLayout) findViewById(R.id.ll_tutorial_sort);

        loadingView = findViewById(R.id.loading);
        loadingView.setVisibility(View.VISIBLE);

        // start listView refresh
        listView = (PullToRefreshListView) findViewById(R.id.listView);

        initFooter();

        try {
            // The footer stays hidden until showFooter runs for a scroll-triggered load.
            listView.getRefreshableView().addFooterView(footerView);
        } catch (Exception e) {
        }

        // video adapter
        videoAdapter = new VideoTutorialAdapter(videos, VideosTutorialActivity.this);
        videoAdapter.setStatInfo("", "");
        // The page recorded here is 1; handleResult updates it after each page loads.
        videoAdapter.setReportParams(true, page, "", searchKey, "", "");

        listView.setAdapter(videoAdapter);
        listView.setOnScrollListener(VideosTutorialActivity.this);
        // Only the pull-down gesture is enabled. Later pages are requested from
        // onScrollStateChanged.
        listView.setMode(Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);

        // Inflated with listView as the layout parent but not attached to it; initEmptyView
        // registers it through setEmptyView.
        emptyView = getLayoutInflater().inflate(R.layout.empty_watchhistory_view, listView, false);
        ImageView emptyImage = (ImageView) emptyView.findViewById(R.id.ivphoto);
        try {
            emptyImage.setImageResource(R.drawable.kongbaiye);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initEmptyView();
    }

    /**
     *
     * @return true if the localstorage does not contain the filter data.
     */
    private boolean initFilters() {
        boolean needActivate = true;

        // The offline toast does not stop the method, so cached filter data can still be applied.
        if (!NetWorkHelper.isNetworkConnected(getApplicationContext())) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    ToastUtils.getInstance().show(VideosTutorialActivity.this,
                            "网络连接失败!请检查网络是否打开");
                }
            }, 500);
            if (loadingView != null)
                loadingView.setVisibility(View.GONE);
        }

        // An empty or "0" value under "activate_response" means nothing is cached. ActivateTask is
        // then started with the handler, the lists stay empty, and the method returns true unless
        // earlier data filled them.
        String tutorialData = PreferenceUtils.getValue(this, "activate_response");
        if (!TextUtils.isEmpty(tutorialData) && !"0".equals(tutorialData)) {

            ActivcateModel item = ActivcateModel.fromJson(tutorialData);

            if (item != null) {
                applyTutorialData(item.datas);
            }
        } else {

            TaskExecutor
                    .execute(new ActivateTask(this, handler), "VideosTutorialActivity");

        }

        // The filters count as ready only when all four lists are non-empty. Only then are the
        // labels set and false returned.
        if (typeItems != null && typeItems.size() > 0 && difficultyItems != null
                && difficultyItems.size() > 0 && genreItems != null
                && genreItems.size() > 0 && sortItems != null && sortItems.size() > 0) {

            typeTextView.setText(typeItems.get(0).name);
            difficultyTextView.setText(difficultyItems.get(0).name);
            genreTextView.setText(genreItems.get(0).name);
            sortTextView.setText(sortItems.get(0).name);

            // typeIndex is compared with the entry ids, not with their positions. For example, the
            // extra "degree" with index 3 finds the difficulty entry whose id is "3", shows its
            // name and marks it selected.
            final String selectedId = String.valueOf(typeIndex);

            switch (tutorialType) {
                case "category":
                    findSelection(typeItems, selectedId);
                    // The id comes from the intent even when no entry matches. findSelection then
                    // takes entry 0 for the label and the mark.
                    typeId = selectedId;
                    typeTextView.setText(this.selectedName);
                    markSelected(typeItems, Integer.valueOf(this.selectedIndex));
                    break;
                case "degree":
                    findSelection(difficultyItems, selectedId);
                    difficultyId = selectedId;
                    difficultyTextView.setText(this.selectedName);
                    markSelected(difficultyItems, Integer.valueOf(this.selectedIndex));
                    break;
                case "genre":
                    findSelection(genreItems, selectedId);
                    genreId = selectedId;
                    genreTextView.setText(this.selectedName);
                    markSelected(genreItems, Integer.valueOf(this.selectedIndex));
                    break;
            }
            // Sort always starts on its first entry, so sortId stays "0".
            markSelected(sortItems, 0);
            tutorialTypeAdapter.notifyDataSetChanged();
            needActivate = false;
        }
        return needActivate;
    }

    /**
     * Sets the selectedIndex and selectedName fields from the last entry whose id matches. If
     * selectedName is still empty afterwards, it takes entry 0. Callers read both fields straight
     * after the call, and the fields keep their values between calls.
     */
    private void findSelection(ArrayList<TutorialData> tutorialData, String selectedId) {
        for (int i = 0; i < tutorialData.size(); i++) {
            if (tutorialData.get(i).id.equals(selectedId)) {
                selectedIndex = "" + i;
                selectedName = tutorialData.get(i).name;
            }
        }
        if (TextUtils.isEmpty(selectedName)) {
            selectedName = tutorialData.get(0).name;
            selectedIndex = "0";
        }
    }

    private String selectedName;
    private int loadIndex = 1;
    private String selectedIndex = "0";

    /**
     * Each header toggles the shared dropdown. Tapping the header of the panel already open closes
     * it, and tapping another header loads that header's list. openedPanel records which list
     * displayedItems currently holds.
     */
    private void bindClickListeners() {
        typeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // resetArrows also sets childId to -1, so once any header is tapped, requests no
                // longer send the sub-category.
                resetArrows();

                if (openedPanel == PANEL_TYPE) {
                    closePanel();
                } else {
                    typeArrow.setImageResource(R.drawable.ic_dancetype_up);
                    openedPanel = PANEL_TYPE;

                    showPanel(typeItems);

                }

            }
        });

        difficultyLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                resetArrows();

                if (openedPanel == PANEL_DIFFICULTY) {
                    closePanel();
                } else {
                    difficultyArrow.setImageResource(R.drawable.ic_dancetype_up);
                    openedPanel = PANEL_DIFFICULTY;
                    showPanel(difficultyItems);
                }
            }
        });

        genreLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                resetArrows();

                if (openedPanel == PANEL_GENRE) {
                    closePanel();
                } else {
                    genreArrow.setImageResource(R.drawable.ic_dancetype_up);
                    openedPanel = PANEL_GENRE;
                    showPanel(genreItems);
                }
            }
        });

        sortLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                resetArrows();

                if (openedPanel == PANEL_SORT) {
                    closePanel();
                } else {
                    sortArrow.setImageResource(R.drawable.ic_dancetype_up);
                    openedPanel = PANEL_SORT;

                    showPanel(sortItems);

                }
            }
        });

        coverView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closePanel();
                resetArrows();
            }
        });

        // position indexes displayedItems, a copy of the open list in the same order, so the same
        // index marks the matching entry in the source list.
        typeListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TutorialData item = displayedItems.get(position);
                switch (openedPanel) {
                    case PANEL_TYPE:
                        markSelected(typeItems, position);
                        typeTextView.setText(item.name);
                        typeId = item.id;

                        break;
                    case PANEL_DIFFICULTY:
                        markSelected(difficultyItems, position);
                        difficultyTextView.setText(item.name);
                        difficultyId = item.id;

                        break;
                    case PANEL_GENRE:
                        markSelected(genreItems, position);
                        genreTextView.setText(item.name);
                        genreId = item.id;

                        break;
                    case PANEL_SORT:
                        markSelected(sortItems, position);
                        sortTextView.setText(item.name);
                        sortId = item.id;
                        break;
                }

                resetArrows();
                closePanel();

                // Every selection, including the entry already selected, restarts loading from
                // page 1.
                refreshVideos();
            }
        });

        // Touching the video list closes the dropdown. Returning false lets the list still scroll
        // and receive clicks.
        listView.getRefreshableView().setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closePanel();

                return false;
            }
        });

    }

    /**
     * Setting openedPanel to -1 makes the next header tap open a panel instead of closing one.
     */
    private void closePanel() {
        if (typeListView != null) {
            typeListView.setVisibility(View.GONE);
        }
        if (coverView != null) {
            coverView.setVisibility(View.GONE);
        }
        openedPanel = -1;

    }

    private void resetArrows() {
        childId = -1;
        typeArrow.setImageResource(R.drawable.ic_dancetype_down);
        difficultyArrow.setImageResource(R.drawable.ic_dancetype_down);
        genreArrow.setImageResource(R.drawable.ic_dancetype_down);
        sortArrow.setImageResource(R.drawable.ic_dancetype_down);
    }

    /**
     * Sets type "1" on the entry at position and "0" on every other entry. A position outside the
     * list leaves every entry at "0".
     */
    private void markSelected(ArrayList<TutorialData> dances, int position) {
        for (int i = 0; i < dances.size(); i++) {
            if (i == position) {
                dances.get(i).type = "1";
            } else {
                dances.get(i).type = "0";
            }

        }
    }

    private int openedPanel = -1;// -1:没有选中
    /**
     * Values of openedPanel that tell the item-click switch which filter list the dropdown is
     * showing.
     */
    private final int PANEL_TYPE = 1;
    private final int PANEL_DIFFICULTY = 2;
    private final int PANEL_GENRE = 3;
    private final int PANEL_SORT = 4;

    /**
     * Replaces the dropdown contents, then shows the dropdown and the cover. When it is already
     * visible, which happens when switching headers, only the contents change.
     */
    private void showPanel(ArrayList<TutorialData> target) {
        displayedItems.clear();
        displayedItems.addAll(target);
        tutorialTypeAdapter.notifyDataSetChanged();

        if (typeListView.getVisibility() == View.GONE) {
            typeListView.setVisibility(View.VISIBLE);
            coverView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

        startRefresh();

    }

    /**
     * Once hasMore is false, it shows a toast and ends the refresh through post, so completion
     * runs after this callback returns. Otherwise it starts a load only when none is running.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        if (!hasMore) {
            ToastUtils.getInstance().showShort(getApplicationContext(),
                    "已经没有更多视频");

            refreshView.post(new Runnable() {

                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            });

            return;
        }
        if (loadTask == null) {
            if (NetWorkHelper.isNetworkConnected(getApplicationContext())) {
                loadTask = new VideoLoadTask();
                TaskExecutor.execute(loadTask, "");
            } else {
                // The spinner is ended at once; the offline toast follows after 500 ms.
                refreshView.post(new Runnable() {

                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                });
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtils.getInstance()
                                .show(getApplicationContext(),
                                        "网络连接失败!请检查网络是否打开");
                    }
                }, 500);
            }

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    /**
     * Runs on every scroll state change. It starts the next page when the last visible row is
     * within 5 of the inner ListView's count, which includes its header and footer rows. For
     * example, with a count of 30, a last visible position of 25 triggers a load because 25 >= 25.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int lastItemPosition = listView.getRefreshableView().getLastVisiblePosition();
        int totalItemCount = listView.getRefreshableView().getCount();
        if (lastItemPosition >= totalItemCount - 5) {
            if (NetWorkHelper.isNetworkConnected(getApplicationContext())) {
                if (hasMore && (loadTask == null)) {
                    showFooter();
                    loadTask = new VideoLoadTask();
                    TaskExecutor.execute(loadTask, "");
                }
            } else {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtils.getInstance()
                                .show(getApplicationContext(),
                                        "网络连接失败!请检查网络是否打开");
                    }
                }, 500);
            }
        }

        // Display reports are sent only when scrolling stops.
        if (scrollState == SCROLL_STATE_IDLE) {
            sendVideoDisplay(view);
        }

    }

    /**
     * Builds the visible range from first - 1, clamped at 0, to the last visible position. For
     * example, first 4 and last 9 give 3 to 9, and first 0 and last 6 give 0 to 6. The range and
     * the videos list go to VideoDisplayTask.
     */
    public void sendVideoDisplay(AbsListView view) {
        int firstPosition = view.getFirstVisiblePosition();
        int lastPosition = view.getLastVisiblePosition();
        Log.i("VideosTutorialActivity", "onScrollStateChanged: first " + firstPosition + " last "
                + lastPosition);
        int start = firstPosition - 1;
        start = start <= 0 ? 0 : start;
        int end = lastPosition;

        new VideoDisplayTask(start, end, "", "", videos, null, true);

    }

    private void initFooter() {
        // init footer
        LayoutInflater mInflater = this.getLayoutInflater();
        // Inflated without a parent so that it can be added as a list footer. It starts hidden.
        footerView = mInflater.inflate(R.layout.com_loadmore, null);
        loadMoreText = (TextView) footerView.findViewById(R.id.tvLoadingMore);
        loadMoreProgress = (ProgressBar) footerView.findViewById(R.id.progressBar1);
        footerView.setVisibility(View.GONE);
    }

    private void hideFooter() {

        footerView.setVisibility(View.GONE);

    }

    /**
     * Shows the spinner and the loading text. hideFooter hides them again after the last page or a
     * cancel.
     */
    private void showFooter() {
        footerView.setVisibility(View.VISIBLE);
        loadMoreProgress.setVisibility(View.VISIBLE);
        loadMoreText.setText(R.string.loading_text);
    }

    /**
     * Fetches one page for the current filters in the background. Any exception is kept in error,
     * so that the main-thread result handler shows a message instead of updating the list.
     */
    public class VideoLoadTask extends AsyncTask<String, Void, VideoinfoRequestData> {
        Exception error = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected VideoinfoRequestData doInBackground(String... str) {
            VideoinfoRequestData result = null;
            try {
                // The sub-category argument is sent only while childId is set; otherwise it is an
                // empty string.
                if (childId != -1) {
                    result =
                            RpcHelper
                                    .getInstance(
                                            getApplicationContext())
                                    .getTeachLibrary(typeId, ""+childId, genreId, difficultyId, sortId,
                                            page);
                } else {
                    result =
                            RpcHelper
                                    .getInstance(
                                            getApplicationContext())
                                    .getTeachLibrary(typeId, "", genreId, difficultyId, sortId,
                                            page);
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.error = e;
            }
            // The result is null when the call threw.
            return result;
        }

        @Override
        protected void onPostExecute(VideoinfoRequestData result) {
            handleResult(result);
        }

        /**
         * Clears loadTask first so that further loads can start, then ends the pull spinner and
         * the initial loading view for every outcome. When the result is null, only this cleanup
         * runs.
         */
        protected void handleResult(VideoinfoRequestData result) {
            super.onPostExecute(result);
            loadTask = null;
            listView.onRefreshComplete();
            loadingView.setVisibility(View.GONE);

            // 处理数据
            if (result != null) {
                // The update of the shared videos list and the paging fields happens under
                // dataLock.
                synchronized (dataLock) {
                    if (error == null) {

                        if (result.datas != null) {
                            // handle data
                            if (page == 1) {

                                videos.clear();
                                videos.addAll(assignPageInfo(result.datas));
                            } else {
                                videos.addAll(assignPageInfo(result.datas));
                            }
                            videoAdapter.setReportParams(true, page, "", searchKey, "", "");
                            videoAdapter.notifyDataSetChanged();

                            // The first page schedules a display report 500 ms later, once the
                            // rows have been laid out.
                            if (page == 1 && firstLoad) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendVideoDisplay(typeListView);
                                    }
                                },500);
                            }

                            page++;

                            // For example, with a pagesize of 20 and 12 items returned, this is
                            // the last page: hasMore becomes false and the footer is hidden.
                            if (result.datas.size() < result.pagesize) {
                                hasMore = false;
                                hideFooter();
                            }
                        } else {
                            // A null data list on page 1 shows the empty view; on later pages it
                            // changes nothing.
                            if (page == 1) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }

                    } else {
                        ToastUtils.getInstance()
                                .show(getApplicationContext(),
                                        AppUtils2
                                                .getFormattedErrorMessage(
                                                        getApplicationContext(),
                                                        error,
                                                        R.string.home_select_failed));

                    }
                }

            }
        }

        @SuppressLint("NewApi")
        @Override
        protected void onCancelled(VideoinfoRequestData result) {
            handleCancel(result);

        }

        /**
         * Clears loadTask and hides the footer, so that loads can start again after a cancel.
         */
        @SuppressLint("NewApi")
        protected void handleCancel(VideoinfoRequestData result) {

            super.onCancelled(result);
            loadTask = null;
            hideFooter();

        }

    }

    /**
     * Lock object for updates to the videos list in handleResult.
     */
    private final Object dataLock = new Object();

    /**
     * Stamps each item with the page it came from (page before its increment) and a running
     * position. For example, page 2 with position at 21 stamps 21, 22 and so on. It changes the
     * items in place and returns the same list; a null or empty list comes back unchanged.
     */
    private ArrayList<Videoinfo> assignPageInfo(ArrayList<Videoinfo> data) {

        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                data.get(i).page = page + "";
                data.get(i).position = position + "";
                position++;
            }
        }
        return data;
    }

    private View coverView;

    @Override
    public void onBackPressed() {

        // A visible cover means a panel is open, so back closes the panel before it can leave the
        // activity.
        if (coverView != null && coverView.getVisibility() == View.VISIBLE) {
            closePanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            // Removes pending handler messages, so the 4097 path cannot run after the activity is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Registers the empty view, sets its message and starts it hidden. handleResult shows it only
     * when page 1 returns no data list.
     */
    private void initEmptyView() {
        listView.setEmptyView(emptyView);
        TextView tv = (TextView) emptyView.findViewById(com.bokecc.tinyvideo.R.id.tvrotate);
        tv.setText("教程库暂无视频");
        emptyView.setVisibility(View.GONE);
    }
}
