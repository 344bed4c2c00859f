/*
 * Searches teams by keyword and shows the results as a paged list, with an empty panel when a
 * search yields nothing at all. The search button resets paging and starts page 1 for the typed
 * keyword. The scroll listener fetches further pages for the same keyword while mHasMore holds.
 * searchTeams sends one request at a time under mLoading and stamps it with mSearchId, so a reply
 * to an earlier search that arrives after a new one has started is dropped. The keyword passed in
 * the intent under "key" pre-fills the box and becomes the keyword for scroll-triggered loads.
 */
package com.bokecc.dance.activity.team;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.NearbyTeamAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.views.ClearableEditText;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.model.NearbyTeam;

import java.util.ArrayList;
import java.util.List;

public class TeamSearchActivity extends BaseActivity {
    @BindView(com.bokecc.tinyvideo.R.id.tv_back)
    TextView mTvBack;
    @BindView(com.ixdatia.libijk.R.id.title)
    TextView mTitle;
    @BindView(com.bokecc.tinyvideo.R.id.ivfinish)
    ImageView mIvfinish;
    @BindView(R.id.listView_follow)
    PullToRefreshListView mPullToRefreshListView;
    @BindView(R.id.tv_team_search)
    TextView mTvTeamSearch;
    @BindView(R.id.et_team_search)
    ClearableEditText mEtTeamSearch;
    @BindView(com.bokecc.tinyvideo.R.id.ivback)
    ImageView mIvback;
    @BindView(R.id.empty_view)
    LinearLayout mEmptyView;
    private NearbyTeamAdapter mAdapter;
    /**
     * Keyword for every page request; set from the intent and replaced on each search tap.
     */
    private String mKeyword;
    private boolean mLoading = false;
    private int mPage = 1;
    private boolean mHasMore = true;
    private List<NearbyTeam> mTeams = new ArrayList<>();
    /**
     * Search generation counter; searchTeams captures it per request, and callbacks whose captured
     * value no longer matches return without touching any state.
     */
    private int mSearchId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_search);
        ButterKnife.bind(this);
        mKeyword = getIntent().getStringExtra("key");
        initViews();
        mTvTeamSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty box only toasts; any non-empty text, including only spaces, starts a
                // search.
                if (mEtTeamSearch.getText().toString().length() > 0) {
                    mKeyword = mEtTeamSearch.getText().toString();
                    // Starts a fresh search from page 1. A request still loading is ignored
                    // when it returns.
                    mSearchId++;
                    // Clearing mLoading lets the new request go out while an older one is still
                    // pending; that older reply is dropped by the mSearchId check, so it cannot
                    // clear mLoading for the new request.
                    mLoading = false;
                    mHasMore = true;
                    mTeams.clear();
                    // The list is emptied before the request so old results disappear at once.
                    mAdapter.notifyDataSetChanged();
                    mPage = 1;
                    searchTeams(mKeyword);
                    // The keyboard is hidden only after the request has been sent.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEtTeamSearch.getEditText().getWindowToken(), InputMethodManager
                            .HIDE_NOT_ALWAYS);
                } else {
                    ToastUtils.getInstance().showToast(activity, "搜索内容为空");
                }
            }
        });
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView_follow);
        mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Same 8-row threshold as the register page: with 30 rows, a last visible position
                // of 22 or more triggers. With no rows the check holds at once (-1 >= -8), so any
                // scroll-state change requests a page for mKeyword.
                if (mPullToRefreshListView.getRefreshableView()
                        .getLastVisiblePosition() >= mPullToRefreshListView
                        .getRefreshableView().getCount() - 8) {
                    if (NetWorkHelper.isNetworkConnected(GlobalApplication.getAppContext())) {
                        if (mHasMore) {
                            searchTeams(mKeyword);
                        }
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.getInstance().showToast(GlobalApplication
                                        .getAppContext(), "网络连接失败!请检查网络是否打开");
                            }
                        }, 500);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // The adapter wraps mTeams, which searchTeams and the search button change before
        // notifying it.
        mAdapter = new NearbyTeamAdapter(activity, mTeams);
        mPullToRefreshListView.setAdapter(mAdapter);
    }

    private void initViews() {
        mTvBack.setVisibility(View.VISIBLE);
        mIvfinish.setVisibility(View.GONE);
        mTitle.setText("搜索舞队");
        mTitle.setVisibility(View.VISIBLE);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils2.hideSoftInput(activity, mEtTeamSearch);
                finish();
            }
        });
        mEtTeamSearch.setSearchBg(R.drawable.home_search_background);
        mEtTeamSearch.sethint(getString(R.string.team_search_tips));
        if (!TextUtils.isEmpty(mKeyword)) {
            mEtTeamSearch.setText(mKeyword);
        }
        // Focus is requested now, and the keyboard is shown 200 ms later from a posted runnable
        // rather than right away.
        mEtTeamSearch.setFocusable(true);
        mEtTeamSearch.setFocusableInTouchMode(true);
        mEtTeamSearch.getEditText().requestFocus();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEtTeamSearch.getEditText(), InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    private void searchTeams(String keyword) {
        if (!mLoading) {
            mLoading = true;
            // Captured before the call so the callbacks can tell whether a newer search started in
            // the meantime.
            final int searchId = mSearchId;

            RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().getSearchNearbyTeam(mPage, keyword),
                    new SimpleResultCallback<List<NearbyTeam>>() {
                        @Override
                        public void onSuccess(List<NearbyTeam> nearbyTeams, ResultCallback.PageInfo pageInfo) throws
                                Exception {
                            // A stale reply leaves mLoading, mPage and the list alone, because the
                            // newer search owns them.
                            if (searchId != mSearchId) {
                                return;
                            }
                            if (mPullToRefreshListView != null) {
                                mPullToRefreshListView.onRefreshComplete();
                            }
                            if (nearbyTeams != null && nearbyTeams.size() > 0) {
                                mPullToRefreshListView.setVisibility(View.VISIBLE);
                                mEmptyView.setVisibility(View.GONE);
                                // Page 1 replaces the list; later pages append.
                                if (mPage == 1) {
                                    mTeams.clear();
                                }
                                mTeams.addAll(nearbyTeams);
                                mAdapter.notifyDataSetChanged();
                                // A short page ends paging, e.g. page size 20 with 7 results;
                                // mPage still advances.
                                if (pageInfo.getPagesize() > nearbyTeams.size()) {
                                    mHasMore = false;
                                }
                                mPage++;
                            } else {
                                // An empty page ends paging; the empty panel shows only when
                                // nothing is listed, so an empty later page keeps earlier results.
                                mHasMore = false;
                                if (mTeams.size() == 0) {
                                    mEmptyView.setVisibility(View.VISIBLE);
                                    mPullToRefreshListView.setVisibility(View.GONE);
                                }
                            }
                            mLoading = false;
                        }

                        @Override
                        public void onFailure(String s, int i) throws Exception {
                            // A stale failure is silent; a current one toasts the server message
                            // and leaves mPage unchanged so the same page is retried.
                            if (searchId != mSearchId) {
                                return;
                            }
                            ToastUtils.getInstance().showToast(getApplicationContext(), s);
                            mLoading = false;
                            if (mPullToRefreshListView != null) {
                                mPullToRefreshListView.onRefreshComplete();
                            }
                        }
                    });
        }
    }
}
