/*
 * Full-screen, undimmed dialog that shows an avatar and a name from TalentVideoinfo.Infos with two
 * actions: not interested and follow. setData must be called before the first show, because
 * onCreate reads infos through fillData. Both actions call the matching Callback2 method and then
 * copy the checkbox state into tipChecked, writing "1" through setShowExitTips when the box is
 * ticked. Only the not-interested action dismisses the dialog.
 */
package com.bokecc.basic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.TalentVideoinfo;

public class ExitVideoDialog extends Dialog {

    private ImageView avatarView;
    private TextView nameText;
    private LinearLayout followLayout;
    private CheckBox tipsCheckBox;

    private TextView noLikeText;
    private TalentVideoinfo.Infos infos;

    private Callback2 callback;
    private Context context;
    /**
     * Changed only by the two action clicks, so it is false until one of them runs. Callers read
     * it through isTipChecked.
     */
    private boolean tipChecked;

    public boolean isTipChecked() {
        return tipChecked;
    }

    /**
     * Stores the callback and the infos to display, then returns this so the call can be chained
     * before show().
     */
    public ExitVideoDialog setData(Callback2 callback, TalentVideoinfo.Infos infos) {
        this.callback = callback;
        this.infos = infos;
        return this;
    }

    public ExitVideoDialog(Context context) {
        super(context, R.style.NewDialog);
        setCancelable(true);
        // Can be closed with back but not by touching outside.
        setCanceledOnTouchOutside(false);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit_video);
        LogUtils.log("DialogExitVideo","弹窗显示");
        StatisticsUtils.onEvent(getContext(), "EVENT_A_DIALOG_FOLLOW");

        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Together with the MATCH_PARENT size, this makes the dialog cover the screen without
        // dimming what lies behind.
        attributes.dimAmount = 0;
        window.setAttributes(attributes);
        initViews();
        fillData();
        bindListeners();
    }

    private void bindListeners() {
        // The callback runs first, then the checkbox is read, then the dialog is dismissed.
        noLikeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onNoLike();
                }

                if (tipsCheckBox.isChecked()) {
                    tipChecked = true;
                    PreferenceUtils.setShowExitTips(context, "1");
                } else {
                    tipChecked = false;
                }

                dismiss();
            }
        });

        // Reports follow but leaves the dialog open. The event value is "1" when the box is ticked
        // and "2" otherwise.
        followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onFollow();
                }
                if (tipsCheckBox.isChecked()) {
                    PreferenceUtils.setShowExitTips(context, "1");
                    tipChecked = true;
                } else {
                    tipChecked = false;
                }
                StatisticsUtils.onEventWithValue(context, "EVENT_A_DIALOG_FOLLOW_BUTTON", (tipChecked ? "1" : "2"));
            }
        });
    }

    private void initViews() {
        noLikeText = (TextView) findViewById(R.id.tv_nolike);
        avatarView = (ImageView) findViewById(R.id.iv_video_avatar);
        nameText = (TextView) findViewById(R.id.tv_video_name);
        followLayout = (LinearLayout) findViewById(R.id.ll_video_follow);
        tipsCheckBox = (CheckBox) findViewById(R.id.cb_video_tips);

    }

    private void fillData() {
        // The avatar is loaded only when pic is non-empty, using the same default head drawable
        // for both placeholder slots.
        if (!TextUtils.isEmpty(infos.pic)) {
            ImageLoader.loadImage(UrlUtils.getFullUrl(infos.pic), avatarView,
                    R.drawable.default_round_head, R.drawable.default_round_head);
        }
        nameText.setText(infos.keyword);
    }

    public interface Callback2 {
        void onNoLike();

        void onFollow();
    }

}
