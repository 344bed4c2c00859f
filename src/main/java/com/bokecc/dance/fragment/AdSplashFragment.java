package com.bokecc.dance.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.player.DancePlayLiteTinyActivity;
import com.ixdatia.datasdk.model.ActiveModel;

/**
 * The image splash ad: the picture for show_time seconds (3 when unset) with a skip button that
 * counts down. Then, or on skip, the main screen opens; a tap on the picture opens the ad's target
 * (type 1 a tiny video, 3 a web page, 4 a user's space). Either way the listener is told to close
 * the splash.
 */
public class AdSplashFragment extends Fragment {
    private ActiveModel model;
    private AdFragment.AdListener listener;
    private CountDownTimer countDownTimer;
    private TextView skipView;

    public static AdSplashFragment attachAd(Activity activity, int parentId, ActiveModel model, AdFragment.AdListener listener) {
        AdSplashFragment fragment = new AdSplashFragment();
        fragment.model = model;
        fragment.listener = listener;
        activity.getFragmentManager().beginTransaction().add(parentId, fragment, "AdSplashFragment").commitAllowingStateLoss();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad_splash, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_ad);
        ImageLoader.loadImage(UrlUtils.getFullUrl(model.getPic()), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTarget();
            }
        });
        skipView = (TextView) view.findViewById(R.id.tv_to_index);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMain();
            }
        });
        int seconds = model.getShow_time() > 0 ? model.getShow_time() : 3;
        countDownTimer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                skipView.setText("跳过   " + Math.max(1, Math.round(millisUntilFinished / 1000f)));
            }

            @Override
            public void onFinish() {
                goToMain();
            }
        }.start();
        return view;
    }

    private void openTarget() {
        countDownTimer.cancel();
        Activity activity = getActivity();
        if ("1".equals(model.getType())) {
            Intent intent = new Intent(activity, DancePlayLiteTinyActivity.class);
            intent.putExtra("id", model.getVal());
            intent.putExtra("KEY_PARAM_IS_FROM_SPLASH", true);
            activity.startActivity(intent);
        } else if ("3".equals(model.getType())) {
            IntentUtils.openWebViewWithSplash(activity, model.getTitle(), model.getVal(), "", true);
        } else if ("4".equals(model.getType())) {
            IntentUtils.openUserProfileFromSplash(activity, model.getVal(), 29, true);
        } else {
            goToMain();
            return;
        }
        listener.onClose();
    }

    private void goToMain() {
        countDownTimer.cancel();
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("uid", AccountUtil.getUserId());
        activity.startActivity(intent);
        listener.onClose();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
