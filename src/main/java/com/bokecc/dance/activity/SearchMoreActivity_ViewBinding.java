/*
 * Binds the list and swipe refresh layout of SearchMoreActivity by view id into its
 * package-visible fields, and clears them again on unbind.
 */
package com.bokecc.dance.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.handmark.pulltorefresh.library.swipe.TdSwipeRefreshLayout;

public class SearchMoreActivity_ViewBinding<T extends SearchMoreActivity> implements Unbinder {
    protected T target;

    @UiThread
    public SearchMoreActivity_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has another type,
        // naming the field in the message.
        target.mLvRecommend = Utils.findRequiredViewAsType(source, R.id.lv_search_more, "field 'mLvRecommend'", ListView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_container, "field 'mSwipeRefreshLayout'", TdSwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the target reference is cleared below after the fields
        // are nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mLvRecommend = null;
        target.mSwipeRefreshLayout = null;

        this.target = null;
    }
}
