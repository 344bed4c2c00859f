package com.bokecc.dance.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.views.ClearableEditText;

public class SearchActivity2_ViewBinding<T extends SearchActivity2> implements Unbinder {
    protected T target;

    @UiThread
    public SearchActivity2_ViewBinding(T target, View source) {
        this.target = target;

        target.mLlSugContainer = Utils.findRequiredViewAsType(source, R.id.ll_search_sug, "field 'mLlSugContainer'", LinearLayout.class);
        target.mLvHistory = Utils.findRequiredViewAsType(source, R.id.lv_search_history, "field 'mLvHistory'", ListView.class);
        target.mSugListView = Utils.findRequiredViewAsType(source, R.id.lv_search_sug, "field 'mSugListView'", ListView.class);
        target.mRvResult = Utils.findRequiredViewAsType(source, R.id.rcv_search_result, "field 'mRvResult'", RecyclerView.class);
        target.mLlSearchHistory = Utils.findRequiredViewAsType(source, R.id.ll_search_history, "field 'mLlSearchHistory'", LinearLayout.class);
        target.mLvRecommend = Utils.findRequiredViewAsType(source, R.id.lv_search_recommend, "field 'mLvRecommend'", RecyclerView.class);
        target.mTvBack = Utils.findRequiredViewAsType(source, com.bokecc.tinyvideo.R.id.tv_back, "field 'mTvBack'", TextView.class);
        target.mEtSearch = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'mEtSearch'", ClearableEditText.class);
        target.mTvSearch = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'mTvSearch'", TextView.class);
        target.mTvDaren = Utils.findRequiredViewAsType(source, R.id.tv_daren, "field 'mTvDaren'", TextView.class);
        target.mTvAddressBook = Utils.findRequiredViewAsType(source, R.id.tv_address_book, "field 'mTvAddressBook'", TextView.class);
        target.mTvNearPeople = Utils.findRequiredViewAsType(source, R.id.tv_near_peoole, "field 'mTvNearPeople'", TextView.class);
        target.mLlSearchRecommend = Utils.findRequiredViewAsType(source, R.id.ll_search_recommend, "field 'mLlSearchRecommend'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mLlSugContainer = null;
        target.mLvHistory = null;
        target.mSugListView = null;
        target.mRvResult = null;
        target.mLlSearchHistory = null;
        target.mLvRecommend = null;
        target.mTvBack = null;
        target.mEtSearch = null;
        target.mTvSearch = null;
        target.mTvDaren = null;
        target.mTvAddressBook = null;
        target.mTvNearPeople = null;
        target.mLlSearchRecommend = null;

        this.target = null;
    }
}
