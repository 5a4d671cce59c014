package com.valvozo.wentianji.view.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that hands link loading, page end and load errors to a WebViewClientCallback
 * (the screen showing the page). Without a callback the WebView behaves as by default.
 */
public class BaseWebViewClient extends WebViewClient {

    protected WebViewClientCallback mCallback;

    public void setCallback(WebViewClientCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mCallback != null) {
            return mCallback.shouldOverrideUrlLoading(url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mCallback != null) {
            mCallback.onPageFinished(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (mCallback != null) {
            mCallback.onReceivedError(errorCode, description, failingUrl);
        }
    }

    public interface WebViewClientCallback {
        /** Returns true when the callback has handled the link and the WebView must not load it. */
        boolean shouldOverrideUrlLoading(String url);

        void onPageFinished(String url);

        void onReceivedError(int errorCode, String description, String failingUrl);
    }
}
