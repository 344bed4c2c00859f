/*
 * Shows a full-screen, centred dialog with a lightly dimmed background and one tip text, used
 * while a live stream is being prepared or connected. The text is set through setTips once the
 * layout exists.
 */
package com.bokecc.live.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bokecc.dance.R;

/**
 * 直播准备和连接直播流对话框
 *
 */
public class LivePrepareDialog extends AlertDialog {

    Context context;
    private TextView tipsView;

    public LivePrepareDialog(Context context) {
        // Uses the progress-dialog style resource and keeps the passed context in a
        // package-visible field.
        super(context, R.style.CustomProgressDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_live_prepare);
        initViews();
        Window window = getWindow();
        // Width and height both MATCH_PARENT make the window fill the screen, and 0.3 dims what is
        // behind it lightly. None of this applies until setAttributes is called.
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.CENTER);    //此处可以设置dialog显示的位置
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT; //宽度
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;  //高度
        attributes.dimAmount = 0.3f;
        window.setAttributes(attributes);
        // The back key closes the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    private void initViews() {

        tipsView = (TextView) findViewById(R.id.tv_dialog_tips);
    }

    /**
     * Looks the view up again on each call, so call it only after the dialog has been shown,
     * because the layout is set in onCreate.
     */
    public void setTips(String tips) {
        tipsView = (TextView) findViewById(R.id.tv_dialog_tips);
        tipsView.setText(tips);
    }


}
