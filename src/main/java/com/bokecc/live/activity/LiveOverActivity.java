/*
 * Shows the end-of-live screen for one anchor. onCreate reads the anchor's id, name, viewer count,
 * avatar, follow state and a notify flag from the starting intent. showAnchorInfo then fills the
 * bound views, and initListeners wires the profile, home and follow buttons. followStatus is
 * shared state: showAnchorInfo reads it once to set up the follow button, and the follow button's
 * callbacks both read and rewrite it, so each tap takes the branch opposite to the last successful
 * request.
 */
package com.bokecc.live.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.task.FollowManager;
import com.bokecc.dance.views.CircleImageView;

/**
 * 直播结束页面
 */

public class LiveOverActivity extends BaseActivity {


    @BindView(R.id.iv_live_over_bg)
    ImageView mIvLiveOverBg;
    @BindView(R.id.civ_live_over_avatar)
    CircleImageView mCivLiveOverAvatar;
    @BindView(R.id.tv_live_over_name)
    TextView mTvLiveOverName;
    @BindView(R.id.tv_live_over_people)
    TextView mTvLiveOverPeople;
    @BindView(R.id.tv_live_over_profile)
    TextView mTvLiveOverProfile;
    @BindView(R.id.tv_live_over_home)
    TextView mTvLiveOverHome;
    @BindView(R.id.tv_live_over_follow)
    TextView mTvLiveOverFollow;


    /**
     * Id of the anchor, used both to open the profile and as the target of follow and unfollow
     * requests.
     */
    private String userId;
    /**
     * 1 means the viewer already follows the anchor; any other value, including the default 0 when
     * the extra is missing, counts as not following.
     */
    private int followStatus;
    private String userName;
    private String viewerCount;
    private String avatarUrl;
    /**
     * When true the home button opens the main screen before finishing; when false it only
     * finishes this screen.
     */
    private boolean notifyOnFollow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_over);
        // Binding must run before showAnchorInfo and initListeners, because both use the
        // bound views.
        ButterKnife.bind(this);

        userId = getIntent().getStringExtra("uid");
        viewerCount = getIntent().getStringExtra("EXTRA_LIVE_UV");
        followStatus = getIntent().getIntExtra("EXTRA_LIVE_FOLLOW",0);
        userName = getIntent().getStringExtra("EXTRA_LIVE_NAME");
        avatarUrl = getIntent().getStringExtra("EXTRA_LIVE_AVATAR");
        notifyOnFollow = getIntent().getBooleanExtra("EXTRA_LIVE_NOTIFY", false);

        showAnchorInfo();
        initListeners();
    }

    private void showAnchorInfo() {
        // An anchor that is already followed hides the follow button entirely, so the unfollow
        // path in initListeners is reached only after a follow succeeds on this screen.
        if (followStatus == 1) {
            mTvLiveOverFollow.setText("已关注");
            mTvLiveOverFollow.setVisibility(View.GONE);
        }else {
            mTvLiveOverFollow.setText("关注");
            mTvLiveOverFollow.setVisibility(View.VISIBLE);
        }
        mTvLiveOverName.setText(userName);
        mTvLiveOverPeople.setText(String.format(getResources().getString(R.string.text_live_over_people), viewerCount));
        // A null or empty count hides the viewer line, even though its text was already set above.
        if (TextUtils.isEmpty(viewerCount)) {
            mTvLiveOverPeople.setVisibility(View.GONE);
        }else {
            mTvLiveOverPeople.setVisibility(View.VISIBLE);
        }
        // A null avatar URL throws inside this block and is caught, so the screen still shows
        // without an avatar.
        try {
            // The "!small" suffix is stripped before the 300 by 300 load, e.g. "a.jpg!small"
            // becomes "a.jpg".
            if (avatarUrl.contains("!small")) {
                avatarUrl = avatarUrl.replace("!small", "");
            }
            ImageLoader.loadImageWithSize(UrlUtils.getFullUrl(avatarUrl), mCivLiveOverAvatar, 300, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 个人主页、首页、关注按钮的点击事件
    private void initListeners() {
        mTvLiveOverProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.openUserProfile(activity, userId, 18);
                // Finishing right after starting the profile keeps this screen off the back stack.
                LiveOverActivity.this.finish();
            }
        });
        mTvLiveOverHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notifyOnFollow) {
                    IntentUtils.openMainActivityForScheme(activity, false);
                }
                LiveOverActivity.this.finish();
            }
        });
        mTvLiveOverFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unfollowing first asks for confirmation in a dialog naming the anchor, while
                // following is sent at once.
                if (followStatus == 1) {
                    DialogHelper.createGeneralDialog(activity, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On success the label and followStatus change together, so the next
                            // tap takes the follow branch; a failure leaves both unchanged.
                            new FollowManager(new FollowManager.FollowListener() {
                                @Override
                                public void onFollowSuccess() {
                                    mTvLiveOverFollow.setText("关注");
                                    followStatus = 0;
                                }

                                @Override
                                public void onFailure() {

                                }
                            }, activity, userId, "").unfollow();
                        }
                    }, null, "", "取消关注“" + userName + "”", "确定", "取消");
                } else {
                    // A successful follow leaves the button visible with the followed label,
                    // unlike an initially followed anchor, whose button is hidden.
                    new FollowManager(new FollowManager.FollowListener() {
                        @Override
                        public void onFollowSuccess() {
                            mTvLiveOverFollow.setText("已关注");
                            followStatus = 1;
                        }

                        @Override
                        public void onFailure() {

                        }
                    }, activity, userId, "").follow();
                }
            }
        });

    }


}
