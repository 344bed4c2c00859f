/*
 * Fills the two TextView fields of LiveBlackDialog from a source view and sets them back to null
 * on unbind.
 */
package com.bokecc.live.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class LiveBlackDialog_ViewBinding<T extends LiveBlackDialog> implements Unbinder {
    protected T target;

    @UiThread
    public LiveBlackDialog_ViewBinding(T target, View source) {
        this.target = target;

        // Optional lookups leave a field null when its id is absent instead of throwing.
        target.mCancel = Utils.findOptionalViewAsType(source, R.id.tv_cancel, "field 'mCancel'", TextView.class);
        target.mLiveBlack = Utils.findOptionalViewAsType(source, R.id.tv_live_black, "field 'mLiveBlack'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // Calling unbind twice throws, because target is cleared at the end of the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mCancel = null;
        target.mLiveBlack = null;

        this.target = null;
    }
}
