package com.bokecc.basic;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.app.BaseActivity;
import com.ixdatia.datasdk.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * A screen showing one list from the server in a RecyclerView. The list is loaded when the screen
 * opens; while it is empty the empty view shows in the list's place.
 */
public abstract class BaseRecyclerListActivity<T> extends BaseActivity {

    protected BaseActivity mActivity;
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter adapter;
    protected View mEmptyView;
    protected List<T> list = new ArrayList<>();

    protected abstract int getLayoutId();

    protected abstract void initTitleBar();

    protected abstract void initEmptyView();

    protected abstract void initRecyclerView();

    protected abstract RecyclerView.LayoutManager getLayoutManager();

    protected abstract Observable<BaseModel<List<T>>> loadCollectList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(getLayoutId());
        initTitleBar();
        initRecyclerView();
        initEmptyView();
        recyclerView.setLayoutManager(getLayoutManager());
        recyclerView.setAdapter(adapter);
        if (mEmptyView != null && recyclerView.getParent() instanceof ViewGroup) {
            mEmptyView.setVisibility(View.GONE);
            ((ViewGroup) recyclerView.getParent()).addView(mEmptyView);
        }
        loadList();
    }

    protected View findView(int id) {
        return findViewById(id);
    }

    protected void loadList() {
        RpcClient2.getInstance().request(this, loadCollectList(), new SimpleResultCallback<List<T>>() {
            @Override
            public void onSuccess(List<T> data, ResultCallback.PageInfo pageInfo) throws Exception {
                list.clear();
                if (data != null) {
                    list.addAll(data);
                }
                adapter.notifyDataSetChanged();
                showEmpty(list.isEmpty());
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                ToastUtils.getInstance().show(mActivity, msg);
                showEmpty(list.isEmpty());
            }
        });
    }

    private void showEmpty(boolean empty) {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }
}
