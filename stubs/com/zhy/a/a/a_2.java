// Stand-in for the zhy base-adapter library's ListView adapter (CommonAdapter) under its shrunk name: one layout per item, bound by the subclass's a(holder, item, position); g is the item list.
package com.zhy.a.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class a_2<T> extends BaseAdapter {

    private final Context mContext;
    private final int mLayoutId;
    protected List<T> g;

    public a_2(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        g = datas;
    }

    @Override
    public int getCount() {
        return g == null ? 0 : g.size();
    }

    @Override
    public T getItem(int position) {
        return g.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        c holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
            holder = new c(convertView);
            convertView.setTag(holder);
        } else {
            holder = (c) convertView.getTag();
        }
        a(holder, getItem(position), position);
        return convertView;
    }

    /** Binds one item. */
    protected abstract void a(c holder, T t, int position);
}
