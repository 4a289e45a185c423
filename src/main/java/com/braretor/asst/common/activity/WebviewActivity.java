/*
 * Opens a web page inside the app, taking the top-bar title and the address to load from the
 * starting intent's extras.
 */
package com.braretor.asst.common.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braretor.asst.R;

/**
 * 网页界面：extras "title" 为标题，"link_url" 为地址。
 */
public class WebviewActivity extends BaseTopActivity {

    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        Bundle extras = getIntent().getExtras();
        setTopBar(extras.getString("title"), true);
        webview = (WebView) findViewById(R.id.webview);
        // JavaScript is turned on so script-driven pages work, and a plain WebViewClient makes
        // tapped links load in this same WebView instead of an external browser.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(extras.getString("link_url"));
    }
}
