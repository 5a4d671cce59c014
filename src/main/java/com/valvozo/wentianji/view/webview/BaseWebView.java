package com.valvozo.wentianji.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView with the app's two clients installed: a BaseWebViewClient (page callbacks) and a
 * BaseWebChromeClient (progress, title and the prompt() bridge to native code, which needs
 * JavaScript on).
 */
public class BaseWebView extends WebView {

    protected Context context;
    protected WebSettings webSettings;
    protected BaseWebViewClient mBaseWebClient;
    protected BaseWebChromeClient mBaseWebChromeClient;

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        mBaseWebClient = new BaseWebViewClient();
        mBaseWebChromeClient = new BaseWebChromeClient(context, this);
        setWebViewClient(mBaseWebClient);
        setWebChromeClient(mBaseWebChromeClient);
    }
}
