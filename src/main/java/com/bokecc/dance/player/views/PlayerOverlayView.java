/*
 * Looks up a player screen's overlay controls (back, love, download, share, follow, author avatar,
 * collect) and routes their clicks to one PlayerOptionListener. Many controls exist twice, once
 * plain and once with a "1" suffix, and most show or hide methods change both at once. The
 * constructor runs initViews and then bindListeners. bindListeners uses backText, loveIcon,
 * loveRedIcon, downIcon, shareIcon, followLayout, teamAvatar and collectIcon without null checks,
 * so the layout must contain them. Other methods drive the love pulse, share hide, follow shine
 * and follow exit animations, and clicks do nothing until setOptionListener is given a listener.
 */
package com.bokecc.dance.player.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.interfacepack.ThrottleClickListener;
import com.bokecc.dance.player.DancePlayActivity;

/**
 * 播放页 / 小视频播放页 视图控制公共类
 */

public class PlayerOverlayView {

    private ImageView loveIcon; // 喜爱icon
    private ImageView loveRedIcon; // 喜爱红色icon
    private ImageView downIcon; // 下载icon
    private ImageView shareIcon; // 分享icon
    private TextView backText; // 返回
    private TextView weixinShareText; // 微信分享

    private ImageView loveIcon1; // 喜爱icon
    private ImageView downIcon1; // 下载icon
    private ImageView shareIcon1; // 分享icon
    private TextView backText1; // 返回

    private RelativeLayout headerLayout; // 顶部布局
    private RelativeLayout headerLayout1; // 顶部布局
    private LinearLayout weixinShareLayout; // 微信分享

    private RelativeLayout followLayout; // 关注按钮
    private RelativeLayout followLayout1; // 关注按钮

    private ImageView followAnim; // 关注动画View
    private ImageView followAnim1; // 关注动画View

    private ImageView teamAvatar;  // 视频作者头像
    private ImageView teamAvatar1;  // 视频作者头像

    private ImageView collectIcon;  //  收藏icon

    /**
     * Optional wrapper layouts; each is null-checked before a listener is attached, so layouts
     * without them still work.
     */
    private LinearLayout loveLayout;
    private LinearLayout collectLayout;
    private LinearLayout downLayout;
    private LinearLayout shareLayout;

    /**
     * Holds the love set started most recently, so stopLoveAnimation can cancel that one.
     */
    private AnimatorSet loveAnimSet; // 喜爱动画集合
    private AnimatorSet shareAnimSet; // 分享动画集合

    private PlayerOptionListener optionListener; // 选项点击监听器

    private Activity activity;
    private View rootView; // view树的root节点

    /**
     * initViews must run first, because bindListeners attaches listeners to the views it finds.
     */
    public PlayerOverlayView(Activity activity, View contentView) {
        this.activity = activity;
        this.rootView = contentView;

        initViews();
        bindListeners();
    }

    public ImageView getLoveIcon() {
        return loveIcon;
    }

    public ImageView getLoveIcon1() {
        return loveIcon1;
    }

    public void showFollowLayout() {
        followLayout.setVisibility(View.VISIBLE);
        followLayout1.setVisibility(View.VISIBLE);
    }

    public void hideFollowLayout() {
        followLayout.setVisibility(View.GONE);
        followLayout1.setVisibility(View.GONE);
    }

    public void showDownIcons() {
        downIcon.setVisibility(View.VISIBLE);
        downIcon1.setVisibility(View.VISIBLE);
    }

    public void showCollectIcon() {
        collectIcon.setVisibility(View.VISIBLE);
    }

    public void setCollectedIcon() {
        collectIcon.setImageResource(R.drawable.btn_collect_2);
    }

    public void setUncollectedIcon() {
        collectIcon.setImageResource(R.drawable.btn_collect_1);
    }

    public void hideDownIcons() {
        downIcon.setVisibility(View.GONE);
        downIcon1.setVisibility(View.GONE);
    }

    public void showTeamAvatar() {
        teamAvatar.setVisibility(View.VISIBLE);
        teamAvatar1.setVisibility(View.VISIBLE);
    }

    public void hideTeamAvatar() {
        teamAvatar.setVisibility(View.GONE);
        teamAvatar1.setVisibility(View.GONE);
    }

