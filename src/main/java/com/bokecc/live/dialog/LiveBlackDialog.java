/*
 * Bottom-docked confirmation dialog that, when its confirm text is tapped, asks the server through
 * addLiveBlack to block a user in a room and shows a toast with the result. The constructor stores
 * both ids and the Activity used for toasts; onCreate builds the layout, styles the window and
 * wires the two buttons; submitBlack sends the request and handles its reply.
 */
package com.bokecc.live.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;

import retrofit2.Call;

public class LiveBlackDialog extends Dialog {

    @Nullable
    @BindView(R.id.tv_cancel)
    TextView mCancel;
    @Nullable
    @BindView(R.id.tv_live_black)
    TextView mLiveBlack;
    private Activity activity;
    private String userId;
    private String roomId;

    public LiveBlackDialog(Context context, String userId, String roomId) {
        super(context, R.style.NewDialog);
        // The context must be an Activity, or this cast throws.
        activity = (Activity) context;
        this.userId = userId;
        this.roomId = roomId;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_live_black);
        Window window = getWindow();
        // Both views are bound as optional and are null if the layout lacks their ids.
        ButterKnife.bind(this);
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Full width and wrapped height, docked to the bottom, with the content behind dimmed
            // to 0.55.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.dimAmount = 0.55f;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setWindowAnimations(R.style.senddialogstyle);
            // The buttons are wired only when the window exists.
            bindListeners();
        }
    }

    private void bindListeners() {
        mLiveBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitBlack();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void submitBlack() {
        ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().addLiveBlack(userId, roomId).enqueue(new DnsFallbackCallBack<Object>() {
            @Override
            public void onCResponse(Call<BaseModel<Object>> call, BaseModel<Object> response) {
                // Code 0 means success; any other code shows the failure toast, and the dialog
                // closes in both cases.
                if (response.getCode() == 0) {
                    ToastUtils.getInstance().showMessage(activity, "禁言成功");
                } else {
                    ToastUtils.getInstance().showMessage(activity, "禁言失败");
                }
                dismiss();
            }

            @Override
            public void onCFailure(Call<BaseModel<Object>> call, Throwable t) {
                // A transport failure only shows the failure toast and leaves the dialog open, so
                // the user can tap again.
                ToastUtils.getInstance().showMessage(activity, "禁言失败");
            }
        });
    }
}
