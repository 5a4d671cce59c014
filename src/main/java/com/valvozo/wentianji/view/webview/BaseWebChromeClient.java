package com.valvozo.wentianji.view.webview;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.valvozo.wentianji.util.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Routes prompt() calls from page script to methods of the object given to
 * addJavascriptInterfaceSafe. Methods are matched by name plus a parameter-type signature.
 */
public class BaseWebChromeClient extends WebChromeClient {

    private final String TAG = "BaseWebChromeClient";
    protected HashMap<String, Method> mMethodsMap;
    protected Context context;
    private Object android_js;
    protected WebViewChromeCallback mCallback;
    protected BaseWebView baseWebView;

    public BaseWebChromeClient(Context context, BaseWebView baseWebView) {
        this.context=context;
        this.baseWebView=baseWebView;
    }

    private Object getAndroid_js() {
        return android_js;
    }

    /**
     * Builds the lookup key from JS type names: "string" gives _S, "number" _N, "boolean" _B,
     * "object" _O, "function" _F, anything else _P. For example, "tip" with three "string"
     * arguments gives "tip_S_S_S". An empty name returns null. Null or empty args give the bare
     * name, which matches only a parameterless method.
     */
    private Method getMethod(String methodName, String[] args) {
        if (TextUtils.isEmpty(methodName)) return null;
        String sign = methodName;
        if (null != args && args.length > 0) {
            String argType;
            int tmpInt = 0;
            for (int i = 0, length = args.length; i < length; i++) {
                argType = args[i];
                if ("string".equals(argType)) {
                    sign += "_S";
                } else if ("number".equals(argType)) {
                    sign += "_N";
                    tmpInt = tmpInt * 10 + i + 1;
                } else if ("boolean".equals(argType)) {
                    sign += "_B";
                } else if ("object".equals(argType)) {
                    sign += "_O";
                } else if ("function".equals(argType)) {
                    sign += "_F";
                } else {
                    sign += "_P";
                }
            }
        }
        // This is reached only when an object is registered, so the map is already loaded. An
        // unknown key returns null.
        return mMethodsMap.get(sign);
    }

    /**
     * Only methods declared on the object's own class are mapped; inherited ones are not. When two
     * methods share a key, the later one overwrites the earlier. A null object leaves the map as
     * it was.
     */
    private void loadMethodsMap() {
        if (null != android_js) {
            mMethodsMap = new HashMap<String, Method>();
            Method[] methods = android_js.getClass().getDeclaredMethods();
            String sign;
            for (Method method : methods) {
                sign = genJavaMethodSign(method);
                if (null != sign) {
                    mMethodsMap.put(sign, method);
                }
            }
        }
    }

    /**
     * Java side of the key. All four numeric primitives map to _N, so f(int) and f(long) share the
     * key "f_N". Boxed types and other classes map to _P. For example, forward(String, String,
     * String) gives "forward_S_S_S".
     */
    private String genJavaMethodSign(Method method) {

        String sign = method.getName();
        Class[] argsTypes = method.getParameterTypes();
        for (Class argType : argsTypes) {
            if (argType == String.class) {
                sign += "_S";
            } else if (argType == int.class || argType == long.class || argType == float.class || argType == double.class) {
                sign += "_N";
            } else if (argType == boolean.class) {
                sign += "_B";
            } else if (argType == JSONObject.class) {
                sign += "_O";
            } else {
                sign += "_P";
            }
        }
        return sign;
    }

    /**
     * @param spaceNeeded
     *            The total amount of storage space, in bytes, needed by the new app
     *            cache in order not to exceed the current quota.
     * @param totalUsedQuota
     *            The total amount of storage space, in bytes, currently used by
     *            all origins in the application cache.
     * @param quotaUpdater
     *            An instance of the {@link android.webkit.WebStorage.QuotaUpdater} class.
     */
    @Override
    public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {

        // For example, 5 MB needed asks for a 10 MB quota. Values above Long.MAX_VALUE / 2 wrap to
        // a negative number.
        long newQuota = spaceNeeded * 2;

        //增大2倍
        quotaUpdater.updateQuota(newQuota);
    }

