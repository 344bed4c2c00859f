package com.bokecc.dance.fragment;

import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.VideoTutorialAdapter;
import com.bokecc.dance.interfacepack.BaseAsyncTask;
import com.bokecc.dance.interfacepack.BaseSpaceVideoListFragment;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.task.TaskExecutor;

/**
 * A space's favourites tab: the videos the user ("suid" of the host screen) collected
 * (fav&ac=lists), a page at a time.
 */
public class ProfileFavFragment extends BaseSpaceVideoListFragment<Videoinfo> {

    public static ProfileFavFragment newInstance() {
        return new ProfileFavFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_view;
    }

    @Override
    protected void initViews() {
        initLoadMoreView();
        initEmptyView();
        listView.getRefreshableView().addFooterView(loadMoreView);
        adapter = new VideoTutorialAdapter(datas, getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnScrollListener(this);
    }

    @Override
    protected void initData() {
        currentTask = new BaseAsyncTask(getActivity().getApplicationContext(), this);
        TaskExecutor.execute(currentTask, new String[]{""});
    }

    protected String getUserId() {
        return getActivity().getIntent().getStringExtra("suid");
    }

    @Override
    protected Object loadInBackground() {
        try {
            return RpcHelper.getInstance(getActivity()).getFavVideos("lists", page, getUserId());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected String getEmptyText() {
        return "暂时还没有收藏的舞蹈哦";
    }
}
