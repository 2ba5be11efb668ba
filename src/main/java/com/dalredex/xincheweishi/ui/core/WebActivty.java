package com.dalredex.xincheweishi.ui.core;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A screen showing one web page: after the layout is set, the subclass's WebView loads getUrl(),
 * and links followed on the page open in the same WebView.
 */
public abstract class WebActivty extends CoreActivity {

    protected abstract WebView getWebView();

    protected abstract String getUrl();

    @Override
    public void initWidget() {
        super.initWidget();
        WebView webView = getWebView();
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getUrl());
    }
}
