/*
 * Builds the parameter map for a sign-in request: device and app details, then either the caller's
 * credentials or an anonymous tourist entry. The map belongs to the instance and is kept between
 * calls, so each login overwrites entries key by key. Subclasses implement handleLoginResult,
 * which takes a success flag and a BaseResult.
 */
package com.valvozo.wentianji.auth;

import android.content.Context;

import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.sharedpreferences.DeviceTokenKeeper;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.PhoneStatus;
import com.valvozo.wentianji.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录工具类
 * 
 */
@Deprecated
public abstract class LoginHelper {
	
	public static final String TAG = "LoginUtils";
	//登录的类型
	public static final String KEY_LOGIN_TYPE = "loginType";
	public static final String TYPE_TIANJI = "tianji";
	public static final String TYPE_TOURIST = "tourist";
	
	//必传项
	public static final String KEY_LOGIN_NAME = "loginname";
	public static final String KEY_PASSWORD = "password";
	
	//服务器端所需的键
	private static final String KEY_IMEI = "imei";
	private static final String KEY_SOURCE = "source";
	private static final String KEY_VERSION = "version";
	private static final String KEY_IP = "ip";
	private static final String KEY_CMODEL = "cmodel";
	private static final String KEY_DEVICE_TOKEN = "devicetoken";
	private static final String KEY_CLIENT_FROM = "clientfrom";
	//服务器端所需的值
	private static final String VALUE_SOURCE = "2";
	
	private Map<String, String> loginParams = new HashMap<String, String>();
	private Context context;
	
	public LoginHelper(Context context){
		this.context = context;
	}
	
	public abstract void handleLoginResult(boolean loginSucceed, BaseResult baseResult);
	
	public void login(String loginType, Map<String, String> loginInfo){
		// Runs when loginInfo is given or the type is tourist; device details go in first, so for
		// a tianji login any same-named key in loginInfo replaces them. A tourist login ignores
		// loginInfo and sends empty name and password; any other type with loginInfo adds only the
		// device details.
		if(null != loginInfo || loginType.equals(TYPE_TOURIST)){
			initialLoginParams();
			if(loginType.equals(TYPE_TIANJI)){
				loginParams.putAll(loginInfo);
			}else if(loginType.equals(TYPE_TOURIST)){
				loginParams.put(KEY_LOGIN_TYPE, TYPE_TOURIST);
				loginParams.put(KEY_LOGIN_NAME, "");
				loginParams.put(KEY_PASSWORD, "");
			}
		}else{
			Logger.e(TAG, "参数错误");
		}
	}
	
	private void initialLoginParams() {
		PhoneStatus phoneStatus = new PhoneStatus(context);
		String imei = phoneStatus.getIMEI();
		// The source is always VALUE_SOURCE; the channel is read with
		// AppUtils.getApplicationMetaData under UMENG_CHANNEL.
		String source = VALUE_SOURCE;
		String version = AppUtils.getVersionName(context);
		String ip = phoneStatus.getIp();
		String cmodel = phoneStatus.getManufacturerAndModel();
		String devicetoken = DeviceTokenKeeper.getDeviceToken(context);
		String clientFrom = AppUtils.getApplicationMetaData(context, "UMENG_CHANNEL");
		
		loginParams.put(KEY_IMEI, imei);
		loginParams.put(KEY_SOURCE, source);
		loginParams.put(KEY_VERSION, version);
		loginParams.put(KEY_IP, ip);
		loginParams.put(KEY_CMODEL, cmodel);
		loginParams.put(KEY_DEVICE_TOKEN, devicetoken);
		loginParams.put(KEY_CLIENT_FROM, clientFrom);
	}
}
