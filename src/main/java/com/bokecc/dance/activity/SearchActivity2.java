/*
 * Runs the search screen: one search box drives a suggestion panel shown while text is typed, a
 * recommendation list, and a two-column result grid. The recommendation list holds an optional
 * discovery section, a header row and the saved search history. Searches can start from the
 * button, the keyboard, a suggestion, a history row or a discovery keyword. Each saves the keyword
 * to history and calls getSearchData, which loads the first page of videos and the related users.
 * Reaching the bottom of the grid pages in more videos for the active sort. Suggestion and search
 * requests each allow one request in flight and keep only the latest waiting query.
 */
package com.bokecc.dance.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.MapUtil;
import com.bokecc.basic.utils.NetworkUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.AttentionHeaderAdapter;
import com.bokecc.dance.adapter.AttentionRecommendAdapter;
import com.bokecc.dance.adapter.EmptySearchHeaderBinder;
import com.bokecc.dance.adapter.HistorySearchAdapter;
import com.bokecc.dance.adapter.OldSearchKeyAdapter;
import com.bokecc.dance.adapter.SearchHistoryBinder;
import com.bokecc.dance.adapter.SearchResultAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.broadcastReceiver.FollowBroadcastReceiver;
import com.bokecc.dance.interfacepack.ThrottleClickListener;
import com.bokecc.dance.models.EmptyModel;
import com.bokecc.dance.models.EmptySearchHeaderModel;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.task.VideoDisplayTask;
import com.bokecc.dance.views.ClearableEditText;
import com.bokecc.dance.views.pulltozoomview.HeaderAdapterWrapper;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.bokecc.tinyvideo.model.SearchVideoAttentionModel;
import com.google.gson.Gson;
import com.ixdatia.datasdk.model.RecommendFollowModel;
import com.ixdatia.datasdk.model.SearchAllResult;
import com.ixdatia.datasdk.model.SearchKey;
import com.ixdatia.datasdk.model.SearchNear;
import com.ixdatia.datasdk.model.SearchUserModel;
import com.ixdatia.datasdk.model.SearchVideoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 新搜索页面
 */
public class SearchActivity2 extends BaseActivity {

    @BindView(R.id.ll_search_sug)
    LinearLayout mLlSugContainer;
    @BindView(R.id.lv_search_history)
    ListView mLvHistory;
    @BindView(R.id.lv_search_sug)
    ListView mSugListView;
    /**
     * Two-column staggered grid of search results. It is set up by initResultList and shown
     * whenever a search is submitted.
     */
    @BindView(R.id.rcv_search_result)
    RecyclerView mRvResult;
    @BindView(R.id.ll_search_history)
    LinearLayout mLlSearchHistory;
    /**
     * Multi-type list holding the discovery, header and history rows. It is shown again whenever
     * the box is emptied, cancel is tapped or back clears the text.
     */
    @BindView(R.id.lv_search_recommend)
    RecyclerView mLvRecommend;
    @BindView(com.bokecc.tinyvideo.R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.edt_search)
    ClearableEditText mEtSearch;
    @BindView(R.id.tv_search)
    TextView mTvSearch;
    @BindView(R.id.tv_daren)
    TextView mTvDaren;
    @BindView(R.id.tv_address_book)
    TextView mTvAddressBook;
    @BindView(R.id.tv_near_peoole)
    TextView mTvNearPeople;
    @BindView(R.id.ll_search_recommend)
    LinearLayout mLlSearchRecommend;

    public String TAG = this.getClass().getSimpleName();
    /**
     * Saved history, replaced with the stored list in addHistorySection. Its entries are also
     * SearchKey rows inside items, so every change here is matched in items and written back
     * through PreferenceUtils.
     */
    private ArrayList<SearchKey> searchHistory = new ArrayList<>();
    private HistorySearchAdapter nearSearchAdapter;
    /**
     * Discovery entries, filled from the cached JSON in onCreate and refreshed by
     * getNearSearchData. This same list instance is handed to HistorySearchAdapter.
     */
    private ArrayList<SearchNear> nearSearches = new ArrayList<>();
    /**
     * Backing list of sugAdapter. It is cleared and refilled only when a suggestion response has
     * entries, so an empty response leaves the previous suggestions in place.
     */
    private ArrayList<SearchKey> sugList = new ArrayList<>();
    private OldSearchKeyAdapter sugAdapter;
    /**
     * Users from the last search response. refreshUserResults passes them to the result adapter's
     * header.
     */
    List<SearchUserModel> userResults = new ArrayList<>();
    private SearchResultAdapter<SearchResultAdapter.SearchResultViewHolder> resultAdapter;
    /**
     * Videos for the hot sort. The first page from getSearchData replaces the list, and
     * appendVideos extends it.
     */
    List<SearchVideoAttentionModel> allVideos = new ArrayList<>();
    /**
     * Videos for the other sort. The list is cleared on every started search and filled only when
     * that sort is first picked or paged.
     */
    List<SearchVideoAttentionModel> typedVideos = new ArrayList<>();
    /**
     * Sort values reported by the adapter's sort listener. They are also sent as the type argument
     * of getSearchMore.
     */
    public static final int TYPE_SEARCH_HOT = 1;
    public static final int TYPE_SEARCH_NEW = 2;
    /**
     * Active sort. It selects which list, page counter and no-more flag are used by
     * loadMoreResults, appendVideos and sendSearchVideoDisplay.
     */
    private int currentType = TYPE_SEARCH_HOT;
    /**
     * Next page to request for each sort. getSearchData sets allPage to 1 and typedPage to 0, and
     * each is increased only when a full page comes back.
     */
    private int allPage = 1;
    private int typedPage = 1;
    /**
     * Set when a page returns fewer items than the server page size, or returns none. onBottom
     * then stops requesting that sort until the next search resets the flag.
     */
    private boolean noMoreVideos;
    private boolean noMoreTypedVideos;
    private FollowBroadcastReceiver followReceiver;
    private MultiTypeAdapter multiTypeAdapter;
    /**
     * Rows of the recommendation list in order. The discovery EmptyModel sits at index 0 when
     * present, then the EmptySearchHeaderModel, then the SearchKey history rows.
     */
    private Items items;
    /**
     * Header binder whose clear control is switched on and off through setShowClear, following
     * whether any history exists.
     */
    private EmptySearchHeaderBinder emptyHeaderAdapter;

