// Stand-in for the zhy base-adapter library's RecyclerView adapter under its shrunk name: one layout per item, bound by the subclass's a(holder, item, position); g is the item list.
package com.zhy.a.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class a_2<T> extends RecyclerView.Adapter<c> {

    private final Context mContext;
    private final int mLayoutId;
    protected List<T> g;

    public a_2(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        g = datas;
    }

    @Override
    public c onCreateViewHolder(ViewGroup parent, int viewType) {
        return new c(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(c holder, int position) {
        a(holder, g.get(position), position);
    }

    @Override
    public int getItemCount() {
        return g == null ? 0 : g.size();
    }

    /** Binds one item. */
    protected abstract void a(c holder, T t, int position);
}
