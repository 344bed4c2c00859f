/*
 * Progress dialog built by create(), using the CustomProgressDialog style and the dialog_progress
 * layout centred on screen. setMessage changes the loading text.
 */
package com.bokecc.basic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.bokecc.dance.R;

public class LoadingDialog2 extends Dialog {

    private Context context = null;

    public LoadingDialog2(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The content view is set at creation, so setMessage can find its text view even before
     * show().
     */
    public static LoadingDialog2 create(Context context) {
        LoadingDialog2 dialog = new LoadingDialog2(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.dialog_progress);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }

    /**
     * Does nothing if the layout has no view with this id.
     */
    public void setMessage(String message) {
        TextView tv = (TextView) findViewById(R.id.id_tv_loadingmsg);
        if (tv != null) {
            tv.setText(message);
        }
    }
}
