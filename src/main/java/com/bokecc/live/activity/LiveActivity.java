/*
 * Shows the users who are currently broadcasting live, two per row, loaded page by page from the
 * server. The first request starts in onCreate. Later pages load when a scroll ends near the
 * bottom, and pull-to-refresh reloads from the first page. Paging uses a cursor: the first page
 * sends 0, and later pages send the open_time of the last user already held. The scroll listener,
 * the refresh listener and the response callback share the loading flag, the page counter and
 * hasMore. They use them to keep one request in flight and to stop after a short or empty page.
 */
package com.bokecc.live.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.views.AspectRatioImageView;
import com.bokecc.dance.views.CircleImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.LiveUserModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class LiveActivity extends BaseActivity implements OnScrollListener, PullToRefreshBase.OnRefreshListener {

    private static final String TAG = LiveActivity.class.getSimpleName();

    // 左上角的返回键
    private TextView tvBack;
    private ImageView ivBack;
    private TextView tvFinish;
    private ImageView ivFinish;
    private TextView tvTitle;

    private PullToRefreshListView listView;
    private LiveAdapter adapter;
    private ProgressBar loadProgress;
    private TextView loadMoreText;

    /**
     * Footer shown while a later page loads and hidden once paging stops.
     */
    private View loadMoreView;
    /**
     * Shown only when a first-page response is missing, has a nonzero code or holds no users.
     */
    private View emptyView;

    /**
     * Set at the start of every load and cleared in onCResponse or onCFailure. While it is set,
     * neither scrolling nor pull-to-refresh starts a request.
     */
    private boolean loading;
    /**
     * Next page to request, starting at 1. Only page 1 sends a cursor of 0 and replaces the list,
     * and the counter grows by one after each page that adds users.
     */
    private int page = 1;
    /**
     * Cleared when a page returns fewer users than its page size or none at all; only
     * pull-to-refresh sets it back.
     */
    private boolean hasMore = true;
    /**
     * Held by the response callback while it changes liveUsers.
     */
    private final Object lock = new Object();
    /**
     * Every user loaded so far, in server order; the adapter pairs them into rows.
     */
    private List<LiveUserModel> liveUsers = new ArrayList<LiveUserModel>();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_live);

        initTitleBar();
        initListView();
        // Runs after initListView because the response touches listView, adapter and
        // emptyView.
        loadLiveUsers();

    }

    private void initTitleBar() {
        tvBack = findViewById(com.bokecc.tinyvideo.R.id.tv_back);
        ivBack = findViewById(com.bokecc.tinyvideo.R.id.ivback);
        tvTitle = findViewById(com.ixdatia.libijk.R.id.title);
        tvFinish = findViewById(com.bokecc.tinyvideo.R.id.tvfinish);
        ivFinish = findViewById(com.bokecc.tinyvideo.R.id.ivfinish);

        tvBack.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.GONE);
        tvFinish.setVisibility(View.INVISIBLE);

        tvTitle.setText("正在直播");
        tvTitle.setVisibility(View.VISIBLE);

        tvBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ivFinish.setVisibility(View.GONE);
    }

    private void initListView() {
        listView = findViewById(R.id.liveListView);
        initLoadMore();
        try {
            // The footer is added to the inner ListView before setAdapter; any exception here is
            // caught so the rest of setup still runs.
            listView.getRefreshableView().addFooterView(loadMoreView);
        } catch (Exception e) {
        }
        adapter = new LiveAdapter(getApplicationContext());
        listView.setAdapter(adapter);

        // Only a pull from the top calls onRefresh; further pages come from the scroll listener
        // instead.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        listView.setOnScrollListener(this);

        // Inflated with the list as parent so it gets layout params, but not attached. showEmpty
        // installs it as the list's empty view and keeps it hidden.
        emptyView = getLayoutInflater().inflate(R.layout.empty_fans_view, listView, false);
        showEmpty();
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Checked on each scroll state change; it fires when the last visible position reaches the
        // second-to-last item the inner ListView counts, footer and headers included. For example,
        // with a count of 12, a last visible position of 10 starts the next page.
        if (listView.getRefreshableView().getLastVisiblePosition() >= listView.getRefreshableView().getCount() - 2) {
            // No new request while one is in flight. When offline, no request is sent and the
            // toast appears after a 500 ms delay.
            if (!loading) {
                if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
                    if (hasMore) {
                        showLoadMore();
                        loading = true;
                        loadLiveUsers();
                    }
                } else {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            ToastUtils.getInstance().showToast(getApplicationContext(), "网络连接失败!请检查网络是否打开");
                        }
                    }, 500);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private void initLoadMore() {
        // Inflated without a parent and kept hidden until showLoadMore.
        loadMoreView = getLayoutInflater().inflate(R.layout.com_loadmore, null);
        loadMoreText = loadMoreView.findViewById(R.id.tvLoadingMore);
        loadProgress = loadMoreView.findViewById(R.id.progressBar1);
        loadMoreView.setVisibility(View.GONE);
    }

    private void hideLoadMore() {
        loadMoreView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        // Installs the empty view and its text but leaves it hidden; callers make it visible when
        // a first page comes back with no users.
        listView.setEmptyView(emptyView);
        TextView tx = (TextView) emptyView.findViewById(R.id.info1);
        tx.setText("还没有直播~");
        tx.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }
    private void showLoadMore() {
        loadMoreView.setVisibility(View.VISIBLE);
        loadProgress.setVisibility(View.VISIBLE);
        loadMoreText.setText(R.string.loading_text);
    }

    private void loadLiveUsers() {
        loading = true;
        // Cursor argument: 0 for page 1, otherwise the last held user's open_time parsed as an
        // int. page only moves past 1 after users were added, so the list is non-empty when its
        // last element is read. For example, if the last user has open_time 1500, the next page
        // requests with 1500.
        ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().getLiveUserList(page == 1 ? 0 : Integer.valueOf(liveUsers.get(liveUsers.size() - 1).getOpen_time()))
                .enqueue(new DnsFallbackCallBack<List<LiveUserModel>>() {

                    @Override
                    public void onCResponse(Call<BaseModel<List<LiveUserModel>>> call, BaseModel<List<LiveUserModel>> models) {
                        // Stops the refresh indicator and clears loading before the body is
                        // checked, so even a missing or error response lets paging and refresh run
                        // again.
                        listView.onRefreshComplete();
                        loading = false;// 一页结束之后loading 设置为false

                        // The test is false only for a non-null response with code 0 whose data is
                        // an empty list, and that case goes to the final else. Every other case
                        // enters the synchronized block, where only a non-empty list is added.
                        if (models == null || models.getCode() != 0 || models.getDatas() == null || models.getDatas().size() != 0) {
                            synchronized (lock) {
                                if (models != null && models.getDatas() != null && models.getDatas().size() > 0) {
                                    // Page 1 replaces the list, so a pull-to-refresh drops
                                    // previously loaded pages; later pages append.
                                    if (page == 1) {
                                        liveUsers.clear();
                                        liveUsers.addAll(models.getDatas());
                                    } else {
                                        Log.d(TAG, " mPage " + page + "  size :" + models.getDatas().size());
                                        liveUsers.addAll(models.getDatas());
                                    }
                                    adapter.notifyDataSetChanged();

                                    page++;
                                    // A page shorter than the server's page size counts as the
                                    // last one: with a page size of 20, a page of 13 users stops
                                    // paging and hides the footer.
                                    if (models.getDatas().size() < models.getPagesize()) {
                                        hasMore = false;
                                        hideLoadMore();
                                    }

                                } else if (page == 1) {
                                    showEmpty();
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    hasMore = false;
                                    hideLoadMore();
                                }
                            }
                        } else {
                            if (page == 1) {
                                showEmpty();
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                hasMore = false;
                                hideLoadMore();
                            }
                        }
                    }

                    // Clears loading and stops the refresh indicator so paging and pull-to-refresh
                    // can run again.
                    @Override
                    public void onCFailure(Call<BaseModel<List<LiveUserModel>>> call, Throwable t) {
                        listView.onRefreshComplete();
                        loading = false;
                    }
                });
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Ignored while a request is in flight; otherwise paging restarts from page 1 with a
        // cursor of 0.
        if (!loading) {
            hasMore = true;
            page = 1;
            loadLiveUsers();
        }
    }

    /**
     * Adapts liveUsers into rows of two, each row's left and right cells taking consecutive users.
     */
    private class LiveAdapter extends BaseAdapter {

        protected Context context;

        public LiveAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Row count is the user count divided by two, rounded up: 5 users give 3 rows, and the
            // last row has only a left cell.
            if (liveUsers.size() % 2 == 0) {
                return liveUsers.size() / 2;
            } else {
                return liveUsers.size() / 2 + 1;
            }
        }

        @Override
        public Object getItem(int position) {
            return liveUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LiveViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_live, parent, false);
                holder = new LiveViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (LiveViewHolder) convertView.getTag();
            }

            // 每行显示两个直播，左右各一个
            LiveUserModel item1 = null;
            LiveUserModel item2 = null;
            // Row p shows users 2p and 2p+1. With 5 users, row 2 gives 2*2+1 equal to the size, so
            // only user 4 fills the left cell and the right cell is hidden.
            if (position * 2 + 1 < liveUsers.size()) {
                item1 = liveUsers.get(position * 2);
                item2 = liveUsers.get(position * 2 + 1);
            } else if (position * 2 + 1 == liveUsers.size()) {
                item1 = liveUsers.get(position * 2);
            }

            // Visibility is set in both branches because a recycled row view may still carry the
            // state of an earlier row.
            if (item1 != null) {

                holder.rlItem1.setVisibility(View.VISIBLE);
                holder.llProfile1.setVisibility(View.VISIBLE);
                holder.rlItem1.setVisibility(View.VISIBLE);

                ImageLoader.loadImage(UrlUtils.getFullUrl(item1.getPic()), holder.ivImage1, R.drawable.defaut_pic, R.drawable.defaut_pic);

                holder.tvPeople1.setText(item1.getOnline() + "");
                ImageLoader.loadImageResized(UrlUtils.getFullUrl(item1.getAvatar()), holder.civAvatar1, R.drawable.default_round_head, R.drawable.default_round_head, 200, 200);
                // Copied to a final local so the click listeners open this cell's user even after
                // the holder is bound to another row.
                final LiveUserModel user = item1;
                holder.civAvatar1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The avatar opens the user's profile with 17 passed as given; the cover
                        // image opens the live stream with fixed source labels.
                        IntentUtils.openUserProfile(activity, user.getUid(), 17);
                    }
                });
                holder.ivImage1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        IntentUtils.openLivePublishWithSource(activity, user.getUid(), "首页", "糖豆直播");
                    }
                });
                holder.tvNickname1.setText(item1.getName());
            } else {
                holder.rlItem1.setVisibility(View.GONE);
                holder.llProfile1.setVisibility(View.GONE);
                holder.rlItem1.setVisibility(View.GONE);
            }

            // The right cell mirrors the left one and is hidden when the row has only one user.
            if (item2 != null) {
                holder.rlItem2.setVisibility(View.VISIBLE);
                holder.llProfile2.setVisibility(View.VISIBLE);

                ImageLoader.loadImage(UrlUtils.getFullUrl(item2.getPic()), holder.ivImage2, R.drawable.defaut_pic, R.drawable.defaut_pic);

                holder.tvPeople2.setText(item2.getOnline() + "");
                ImageLoader.loadImageResized(UrlUtils.getFullUrl(item2.getAvatar()), holder.civAvatar2, R.drawable.default_round_head, R.drawable.default_round_head, 200, 200);
                final LiveUserModel user = item2;
                holder.civAvatar2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        IntentUtils.openUserProfile(activity, user.getUid(), 17);
                    }
                });
                holder.tvNickname2.setText(item2.getName());

                holder.ivImage2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentUtils.openLivePublishWithSource(activity, user.getUid(), "首页", "糖豆直播");
                    }
                });
            } else {
                holder.rlItem2.setVisibility(View.GONE);
                holder.llProfile2.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Keeps the views of both cells of a row, so the findViewById calls run once per inflated
         * row.
         */
        public class LiveViewHolder {
            private RelativeLayout rlItem1;
            private AspectRatioImageView ivImage1;
            private TextView tvPeople1;
            private LinearLayout llProfile1;
            private CircleImageView civAvatar1;
            private TextView tvNickname1;
            private RelativeLayout rlItem2;
            private AspectRatioImageView ivImage2;
            private TextView tvPeople2;
            private LinearLayout llProfile2;
            private CircleImageView civAvatar2;
            private TextView tvNickname2;

            public LiveViewHolder(View view) {
                rlItem1 = view.findViewById(R.id.rl_item_1);
                ivImage1 = view.findViewById(R.id.ivImageView1);
                tvPeople1 = view.findViewById(R.id.tvPeople1);
                llProfile1 = view.findViewById(R.id.ll_live_profile1);
                civAvatar1 = view.findViewById(R.id.civ_live_avatar1);
                tvNickname1 = view.findViewById(R.id.tv_live_nickname1);
                rlItem2 = view.findViewById(R.id.rl_item_2);
                ivImage2 = view.findViewById(R.id.ivImageView2);
                tvPeople2 = view.findViewById(R.id.tvPeople2);
                llProfile2 = view.findViewById(R.id.ll_live_profile2);
                civAvatar2 = view.findViewById(R.id.civ_live_avatar2);
                tvNickname2 = view.findViewById(R.id.tv_live_nickname2);
            }
        }
    }
}
