/*
 * Binds the three views of InputTextDialog from a source view and clears them again on unbind.
 */
package com.bokecc.live.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class InputTextDialog_ViewBinding<T extends InputTextDialog> implements Unbinder {
    protected T target;

    @UiThread
    public InputTextDialog_ViewBinding(T target, View source) {
        this.target = target;

        // Required lookups throw if a view is missing or has the wrong type, so the layout must
        // contain all three ids.
        target.mLlSend = Utils.findRequiredViewAsType(source, R.id.ll_send_message, "field 'mLlSend'", LinearLayout.class);
        target.mEtMessage = Utils.findRequiredViewAsType(source,R.id.et_input_message, "field 'mEtMessage'", EditText.class);
        target.mVInputBoxContainer = Utils.findRequiredView(source, R.id.ll_edit_text_area, "field 'mVInputBoxContainer'");
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind call fails here, since target is cleared at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mLlSend = null;
        target.mEtMessage = null;
        target.mVInputBoxContainer = null;

        this.target = null;
    }
}