    /**
     * Only the second header is hidden; the first stays and gets a white background.
     */
    public void hideHeader() {
        headerLayout1.setVisibility(View.GONE);
        headerLayout.setBackgroundResource(R.color.white);
    }

    /**
     * Found in initViews and null when the layout lacks it, so showOptLayout checks before use.
     */
    private View optLayout;
    public void showOptLayout() {
        if (optLayout != null) {
            optLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        // For DancePlayActivity the given content view is ignored and the whole window is
        // searched, so controls anywhere in the activity are found.
        if (activity instanceof DancePlayActivity) {
            rootView = activity.getWindow().getDecorView();
        }

        // The back button id comes from the com.bokecc.tinyvideo resource class; every other id
        // comes from this module's R.
        backText = (TextView) rootView.findViewById(com.bokecc.tinyvideo.R.id.tv_back);
        loveIcon = (ImageView) rootView.findViewById(R.id.iv_player_love);
        loveRedIcon = (ImageView) rootView.findViewById(R.id.iv_player_love_red);
        weixinShareLayout = (LinearLayout) rootView.findViewById(R.id.ll_share_weixin);
        weixinShareText = (TextView) rootView.findViewById(R.id.tv_share_weixin);
        // The WeChat share label may be missing from a layout; when present its text is read from
        // preferences.
        if(weixinShareText != null){
            weixinShareText.setText(PreferenceUtils.getPlayShareTitle(activity));
        }
        downIcon = (ImageView) rootView.findViewById(R.id.iv_player_down);
        shareIcon = (ImageView) rootView.findViewById(R.id.iv_player_share);

        followLayout = (RelativeLayout) rootView.findViewById(R.id.rl_follow_player);
        followAnim = (ImageView) rootView.findViewById(R.id.iv_follow_anim);
        teamAvatar = (ImageView) rootView.findViewById(R.id.tvteam_avatar);

        backText1 = (TextView) rootView.findViewById(R.id.tv_back1);
        loveIcon1 = (ImageView) rootView.findViewById(R.id.iv_player_love1);
        downIcon1 = (ImageView) rootView.findViewById(R.id.iv_player_down1);
        shareIcon1 = (ImageView) rootView.findViewById(R.id.iv_player_share1);
        followLayout1 = (RelativeLayout) rootView.findViewById(R.id.rl_follow_player1);
        followAnim1 = (ImageView) rootView.findViewById(R.id.iv_follow_anim1);
        teamAvatar1 = (ImageView) rootView.findViewById(R.id.tvteam_avatar1);

        collectIcon = (ImageView) rootView.findViewById(R.id.iv_player_collect);

        headerLayout = (RelativeLayout) rootView.findViewById(R.id.header_root);
        headerLayout1 = (RelativeLayout) rootView.findViewById(R.id.header_root1);

        optLayout = rootView.findViewById(R.id.layout_opt);
        loveLayout = (LinearLayout) rootView.findViewById(R.id.ll_love);
        collectLayout = (LinearLayout) rootView.findViewById(R.id.ll_collect);
        downLayout = (LinearLayout) rootView.findViewById(R.id.ll_down);
        shareLayout = (LinearLayout) rootView.findViewById(R.id.ll_share);
    }

    /**
     * Only the two download icons change alpha; other icons keep theirs.
     */
    public void setIconsAlpha(float alpha) {
        downIcon1.setAlpha(alpha);
        downIcon.setAlpha(alpha);
    }

    /**
     * The same converted URL goes into both avatars as circles, with the default round head as
     * placeholder and error image.
     */
    public void loadAvatar(String avastarUrl){
        ImageLoader.loadCircleImage(UrlUtils.toImageUrl(avastarUrl), teamAvatar, R.drawable.default_round_head, R.drawable.default_round_head);
        ImageLoader.loadCircleImage(UrlUtils.toImageUrl(avastarUrl), teamAvatar1, R.drawable.default_round_head, R.drawable.default_round_head);
    }

    /**
     * Nothing happens when the layout has no red love icon. Otherwise both grey icons are made
     * invisible, the red icon fades in while loveIcon fades out, and then the red icon pulses
     * without end.
     */
    public void startLoveAnimation() {
        if (loveRedIcon != null) {
            loveIcon.setVisibility(View.INVISIBLE);
            loveIcon1.setVisibility(View.INVISIBLE);
            loveRedIcon.setVisibility(View.VISIBLE);
            AnimatorSet animSetA = new AnimatorSet();
            animSetA.playTogether(ObjectAnimator.ofFloat(loveRedIcon, View.ALPHA, 0f, 1f), ObjectAnimator.ofFloat(loveIcon, View.ALPHA, 1f, 0f));
            AnimatorSet animSetB = new AnimatorSet();
            ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(loveRedIcon, View.SCALE_X, 1f, 1.2f);
            ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(loveRedIcon, View.SCALE_Y, 1f, 1.2f);
            // With INFINITE and REVERSE the icon grows from 1.0 to 1.2 in 350 ms and shrinks back
            // in 350 ms, a 700 ms cycle. The set therefore never ends by itself and only
            // stopLoveAnimation stops it.
            scaleAnimY.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnimY.setRepeatMode(ValueAnimator.REVERSE);
            scaleAnimX.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnimX.setRepeatMode(ValueAnimator.REVERSE);
            scaleAnimX.setDuration(350);
            scaleAnimY.setDuration(350);
            animSetB.playTogether(scaleAnimX, scaleAnimY);
            loveAnimSet = new AnimatorSet();
            // The cross-fade finishes before the pulse starts.
            loveAnimSet.playSequentially(animSetA, animSetB);
            loveAnimSet.start();
        }
    }

    /**
     * Acts only while the love set is running; otherwise the icons are left as they are. After
     * cancelling, the red icon fades out and loveIcon fades in, and the end callback restores the
     * grey icons' visibility.
     */
    public void stopLoveAnimation() {
        if (loveAnimSet != null && loveAnimSet.isRunning() && loveRedIcon != null) {
            loveAnimSet.cancel();
            AnimatorSet animSetA = new AnimatorSet();
            ObjectAnimator loveRedHide = ObjectAnimator.ofFloat(loveRedIcon, View.ALPHA, 1f, 0f);
            animSetA.playTogether(ObjectAnimator.ofFloat(loveIcon, View.ALPHA, 0f, 1f), loveRedHide);
            animSetA.start();
            // The listener is added right after start(), but the end callback fires when the fade
            // finishes on a later frame.
            animSetA.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Gone rather than invisible, so the red icon no longer takes touches meant
                    // for the grey one.
                    loveRedIcon.setVisibility(View.GONE);
                    loveIcon.setVisibility(View.VISIBLE);
                    loveIcon1.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Acts only while shareAnimSet is running and the WeChat share layout exists. The layout fades
     * out while shareIcon fades in, and at the end the layout is set to gone.
     */
    public void stopShareAnimation() {
        if (shareAnimSet != null && shareAnimSet.isRunning() && weixinShareLayout != null) {
            shareAnimSet.cancel();
            AnimatorSet animSetA = new AnimatorSet();
            ObjectAnimator weixinShareHide = ObjectAnimator.ofFloat(weixinShareLayout, View.ALPHA, 1f, 0f);
            animSetA.playTogether(ObjectAnimator.ofFloat(shareIcon, View.ALPHA, 0f, 1f), weixinShareHide);
            animSetA.start();
            animSetA.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    weixinShareLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Visibility is checked when this is called, not when the delayed task runs 500 ms later. The
     * task shows both shine images and sweeps them across the follow button.
     */
    public void startFollowAnimation() {
        if (followLayout.getVisibility() == View.VISIBLE) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    followAnim.setVisibility(View.VISIBLE);
                    followAnim1.setVisibility(View.VISIBLE);
                    // Width is read when the task runs, so the button has been laid out by then; a
                    // 200 px wide button gives a 200 px sweep.
                    TranslateAnimation follLayoutAnimation = new TranslateAnimation(0, followLayout.getWidth(), 0, 0);
                    follLayoutAnimation.setDuration(800);
                    // Two repeats give three sweeps of 800 ms, 2400 ms in all, before the end
                    // callback hides the shine images.
                    follLayoutAnimation.setRepeatCount(2);
                    follLayoutAnimation.setRepeatMode(Animation.RESTART);
                    follLayoutAnimation.setInterpolator(activity, android.R.anim.linear_interpolator);

                    follLayoutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            followAnim.setVisibility(View.INVISIBLE);
                            followAnim1.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    followAnim.startAnimation(follLayoutAnimation);
                    // One Animation object drives both images, so they move in step and share one
                    // end callback.
                    followAnim1.startAnimation(follLayoutAnimation);
                }
            }, 500);

        }
    }

    /**
     * Hides both follow buttons at once, without the exit animation.
     */
    public void hideFollowQuick() {
        followLayout.setVisibility(View.GONE);
        followLayout1.setVisibility(View.GONE);
    }

    /**
     * The x scale goes from 1 to 0 while y stays 1, about a point 80% across and halfway down.
     * Over 200 ms both buttons shrink sideways toward the right, and only then are they set to
     * gone.
     */
    public void playFollowExitAnimation() {
        ScaleAnimation followAnimation = new ScaleAnimation(1, 0f, 1, 1f, Animation
                .RELATIVE_TO_SELF, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f);
        followAnimation.setDuration(200);
        followAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                followLayout.setVisibility(View.GONE);
                followLayout1.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        followLayout.startAnimation(followAnimation);
        followLayout1.startAnimation(followAnimation);
    }

    /**
     * Each handler forwards to optionListener only when one is set, so taps before
     * setOptionListener are ignored. Most handlers are ThrottleClickListener and call
     * super.onClick before forwarding. The WeChat share handler is a plain listener and skips that
     * step. The suffixed "1" views get no click listeners here.
     */
    private void bindListeners() {
        backText.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (optionListener != null) {
                    optionListener.onBackClick();
                }
            }
        });
        loveIcon.setOnClickListener(new ThrottleClickListener() {

            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (optionListener != null) {
                    optionListener.onLoveClick();
                }
            }
        });
        // The red icon forwards the same love click, so tapping during the pulse behaves like
        // tapping the grey icon.
        loveRedIcon.setOnClickListener(new ThrottleClickListener() {

            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (optionListener != null) {
                    optionListener.onLoveClick();
                }
            }
        });
        downIcon.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (optionListener != null) {
                    optionListener.onDownClick();
                }
            }
        });
        shareIcon.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (optionListener != null) {
                    optionListener.onShareClick();
                }
            }
        });
        if (weixinShareLayout != null) {
            // Plain listener with no super.onClick call, so taps here skip the
            // ThrottleClickListener handling.
            weixinShareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (optionListener != null) {
                        optionListener.onShareClick();
                    }
                }
            });
        }
        followLayout.setOnClickListener(new  ThrottleClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (optionListener != null) {
                    optionListener.onFollowClick();
                }
            }
        });
        teamAvatar.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (optionListener != null) {
                    optionListener.onAvatarClick();
                }
            }
        });

        collectIcon.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (optionListener != null) {
                    optionListener.onCollectClick();
                }
            }
        });

        if (loveLayout != null) {
            loveLayout.setOnClickListener(new ThrottleClickListener() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    super.onClick(v);
                    if (optionListener != null) {
                        optionListener.onLoveClick();
                    }
                }
            });
        }
        if (collectLayout != null) {
            collectLayout.setOnClickListener(new ThrottleClickListener() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    if (optionListener != null) {
                        optionListener.onCollectClick();
                    }
                }
            });
        }
        if (downLayout != null) {
            downLayout.setOnClickListener(new ThrottleClickListener() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    if (optionListener != null) {
                        optionListener.onDownClick();
                    }
                }
            });
        }
        if (shareLayout != null) {
            shareLayout.setOnClickListener(new ThrottleClickListener() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    if (optionListener != null) {
                        optionListener.onShareClick();
                    }
                }
            });
        }
    }

    /**
     * Can be replaced at any time; passing null makes all taps do nothing.
     */
    public void setOptionListener(PlayerOptionListener optionListener) {
        this.optionListener = optionListener;
    }

    // 选项点击事件回调接口
    public interface PlayerOptionListener {
        void onBackClick();

        /**
         * Fired from loveIcon, loveRedIcon and loveLayout.
         */
        void onLoveClick();

        /**
         * Fired from downIcon and downLayout.
         */
        void onDownClick();

        /**
         * Fired from shareIcon, the WeChat share layout and shareLayout.
         */
        void onShareClick();

        void onFollowClick();

        void onAvatarClick();
        
        /**
         * Fired from collectIcon and collectLayout.
         */
        void onCollectClick();
    }

}
