/*
 * Bottom banner with no dimming, shown after a download has been queued. Its look button dismisses
 * the banner and opens the user's downloads. It also closes itself about 3000 ms after its views
 * are set up.
 */
package com.bokecc.basic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;

/**
 * @description 已添加到下载对话框
 */

public class HasDownloadedDialog extends Dialog {

    private Activity activity;

    private TextView lookButton;

    public HasDownloadedDialog(Context context) {
        super(context, R.style.NewDialog);
        // The context must be an Activity because of this cast; the activity is used to open the
        // downloads screen.
        this.activity = (Activity) context;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hasdownload_video);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.dimAmount = 0f;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(wl);
            window.setWindowAnimations(R.style.senddialogstyle);
            // The auto-close timer is only scheduled here, so no window means no timer.
            initViews();
        }
    }

    public void initViews() {
        lookButton = (TextView) findViewById(R.id.tvlook);
        lookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the downloads screen is opened.
                dismiss();
                IntentUtils.openMyDownload(activity);
            }
        });
        // new Handler() binds to the current thread's Looper, which is the one running onCreate.
        // The runnable checks isShowing so an already closed banner is left alone, and exceptions
        // from dismiss are printed and swallowed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isShowing()) {
                        dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 3000);
    }
}
