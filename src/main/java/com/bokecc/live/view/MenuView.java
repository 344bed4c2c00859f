/*
 * Bottom menu bar of a live room that forwards button clicks to every registered OnMenuInterface.
 * Gift, share and camera clicks reach notifyClick directly. Message and light clicks go through a
 * LoginCheckClickListener and reach notifyClick only from its onClick callback; its notLogin
 * callback does nothing here.
 */
package com.bokecc.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.bokecc.dance.R;
import com.bokecc.live.helper.LoginCheckClickListener;

import java.util.ArrayList;
import java.util.List;

public class MenuView extends RelativeLayout implements View.OnClickListener {
    private Context mContext;

    private List<OnMenuInterface> mCallBackList = new ArrayList<OnMenuInterface>();

    public MenuView(Context context) {
        super(context);
        mContext = context;
        initUI();
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initUI();
    }

    public MenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initUI();
    }

    private void initUI() {
        inflate(mContext, R.layout.live_layout_menu_pannel, this);
    }

    public void addOnMenuClickCallBack(OnMenuInterface omi) {
        mCallBackList.add(omi);
    }

    /**
     * Wiring happens only when this view is inflated from XML, which is when Android calls
     * onFinishInflate.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.iv_bottom_menu_gift).setOnClickListener(this);
        findViewById(R.id.iv_bottom_menu_share).setOnClickListener(this);
        findViewById(R.id.iv_bottom_menu_camera).setOnClickListener(this);
        LoginCheckClickListener loginCheckListener = new LoginCheckClickListener(getContext(), new LoginCheckClickListener.LoginClickCallback() {
            @Override
            public void notLogin() {

            }

            @Override
            public void onClick(View v) {
                notifyClick(v);
            }
        });
        findViewById(R.id.tv_switch_message).setOnClickListener(loginCheckListener);
        findViewById(R.id.iv_bottom_menu_light).setOnClickListener(loginCheckListener);
    }

    @Override
    public void onClick(View v) {
        notifyClick(v);

    }

    /**
     * Dispatches by view id to each callback in turn; unlisted ids are ignored, and the light
     * button passes its view on so the receiver can locate it.
     */
    private void notifyClick(View v) {
        for (OnMenuInterface omi : mCallBackList) {
            switch (v.getId()) {
                case R.id.tv_switch_message:
                    omi.onMsgBtnClick();
                    break;
                case R.id.iv_bottom_menu_gift:
                    omi.onGiftBtnClick();
                    break;
                case R.id.iv_bottom_menu_share:
                    omi.onShareBtnClick();
                    break;
                case R.id.iv_bottom_menu_light:
                    omi.onLightBtnClick(v);
                    break;
                case R.id.iv_bottom_menu_camera:
                    omi.onCameraBtnClick();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Hides three buttons together: gift, share and light.
     */
    public void hideGiftBtn() {
        findViewById(R.id.iv_bottom_menu_gift).setVisibility(View.GONE);
        findViewById(R.id.iv_bottom_menu_share).setVisibility(View.GONE);
        findViewById(R.id.iv_bottom_menu_light).setVisibility(View.GONE);
    }

    public void showCameraBtn() {
        findViewById(R.id.iv_bottom_menu_camera).setVisibility(View.VISIBLE);
    }

    public void hideCameraBtn() {
        findViewById(R.id.iv_bottom_menu_camera).setVisibility(View.GONE);
    }

    /**
     * Left edge of the light button in window coordinates, in pixels.
     */
    public int getLightBtnX() {
        View view = findViewById(R.id.iv_bottom_menu_light);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[0];
    }

    public interface OnMenuInterface {
        void onMsgBtnClick();

        void onGiftBtnClick();

        void onShareBtnClick();

        void onLightBtnClick(View view);

        void onCameraBtnClick();
    }
}
