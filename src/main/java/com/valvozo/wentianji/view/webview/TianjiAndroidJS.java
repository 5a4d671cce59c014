package com.valvozo.wentianji.view.webview;

import android.content.Context;

import com.valvozo.wentianji.util.log.Logger;

/**
 * Each call only logs its arguments, and appVersion does nothing. Both forward overloads are
 * reachable through the prompt bridge because their keys differ by argument count: forward_S_S_S
 * and forward_S_S_S_S.
 */
public class TianjiAndroidJS implements WebViewJsApi {

    private final String TAG = TianjiAndroidJS.class.getSimpleName();

    private Context context;
    private TianjiWebView webView;

    public TianjiAndroidJS(Context context, TianjiWebView webView) {
        this.context = context;
        this.webView = webView;
    }

    @Override
    public void forward(String title, String url, String callBack) {
        Logger.i(TAG, "forward title:" + title + " url:" + url);
    }

    @Override
    public void forward(String title, String url, String animt, String callBack) {
        Logger.i(TAG, "forward title:" + title + " url:" + url);
    }

    @Override
    public void back(String url, String newTitle, String callBack) {
        Logger.i(TAG, "back url:" + url);
    }

    @Override
    public void keyboard(String keyPressCallback, String completeCallback, String placeHold) {
        Logger.i(TAG, "keyboard keyPressCallback:" + keyPressCallback + " completeCallback:" + completeCallback);
    }

    @Override
    public void keyboard(String keyPressCallback, String completeCallback, String placeHold, String pressToGo) {
        Logger.i(TAG, "keyboard keyPressCallback:" + keyPressCallback + " completeCallback:" + completeCallback + " type:" + pressToGo);
    }

    @Override
    public void closeKeyboard(String completeCallback) {
        Logger.i(TAG, "closeKeyboard");
    }

    @Override
    public void tip(String text, String position, String callback) {

        Logger.i(TAG, "tip text:" + text);

    }

    @Override
    public void alert(String url, String message, String okButtonText, String okCallback) {
        Logger.i(TAG, "alert text:" + message + " btnText:" + okButtonText + " btnCallback:" + okCallback);
    }

    @Override
    public void confirm(String url, String message, String okButtonText,
                        String okCallback, String cancelButtonText, String cancelCallback) {

        Logger.i(TAG, "confirm text:" + message + " leftBtnText:" + okButtonText + " leftBtnCallback:" + okCallback + " rightBtnText:" + cancelButtonText + " rightBtnCallback:" + cancelCallback);
    }

    @Override
    public void appVersion(String callback) {

    }
}
