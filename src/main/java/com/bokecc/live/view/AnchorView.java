/*
 * Shows a live-room anchor's avatar, online count and follow button, and keeps the follow state in
 * step with a fetched user model. Constructors inflate the layout, and onFinishInflate finds the
 * child views and wires their clicks. getUserInfo fetches a UserModel in the background, stores
 * it, refreshes the avatar and button, and passes the model to the OnUserInfoInterface. Clicking
 * the avatar or count opens LiveFollowDialog once a model is held; before that, the click only
 * starts a fetch. Each follow outcome updates the button visibility, mIsAttention and the model's
 * is_follow flag together.
 */
package com.bokecc.live.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.dance.R;
import com.bokecc.dance.task.FollowManager;
import com.bokecc.live.helper.LoginCheckClickListener;
import com.bokecc.live.dialog.LiveFollowDialog;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.UserModel;

import retrofit2.Call;

public class AnchorView extends RelativeLayout {
    private Context mContext;
    private LinearLayout mLlAttention;
    private ImageView ivLiveAvatar;
    private TextView mTvOnlineNum;

    /**
     * Always the inverse of the follow button's visibility. It is written only by
     * setAttentionBtnVisibility and read to restore is_follow when the dialog reports a failure.
     */
    private boolean mIsAttention;
    /**
     * Set only when getUserInfo gets a non-empty uid, so a click can retry the fetch with it.
     */
    private String mUid;
    /**
     * Chooses whose id and model the follow dialog receives.
     */
    private boolean isAnchor;
    private String mRoomId;

    private OnUserInfoInterface mOnUserInfoInterface;

    /**
     * Null until a fetch succeeds; the click handlers branch on it.
     */
    private UserModel mUserModel;

    public void setRoomId(String mRoomId) {
        this.mRoomId = mRoomId;
    }

    public void setOnUserInfoInterface(OnUserInfoInterface onUserInfoInterface) {
        this.mOnUserInfoInterface = onUserInfoInterface;
    }

    public AnchorView(Context context) {
        super(context);
        this.mContext = context;
        initUI();
    }

    public AnchorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initUI();
    }

    public AnchorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initUI();
    }


    private void initUI() {
        // Adds the layout's views as children of this view; the views are looked up in
        // onFinishInflate.
        inflate(mContext, R.layout.live_layout_anchor_pannel, this);
    }

    public void setAttentionBtnVisibility(boolean isVisibility) {
        if (isVisibility) {
            mLlAttention.setVisibility(View.VISIBLE);
        } else {
            mLlAttention.setVisibility(View.GONE);
        }

        // A hidden button means the user is already followed, so mIsAttention becomes true.
        mIsAttention = !isVisibility;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ivLiveAvatar = findViewById(R.id.iv_anchor_avatar);
        mTvOnlineNum = findViewById(R.id.tv_online_num);
        mLlAttention = findViewById(R.id.ll_attention);
        // The login check wraps the follow request and notLogin does nothing. The request uses the
        // held model's id; success hides the button and sets is_follow to 1, and failure sets it
        // to 0.
        mLlAttention.setOnClickListener(new LoginCheckClickListener(mContext, new LoginCheckClickListener.LoginClickCallback() {
            @Override
            public void onClick(View view) {
                new FollowManager(new FollowManager.FollowListener() {
                    @Override
                    public void onFollowSuccess() {
                        ToastUtils.getInstance().showToast(mContext, "关注成功");
                        setAttentionBtnVisibility(false);
                        if (mUserModel != null) {
                            mUserModel.setIs_follow(1);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (mUserModel != null) {
                            mUserModel.setIs_follow(0);
                        }
                    }
                }, mContext, mUserModel.getId(), "").follow();
            }

            @Override
            public void notLogin() {

            }
        }));

        // Avatar and online count both go through the same dialog handler.
        ivLiveAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onFollowClickListener();
            }
        });

        mTvOnlineNum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFollowClickListener();
            }
        });

    }

    /**
     * Before the first response, a click only calls getUserInfo with mUid and opens no dialog, so
     * a second click is needed. If mUid is still empty, nothing happens.
     */
    private void onFollowClickListener() {
        if (mUserModel == null) {
            getUserInfo(mUid);
        } else {
            // For the anchor, the dialog gets the logged-in account id and no model; otherwise it
            // gets the viewed user's id and model.
            LiveFollowDialog followDialog = new LiveFollowDialog(mContext,
                    isAnchor ? AccountUtil.getUserId() : mUserModel.getId(),
                    isAnchor ? null : mUserModel,
                    isAnchor,
                    false,
                    mRoomId);
            followDialog.setFollowListener(new LiveFollowDialog.FollowListener() {
                @Override
                public void onFollowSuccess() {
                    setAttentionBtnVisibility(false);
                    if (mUserModel != null) {
                        mUserModel.setIs_follow(1);
                    }
                    if (mOnUserInfoInterface != null) {
                        mOnUserInfoInterface.onUpdateFollow();
                    }
                }

                @Override
                public void onUnFollowSuccess() {
                    setAttentionBtnVisibility(true);
                    if (mUserModel != null) {
                        mUserModel.setIs_follow(0);
                    }
                    if (mOnUserInfoInterface != null) {
                        mOnUserInfoInterface.onUpdateFollow();
                    }
                }

                @Override
                public void onFailure() {
                    if (mUserModel != null) {
                        // Restores is_follow from the current button state, e.g. a hidden button
                        // gives 1.
                        mUserModel.setIs_follow(mIsAttention ? 1 : 0);
                    }

                }
            });
            followDialog.show();
        }
    }

    public void updateOnlineNum(String num) {
        mTvOnlineNum.setText(num);
    }

    public void setAnchor(boolean isAnchor) {
        this.isAnchor = isAnchor;
    }

    public void updateAvatar(String url) {
        ImageLoader.displayImage(UrlUtils.getImageUrl(url), ivLiveAvatar);
    }

    public void getUserInfo(String uid) {
        // A null or empty uid is ignored and leaves mUid unchanged.
        if (!TextUtils.isEmpty(uid)) {
            this.mUid = uid;
            ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().getUserInfo(uid).enqueue(new DnsFallbackCallBack<UserModel>() {
                @Override
                public void onCResponse(Call<BaseModel<UserModel>> call, BaseModel<UserModel> userModelBaseModel) {
                    // If getDatas returns null, mUserModel becomes null and the exception from
                    // getAvatar lands here, so the button and listener are not updated.
                    try {
                        mUserModel = userModelBaseModel.getDatas();
                        updateAvatar(mUserModel.getAvatar());
                        // Only an is_follow of 1 hides the button; any other value shows it.
                        if (mUserModel.getIs_follow() == 1) {
                            setAttentionBtnVisibility(false);
                        } else {
                            setAttentionBtnVisibility(true);
                        }
                        if (mUserModel != null && mOnUserInfoInterface != null) {
                            mOnUserInfoInterface.getUserInfo(mUserModel);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCFailure(Call<BaseModel<UserModel>> call, Throwable t) {

                }
            });
        }
    }

    public UserModel getUserModel() {
        return mUserModel;
    }


    /**
     * getUserInfo fires after each successful fetch, and onUpdateFollow after a follow or unfollow
     * made in the dialog.
     */
    public interface OnUserInfoInterface {
        void getUserInfo(UserModel userModel);

        void onUpdateFollow();
    }

}
