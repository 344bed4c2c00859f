package com.bokecc.dance.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;

/**
 * Shows the page at EXTRA_WEBVIEW_URL. The title is EXTRA_WEBVIEW_TITLE, or the page's own title
 * when that is empty. With EXTRA_WEBVIEW_ISSHARE a share button shares that link with
 * EXTRA_WEBVIEW_PIC; EXTRA_WEBVIEW_CLOSE_BTN shows a close button. Back steps back through the
 * page history first; a screen opened from the splash goes on to the main screen.
 */
public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private TextView titleView;
    private boolean isFromSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        final String url = getIntent().getStringExtra("EXTRA_WEBVIEW_URL");
        final String title = getIntent().getStringExtra("EXTRA_WEBVIEW_TITLE");
        final String pic = getIntent().getStringExtra("EXTRA_WEBVIEW_PIC");
        final String shareUrl = getIntent().getStringExtra("EXTRA_WEBVIEW_ISSHARE");
        isFromSplash = getIntent().getBooleanExtra("KEY_PARAM_IS_FROM_SPLASH", false);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        View closeView = findViewById(R.id.iv_close);
        closeView.setVisibility(getIntent().getBooleanExtra("EXTRA_WEBVIEW_CLOSE_BTN", false) ? View.VISIBLE : View.GONE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        View shareView = findViewById(R.id.ivfinish);
        shareView.setVisibility(TextUtils.isEmpty(shareUrl) ? View.GONE : View.VISIBLE);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.shareContent(WebViewActivity.this, pic, shareUrl, titleView.getText().toString(),
                        titleView.getText().toString(), "", "", 0, "");
            }
        });

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                if (TextUtils.isEmpty(title)) {
                    titleView.setText(pageTitle);
                }
            }
        });
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }

    private void close() {
        if (isFromSplash) {
            IntentUtils.openMainActivityForScheme(this, false);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
