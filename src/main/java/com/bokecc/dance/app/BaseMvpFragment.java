/*
 * Base fragment for presenter-driven screens. initPresenter runs on every attach, so subclasses
 * must assign presenter there, before any view is created. onDestroy stops the presenter when one
 * exists. needsLoad is only declared here for subclasses, and onCreateView just delegates to
 * BaseFragment.
 */
package com.bokecc.dance.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bokecc.dance.fragment.BaseFragment;

/**
 * MVP模式基类，所有继承这个类的通通都是使用MVP模式的
 */
public abstract class BaseMvpFragment<T extends Presenter> extends BaseFragment implements BaseView {

    protected boolean needsLoad = true;
    protected T presenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initPresenter();
    }

    abstract protected void initPresenter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.stop();
        }
    }
}
