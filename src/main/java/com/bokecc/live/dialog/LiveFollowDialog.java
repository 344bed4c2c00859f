/*
 * Shows another user's profile (avatar, name, fan and follow counts, level badges, location,
 * signature) in a bottom dialog and lets the viewer follow or unfollow them. The constructor
 * stores the target id, an optional preloaded UserModel and two display flags. onCreate binds the
 * views and sizes the window, then calls refreshViewState, which either binds the given model or
 * fetches one through loadUserInfo; bindUserData fills the views from it. The follow area and the
 * operation icon are wired through LoginCheckClickListener with this dialog as the callback, and
 * onClick handles them. A follow click ends in requestFollowAction, whose callbacks flip
 * isFollowing, notify the FollowListener, broadcast a refresh and redraw the button.
 */
package com.bokecc.live.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.dance.views.BigLevelView;
import com.bokecc.live.helper.LoginCheckClickListener;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.UserModel;

import retrofit2.Call;

public class LiveFollowDialog extends Dialog implements LoginCheckClickListener.LoginClickCallback {

    /**
     * Cast from the constructor's context; used for toasts, resources, sizing, intents and the
     * broadcast.
     */
    private Activity activity;


    @Nullable
    @BindView(R.id.rl_profile_avatar)
    RelativeLayout mProfileAvatar;
    @Nullable
    @BindView(com.bokecc.tinyvideo.R.id.avatar)
    CircleImageView mAvatar;
    @Nullable
    @BindView(R.id.iv_profile_level)
    ImageView mProfileLevel;
    @Nullable
    @BindView(R.id.layout_big_level)
    View mLayoutBigLevel;
    @Nullable
    @BindView(R.id.ll_follow)
    LinearLayout mLlFollow;
    @Nullable
    @BindView(R.id.follow_layout)
    LinearLayout mFollowLayout;
    @Nullable
    @BindView(R.id.following)
    TextView mFollowing;
    @Nullable
    @BindView(R.id.followers)
    TextView mFollowers;
    @Nullable
    @BindView(com.bokecc.tinyvideo.R.id.tv_name)
    TextView mTvName;

    @Nullable
    @BindView(R.id.iv_op)
    ImageView mIvOp;
    @Nullable
    @BindView(R.id.tv_marks)
    TextView mTvMarks;
    @Nullable
    @BindView(R.id.tv_address)
    TextView mTvAddress;
    @Nullable
    @BindView(R.id.tv_profile_follow)
    TextView mProfileFollow;

    /**
     * Created in onCreate around mLayoutBigLevel and fed the parsed numeric level in bindUserData.
     */
    BigLevelView levelView;

    /**
     * Parsed from getLevel_teach(); if parsing fails the previous value stays, which is 0 on the
     * first bind.
     */
    private int teachLevel;

    private String location;
    private String signature;
    /**
     * Compared with targetUserId to hide the operation icon, and passed on to LiveBlackDialog.
     */
    private String currentUserId;

    public void setFollowListener(FollowListener followListener) {
        this.followListener = followListener;
    }

    private FollowListener followListener;

    /**
     * When true, taps on the avatar and the two counts do nothing; together with showOperation it
     * also decides whether the operation icon may show.
     */
    private boolean readOnly;

    private boolean showOperation;

    /**
     * 用户id
     */
    private String targetUserId;

    /**
     * 用户model
     */
    private UserModel userModel;

    /**
     * 用户id
     */
    private String userId;
    /**
     * 昵称
     */
    private String displayName;

    /**
     * 关注状态，默认为未关注
     */
    private boolean isFollowing;


    /**
     * Set by bindUserData from the logged-in account rather than from currentUserId; it turns the
     * follow button into a profile-edit label, and a follow click then only dismisses.
     */
    private boolean isSelf;

    /**
     * The context must be an Activity, or the cast below throws ClassCastException; userModel may
     * be null, in which case it is loaded later.
     */
    public LiveFollowDialog(Context context, String targetUserId, UserModel userModel, boolean readOnly, boolean showOperation, String currentUserId) {
        super(context, R.style.NewDialog);
        this.activity = (Activity) context;
        this.targetUserId = targetUserId;
        this.userModel = userModel;
        this.readOnly = readOnly;
        this.showOperation = showOperation;
        this.currentUserId = currentUserId;


        setCancelable(true);
        setCanceledOnTouchOutside(true);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_live_follow);
        //弹窗的大小
        Window window = getWindow();

