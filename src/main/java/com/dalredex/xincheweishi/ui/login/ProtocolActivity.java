/*
 * Shows the service agreement page by supplying the layout, the WebView and a fixed page address
 * to the WebActivty hooks.
 */
package com.dalredex.xincheweishi.ui.login;

import android.webkit.WebView;

import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.ui.core.WebActivty;

public class ProtocolActivity extends WebActivty {

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_protocol);
    }

    @Override
    protected WebView getWebView() {
        return (WebView) findViewById(R.id.webview);
    }

    @Override
    protected String getUrl() {
        // The address is a constant, so changing the page means changing this code.
        return  "http://api.vendor.example/find/agreement.html";
    }
}
