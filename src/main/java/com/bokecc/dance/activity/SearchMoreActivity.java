/*
 * Shows users related to a search keyword, loaded page by page from the server and appended to one
 * list. The keyword comes from the "search_key" intent extra; getRecommendData requests
 * currentPage, appends the reply, and moves to the next page only when a full page came back. A
 * pull on the swipe layout restarts from page 1, and scrolling to rest near the bottom loads the
 * next page. Each time scrolling stops, and once 500 ms after the first page, the visible range is
 * reported through VideoDisplayTask. A follow broadcast receiver forwards follow and unfollow
 * events to the adapter until onDestroy.
 */
package com.bokecc.dance.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.SearchUserMoreAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.broadcastReceiver.FollowBroadcastReceiver;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.task.VideoDisplayTask;
import com.handmark.pulltorefresh.library.swipe.SuperSwipeRefreshLayout;
import com.handmark.pulltorefresh.library.swipe.TdSwipeRefreshLayout;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.RecommendFollowModel;
import com.ixdatia.datasdk.model.SearchUserMore;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class SearchMoreActivity extends BaseActivity {
    private ArrayList<RecommendFollowModel> recommendList = new ArrayList<RecommendFollowModel>();
    @BindView(R.id.lv_search_more)
    ListView mLvRecommend;
    private String searchKey;
    /**
     * The next page to request, starting at 1; it only advances after a response with at least
     * pagesize rows.
     */
    private int currentPage = 1;
    /**
     * The last page size reported by the server; 0 until a response arrives.
     */
    private int pageSize = 0;
    @BindView(R.id.srl_container)
    TdSwipeRefreshLayout mSwipeRefreshLayout;
    private FollowBroadcastReceiver followReceiver;
    private SearchUserMoreAdapter<RecommendFollowModel> adapter;

    private TextView finishTextView;
    private TextView backView;
    private ImageView backImage;
    private ImageView finishImage;
    private TextView titleView;

    /**
     * Becomes true once a short page arrives and stops scroll loading; a pull refresh does not
     * reset it, only a later full page does.
     */
    private boolean isNoMoreData;
    private boolean isFirstLoad = true;
    /**
     * True while a request is in flight; set in getRecommendData and cleared by each of its
     * callbacks.
     */
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_more);
        ButterKnife.bind(this);
        // ButterKnife.bind must run first, because initRecommendList uses the bound list
        // and refresh layout. It also issues the first request.
        initRecommendList();
        initTitleBar();
        registerFollowReceiver();
    }

    private void initTitleBar() {
        backView = (TextView) findViewById(com.bokecc.tinyvideo.R.id.tv_back);
        backImage = (ImageView) findViewById(com.bokecc.tinyvideo.R.id.ivback);
        titleView = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
        finishTextView = (TextView) findViewById(com.bokecc.tinyvideo.R.id.tvfinish);
        finishImage = (ImageView) findViewById(com.bokecc.tinyvideo.R.id.ivfinish);

        backView.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.GONE);
        finishTextView.setVisibility(View.INVISIBLE);
        titleView.setText("相关用户");
        titleView.setVisibility(View.VISIBLE);

        backView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        finishImage.setVisibility(View.GONE);
    }

    private void initRecommendList() {
        searchKey = getIntent().getStringExtra("search_key");
        adapter = new SearchUserMoreAdapter<RecommendFollowModel>(this, R.layout.item_history_recommend, recommendList);
        adapter.setFromPage("relateduser");
        mLvRecommend.setAdapter(adapter);
        mSwipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.c() {
            @Override
            public void a() {
                // A pull restarts paging: the page goes back to 1 and the list is cleared before
                // the request, so the reply refills it from the top.
                currentPage = 1;
                recommendList.clear();
                getRecommendData();
            }

            @Override
            public void a(boolean turnUp) {

            }

            @Override
            public void a(int distance) {

            }
        });

        mLvRecommend.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        int lastposition = view.getLastVisiblePosition();
                        // Loads ahead when the scroll stops within six rows of the end; e.g. with
                        // 30 rows, the last visible position must be 24 or more.
                        if (lastposition >= view.getCount() - 6) {
                            // The request is skipped when the last page was short, a request is
                            // already running, or the refresh layout's a() check is true.
                            if (!isNoMoreData && !isLoading && !mSwipeRefreshLayout.a()) {
                                getRecommendData();
                            }
                        }
                        // The report runs on every stop, whether or not a page was requested.
                        sendSearchMoreVideoDisplay(view);
                        break;
                    case SCROLL_STATE_FLING:

                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:

                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        getRecommendData();
    }

    public void sendSearchMoreVideoDisplay(AbsListView view) {
        Log.i(TAG, "onScrollStateChanged: first " + view.getFirstVisiblePosition() + " last " + view.getLastVisiblePosition());
        int first = view.getFirstVisiblePosition();
        int last = view.getLastVisiblePosition();
        List<Videoinfo> list = new ArrayList<>();
        // Builds one Videoinfo per loaded user, with its user id and item_type 2, in recommendList
        // order.
        for (RecommendFollowModel user : recommendList) {
            Videoinfo vi = new Videoinfo();
            vi.uid = user.getUserid();
            vi.item_type = 2;
            list.add(vi);
        }
        new VideoDisplayTask(first, last, "搜索", "相关用户", list, null, false, getSearchKeyword());
    }

    public void getRecommendData() {
        // Cleared again in each of the three callbacks, which also stop the refresh spinner.
        isLoading = true;
        ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().getSearchMoreUser(searchKey, currentPage).enqueue(new DnsFallbackCallBack<List<SearchUserMore>>() {
            @Override
            public void onCResponse(Call<BaseModel<List<SearchUserMore>>> call, BaseModel<List<SearchUserMore>> response) {
                if (response.getDatas() != null) {
                    // The cast expects the response list to be an ArrayList, and appending its
                    // items to recommendList requires SearchUserMore to be a RecommendFollowModel
                    // type.
                    ArrayList<SearchUserMore> arrayList = (ArrayList<SearchUserMore>) response.getDatas();

                    SearchMoreActivity.this.pageSize = response.getPagesize();
                    recommendList.addAll(arrayList);
                    adapter.notifyDataSetChanged();

                    // On the very first page only, the report is posted 500 ms later, so it reads
                    // the visible positions after the adapter update above rather than at the same
                    // moment.
                    if (currentPage == 1 && isFirstLoad) {
                        isFirstLoad = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendSearchMoreVideoDisplay(mLvRecommend);
                            }
                        }, 500);
                    }

                    // A page shorter than pagesize ends paging; e.g. pagesize 20 with 20 rows
                    // moves to the next page, while 12 rows sets isNoMoreData and keeps
                    // currentPage.
                    if (response.getPagesize() > arrayList.size()) {
                        isNoMoreData = true;
                    } else {
                        currentPage++;
                        isNoMoreData = false;
                    }
                }
                isLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onCFailure(Call<BaseModel<List<SearchUserMore>>> call, Throwable t) {
                // A failure keeps the loaded rows and the current page, so a later scroll stop
                // near the end retries the same page.
                ToastUtils.getInstance().showToast(SearchMoreActivity.this, getString(R.string.load_fail));
                isLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onErrorMessage(String msg) {
                super.onErrorMessage(msg);
                isLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public String getSearchKeyword() {
        return searchKey;
    }

    /**
     * Also writes 1 back into pageSize, so later reads return 1 as well.
     */
    public int getPageSize() {
        //接口返回pagesize=0时按1处理
        if (pageSize == 0) {
            pageSize = 1;
        }
        return pageSize;
    }

    private void registerFollowReceiver() {
        /**
         * Register a broadcast for follow user.
         */
        followReceiver = new FollowBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Only these two actions reach the receiver; onFollow and onUnfollow update the adapter,
        // while onUpdate does nothing.
        intentFilter.addAction("com.bokecc.dance.profile.follow");
        intentFilter.addAction("com.bokecc.dance.profile.unfollow");
        registerReceiver(followReceiver, intentFilter);
        followReceiver.setFollowListener(new FollowBroadcastReceiver.FollowListener() {
            @Override
            public void onUpdate() {

            }

            @Override
            public void onFollow() {
                adapter.markFollowed();
            }

            @Override
            public void onUnfollow() {
                adapter.markUnfollowed();
            }
        });
    }

    private void unregisterFollowReceiver() {
        if (followReceiver != null) {
            unregisterReceiver(followReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterFollowReceiver();
    }
}
