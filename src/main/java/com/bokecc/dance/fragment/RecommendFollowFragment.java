package com.bokecc.dance.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.FollowRecommendAdapter;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.RecommendFollowModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Recommended users to follow, a page at a time from follow&ac=random_list; each row has a follow
 * button.
 */
public class RecommendFollowFragment extends Fragment {
    private Activity activity;
    private ListView listView;
    private FollowRecommendAdapter<RecommendFollowModel> adapter;
    private List<RecommendFollowModel> users = new ArrayList<>();
    private int page = 1;
    private boolean loading;
    private boolean noMore;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recommend_follow, container, false);
        ((TextView) rootView.findViewById(R.id.title)).setText("推荐关注");
        rootView.findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        listView = (ListView) rootView.findViewById(R.id.lv_recommend);
        adapter = new FollowRecommendAdapter<>(activity, R.layout.item_history_recommend, users);
        adapter.setFromPage("推荐关注");
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1
                        && !loading && !noMore) {
                    loadUsers();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        loadUsers();
        return rootView;
    }

    private void loadUsers() {
        loading = true;
        ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().randomList(page)
                .enqueue(new DnsFallbackCallBack<List<RecommendFollowModel>>() {
                    @Override
                    public void onCResponse(Call<BaseModel<List<RecommendFollowModel>>> call, BaseModel<List<RecommendFollowModel>> model) {
                        loading = false;
                        if (!isAdded()) {
                            return;
                        }
                        if (model == null || model.getDatas() == null || model.getDatas().isEmpty()) {
                            noMore = true;
                            return;
                        }
                        users.addAll(model.getDatas());
                        adapter.notifyDataSetChanged();
                        noMore = model.getDatas().size() < model.getPagesize();
                        page++;
                    }

                    @Override
                    public void onCFailure(Call<BaseModel<List<RecommendFollowModel>>> call, Throwable t) {
                        loading = false;
                    }
                });
    }
}
