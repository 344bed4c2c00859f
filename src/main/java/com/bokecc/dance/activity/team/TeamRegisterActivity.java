/*
 * Shows a paged list of nearby dance teams beside a register button, and switches between the
 * list, a no-location panel and an empty panel. onResume checks the global location data and
 * either loads teams or shows the no-location panel and asks for a location update. It then
 * registers a listener that makes the same choice when a location result arrives. loadNearbyTeams
 * fetches one page at a time under mLoading and advances mPage, and the scroll listener asks for
 * more near the end while mHasMore holds. Tapping register checks network, login and a bound phone
 * before asking the server about an existing team application, and any child activity returning
 * RESULT_OK looks up the user's own team.
 */
package com.bokecc.dance.activity.team;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.location.LocationProvider;
import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.NearbyTeamAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.model.NearbyTeam;
import com.ixdatia.datasdk.model.TeamInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 团队注册授权页
 */
public class TeamRegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the running instance from onCreate until onDestroy sets it to null; being static, it
     * is shared by all instances and the latest onCreate wins.
     */
    static public TeamRegisterActivity mTeamRegisterActivity;
    private String TAG = TeamRegisterActivity.class.getSimpleName();
    @BindView(R.id.tv_open)
    TextView mTvOpen;
    @BindView(R.id.ll_no_location)
    LinearLayout ll_no_location;
    @BindView(R.id.ll_empty_nearby)
    LinearLayout mLlEmptyNearby;
    @BindView(com.bokecc.tinyvideo.R.id.tv_back)
    TextView mTvBack;
    @BindView(com.ixdatia.libijk.R.id.title)
    TextView mTitle;
    @BindView(R.id.listView_follow)
    PullToRefreshListView mPullToRefreshListView;
    @BindView(R.id.tv_search)
    TextView mTvSearch;
    @BindView(R.id.btn_register)
    Button mBtnRegister;
    /**
     * True while a nearby-team request is in flight; loadNearbyTeams does nothing while it is set,
     * and both of its callbacks clear it.
     */
    private boolean mLoading = false;
    private boolean mOpened;
    /**
     * Backing data for mAdapter; every change to it here is followed by notifyDataSetChanged so
     * the list redraws.
     */
    private List<NearbyTeam> mTeams = new ArrayList<>();
    private NearbyTeamAdapter mAdapter;
    /**
     * Next page to request, starting at 1; it advances only after a non-empty page, so a failed or
     * empty response leaves the same page to be asked for again.
     */
    private int mPage = 1;
    /**
     * Cleared once a page comes back short or empty; only the scroll trigger checks it, while
     * onResume loads regardless.
     */
    private boolean mHasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_register);
        ButterKnife.bind(this);
        // initViews uses the bound views, so it must run after ButterKnife.bind.
        initViews();
        mTeamRegisterActivity = this ;
    }

    /**
     * 显示位置权限拒绝提示页
     */
    private void showNoLocation() {
        ll_no_location.setVisibility(View.VISIBLE);
        mPullToRefreshListView.setVisibility(View.GONE);
        mLlEmptyNearby.setVisibility(View.GONE);
    }

    /**
     * 内容加载显示
     */
    private void showLocationContent() {
        mLlEmptyNearby.setVisibility(View.GONE);
        ll_no_location.setVisibility(View.GONE);
        mPullToRefreshListView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示空数据页面显示
     */
    private void showEmpty(){
        mLlEmptyNearby.setVisibility(View.VISIBLE);
        mPullToRefreshListView.setVisibility(View.GONE);
        ll_no_location.setVisibility(View.GONE);
    }

    /**
     * Same visibility as showLocationContent; called at the start of every load so the list is
     * visible while a page is fetched.
     */
    private void showLoadingList(){
        mLlEmptyNearby.setVisibility(View.GONE);
        ll_no_location.setVisibility(View.GONE);
        mPullToRefreshListView.setVisibility(View.VISIBLE);
    }

    /**
     * 监听位置权限变化
     */
    private void registerLocationListener() {
        if (GlobalApplication.mLocationProviderGD != null) {
            GlobalApplication.mLocationProviderGD.addLocationListener(new LocationProvider.LocationListener() {
                @Override
                public void onLocationResult(int locationMode) {
                    // A location mode of zero shows the list and loads a page; any other value
                    // shows the no-location panel.
                    if (locationMode != 0){
                            showNoLocation();
                    }else{
                            showLocationContent();
                            loadNearbyTeams();
                    }
                }
            });
        }
    }

    /**
     * Called from onDestroy so the provider stops calling back into this finished activity.
     */
    private void unregisterLocationListener(){
        if (GlobalApplication.mLocationProviderGD != null) {
            GlobalApplication.mLocationProviderGD.removeLocationListener();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coordinates of exactly 0,0 are read as no fix yet, so the panel is shown and a fresh
        // location is requested; a null mLocationData falls through to loading. Because mPage is
        // kept, each later resume requests the page after the last one loaded and appends it
        // rather than reloading page 1.
        if (GlobalApplication.mLocationData != null && GlobalApplication.mLocationData.lat == 0 && GlobalApplication.mLocationData.lon == 0) {
            showNoLocation();
            GlobalApplication.getGlobalApp().updateLocation();
        }else{
            showLocationContent();
            loadNearbyTeams();
        }
        // Registered after the branch so that a location result arriving later re-runs the same
        // choice between the panel and the list.
        registerLocationListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location callbacks are stopped before the static instance reference is dropped.
        unregisterLocationListener();
        if (mTeamRegisterActivity != null)
            mTeamRegisterActivity = null;
    }

    private void initViews() {
        mTitle.setText(R.string.team_my);
        mTvOpen.setOnClickListener(this);
        mTvBack.setOnClickListener(this);
        mTvSearch.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView_follow);
        mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Fires on each scroll-state change once the last visible row is within 8 of the
                // end; with 20 rows, position 12 or higher triggers (12 >= 20 - 8). The mLoading
                // guard in loadNearbyTeams keeps repeated state changes from sending duplicate
                // requests.
                if (mPullToRefreshListView.getRefreshableView()
                        .getLastVisiblePosition() >= mPullToRefreshListView
                        .getRefreshableView().getCount() - 8) {
                    if (NetWorkHelper.isNetworkConnected(GlobalApplication.getAppContext())) {
                        if (mHasMore) {
                            loadNearbyTeams();
                        }
                    } else {
                        // The offline toast is posted 500 ms later through a Handler created on
                        // the UI thread.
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
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        // The adapter is built over mTeams, which loadNearbyTeams fills in place before notifying
        // it.
        mAdapter = new NearbyTeamAdapter(activity, mTeams);
        mPullToRefreshListView.setAdapter(mAdapter);
        // Both panels start hidden; onResume then picks the visible state.
        ll_no_location.setVisibility(View.GONE);
        mLlEmptyNearby.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.bokecc.tinyvideo.R.id.tv_back:
                finish();
                break;
            case R.id.tv_open:
                // Opens this app's system settings page; returning from it runs onResume, which
                // re-checks the location data.
                AppUtils2.openAppPermissionSettings(activity);
                mOpened = true;
                break;
            case R.id.tv_search:
                IntentUtils.openTeamSearch(activity, "");
                break;
            case R.id.btn_register:
                if (NetWorkHelper.isNetworkConnected(GlobalApplication.getAppContext())) {
                    if (AccountUtil.isLoggedIn()) {
                        // Without a stored mobile number the user is toasted and sent to bind a
                        // phone. The break leaves the switch early, so the statistics event below
                        // is skipped on this path and sent on every other one.
                        if (TextUtils.isEmpty(PreferenceUtils.getMobileNo(getApplicationContext()))) {
                            ToastUtils.getInstance().showToast(activity, getResources().getString(R.string.txt_bandphone1,"创建舞队"));
                            IntentUtils.openBindPhone(this, false, 0);
                            break;
                        } else {
                            // Only a logged-in user with a bound phone reaches the server check.
                            checkInTeam();
                        }
                    } else {
                        ToastUtils.getInstance().showToast(this, "请先登录，才能创建舞队哦");
                        // Login is started for a result; a RESULT_OK return lands in
                        // onActivityResult, which loads the user's team.
                        IntentUtils.showLoginForResult(this);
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
                StatisticsUtils.sendEvent(activity, "EVENT_GCW_WDREGISTER");
                break;
        }
    }

    private void loadNearbyTeams() {
        // Drops the call while a request is in flight, so scroll events and onResume can call it
        // freely.
        if (!mLoading) {
            mLoading = true;
            showLoadingList();
            // The page number is read from mPage at the moment the request is built.
            RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().getNearbyTeam(mPage),
                    new SimpleResultCallback<List<NearbyTeam>>() {
                        @Override
                        public void onSuccess(List<NearbyTeam> teamList, ResultCallback.PageInfo pageInfo) throws Exception {
                            // Ends any pull-to-refresh indicator before the data is applied.
                            if (mPullToRefreshListView != null) {
                                mPullToRefreshListView.onRefreshComplete();
                            }
                            if (teamList != null && teamList.size() > 0) {
                                Log.d(TAG, "onSuccess: ----  nearbyPeople " + teamList.size() +
                                        "   pageSize = " + pageInfo.getPagesize());
                                // Page 1 replaces whatever is shown; later pages append.
                                if (mPage == 1) {
                                    mTeams.clear();
                                }
                                mTeams.addAll(teamList);
                                mAdapter.notifyDataSetChanged();
                                // A page shorter than the server's page size is the last one: page
                                // size 20 with 15 teams clears mHasMore, while exactly 20 leaves
                                // it set, and the next request may come back empty.
                                if (pageInfo.getPagesize() > teamList.size()) {
                                    mHasMore = false;
                                }
                                mPage++;
                            } else {
                                // An empty or null page ends paging; the empty panel appears only
                                // if nothing was loaded before, so an empty later page keeps the
                                // rows already shown.
                                mHasMore = false;
                                if (mTeams.size() == 0) {
                                    showEmpty();
                                }
                            }
                            mLoading = false;
                        }

                        @Override
                        public void onFailure(String s, int i) throws Exception {
                            // mPage and mHasMore are left unchanged, so the next trigger retries
                            // the same page.
                            ToastUtils.getInstance().showToast(getApplicationContext(), s);
                            mLoading = false;
                            if (mPullToRefreshListView != null) {
                                mPullToRefreshListView.onRefreshComplete();
                            }
                        }
                    });
        }
    }

    /**
     * Success opens team creation; failures are told apart only by their exact message text.
     */
    private void checkInTeam() {
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().checkInTeamOrNot(),
                new SimpleResultCallback<Object>() {
                    @Override
                    public void onFailure(String s, int i) throws Exception {
                        // Only this exact server message, asking whether to give up an existing
                        // application and register again, opens the confirm dialog; any other
                        // text, including a reworded one, is just toasted.
                        if (!TextUtils.isEmpty(s) && s.equals("您已申请了舞队，是否要放弃，重新登记一个舞队？")) {
                            DialogHelper.createGeneralDialog(TeamRegisterActivity.this,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The first listener withdraws the pending
                                            // application; the second does nothing, leaving the
                                            // user on this page.
                                            cancelApplyTeam();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }, "",s,"确认","取消");
                        } else {
                            ToastUtils.getInstance().showDefaultToast(s);
                        }
                    }

                    @Override
                    public void onSuccess(Object o, ResultCallback.PageInfo pageInfo) throws Exception {
                        IntentUtils.openCreateTeam(TeamRegisterActivity.this);
                    }
                });
    }

    /**
     * Only a successful withdrawal continues to team creation; a failure just shows the server
     * message.
     */
    private void cancelApplyTeam() {
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().cancelApplyTeam(),
                new SimpleResultCallback<Object>() {
                    @Override
                    public void onFailure(String s, int i) throws Exception {
                        ToastUtils.getInstance().showDefaultToast(s);
                    }

                    @Override
                    public void onSuccess(Object o, ResultCallback.PageInfo pageInfo) throws Exception {
                        IntentUtils.openCreateTeam(TeamRegisterActivity.this);
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any request code is handled and only the first result is checked; a grant asks the app
        // to update the location, and a denial or an empty result array does nothing.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                GlobalApplication.getGlobalApp().updateLocation();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts, so every child activity that returns RESULT_OK, such as the
        // login started from the register button, leads to loadMyTeam.
        if (resultCode == RESULT_OK) {
            loadMyTeam();
        }
    }

    private void loadMyTeam() {
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().getMyTeam(),
                new SimpleResultCallback<TeamInfo>() {
                    @Override
                    public void onSuccess(TeamInfo teamInfo, ResultCallback.PageInfo pageInfo) throws Exception {
                        // A team id that is null, empty or the string "0" means no team: team
                        // creation opens and this page stays. Any other id, such as "123", opens
                        // that team's detail page and finishes this one.
                        if (teamInfo != null && !TextUtils.isEmpty(teamInfo.teamid) && !TextUtils.equals("0", teamInfo.teamid)) {
                            IntentUtils.openTeamDetail(TeamRegisterActivity.this, teamInfo.teamid);
                            finish();
                        } else {
                            IntentUtils.openCreateTeam(TeamRegisterActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(String s, int i) throws Exception {
                        // A failure shows a fixed error toast and does not navigate.
                        ToastUtils.getInstance().showErrorToast("获取舞队信息失败！");
                    }
                });
    }
}