        // Must run before BigLevelView is built and before refreshViewState, because both use the
        // bound view fields.
        ButterKnife.bind(this);
        levelView = new BigLevelView(getContext(), mLayoutBigLevel);

        // Views are populated and click listeners attached only when a window exists.
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Takes effect only with FLAG_DIM_BEHIND, which is added below.
            attributes.dimAmount = 0.55f;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(attributes);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setWindowAnimations(R.style.senddialogstyle); //添加动画

            refreshViewState();

            bindClickListeners();
        }

    }

    public void refreshViewState() {
        // The icon is hidden when both flags are false; otherwise it shows unless the target is
        // the current user. For example, readOnly=false, showOperation=true, target "7", current
        // "9" makes it visible.
        if (!readOnly && !showOperation) {
            mIvOp.setVisibility(View.GONE);
        } else {
            // 判断是否是自己
            if (TextUtils.equals(targetUserId, currentUserId)) {
                mIvOp.setVisibility(View.GONE);
            } else {
                mIvOp.setVisibility(View.VISIBLE);
            }
        }

        // 判断userModel是否为空
        if (userModel == null) {
            // Asynchronous, so the views stay unfilled until the response arrives and bindUserData
            // runs.
            loadUserInfo(targetUserId);
        } else {
            isFollowing = userModel.getIs_follow() == 1;
            // 绑定数据
            bindUserData();
        }
    }


    /**
     * 绑定数据
     */
    private void bindUserData() {
        // Guards the path from loadUserInfo, where the response may carry no data.
        if (userModel == null) return;

        // A non-empty keyword takes precedence over the plain name.
        displayName = TextUtils.isEmpty(userModel.getKeyword()) ? userModel.getName() : userModel.getKeyword();
        userId = userModel.getId();
        isFollowing = userModel.getIs_follow() == 1;
        location = userModel.getProvince() + " " + userModel.getCity();
        signature = userModel.getSignature();

        ImageLoader.loadImage(UrlUtils.getImageUrl(userModel.getAvatar()), mAvatar, R.drawable.default_round_head, R.drawable.default_round_head, 200, 200);

        mTvName.setText(displayName);
        //设置关注人及粉丝人数
        mFollowers.setText("粉丝 " + (userModel.getFans_num()));//当前被关注人数
        mFollowing.setText("关注 " + userModel.getFollow_num());//当前关注人数


        String level = userModel.getLevel();
        int level_int;
        try {
            // A non-numeric or null level falls back to level 1.
            level_int = Integer.valueOf(level);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            level_int = 1;
        }
        levelView.setLevel(level_int);


        // 判断达人等级
        try {
            teachLevel = Integer.valueOf(userModel.getLevel_teach());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Teach level 0 shows the numeric level view and the count row. Level 3 shows only the
        // kjdaren3 badge and leaves the count row as it was. Every other value takes the else
        // branch.
        if (teachLevel == 0 || teachLevel == 3 ) {
            if (teachLevel == 3) {
                mLayoutBigLevel.setVisibility(View.GONE);
                mProfileLevel.setVisibility(View.VISIBLE);
                mProfileLevel.setImageResource(R.drawable.kjdaren3);
            } else {
                mLayoutBigLevel.setVisibility(View.VISIBLE);
                mProfileLevel.setVisibility(View.GONE);

                mFollowLayout.setVisibility(View.VISIBLE);
            }
        } else {

            // The count row stays visible on one's own profile. For anyone else the counts are
            // hidden and the follow button's margins are recomputed.
            if (AccountUtil.isLoggedIn() && userModel.getId().equals(AccountUtil.getUserId())) {//是自己
                mFollowLayout.setVisibility(View.VISIBLE);
            } else {
                //重新设置关注按钮的margin值
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                // Measuring with UNSPECIFIED gives the button's natural height before layout has
                // run.
                mLlFollow.measure(w, h);
                int height = mLlFollow.getMeasuredHeight();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLlFollow.getLayoutParams();
                // The bottom margin is half of 78dp minus half the measured height, using integer
                // division. For example, at density 2, 78dp is 156px; with a measured height of 60
                // the margin is 78 - 30 = 48px.
                layoutParams.setMargins(AppUtils2.dip2px(activity, 20), 0, AppUtils2.dip2px(activity, 20), AppUtils2.dip2px(activity, 78) / 2 - height / 2);
                mLlFollow.setLayoutParams(layoutParams);
                mFollowLayout.setVisibility(View.GONE);
            }

            // Level 1 gets the kjrenzheng badge and levels 3 to 6 get their kjdaren images. Any
            // other value keeps whatever image was set before.
            if (teachLevel == 1) {
                mProfileLevel.setImageResource(R.drawable.kjrenzheng);
            } else {
                if (teachLevel == 3) {
                    mProfileLevel.setImageResource(R.drawable.kjdaren3);
                } else if (teachLevel == 4) {
                    mProfileLevel.setImageResource(R.drawable.kjdaren4);
                } else if (teachLevel == 5) {
                    mProfileLevel.setImageResource(R.drawable.kjdaren5);
                } else if (teachLevel == 6) {
                    mProfileLevel.setImageResource(R.drawable.kjdaren6);
                }
            }
            mLayoutBigLevel.setVisibility(View.GONE);
            mProfileLevel.setVisibility(View.VISIBLE);
        }

        // Going by the code, the signature goes into mTvAddress and the location into mTvMarks.
        mTvAddress.setText(signature);
        mTvMarks.setText(location);

        // Also hides the operation icon for one's own profile, overriding what refreshViewState
        // chose.
        if (AccountUtil.isLoggedIn() && AccountUtil.getUserId().equals(userId)) {
            isSelf = true;
            mIvOp.setVisibility(View.GONE);
        } else {
            isSelf = false;
        }


        if (isSelf) {
            AppUtils2.setCompoundDrawable(mProfileFollow, R.drawable.add_img, getContext());
            mProfileFollow.setText("修改个人资料");
        } else {
            // 设置关注按钮状态
            updateFollowButton();
        }

    }

    /**
     * Redraws the follow button from isFollowing alone. Followed shows the unfollow string in
     * light gray on the f5f5f5 shape; not followed shows the follow string in white on the ff9800
     * shape, each with its own left icon.
     */
    private void updateFollowButton() {
        if (isFollowing) {
            mProfileFollow.setText(activity.getResources().getString(R.string.unfollow));
            mLlFollow.setBackgroundResource(R.drawable.shape_solid_fff5f5f5_r2);
            mProfileFollow.setTextColor(Color.LTGRAY);

            AppUtils2.setDrawableLeft(mProfileFollow, R.drawable.btn_follow_pre, activity);
            isFollowing = true;
        } else {
            mProfileFollow.setText(activity.getResources().getString(R.string.follow));
            mLlFollow.setBackgroundResource(R.drawable.shape_solid_ff9800_r2);
            mProfileFollow.setTextColor(Color.WHITE);
            AppUtils2.setDrawableLeft(mProfileFollow, R.drawable.btn_follow, activity);

            isFollowing = false;
        }
    }

    /**
     * The follow area and the operation icon go through the login-checking wrapper, while the
     * avatar and count taps are handled directly here. All of them need userId, which bindUserData
     * sets.
     */
    private void bindClickListeners() {
        mLlFollow.setOnClickListener(new LoginCheckClickListener(activity, this));
        mIvOp.setOnClickListener(new LoginCheckClickListener(activity, this));
        mProfileAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(userId) && !readOnly) {
                    IntentUtils.openUserProfile(activity, userId, 15);
                    dismiss();
                }

            }
        });

        mFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(userId) && !readOnly) {
                    // A count of zero shows a toast instead of navigating, and an id of "0" skips
                    // navigation too.
                    if (null != userModel && userModel.getFans_num() == 0) {// 粉丝为0
                        ToastUtils.getInstance().showToast(activity, "暂无粉丝");
                        return;
                    }
                    if (null != userModel && !"0".equals(userModel.getId())) {
                        IntentUtils.openFans(activity, true, userModel.getId());
                    }
                }
            }
        });

        mFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(userId) && !readOnly) {
                    if (null != userModel && userModel.getFollow_num() == 0) {// 关注人为0
                        ToastUtils.getInstance().showToast(activity, "暂无关注人");
                        return;
                    }
                    if (null != userModel && !"0".equals(userModel.getId())) {
                        // Same call as the fans handler, but with false instead of true.
                        IntentUtils.openFans(activity, false, userModel.getId());
                    }
                }
            }
        });
    }

    /**
     * 发起网路请求开始关注
     */
    private void requestFollowAction(String actionName, final String follwerUserId) {
        // The action name is "follow_user" or "unfollow_user", as sent by onClick.
        if (TextUtils.isEmpty(follwerUserId)) return;
        if (NetWorkHelper.isNetworkAvailable((Context) activity)) {
            RpcClient2.getInstance().request(null, RpcClient2.getBasicService2().followUser(actionName, follwerUserId), new SimpleResultCallback<Object>() {
                        @Override
                        public void onSuccess(Object result, ResultCallback.PageInfo pageinfo) throws Exception {
                            // onClick disabled the button before the request, so each outcome
                            // re-enables it.
                            mLlFollow.setEnabled(true);//解除不可点击状态

                            // The success message and the new state come from isFollowing as it
                            // was before the request, not from the response. For example, if it
                            // was false, the result is "关注成功", true, and onFollowSuccess.
                            if (!isFollowing) {

                                ToastUtils.getInstance().showToast(activity, "关注成功");

                                isFollowing = true;
                                if (null != followListener) {
                                    followListener.onFollowSuccess();
                                }
                            } else {
                                ToastUtils.getInstance().showToast(activity, "取消关注成功");

                                isFollowing = false;
                                if (null != followListener) {
                                    followListener.onUnFollowSuccess();
                                }

                            }
                            // The broadcast is wrapped so that a failure there still lets the
                            // button redraw below run.
                            try {
                                //发送广播
                                Intent intent = new Intent("com.bokecc.dance.refreshhome");
                                activity.sendBroadcast(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            //每次更改关注状态，更新关注按钮状态
                            updateFollowButton();

                        }


                        @Override
                        public void onFailure(String msg, int code) throws Exception {
                            // On failure isFollowing is left unchanged; only the server message
                            // and the listener's onFailure report it.
                            mLlFollow.setEnabled(true); //解除不可点击状态

                            ToastUtils.getInstance().showMessage(msg);
                            if (null != followListener) {
                                followListener.onFailure();
                            }
                        }
                    }
            );

        } else {
            // With no network no request is made, and the toast is posted after 500 ms on the
            // calling thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.getInstance().showToast(activity, "网络连接失败!请检查网络是否打开");
                }
            }, 500);
        }
    }


    @Override
    public void notLogin() {

    }

    @Override
    public void onClick(View v) {
        // Only two view ids are handled here: the follow area and the operation icon.
        switch (v.getId()) {
            case R.id.ll_follow:
                // Nothing happens until bindUserData has set userId.
                if (TextUtils.isEmpty(userId)) return;

                if (isSelf) {
                    dismiss();
                    return;
                }
                //关注操作
                if (isFollowing) {
                    // Unfollowing asks for confirmation first; the positive button logs the event,
                    // disables the button and sends the request. Following is sent at once.
                    DialogHelper.createGeneralDialog(
                            activity,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    StatisticsUtils.onEvent(activity, "EVENT_DANCEPLAY_UNFOLLOW_FOUR_FIVE");
                                    mLlFollow.setEnabled(false); //设置不可点击状态
                                    requestFollowAction("unfollow_user", userId);
                                }
                            },
                            null,
                            "",
                            "取消关注“" + displayName + "”",
                            "确定",
                            "取消");
                } else {
                    mLlFollow.setEnabled(false);//设置不可点击状态
                    requestFollowAction("follow_user", userId);
                }
                break;
            case R.id.iv_op:
                //操作按钮
                Log.d("LiveFollowDialog", "操作按钮");

                // Opens LiveBlackDialog for this user and the current user, then closes this
                // dialog.
                new LiveBlackDialog(activity, userId, currentUserId).show();
                dismiss();
                break;

            default:
                break;
        }
    }


    /**
     * 加载用户信息
     */
    private void loadUserInfo(String userId) {
        // Fetches the profile from RpcClient's base URL. On success it stores the data and binds
        // it, and any exception while binding is caught and printed. On failure nothing is done,
        // so the views stay empty.
        ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().getUserInfo(userId)
                .enqueue(new DnsFallbackCallBack<UserModel>() {
                    @Override
                    public void onCResponse(Call<BaseModel<UserModel>> call, BaseModel<UserModel> model) {
                        try {
                            userModel = model.getDatas();
                            //绑定界面元素数据
                            bindUserData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCFailure(Call<BaseModel<UserModel>> call, Throwable t) {
                    }
                });
    }

    /**
     * Receives the results of requestFollowAction: one method for each successful direction and
     * one for a failed request.
     */
    public interface FollowListener {
        void onFollowSuccess();

        void onUnFollowSuccess();

        void onFailure();
    }
}
