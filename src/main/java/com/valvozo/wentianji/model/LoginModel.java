/*
 * Sends login requests for four login types (tourist, account, sina, weixin) and saves the session
 * that comes back. Each public login variant fills a map of string parameters and passes it, with
 * a URL, to login. login checks connectivity, posts the map through RequestManager and parses the
 * reply into a LoginResult. When the reply's status is "true", saveAccessToken stores an
 * AccessToken built from the reply and from the same parameter map, and only then is the caller's
 * onSuccess invoked. A single lazily created instance is shared through getInstance.
 */
package com.valvozo.wentianji.model;

import android.content.Context;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.models.User;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.LoginResult;
import com.valvozo.wentianji.bean.WXAccessToken;
import com.valvozo.wentianji.bean.WXUserinfo;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.DeviceTokenKeeper;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.PhoneStatus;
import com.valvozo.wentianji.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class LoginModel extends BaseModel {
	public static final boolean DEBUG = true;
    private static final String TAG = "LoginModel";
    public static final String LOGGED_IN = "loggedIn";
    public static final String TJ_ID = "tjId";
    public static final String UID = "uid";
    public static final String TOKEN = "token";
    public static final String KEY_PTOKEN = "ptoken";
    public static final String PUID = "puid";
    public static final String KEY_PNAME = "pname";
    public static final String KEY_HEAD_URL = "pheadUrl";
    public static final String KEY_EXPIRED = "pexpired";
    public static final String LOGIN_TYPE_TIANJI = "tianji";
    public static final String LOGIN_TYPE_SINA = "sina";
    public static final String LOGIN_TYPE_WEIXIN = "weixin";
    public static final String LOGIN_TYPE_TOURIST = "tourist";
    public static final String LOGIN_TYPE = "loginType";
    public static final String LOGIN_NAME = "loginname";
    public static final String PASSWORD = "password";
    public static final String IMEI = "imei";
    public static final String IS_IMEI = "isIMEI";
    public static final String USER_NAME = "username";
    public static final String SOURCE = "source";
    public static final String VALUE_SOURCE = "2";
    public static final String VERSION = "version";
    public static final String IP = "ip";
    public static final String CMODEL = "cmodel";
    public static final String DEVICE_TOKEN = "devicetoken";
    public static final String VALUE_DEVICE_TOKEN = "";
    public static final String CLIENT_FROM = "clientfrom";
    /**
     * Holds the same key text as CLIENT_FROM, so the channel value reaches the server under one
     * parameter name whichever constant a method uses.
     */
    public static final String KEY_CLIENTFROM = "clientfrom";
    public static final String APP_TYPE = "appType";

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    public static LoginModel mLoginModel = null;

    private LoginModel() {
    }

    public static LoginModel getInstance() {
        if (mLoginModel == null) {
            mLoginModel = new LoginModel();
        }
        return mLoginModel;
    }

    /**
     * Sends empty login name and password, so the server has only the device data in the map, such
     * as IMEI, model, IP and device token, to go on.
     */
    public LoadControler touristLogin(final Context context, final LoginCallback callback) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put(LOGIN_NAME, "");
        params.put(LOGIN_TYPE, LOGIN_TYPE_TOURIST);
        params.put(PASSWORD, "");
        params.put(IMEI, AppUtils.getImei(context));
        params.put(SOURCE, VALUE_SOURCE);
        params.put(VERSION, AppUtils.getVersionName(context));
        params.put(IP, AppUtils.getPhoneIp(context));
        params.put(CMODEL, AppUtils.getPhoneModel());
        params.put(DEVICE_TOKEN, DeviceTokenKeeper.getDeviceToken(context));
        params.put(CLIENT_FROM, AppUtils.getApplicationMetaData(context, "UMENG_CHANNEL"));
        params.put(APP_TYPE, AppUtils.getApplicationMetaData(context, "APP_TYPE"));
        // Tourist and account logins share loginURL, while the two third-party logins post to
        // pLoginURL instead.
        String url = TianjiURLCreator.loginURL();

        return login(context, url, params, callback);
    }

    /**
     * The name and password go into the map exactly as given, with no checks here.
     */
    public LoadControler tianjiLogin(final Context context, String loginname, String password, final LoginCallback callback) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put(LOGIN_TYPE, LOGIN_TYPE_TIANJI);
        params.put(LOGIN_NAME, loginname);
        params.put(PASSWORD, password);
        params.put(IMEI, AppUtils.getImei(context));
        params.put(SOURCE, VALUE_SOURCE);
        params.put(VERSION, AppUtils.getVersionName(context));
        params.put(IP, AppUtils.getPhoneIp(context));
        params.put(CMODEL, AppUtils.getPhoneModel());
        params.put(DEVICE_TOKEN, DeviceTokenKeeper.getDeviceToken(context));
        params.put(CLIENT_FROM, AppUtils.getApplicationMetaData(context, "UMENG_CHANNEL"));
        params.put(APP_TYPE, AppUtils.getApplicationMetaData(context, "APP_TYPE"));
        String url = TianjiURLCreator.loginURL();

        return login(context, url, params, callback);
    }

    public LoadControler loginByWeibo(final Context context, final User user, final Oauth2AccessToken token, final LoginCallback callback) {

        // Missing input returns null without calling the callback, so a caller gets neither a
        // controller nor an error message.
        if (user == null || token == null) {
            return null;
        }

        PhoneStatus status = new PhoneStatus(context);
        // The model string comes from PhoneStatus here, while the tourist and account logins use
        // AppUtils.getPhoneModel.
        String cmodel = status.getManufacturerAndModel();
        String clientFrom = AppUtils.getApplicationMetaData(context, "UMENG_CHANNEL");

        Map<String, String> loginParams = new HashMap<String, String>();
        loginParams.put(LOGIN_TYPE, LOGIN_TYPE_SINA);
        loginParams.put(PUID, user.idstr);
        loginParams.put(KEY_PNAME, user.name);
        loginParams.put(KEY_PTOKEN, token.getToken());
        loginParams.put(KEY_HEAD_URL, user.avatar_hd);
        loginParams.put(KEY_EXPIRED, " ");
        loginParams.put(SOURCE, VALUE_SOURCE);
        loginParams.put(VERSION, AppUtils.getVersionName(context));
        loginParams.put(CMODEL, cmodel);
        // The device token is sent under the "token" key here, not "devicetoken" as in the other
        // three login methods.
        loginParams.put(TOKEN, DeviceTokenKeeper.getDeviceToken(context));
        loginParams.put(KEY_CLIENTFROM, clientFrom);
        loginParams.put(APP_TYPE, AppUtils.getApplicationMetaData(context, "APP_TYPE"));

        String url = TianjiURLCreator.pLoginURL();
        return login(context, url, loginParams, callback);
    }

    /**
     * 微信登录
     */
    public LoadControler loginByWX(final Context context, final WXUserinfo userinfo, 
    		final WXAccessToken token, final LoginCallback callback) {
    	
    	if (userinfo == null || token == null) {
            return null;
        }
    	
    	PhoneStatus status = new PhoneStatus(context);
        String cmodel = status.getManufacturerAndModel();
        String clientFrom = AppUtils.getApplicationMetaData(context, "UMENG_CHANNEL");
    	
    	Map<String, String> loginParams = new HashMap<String, String>();
        loginParams.put(LOGIN_TYPE, LOGIN_TYPE_WEIXIN);
        // The unionid, not an openid, is sent as the third-party user id.
        loginParams.put(PUID, userinfo.getUnionid());
        loginParams.put(KEY_PNAME, userinfo.getNickname());
        loginParams.put(KEY_PTOKEN, token.getAccess_token());
        loginParams.put(KEY_HEAD_URL, userinfo.getHeadimgurl());
        loginParams.put(KEY_EXPIRED, " ");
        loginParams.put(SOURCE, VALUE_SOURCE);
        loginParams.put(VERSION, AppUtils.getVersionName(context));
        loginParams.put(CMODEL, cmodel);
        loginParams.put(DEVICE_TOKEN, "");
        loginParams.put(KEY_CLIENTFROM, clientFrom);
        loginParams.put(APP_TYPE, AppUtils.getApplicationMetaData(context, "APP_TYPE"));
        
        String url = TianjiURLCreator.pLoginURL();
        return login(context, url, loginParams, callback);
    }

    /**
     * Shared by every login variant and usable with any URL and map. When offline it reports
     * STATUS_501 with action id 0 and returns null without posting. Otherwise it returns the
     * controller for a POST made with action id 0.
     */
    public LoadControler login(final Context context, String url, final Map<String, String> loginParams, final LoginCallback callback) {
        LoadControler controler = null;

        if (!isConnected(context)) {
            String msg = context.getResources().getString(R.string.network_disconnect);
            callback.onError(msg, STATUS_501, 0);
            return controler;
        }

        printURL(url, loginParams);

        controler = RequestManager.getInstance().post(url, loginParams, null, new RequestManager.RequestListener() {
            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId) {
                // A null result ends handling here, with neither callback method called from this
                // listener.
                LoginResult result = parseData(context, data, LoginResult.class, callback, actionId);
                if (result != null) {
                    // The status is compared as text, so anything other than "true", null
                    // included, takes the error path with the server's message and status.
                    if ("true".equals(result.getStatus())) {
                        // The token is stored before onSuccess runs, so code in the callback can
                        // already read the new session.
                        saveAccessToken(result, loginParams, context);

                        callback.onSuccess(result, actionId);
                    } else {
                        Logger.e(TAG, result.toString());
                        if (callback != null){
                            callback.onError(result.getMessage(), result.getStatus(), actionId);
                        }
                    }
                }
            }

            @Override
            public void onError(String errorMsg, String url, int actionId) {
                Logger.e(TAG, "[url]:" + url + ">>>>>>[errorMsg:]" + errorMsg);
                if (callback != null) {
                    // Transport failures are reported with STATUS_500 and the network layer's own
                    // message.
                    callback.onError(errorMsg, STATUS_500, actionId);
                }
            }
        }, 0);

        return controler;
    }

    /**
     * Builds the session from both the request map and the reply. The login name comes from the
     * map, so for sina and weixin logins, which put no LOGIN_NAME, it is null.
     */
    private void saveAccessToken(LoginResult result, Map<String, String> loginParams, Context context) {
        AccessToken aToken = new AccessToken();
        aToken.setLoginname(loginParams.get(LOGIN_NAME));

        String type = loginParams.get(LOGIN_TYPE);
        // Third-party logins keep the nickname that was sent, while tourist and account logins
        // take the user name the server returned.
        if(LOGIN_TYPE_WEIXIN.equals(type) || LOGIN_TYPE_SINA.equals(type)) {
        	aToken.setNickname(loginParams.get(KEY_PNAME));
        } else {
        	//字天机登录时设置头像地址为空，避免其他登录类型（sina、weixin）设置了头像地址，而返回了登录失败导致缓存错误
        	AccessTokenKeeper.writeHeadUrl(context, "");
        	aToken.setNickname(result.getUserName());
        }
        
        // The two flags come from one reply field. For example, isIMEI "true" gives loggedIn false
        // and imei true, "false" gives loggedIn true and imei false, and any other value, null
        // included, leaves both false.
        aToken.setLoggedIn("false".equals(result.getIsIMEI()));
        aToken.setImei("true".equals(result.getIsIMEI()));
        aToken.setTjId(result.getTjId());
        aToken.setToken(result.getToken());
        aToken.setUid(result.getUid());
        // The login type is read back from the request map, so it matches whichever variant built
        // the map.
        aToken.setLogintype(type);

        AccessTokenKeeper.writeAccessToken(context, aToken);
    }

    /**
     * onSuccess is called only after the token has been written, and every failure goes through
     * the inherited onError with a message, a status and an action id.
     */
    public interface LoginCallback extends ErrorCallback {
        public void onSuccess(LoginResult result, int actionId);
    }
}
