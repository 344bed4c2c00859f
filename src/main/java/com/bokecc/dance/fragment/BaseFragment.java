package com.bokecc.dance.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bokecc.basic.rpc.DisposableManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's fragments. lazyLoad runs once the fragment's view exists and it is shown to
 * the user: at once for a plain fragment, and on each selection for a page of a ViewPager;
 * resetState runs when the view is destroyed. Requests made for the fragment are disposed with it.
 */
public class BaseFragment extends Fragment implements DisposableManager {

    private Activity hostActivity;
    private boolean viewCreated;
    private CompositeDisposable disposables;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            hostActivity = (Activity) context;
        }
    }

    /**
     * The activity this fragment was last attached to; unlike getActivity it stays set after the
     * fragment is detached.
     */
    public Activity getHostActivity() {
        return hostActivity != null ? hostActivity : getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        if (getUserVisibleHint()) {
            lazyLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && viewCreated && isAdded()) {
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        resetState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposables != null) {
            disposables.dispose();
        }
    }

    @Override
    public void addDisposable(Disposable disposable) {
        if (disposable != null) {
            if (disposables == null) {
                disposables = new CompositeDisposable();
            }
            disposables.add(disposable);
        }
    }

    @Override
    public void removeDisposable(Disposable disposable) {
        if (disposable != null && disposables != null) {
            disposables.remove(disposable);
        }
    }

    protected void lazyLoad() {
    }

    protected void resetState() {
    }
}
