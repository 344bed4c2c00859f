package com.bokecc.dance.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments. lazyLoad runs once the fragment's view exists and it is shown to
 * the user: at once for a plain fragment, and on each selection for a page of a ViewPager.
 */
public class BaseFragment extends Fragment {

    private Activity hostActivity;
    private boolean viewCreated;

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
    }

    protected void lazyLoad() {
    }
}
