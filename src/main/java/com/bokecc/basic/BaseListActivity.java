package com.bokecc.basic;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.app.BaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * A screen showing one paged list from the server: pulling down reloads page 1, pulling up loads
 * the next page after endId (the last id the server reported), until a page comes back empty.
 */
public abstract class BaseListActivity<T> extends BaseActivity {

    protected BaseActivity mActivity;
    protected PullToRefreshListView listView;
    protected BaseAdapter listAdapter;
    protected View emptyView;
    protected List<T> dataList = new ArrayList<>();
    protected int page = 1;
    protected String endId = "";
    private boolean loading;
    private boolean hasMore = true;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initEmptyView();

    protected abstract void initListView();

    protected abstract Observable<BaseModel<List<T>>> requestList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(getLayoutId());
        initViews();
        initListView();
        initEmptyView();
        listView.setAdapter(listAdapter);
        if (emptyView != null) {
            listView.setEmptyView(emptyView);
        }
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (hasMore) {
                    loadPage(page + 1);
                } else {
                    listView.onRefreshComplete();
                }
            }
        });
        loadPage(1);
    }

    private void loadPage(final int pageToLoad) {
        if (loading) {
            return;
        }
        loading = true;
        page = pageToLoad;
        if (pageToLoad == 1) {
            endId = "";
        }
        RpcClient2.getInstance().request(this, requestList(), new SimpleResultCallback<List<T>>() {
            @Override
            public void onSuccess(List<T> data, ResultCallback.PageInfo pageInfo) throws Exception {
                loading = false;
                listView.onRefreshComplete();
                if (pageToLoad == 1) {
                    dataList.clear();
                }
                endId = pageInfo != null && pageInfo.getEndid() != null ? pageInfo.getEndid() : "";
                if (data != null) {
                    dataList.addAll(data);
                }
                hasMore = data != null && !data.isEmpty();
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                loading = false;
                listView.onRefreshComplete();
                if (pageToLoad > 1) {
                    page = pageToLoad - 1;
                }
                ToastUtils.getInstance().show(mActivity, msg);
            }
        });
    }
}
