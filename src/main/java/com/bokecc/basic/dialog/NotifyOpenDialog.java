/*
 * Full-screen, undimmed prompt asking the user to turn on system notifications. Cancel closes the
 * dialog. Confirm only forwards the click to the listener given through setConfirmListener.
 */
package com.bokecc.basic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bokecc.dance.R;

/**
 * @description 引导用户开启系统通知的弹窗
 */

public class NotifyOpenDialog extends Dialog {

    private TextView cancelView;
    private TextView confirmView;

    /**
     * Can be set at any time before the tap. While it is null, the confirm tap does nothing.
     */
    private View.OnClickListener confirmListener;

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public NotifyOpenDialog(Context context) {
        super(context, R.style.NewDialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_open_notify);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.dimAmount = 0f;
        window.setAttributes(attributes);
        initViews();
    }

    private void initViews() {
        cancelView = (TextView) findViewById(R.id.tv_tongzhi_cancel);
        confirmView = (TextView) findViewById(R.id.tv_tongzhi_set);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed only while it is showing.
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The original view is passed on, and the dialog is not dismissed here.
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
    }

}