    /*
     * H5 调用native的jsapi时调用，默认返回值""空表示不调用
     *
     * @see android.webkit.WebChromeClient#onJsPrompt (android.webkit.WebView, java.lang.String, java.lang.String,
     * java.lang.String, android.webkit.JsPromptResult)
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        Logger.i(TAG, "h5调用native的onJsPrompt方法，" + " 传入的url是:" + url + " 传入的message是:" + message);
        boolean retValue = false;
        // With no object registered, the default prompt handling runs. Otherwise the prompt is
        // consumed: no dialog appears, and the page's prompt() gets callNative's result, which is
        // "".
        if (getAndroid_js() == null) {
            retValue = super.onJsPrompt(view, url, message, defaultValue, result);
        } else {
            String callValue = callNative(view, message);
            result.confirm(callValue);
            retValue = true;
        }
        return retValue;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The callback is optional. The superclass still runs either way.
        if (mCallback != null) {
            mCallback.onProgressChange(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (mCallback != null) {
            mCallback.onReceiveTitle(title);
        }
        super.onReceivedTitle(view, title);
    }

    public void setCallback(WebViewChromeCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Replaces any earlier object and rebuilds the signature map.
     */
    public void addJavascriptInterfaceSafe(Object object) {
        android_js = object;
        loadMethodsMap();
    }

    public interface WebViewChromeCallback {
        void onProgressChange(int totalProgress);

        void onReceiveTitle(String title);
    }

    public String callNative(WebView view, String url) {

        Logger.i(TAG, "callNative url: " + url);
        // On API level 10 and below, nothing is parsed or invoked.
        if (Build.VERSION.SDK_INT <= 10) {

        } else {

            String methodName = null;
            if (!url.startsWith("call://") || getAndroid_js() == null) {
                Logger.i(TAG, "no call :" + url);
            } else {
                Logger.i(TAG, "call method :" + url);

                String[] args = null;
                String[] argsType = null;// 参数类型
                Object[] argsValue = null;// 参数值
                try {
                    methodName = url.substring(url.indexOf("call://") + "call://".length(), url.indexOf("("));
                    String argsText = url.substring(url.indexOf("(") + 1, url.lastIndexOf(")"));
                    if (argsText != null && argsText.length() > 0) {
                        // 参数间隔用规定的字符串，如果参数里面有该字符串则错误
                        args = argsText.split("\"\\|\"");
                        // A single argument has both outer quotes stripped. With several, the
                        // split has already removed the inner quotes, so only the first and last
                        // need trimming.
                        if (args.length == 1) {
                            args[0] = args[0].substring(args[0].indexOf("\"") + 1, args[0].lastIndexOf("\""));
                        } else {
                            String first = args[0];
                            String last = args[args.length - 1];
                            args[0] = first.substring(first.indexOf("\"") + 1);
                            args[args.length - 1] = last.substring(0, last.lastIndexOf("\""));
                        }
                    }
                    if (null != args) {
                        argsType = new String[args.length];
                        argsValue = new Object[args.length];
                        // 参数类型数组
                        for (int i = 0; i < argsValue.length; i++) {
                            // Every argument is typed as a string, so only methods whose
                            // parameters are all String can match.
                            argsType[i] = "string";
                            try {
                                // 将参数分割字符恢复
                                argsValue[i] = args[i].replaceAll("\\|\\|", "\\|");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the name parsed but the argument parsing threw (for example, no ")"),
                // argsType is null. The bare name is then looked up, so a parameterless method can
                // still run.
                Method method = getMethod(methodName, argsType);
                Logger.i(TAG, "call method :" + methodName + ":" + method);
                if (null == method) {
                    Logger.i(TAG, "not method :" + methodName);
                } else {
                    try {
                        // 执行方法
                        method.invoke(getAndroid_js(), argsValue);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return "";
    }
}