    /**
     * Handles actions on history rows. Each handler edits searchHistory and items together, then
     * refreshes the whole adapter.
     */
    private SearchHistoryBinder.OnSearchHistoryListener historyListener = new SearchHistoryBinder.OnSearchHistoryListener() {
        @Override
        public void onDeleteItem(SearchKey data, int index) {
            if (searchHistory != null && searchHistory.size() > 0 && searchHistory.contains(data)) {
                searchHistory.remove(data);
            }
            // Persisted at once, so the deletion is kept even if nothing else is saved afterwards.
            PreferenceUtils.setSearchHistory(getApplicationContext(), searchHistory);

            // The row is removed by the position the binder reports. An index of -1 or one past
            // the end leaves items unchanged.
            if (items != null && items.size() > index && index != -1) {
                items.remove(index);
            }

            // With no entries left, the header's clear control is turned off.
            if (searchHistory.size() == 0) {
                emptyHeaderAdapter.setShowClear(false);
            }

            multiTypeAdapter.notifyDataSetChanged();
        }

        @Override
        public void onShowMore() {
            //要删除所有的
            for (int i = 0; i < searchHistory.size(); i++) {
                // Removes every history row from items by equality. The loop below then re-inserts
                // entries directly after the header in searchHistory order.
                items.remove(searchHistory.get(i));
            }

            // Caps the expanded list at 50. Example: with 70 saved entries, size is 50, and the
            // rows land at header+1 through header+50.
            int size = searchHistory.size() > 50 ? 50 : searchHistory.size();
            for (int i = 0; i < size; i++) {
                SearchKey search = searchHistory.get(i);
                // isEnd is true only for the entry at index searchHistory.size() - 1, and
                // isShowMore is cleared on every re-inserted entry.
                search.isEnd = i == searchHistory.size() - 1;
                search.isShowMore = false;
                // The header index is looked up on each pass. Inserting after the header never
                // moves it, so the entries come out in list order.
                items.add(findHeaderIndex() + 1 + i, search);
            }

            multiTypeAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemClick(SearchKey data) {
            if (data != null) {
                StatisticsUtils.onEvent(getApplicationContext(), "EVENT_SEARCH_HISTORY_FOUR_FIVE", data.keyword);

                // Entries of type "2" open a user profile, passing 9, instead of running a keyword
                // search.
                if ("2".equals(data.type)) {
                    IntentUtils.openUserProfile(SearchActivity2.this, data.uid, 9);
                } else {
                    // Setting the text fires afterTextChanged, which shows the suggestion panel
                    // and requests suggestions. The setSugVisible(false) below hides the panel
                    // again.
                    mEtSearch.getEditText().setText(data.keyword);
                    moveCursorToEnd(mEtSearch.getEditText());
                    setSugVisible(false);
                    mRvResult.setVisibility(View.VISIBLE);
                    NetworkUtils.hideSoftInput(SearchActivity2.this, mEtSearch.getEditText());
                    getSearchData(data.keyword, "history");
                    // Saving again refreshes lastSearchTime and moves the row to the top of the
                    // history section.
                    saveSearchHistory(data);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search2);
        ButterKnife.bind(this);
        // This must run before initRecommendList. It only fills nearSearches from the cached JSON,
        // and the discovery section is added to the list only if nearSearches already holds
        // entries.
        loadCachedNearSearch();
        initSearchBar();
        // Creates items, multiTypeAdapter and emptyHeaderAdapter. insertHistoryEntry needs all
        // three, so this runs before any search can save history.
        initRecommendList();
        initSugList();
        // Creates resultAdapter, which getSearchData and refreshUserResults write into.
        initResultList();
        // Registered here and unregistered in onDestroy.
        registerFollowReceiver();
        focusSearchBox();
    }

    /**
     * True while a suggestion request is out. While it is set, loadSuggestions stores text in
     * pendingSugQuery instead of sending it.
     */
    private boolean sugLoading = false;

    /**
     * Latest text typed while a suggestion request is out. Newer text overwrites older text, so at
     * most one follow-up request is sent.
     */
    private String pendingSugQuery;

    /**
     * True while a first-page search request is out. While it is set, getSearchData queues the
     * query instead of starting it.
     */
    private boolean searchLoading = false;

    private String pendingSearchQuery;

    /**
     * Stored next to pendingSearchQuery so a queued search runs with the entrance it was started
     * from.
     */
    private String pendingSearchEntrance;

    /**
     * Focusing the box triggers the focus listener. That listener shows suggestions only if text
     * is already present.
     */
    private void focusSearchBox() {
        mEtSearch.getEditText().requestFocus();
    }

    private void initSearchBar() {

        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mEtSearch.setSearchBg(R.drawable.home_search_background);
        mEtSearch.sethint(getString(R.string.input_search_content2));
        mEtSearch.setOnClearListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text runs afterTextChanged's empty branch, which hides suggestions
                // and results and shows the recommendation list.
                mEtSearch.getEditText().setText("");
                mEtSearch.getEditText().requestFocus();
            }
        });

        mEtSearch.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // When focus returns with text present, the suggestion panel shows whatever
                    // the last response left in sugList.
                    String srg = mEtSearch.getEditText().getText().toString();
                    if (srg.length() > 0) {
                        setSugVisible(true);
                        mTvSearch.setText("搜索");
                    }
                } else {
                    mTvSearch.setText("搜索");
                }
            }
        });

        mEtSearch.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for every edit, including setText calls made by this class, so filling the
                // box programmatically also requests suggestions.
                String srg = s.toString();
                if (srg.length() > 0) {
                    setSugVisible(true);
                    loadSuggestions(srg);
                    mTvSearch.setText("搜索");
                    mEtSearch.setClearButtonVisibility(View.VISIBLE);
                } else {
                    // Empty text switches the button to its cancel label. It also hides the clear
                    // control, the suggestion panel and the results, and shows the recommendation
                    // list.
                    setSugVisible(false);
                    mTvSearch.setText("取消");
                    mEtSearch.setClearButtonVisibility(View.GONE);
                    mLlSearchHistory.setVisibility(View.GONE);
                    mRvResult.setVisibility(View.GONE);
                    mLvRecommend.setVisibility(View.VISIBLE);
                }
            }
        });

        mTvSearch.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // The button's label is its mode. The search label submits the box text; any other
                // label acts as cancel.
                if ("搜索".equals(mTvSearch.getText().toString())) {
                    String searchString = mEtSearch.getEditText().getText().toString();
                    if (searchString.length() > 0) {
                        SearchKey searchKey = new SearchKey();
                        searchKey.keyword = searchString;
                        // The raw text is saved to history. Spaces are stripped only from the
                        // query getSearchData sends.
                        saveSearchHistory(searchKey);
                        setSugVisible(false);
                        mRvResult.setVisibility(View.VISIBLE);
                        NetworkUtils.hideSoftInput(SearchActivity2.this, mEtSearch.getEditText());
                        getSearchData(searchString, "top");
                        // Logged with position -1 and trimmed text to mark a direct submit rather
                        // than a picked suggestion.
                        sendSugLog(-1, searchString.trim(), "suggest_overall");
                    } else {
                        ToastUtils.getInstance().showToast(SearchActivity2.this, "请输入搜索内容");
                    }
                } else {
                    // Cancel keeps the text but hides results, hides the keyboard and shows the
                    // recommendation list.
                    mEtSearch.clearFocus();
                    mTvSearch.setText("搜索");
                    NetworkUtils.hideSoftInput(SearchActivity2.this, mEtSearch);
                    mLlSearchHistory.setVisibility(View.GONE);
                    mRvResult.setVisibility(View.GONE);
                    mLvRecommend.setVisibility(View.VISIBLE);
                }
                // The history container is hidden after both branches.
                mLlSearchHistory.setVisibility(View.GONE);
            }
        });
        mEtSearch.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key is handled like the search label. Returning true
                // consumes the action, and any other action falls through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchString = mEtSearch.getEditText().getText().toString();
                    if (searchString.length() > 0) {
                        SearchKey searchKey = new SearchKey();
                        searchKey.keyword = searchString;
                        saveSearchHistory(searchKey);
                        setSugVisible(false);
                        mRvResult.setVisibility(View.VISIBLE);
                        NetworkUtils.hideSoftInput(SearchActivity2.this, mEtSearch.getEditText());
                        getSearchData(searchString, "top");
                        sendSugLog(-1, searchString.trim(), "suggest_overall");
                    } else {
                        ToastUtils.getInstance().showToast(SearchActivity2.this, "请输入搜索内容");
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void initRecommendList() {

        mLlSearchRecommend.setVisibility(View.VISIBLE);

        // Section order matters here. addNearSearchSection inserts at index 0 and the header is
        // appended next, so history rows follow directly after the header.
        items = new Items();
        multiTypeAdapter = new MultiTypeAdapter();
        addNearSearchSection(multiTypeAdapter, items); // 添加发现板块
        // Must come before addHistorySection, which calls setShowClear on the binder created here.
        addHeaderSection(multiTypeAdapter, items); // 添加header section
        addHistorySection(multiTypeAdapter, items); // 加载本地搜索记录

        mLvRecommend.setAdapter(multiTypeAdapter);
        multiTypeAdapter.setItems(items);
        multiTypeAdapter.notifyDataSetChanged();

        // Fetches fresh discovery data. On success it either refreshes the existing section or
        // adds one if none was built from the cache.
        getNearSearchData(); // 获得发现数据
    }

    private void initSugList() {
        sugAdapter = new OldSearchKeyAdapter(this, sugList);
        mSugListView.setAdapter(sugAdapter);
        mSugListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchKey query = (SearchKey) sugAdapter.getItem(position);
                // User suggestions are saved to history and open a profile without searching. Any
                // other suggestion fills the box and searches.
                if ("2".equals(query.type)) {
                    saveSearchHistory(query);
                    IntentUtils.openUserProfile(SearchActivity2.this, query.uid, 9);
                } else {
                    sugItemOnclick(query, position);
                }

                // position + 1 gives a 1-based rank, so the first row logs 1, while direct submits
                // log -1.
                sendSugLog(position + 1, query.keyword.trim(), "suggest_overall");
            }
        });
    }

    private void addNearSearchSection(MultiTypeAdapter adapter, Items items) {
        // Adds the section only when entries exist. The single EmptyModel placeholder at index 0
        // is bound by nearSearchAdapter, which holds the nearSearches list.
        if (nearSearches != null && nearSearches.size() > 0) {
            nearSearchAdapter = new HistorySearchAdapter(this, nearSearches, videoSearchListener);
            adapter.register(EmptyModel.class, nearSearchAdapter);
            items.add(0, new EmptyModel());
        }
    }

    /**
     * 添加history的section
     */
    private void addHistorySection(MultiTypeAdapter adapter, Items items) {
        SearchHistoryBinder historyBinder = new SearchHistoryBinder(this);
        historyBinder.setListener(historyListener);
        adapter.register(SearchKey.class, historyBinder);

        // Replaces the field with the stored list. Any history saved earlier in this activity
        // would be dropped, which is why this runs from onCreate.
        searchHistory = PreferenceUtils.getSearchHistory(getApplicationContext());
        if (searchHistory.size() > 0) {
            // Depends on addHeaderSection having created emptyHeaderAdapter first.
            emptyHeaderAdapter.setShowClear(true);
        } else {
            emptyHeaderAdapter.setShowClear(false);
        }

        // History rows are appended after the header, which was added just before.
        items.addAll(searchHistory);
    }

    /**
     * 添加header的section
     */
    private void addHeaderSection(MultiTypeAdapter adapter, Items items) {
        emptyHeaderAdapter = new EmptySearchHeaderBinder(this);
        adapter.register(EmptySearchHeaderModel.class, emptyHeaderAdapter);

        items.add(new EmptySearchHeaderModel());

        emptyHeaderAdapter.setOnClearListener(new EmptySearchHeaderBinder.OnClearListener() {
            @Override
            public void onClear() {
                //要删除所有的
                if (searchHistory.size() > 0) {
                    // Walks backwards so removals don't shift indexes still to be visited. The
                    // loop stops at 1, so index 0 (discovery placeholder or header) is never
                    // checked.
                    for (int i = SearchActivity2.this.items.size() - 1; i > 0; i--) {
                        Object model = SearchActivity2.this.items.get(i);
                        if (model != null && model instanceof SearchKey) {
                            SearchActivity2.this.items.remove(i);
                        }
                    }
                    // The stored list is cleared as well, so saved state matches the now empty
                    // rows.
                    searchHistory.clear();
                    PreferenceUtils.setSearchHistory(getApplicationContext(), searchHistory);
                    emptyHeaderAdapter.setShowClear(false);
                    multiTypeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initResultList() {

        resultAdapter = new SearchResultAdapter<>(this);
        mRvResult.addOnScrollListener(new OnRcvScrollListener() {

            @Override
            public void onBottom() {
                super.onBottom();
                // Paging continues only while the active sort's no-more flag is clear. moreLoading
                // inside loadMoreResults blocks overlapping page requests.
                if (currentType == TYPE_SEARCH_HOT) {
                    if (!noMoreVideos) {
                        loadMoreResults();
                    }
                } else {
                    if (!noMoreTypedVideos) {
                        loadMoreResults();
                    }
                }
            }


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Exposure is reported only when scrolling settles, not on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    sendSearchVideoDisplay(recyclerView);
                }
            }
        });
        resultAdapter.setOnSortChangeListener(new SearchResultAdapter.OnSortChangeListener() {
            @Override
            public void onSortChanged(int type) {
                // Switching to hot shows the already loaded hot list. Switching to the other sort
                // fetches a page only when its list is empty; otherwise it shows what was loaded.
                currentType = type;
                if (currentType == TYPE_SEARCH_HOT) {
                    resultAdapter.setItems(allVideos);
                    resultAdapter.notifyDataSetChanged();
                } else {
                    if (typedVideos.size() == 0) {
                        // After a new search typedPage is 0, so this first request asks for page 0
                        // of the other sort.
                        loadMoreResults();
                    } else {
                        resultAdapter.setItems(typedVideos);
                        resultAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        StaggeredGridLayoutManager lm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRvResult.setLayoutManager(lm);
        mRvResult.setAdapter(resultAdapter);
        // With no item animator, the frequent notifyDataSetChanged calls redraw without change
        // animations.
        mRvResult.setItemAnimator(null);
    }

    public void sendSearchVideoDisplay(RecyclerView rv) {
        // Finds the visible range across both grid columns and reports it, together with every
        // loaded video of the active sort, to VideoDisplayTask.
        int[] firstPos = ((StaggeredGridLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPositions(null);
        int first = 0;
        int last = 0;
        int[] lastPos = ((StaggeredGridLayoutManager) rv.getLayoutManager()).findLastVisibleItemPositions(null);
        // With two spans, first becomes the smaller first-visible position and last becomes one
        // past the larger last-visible position.
        if (firstPos.length > 1) first = firstPos[0] > firstPos[1] ? firstPos[1] : firstPos[0];
        if (lastPos.length > 1) last = lastPos[0] > lastPos[1] ? lastPos[0] + 1 : lastPos[1] + 1;
        List<SearchVideoAttentionModel> models = getCurrentType() == TYPE_SEARCH_HOT ? allVideos : typedVideos;
        List<Videoinfo> infos = new ArrayList<Videoinfo>();
        for (SearchVideoAttentionModel model : models) {
            Videoinfo video = new Videoinfo();
            video.vid = model.getVid();
            video.item_type = model.getItem_type();
            infos.add(video);
        }

        // Both bounds drop by one when positive. Example: first positions {2,3} and last positions
        // {7,8} give first 2 then 1, and last 9 then 8.
        first = first > 0 ? first - 1 : first;
        last = last > 0 ? last - 1 : last;
        // Only constructing the task is needed here; the instance is not kept.
        new VideoDisplayTask(first, last, "搜索", "框搜", infos, null, false, getSearchKeyword());
    }

    private void addResultHeader() {
        // A new header view is inflated on every call. refreshUserResults removes the previous
        // header at slot 0 before calling this.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_header_search_result, null);
        HeaderAdapterWrapper.HeaderItem<RecyclerView.ViewHolder> headerItem = new HeaderAdapterWrapper.HeaderItem<>(0, new RecyclerView.ViewHolder(view) {
            @Override
            public String toString() {
                return super.toString();
            }
        });
        resultAdapter.addHeader(headerItem);
        resultAdapter.setOnRecommendFollowListener(new AttentionRecommendAdapter.OnRecommendFollowListener() {
            @Override
            public void onFollowClick(RecommendFollowModel user, AttentionHeaderAdapter.HeaderViewHolder holder) {
            }
        });
    }

    private void saveSearchHistory(SearchKey queryToSearch) {
        try {
            // The timestamp is set before the equality check and the sort, and the sort order
            // comes from SearchKey's own comparison.
            queryToSearch.lastSearchTime = System.currentTimeMillis();
            // An equal entry is dropped first, so the query appears once after it is added back.
            if (searchHistory.contains(queryToSearch)) {
                searchHistory.remove(queryToSearch);
            }

            searchHistory.add(queryToSearch);

            List<SearchKey> queryList = new ArrayList<>();
            Collections.sort(searchHistory);

            // When more than 50 entries exist, only the first 50 after sorting are persisted,
            // while the in-memory list keeps all of them. Example: 51 entries store 50.
            if (searchHistory.size() > 50) {
                queryList.addAll(searchHistory.subList(0, 50));
            }
            PreferenceUtils.setSearchHistory(this, queryList.size() > 0 ? queryList : searchHistory);

            // Brings the visible history rows in line with the saved list.
            insertHistoryEntry(queryToSearch);
        } catch (Exception e) {
            // Any exception is printed and swallowed, so a failure here does not stop the search
            // its callers start next.
            e.printStackTrace();
        }
    }

    /**
     * 向历史搜索中插入数据
     */
    private void insertHistoryEntry(SearchKey query) {
        if (query != null) {
            // Turned on because at least one entry now exists.
            emptyHeaderAdapter.setShowClear(true);
            // Matches rows by keyword text rather than by SearchKey equality.
            int duplicateIndex = findHistoryIndex(query.keyword);
            // A result of 0 is handled like no match. Index 0 always holds the discovery
            // placeholder or the header, never a history row.
            if (duplicateIndex > 0) {
                SearchKey duplicate = (SearchKey) items.get(duplicateIndex);
                // If the old row was the last one carrying the show-more flag, those flags move to
                // the row before it. The new entry is then inserted with neither flag set.
                if (duplicate.isShowMore && duplicate.isEnd) {
                    query.isEnd = false;
                    query.isShowMore = false;
                    if (duplicateIndex > 1 && items.get(duplicateIndex - 1) instanceof SearchKey) {
                        ((SearchKey) items.get(duplicateIndex - 1)).isEnd = true;
                        ((SearchKey) items.get(duplicateIndex - 1)).isShowMore = true;
                    }
                }
                // The old row is removed so the entry appears only once, at the top.
                items.remove(duplicateIndex);
            } else {
                //历史搜索中超出50条
                if (searchHistory.size() > 50) {
                    for (int i = 50; i < searchHistory.size(); i++) {
                        items.remove(searchHistory.get(i));
                    }
                }
            }
            int emptyHeaderIndex = findHeaderIndex();
            // The new entry becomes the first history row, right after the header.
            items.add(emptyHeaderIndex + 1, query);
            multiTypeAdapter.notifyDataSetChanged();
        }
    }

    private void setSugVisible(boolean visible) {
        mLlSugContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void loadSuggestions(String query) {
        // While a request is in flight, the newest text is kept and requested once that request
        // completes.
        if (!sugLoading) {
            sugLoading = true;
            // Spaces are removed before sending. For example, "hip hop" is requested as "hiphop".
            if (query.contains(" ")) {
                query = query.replace(" ", "");
            }
            RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().getSugList(query), new SimpleResultCallback<List<SearchKey>>() {
                @Override
                public void onSuccess(List<SearchKey> response, ResultCallback.PageInfo page) throws Exception {
                    // Cleared before loadPendingSuggestions so the queued text can start its own
                    // request.
                    sugLoading = false;
                    if (response != null && response.size() > 0) {
                        sugList.clear();
                        sugList.addAll(response);
                        sugAdapter.notifyDataSetChanged();
                    }
                    loadPendingSuggestions();
                }

                @Override
                public void onFailure(String errorMsg, int errorCode) throws Exception {
                    sugLoading = false;
                    ToastUtils.getInstance().showToast(SearchActivity2.this, "加载失败");
                    // A failure still runs the queued text, so typing during a failed request is
                    // not lost.
                    loadPendingSuggestions();
                }
            });
        } else {
            pendingSugQuery = query;
        }
    }

    private void loadPendingSuggestions() {
        // The slot is emptied before loadSuggestions runs, so a query is never sent twice and new
        // text can queue behind it.
        String pending = pendingSugQuery;
        pendingSugQuery = null;
        if (pending != null) {
            loadSuggestions(pending);
        }
    }

    /**
     * Returns true when a queued search was started. getSearchData's onSuccess uses this to drop
     * the response it just got in favour of the newer query.
     */
    private boolean runPendingSearch() {
        String pending = pendingSearchQuery;
        pendingSearchQuery = null;
        if (pending == null) {
            return false;
        }
        getSearchData(pending, pendingSearchEntrance);
        return true;
    }

    /**
     * 获取搜索数据
     */
    public void getSearchData(String query, final String entrance) {
        // While a search is in flight, the latest other search call is queued and starts once that
        // search completes. The paging state below is reset only when a request actually starts.
        if (!searchLoading) {
            searchLoading = true;
            // Every started search resets to the hot sort, clears the other sort's list and resets
            // both page counters and no-more flags.
            currentType = TYPE_SEARCH_HOT;
            typedVideos.clear();
            allPage = 1;
            typedPage = 0;
            noMoreVideos = false;
            noMoreTypedVideos = false;
            // Clearing focus runs the focus listener's no-focus branch, which sets the button to
            // its search label.
            mEtSearch.getEditText().clearFocus();
            if (query.contains(" ")) {
                query = query.replace(" ", "");
            }
            RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().getSearchList(query), new SimpleResultCallback<SearchAllResult>() {
                @Override
                public void onSuccess(SearchAllResult response, ResultCallback.PageInfo page) throws Exception {
                    searchLoading = false;
                    // A newer query arrived while this one was running. That query starts now, and
                    // this stale response is ignored, including its page size.
                    if (runPendingSearch()) {
                        return;
                    }
                    if (response != null) {
                        setSugVisible(false);
                        if (response.getResult() != null && response.getResult().getVideo() != null) {
                            List<SearchVideoModel> videos = response.getResult().getVideo();
                            List<SearchVideoAttentionModel> allSearchVideoModels = new ArrayList<>();
                            for (int i = 0; i < videos.size(); i++) {
                                SearchVideoAttentionModel model = SearchVideoAttentionModel.fromSearchVideoModel(videos.get(i));
                                allSearchVideoModels.add(model);
                            }
                            allVideos.clear();
                            allVideos.addAll(allSearchVideoModels);
                            resultAdapter.setItems(allVideos);
                            resultAdapter.setPageInfo("all", entrance);
                            resultAdapter.notifyDataSetChanged();
                            // Exposure for the first page is sent 500 ms later, after the grid has
                            // had time to lay out the new items.
                            if (allPage == 1) {
                                mLvRecommend.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendSearchVideoDisplay(mRvResult);
                                    }
                                }, 500);
                            }

                            // A short page means the server has nothing more. Example: with page
                            // size 20, 20 videos move allPage to 2, while 12 videos set
                            // noMoreVideos.
                            if (allSearchVideoModels.size() < page.getPagesize()) {
                                noMoreVideos = true;
                            } else {
                                noMoreVideos = false;
                                allPage++;
                            }

                        } else {
                            allVideos.clear();
                            resultAdapter.setItems(allVideos);
                            resultAdapter.setPageInfo("all", entrance);
                            resultAdapter.notifyDataSetChanged();
                        }
                        // Users replace the previous list and rebuild the result header. Exposure
                        // is reported only when the response contains users.
                        if (response.getResult() != null && response.getResult().getUser() != null) {
                            userResults.clear();
                            List<SearchUserModel> users = response.getResult().getUser();
                            for (SearchUserModel user : users) {
                                userResults.add(user);
                            }
                            refreshUserResults();

                            sendUserDisplay();
                        } else {
                            userResults.clear();
                            refreshUserResults();
                        }
                    } else {
                        userResults.clear();
                        refreshUserResults();
                    }
                    // Stored for getPageSize.
                    pageSize = page.getPagesize();
                }

                @Override
                public void onFailure(String errorMsg, int errorCode) throws Exception {
                    searchLoading = false;
                    ToastUtils.getInstance().showToast(SearchActivity2.this, errorMsg);
                    // The queued query, if any, still starts after a failure.
                    runPendingSearch();
                }
            });
        } else {
            // Only the latest query and its entrance are kept; earlier waiting ones are
            // overwritten.
            pendingSearchQuery = query;
            pendingSearchEntrance = entrance;
        }
    }

    private void sendUserDisplay() {
        // Each user becomes a Videoinfo with item_type 2. The range 0 to 4 is passed regardless of
        // how many users exist.
        List<Videoinfo> infos = new ArrayList<>();
        for (SearchUserModel model : userResults) {
            Videoinfo video = new Videoinfo();
            video.uid = model.getUid();
            video.item_type = 2;
            infos.add(video);
        }
        new VideoDisplayTask(0, 4, "搜索", "相关用户", infos, null, false, getSearchKeyword());
    }


    private void refreshUserResults() {
        // Drops the header in slot 0 and adds a new one, so the header reflects the current
        // userResults.
        resultAdapter.removeHeader(resultAdapter.getHeader(0));
        resultAdapter.setSearchUsers(userResults);
        addResultHeader();
        resultAdapter.notifyDataSetChanged();
    }


    /**
     * Guards loadMoreResults against overlapping requests. It is reset on both success and
     * failure.
     */
    private boolean moreLoading = false;

    private void loadMoreResults() {
        if (!moreLoading) {
            moreLoading = true;
            // Reads the box text again, so paging uses whatever is in the box now rather than the
            // query of the last search.
            String query = mEtSearch.getEditText().getText().toString();
            // Picks the active sort's counter. Example: right after a search, hot requests page 1
            // and the other sort requests page 0.
            int page = currentType == TYPE_SEARCH_HOT ? allPage : typedPage;
            if (query.contains(" ")) {
                query = query.replace(" ", "");
            }
            RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().getSearchMore(query, page, currentType), new SimpleResultCallback<List<SearchVideoModel>>() {
                @Override
                public void onSuccess(List<SearchVideoModel> response, ResultCallback.PageInfo page) throws Exception {
                    moreLoading = false;
                    if (response != null && response.size() > 0) {
                        // A non-empty page is appended. An empty one marks the sort that is active
                        // when the response arrives as exhausted.
                        appendVideos(response, page.getPagesize());
                    } else if (currentType == TYPE_SEARCH_HOT) {
                        noMoreVideos = true;
                    } else {
                        noMoreTypedVideos = true;
                    }

                }

                @Override
                public void onFailure(String errorMsg, int errorCode) throws Exception {
                    moreLoading = false;
                    // moreLoading is reset without moving the page, so the next bottom reach asks
                    // for the same page again.
                    ToastUtils.getInstance().showToast(SearchActivity2.this, "加载失败");
                }
            });
        }
    }

    /**
     * total is the server page size; a page shorter than it marks the last page.
     */
    private void appendVideos(List<SearchVideoModel> videos, int total) {

        if (currentType == TYPE_SEARCH_HOT) {
            for (int i = 0; i < videos.size(); i++) {
                SearchVideoAttentionModel model = SearchVideoAttentionModel.fromSearchVideoModel(videos.get(i));
                allVideos.add(model);
            }
            resultAdapter.setItems(allVideos);
            if (videos.size() < total) {
                noMoreVideos = true;

            } else {
                noMoreVideos = false;
                allPage++;
            }

        } else {
            // For the other sort, the user header is rebuilt before the new videos are added.
            refreshUserResults();
            for (int i = 0; i < videos.size(); i++) {
                SearchVideoAttentionModel model = SearchVideoAttentionModel.fromSearchVideoModel(videos.get(i));
                typedVideos.add(model);
            }
            resultAdapter.setItems(typedVideos);
            if (videos.size() < total) {
                noMoreTypedVideos = true;
            } else {
                noMoreTypedVideos = false;
                typedPage++;
            }
        }
        resultAdapter.notifyDataSetChanged();
    }

    public String getSearchKeyword() {
        return mEtSearch.getEditText().getText().toString();
    }

    public int getCurrentType() {
        return currentType;
    }

    /**
     * Places the cursor after the last character. Text that is not Spannable leaves the selection
     * as it was.
     */
    private void moveCursorToEnd(EditText editText) {
        CharSequence text = editText.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    public void sugItemOnclick(SearchKey query, int positon) {
        // The panel is hidden before setText, but setText reruns afterTextChanged, which shows it
        // again. A non-null search response hides it once results arrive.
        setSugVisible(false);
        mEtSearch.getEditText().setText(query.keyword);
        moveCursorToEnd(mEtSearch.getEditText());
        NetworkUtils.hideSoftInput(this, mEtSearch.getEditText());
        saveSearchHistory(query);
        mRvResult.setVisibility(View.VISIBLE);
        getSearchData(query.keyword, "top");
    }

    @Override
    public void onBackPressed() {

        // With text present, back clears the search instead of leaving. setText also fires
        // afterTextChanged's empty branch.
        if (!TextUtils.isEmpty(mEtSearch.getEditText().getText().toString())) {
            mEtSearch.getEditText().setText("");

            mTvSearch.setText("取消");
            setSugVisible(false);
            mRvResult.setVisibility(View.GONE);
            mLvRecommend.setVisibility(View.VISIBLE);
            NetworkUtils.hideSoftInput(this, mEtSearch.getEditText());
        } else {
            super.onBackPressed();
        }
    }

    private void sendSugLog(int position, String key, String source) {
        Map<String, Object> map = new HashMap<>();
        map.put("key", key);
        map.put("source", source);
        map.put("position", position);
        // Empty values are removed before sending. The null callback means the response is not
        // handled.
        MapUtil.removeEmptyValues(map);
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().sendSug(map), null);

    }

    private int pageSize;

    public int getPageSize() {
        // Returns 1 until a search response has stored a non-zero page size.
        if (pageSize == 0) {
            pageSize = 1;
        }
        return pageSize;
    }

    /**
     * 注册关注信息的接收器
     */
    private void registerFollowReceiver() {
        followReceiver = new FollowBroadcastReceiver();
        // Listens for two actions, and the receiver forwards them to the listener set below.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.bokecc.dance.profile.follow");
        mFilter.addAction("com.bokecc.dance.profile.unfollow");
        registerReceiver(followReceiver, mFilter);
        followReceiver.setFollowListener(new FollowBroadcastReceiver.FollowListener() {
            @Override
            public void onFollow() {

            }

            @Override
            public void onUnfollow() {

            }

            @Override
            public void onUpdate() {

            }
        });
    }

    private void unregisterFollowReceiver() {
        // The null check lets onDestroy run even if registration never happened.
        if (followReceiver != null) {
            unregisterReceiver(followReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterFollowReceiver();
    }

    /**
     * 找到历史搜索重复的索引
     */
    private int findHistoryIndex(String key) {
        // Returns the first SearchKey row whose non-empty keyword equals key, or -1 if none
        // matches. Rows with empty keywords never match.
        for (int i = 0; i < items.size(); i++) {
            Object model = items.get(i);
            if (model != null && model instanceof SearchKey) {
                SearchKey searchKey = (SearchKey) model;
                String keyword = searchKey.keyword;
                if (!TextUtils.isEmpty(keyword)) {
                    if (keyword.equals(key)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 找到历史搜索的分隔符索引
     */
    private int findHeaderIndex() {
        // Returns -1 when no header row exists. Callers add 1, so an insert would then go to index
        // 0.
        for (int i = 0; i < items.size(); i++) {
            Object model = items.get(i);
            if (model != null && model instanceof EmptySearchHeaderModel) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获得发现数据
     */
    public void getNearSearchData() {
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().getNearSearchRecommend(), new SimpleResultCallback<ArrayList<SearchNear>>() {
            @Override
            public void onSuccess(ArrayList<SearchNear> response, ResultCallback.PageInfo page) throws Exception {
                if (response != null && response.size() > 0) {
                    // Caches the response as JSON, which loadCachedNearSearch reads on the next
                    // launch.
                    PreferenceUtils.setSearchTopNew(getApplicationContext(), new Gson().toJson(response));
                    // If the section already exists, its list is refreshed in place. Otherwise the
                    // section is created and the new row at 0 is announced with
                    // notifyItemInserted.
                    if (nearSearches.size() > 0 && nearSearchAdapter != null) {
                        nearSearches.clear();
                        nearSearches.addAll(response);
                        nearSearchAdapter.setSearchResults(nearSearches);
                    } else {
                        nearSearches.addAll(response);
                        addNearSearchSection(multiTypeAdapter, items); // 添加发现板块
                        multiTypeAdapter.notifyItemInserted(0);
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) throws Exception {
                // A failure only logs, keeping whatever discovery data is already shown.
                Log.i(TAG, "onFailure: ");
            }
        });
    }

    /**
     * 加载本地缓存好的发现板块数据
     */
    private void loadCachedNearSearch() {
        try {
            // Reads the JSON that getNearSearchData stored on an earlier successful load.
            String cache = PreferenceUtils.getSearchTopNew(this);
            // Malformed JSON is caught and leaves nearSearches unchanged.
            if (!TextUtils.isEmpty(cache)) {
                List<SearchNear> topNews = new ArrayList<>();
                topNews = (List<SearchNear>) new Gson().fromJson(cache, new com.google.gson.reflect.TypeToken<ArrayList<SearchNear>>() {
                }.getType());

                // An empty cached array leaves nearSearches as it was.
                if (topNews != null && topNews.size() > 0) {
                    nearSearches.clear();
                    nearSearches.addAll(topNews);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Discovery keywords are searched as type "1" entries, started with the radar entrance.
     */
    HistorySearchAdapter.KeywordListener videoSearchListener = new HistorySearchAdapter.KeywordListener() {

        @Override
        public void onKeywordClick(String keyword) {
            SearchKey search = new SearchKey();
            search.keyword = keyword;
            search.type = "1";
            showVideosBySearchActivity(search);
        }
    };

    public void showVideosBySearchActivity(SearchKey suggest) {
        // Empty keywords are ignored and nothing happens.
        if (!TextUtils.isEmpty(suggest.keyword)) {
            // Sets the text through the ClearableEditText wrapper, then saves history, hides the
            // keyboard and searches with the radar entrance.
            mEtSearch.setText(suggest.keyword);
            moveCursorToEnd(mEtSearch.getEditText());
            saveSearchHistory(suggest);
            AppUtils2.hideSoftKeyboard(this);
            getSearchData(suggest.keyword, "radar");
            setSugVisible(false);
            mRvResult.setVisibility(View.VISIBLE);
            sendSugLog(-1, suggest.keyword, "suggest_overall");
        }
    }
}
