package com.valvozo.wentianji.view.webview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;

public class TianjiWebView extends BaseWebView {

    public TianjiWebView(Context context) {
        this(context, null);
    }

    public TianjiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTianjiWebView();
    }

    /**
     * The context must be an Activity; any other context throws ClassCastException on the cast
     * below.
     */
    private void initTianjiWebView() {
        initialTextSize();
        webSettings.setLoadsImagesAutomatically(true);

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    /**
     * Maps the font setting to a text zoom: "1" gives 75%, "3" gives 125%, and "2" or any other
     * value gives 100%. The setting must be non-null, because equals is called on it.
     */
    private void initialTextSize() {
        String fontSize = UserSettingKeeper.getFontSetting(context);
        int textSize = 100;
        if (fontSize.equals("1")) {
            textSize = 75;
        } else if (fontSize.equals("2")) {
            textSize = 100;
        } else if (fontSize.equals("3")) {
            textSize = 125;
        } else {
            textSize = 100;
        }
        webSettings.setTextZoom(textSize);
    }

    public void setWebViewChromeCallback(BaseWebChromeClient.WebViewChromeCallback callback) {
        mBaseWebChromeClient.setCallback(callback);
    }

    public void setWebViewClientCallback(BaseWebViewClient.WebViewClientCallback callback) {
        mBaseWebClient.setCallback(callback);
    }

    /**
     * Returns the client instance held by BaseWebView.
     */
    public BaseWebViewClient getBaseWebViewClient() {
        return mBaseWebClient;
    }

    public BaseWebChromeClient getBaseWebChromeClient() {
        return mBaseWebChromeClient;
    }

}
