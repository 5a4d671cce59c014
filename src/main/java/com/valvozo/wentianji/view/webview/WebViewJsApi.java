package com.valvozo.wentianji.view.webview;

import android.webkit.JavascriptInterface;

/**
 * Annotated methods are callable through addJavascriptInterface on API 17+. appVersion has no
 * annotation, so it is reachable only through the prompt bridge. Overloads differ only by argument
 * count, and all parameters are String so prompt calls can match.
 */
public interface WebViewJsApi {

    /**
     * js调用native代码，打开新的webview窗口
     */
    @JavascriptInterface
    public void forward(String title, String pageUrl, String javascript);

    /**
     * js调用native代码，打开新的webview窗口,带页面过渡类型
     */
    @JavascriptInterface
    public void forward(String title, String pageUrl, String animt, String javascript);

    /**
     * js调用native代码，返回上一webview
     */
    @JavascriptInterface
    public void back(String newTitle, String data, String javascript);

    /**
     * js调用native代码，键盘输入回调
     */
    @JavascriptInterface
    public void keyboard(String keyPressJS, String completeJS, String placeHold);

    /**
     * js调用native代码，键盘输入回调，带键盘类型
     */
    @JavascriptInterface
    public void keyboard(String keyPressJS, String completeJS, String placeHold, String pressToGo);

    /**
     * js调用native代码，关闭键盘
     */
    @JavascriptInterface
    public void closeKeyboard(String completeJS);

    /**
     * js调用native代码，提示
     */
    @JavascriptInterface
    public void tip(String message, String path, String delay);

    /**
     * js调用native代码，提示框
     */
    @JavascriptInterface
    public void alert(String title, String message, String okButtonText, String okCallback);

    /**
     * js调用native代码，确认框
     */
    @JavascriptInterface
    public void confirm(String title, String message, String okButtonText,
                        String okCallback, String cancelButtonText, String cancelCallback);

    /**
     * 获取appversion
     */
    public void appVersion(String callback);
}
