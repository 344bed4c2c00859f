// Stand-in for the zhy base-adapter library's ListView view holder under its shrunk name: finds (and caches) the item's views and sets them.
package com.zhy.a.a;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class c {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final View itemView;

    public c(View itemView) {
        this.itemView = itemView;
    }

    /** The view with this id. */
    public View a(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    /** Sets a TextView's text. */
    public c a(int viewId, CharSequence text) {
        ((TextView) a(viewId)).setText(text);
        return this;
    }

    /** Sets a view's background resource. */
    public c a(int viewId, int backgroundRes) {
        a(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    /** Sets a TextView's text colour. */
    public c b(int viewId, int textColor) {
        ((TextView) a(viewId)).setTextColor(textColor);
        return this;
    }

    /** Shows or hides a view. */
    public c a(int viewId, boolean visible) {
        a(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public c a(int viewId, View.OnClickListener listener) {
        a(viewId).setOnClickListener(listener);
        return this;
    }
}
