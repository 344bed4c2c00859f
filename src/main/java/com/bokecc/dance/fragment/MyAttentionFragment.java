package com.bokecc.dance.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ObjectFileUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.AttentionHeaderAdapter;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.VideoAttentionModel;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * The follow tab: videos of the users the viewer follows, newest first, paged by the last item's
 * id. Page 1 is cached per user under CACHE_KEY_ALL_FOLLOW_1 + uid. Logged out, it asks to log in.
 */
public class MyAttentionFragment extends BaseFragment {

    private Activity activity;
    private SmartPullableLayout smartLayout;
    private RecyclerView recyclerView;
    private TextView loginText;
    private AttentionHeaderAdapter<VideoAttentionModel> adapter;
    private List<VideoAttentionModel> items = new ArrayList<>();

    private boolean loading = false;
    private boolean noMore = false;
    private boolean hasNew = false;
    private boolean initialized = false;
    private int pageIndex = 1;
    private String lastItemId = "0";

    public static MyAttentionFragment newInstance() {
        return new MyAttentionFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_attention, container, false);
        TextView titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setText("关注");
        rootView.findViewById(R.id.tv_back).setVisibility(View.GONE);
        loginText = (TextView) rootView.findViewById(R.id.tv_no_login);
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.showLogin(activity);
            }
        });
        smartLayout = (SmartPullableLayout) rootView.findViewById(R.id.srl_container);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcv_attention);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new AttentionHeaderAdapter<>(activity);
        initialized = false;
        adapter.setShowAvatar(true);
        adapter.setPageInfo("关注", "关注流");
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                if (!loading && !noMore && AccountUtil.isLoggedIn()) {
                    requestFollowVideos(false);
                }
            }
        });
        smartLayout.setOnPullListener(new SmartPullableLayout.c() {
            @Override
            public void a() {
                if (!loading) refresh(false);
            }

            @Override
            public void b() {
            }
        });
        return rootView;
    }

    @Override
    protected void lazyLoad() {
        if (!initialized || hasNew) {
            initialized = true;
            hasNew = false;
            loadCachedList();
            refresh(false);
        }
    }

    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }

    public void onTabReselected() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public void onFollowed() {
        hasNew = true;
    }

    public void onUnfollowed() {
        hasNew = true;
    }

    private String cacheKey() {
        return "CACHE_KEY_ALL_FOLLOW_1" + AccountUtil.getUserId();
    }

    private void loadCachedList() {
        if (!AccountUtil.isLoggedIn() || !items.isEmpty()) {
            return;
        }
        String json = ObjectFileUtils.loadString(cacheKey());
        if (!TextUtils.isEmpty(json)) {
            List<VideoAttentionModel> cached = new Gson().fromJson(json,
                    new TypeToken<List<VideoAttentionModel>>() {
                    }.getType());
            if (cached != null && !cached.isEmpty()) {
                items.addAll(cached);
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Asks for page 1 again. Logged out, the list is emptied and the login prompt shown instead.
     */
    public void refresh(boolean isClick) {
        if (adapter == null) {
            return;
        }
        if (isClick && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        boolean loggedIn = AccountUtil.isLoggedIn();
        loginText.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        if (!loggedIn) {
            smartLayout.b();
            items.clear();
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            return;
        }
        loading = false;
        pageIndex = 1;
        lastItemId = "0";
        if (!NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {
            smartLayout.b();
            ToastUtils.getInstance().show("请检查网络是否连接");
        } else {
            requestFollowVideos(true);
        }
    }

    private void requestFollowVideos(final boolean refresh) {
        loading = true;
        ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService()
                .getMoreFavList("follow", pageIndex, lastItemId, 0)
                .enqueue(new DnsFallbackCallBack<List<com.ixdatia.datasdk.model.VideoAttentionModel>>() {
                    @Override
                    public void onCResponse(Call<BaseModel<List<com.ixdatia.datasdk.model.VideoAttentionModel>>> call,
                                            BaseModel<List<com.ixdatia.datasdk.model.VideoAttentionModel>> model) {
                        loading = false;
                        if (!isAdded()) {
                            return;
                        }
                        smartLayout.b();
                        if (refresh) {
                            items.clear();
                        }
                        List<com.ixdatia.datasdk.model.VideoAttentionModel> datas =
                                model == null ? null : model.getDatas();
                        if (datas == null || datas.isEmpty()) {
                            noMore = true;
                            if (pageIndex == 1) {
                                ObjectFileUtils.saveString(new Gson().toJson(items), cacheKey());
                            }
                        } else {
                            for (com.ixdatia.datasdk.model.VideoAttentionModel vam : datas) {
                                items.add(VideoAttentionModel.convertFromNet(vam));
                            }
                            lastItemId = datas.get(datas.size() - 1).getId();
                            if (pageIndex == 1) {
                                ObjectFileUtils.saveString(new Gson().toJson(items), cacheKey());
                            }
                            adapter.setPageSize(model.getPagesize());
                            noMore = datas.size() < model.getPagesize();
                            pageIndex++;
                        }
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onErrorMessage(String message) {
                        super.onErrorMessage(message);
                        loading = false;
                    }

                    @Override
                    public void onCFailure(Call<BaseModel<List<com.ixdatia.datasdk.model.VideoAttentionModel>>> call, Throwable t) {
                        loading = false;
                        if (smartLayout != null) {
                            smartLayout.b();
                        }
                        if (isAdded()) {
                            ToastUtils.getInstance().showWithDuration(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }
}
