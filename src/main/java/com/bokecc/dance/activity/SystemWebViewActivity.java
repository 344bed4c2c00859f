package com.bokecc.dance.activity;

/**
 * The web page screen opened with the system WebView, as a splash link with a close button.
 */
public class SystemWebViewActivity extends WebViewActivity {
}
