package com.bokecc.dance.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.ixdatia.datasdk.model.ActiveModel;

/**
 * The H5 splash ad: the ad's page (its val) in a WebView for show_time seconds (3 when unset),
 * with a counting skip button. When time is up or the ad is skipped the callback decides what
 * follows.
 */
public class AdH5Fragment extends Fragment {
    private ActiveModel model;
    private H5Callback callback;
    private CountDownTimer countDownTimer;
    private WebView webView;

    public static AdH5Fragment attachAd(Activity activity, int parentId, ActiveModel model, H5Callback callback) {
        AdH5Fragment fragment = new AdH5Fragment();
        fragment.model = model;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(parentId, fragment, "AdH5Fragment").commitAllowingStateLoss();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad_h5, container, false);
        webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(model.getVal());
        final TextView skipView = (TextView) view.findViewById(R.id.tv_to_index);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAd();
                callback.onFinished();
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
                callback.onFinished();
            }
        }.start();
        return view;
    }

    /**
     * Opens the main screen with the current user and closes the splash.
     */
    public void jumpToMain(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("uid", AccountUtil.getUserId());
        activity.startActivity(intent);
        activity.finish();
    }

    public void stopAd() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (webView != null) {
            webView.stopLoading();
        }
    }

    @Override
    public void onDestroyView() {
        stopAd();
        super.onDestroyView();
    }

    public interface H5Callback {
        void onFinished();
    }
}
