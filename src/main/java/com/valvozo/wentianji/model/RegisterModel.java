/*
 * Provides one shared instance that sends three account requests: fetching a verification code,
 * quick registration and password recovery. Each method checks connectivity first; when offline it
 * reports the network-disconnect string with STATUS_501 straight to the callback and returns null,
 * otherwise it posts to a URL from TianjiURLCreator and returns the RequestManager's
 * LoadControler. A parsed status equal to the string "true" goes to onSuccess, any other status
 * goes to onError with the server message, and transport failures become STATUS_500. Each method
 * uses one fixed action id (9, 10 or 11) on both the offline path and the request.
 */
package com.valvozo.wentianji.model;

import android.content.Context;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.VcodeResult;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class RegisterModel extends BaseModel {

	private static final boolean DEBUG = true;
	private static final String TAG = "RegisterModel";
	
	/**
	 * Values for the type field that getVCode sends under KEY_VCODE_TYPE.
	 */
	public static final String VCODE_TYPE_REGISTER = "register";
	public static final String VCODE_TYPE_REPW = "repw";

	//	快速注册
	public static final String KEY_LOGIN_NAME = "loginName";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_USER_NAME = "username";
	public static final String KEY_IMEI = "imei";
	public static final String KEY_IMAGE = "image";
	public static final String KEY_APP_TYPE = "appType";
	
	//	修改密码
	public static final String KEY_NEW_PASS = "newPass";
	public static final String KEY_VCODE = "vCode";
	public static final String KEY_VTOKEN = "vToken";
	/**
	 * getVCode sends this key together with KEY_LOGIN_NAME, which carries the phone number.
	 */
	public static final String KEY_VCODE_TYPE = "type";
	
	/**
	 * Created on the first getInstance call and returned by every later call; the field is public
	 * and not final.
	 */
	public static RegisterModel mRegisterModel = null;
	
	private RegisterModel(){
		
	}
	
	public static RegisterModel getInstance(){
		if(mRegisterModel == null){
			mRegisterModel = new RegisterModel();
		}
		return mRegisterModel;
	}
	
	/**
	 * 
	* @Title: findPassword 
	* @Description: 找回密码
	* @param context
	* @param params
	* @param callback
	* @return LoadControler
	 */
	public LoadControler findPassword(final Context context, Map<String, String> params, final RegisterCallback callback){
		// Stays null on the offline path, so callers must accept a null LoadControler.
		LoadControler control = null;
		if(!isConnected(context)){
			if(callback!=null){
				// Action id 11 is the same id passed to post below, so the callback sees one id
				// for this request whether or not it was sent.
				callback.onError(context.getResources().getString(R.string.network_disconnect), STATUS_501, 11);
			}
		}else {
			String url = TianjiURLCreator.findPasswordURL();
			printURL(url, params);
			control = RequestManager.getInstance().post(url, params, null, new RequestManager.RequestListener() {
				
				@Override
				public void onSuccess(byte[] response, Map<String, String> headers, String url, int actionId) {
					// parseData turns the raw bytes into a BaseResult and is given the callback
					// and id; when it returns null, this listener reports nothing further.
					BaseResult result = parseData(context, response, BaseResult.class, callback, actionId);
					if(result!=null){
						// The status is compared as text, so a null status or "false" both go to
						// onError with the server's own status string.
						if("true".equals(result.getStatus())){
							if(callback != null){
								callback.onSuccess(result, actionId);
							}
						}else {
//							请求失败
							Logger.e(TAG, result.toString());
							if(callback!=null){
								callback.onError(result.getMessage(), result.getStatus(), actionId);
							}
						}
					}
				}
				
				@Override
				public void onRequest() {
					
				}
				
				@Override
				public void onError(String errorMsg, String url, int actionId) {
					Logger.e(TAG, "[url]:"+url + ">>>>>>[errorMsg:]" +errorMsg);
					if(callback!=null){
						// Every transport failure is reported as STATUS_500 whatever its cause,
						// keeping the library's message after logging it with the URL.
						callback.onError(errorMsg, STATUS_500, actionId);
					}
				}
			}, 11);
		}
		return control;
	}
	
	/**
	 * 
	* @Title: regist 
	* @Description: 快速注册
	* @param context
	* @param params
	* @param callback
	* @return LoadControler
	 */
	public LoadControler regist(final Context context, Map<String, String> params, final RegisterCallback callback){
		LoadControler control = null;
		if(!isConnected(context)){
			if(callback!=null){
				// Action id 10 matches the id passed to post for registration.
				callback.onError(context.getResources().getString(R.string.network_disconnect), STATUS_501, 10);
			}
		}else {
			String url = TianjiURLCreator.registerV3p1URL();
			printURL(url, params);
			// The caller's map is posted unchanged.
			control = RequestManager.getInstance().post(url, params, null, new RequestManager.RequestListener() {
				
				@Override
				public void onSuccess(byte[] response, Map<String, String> headers, String url, int actionId) {
					BaseResult result = parseData(context, response, BaseResult.class, callback, actionId);
					if(result!=null){
						if("true".equals(result.getStatus())){
							if(callback != null){
								callback.onSuccess(result, actionId);
							}
						}else {
//							注册失败
							Logger.e(TAG, result.toString());
							if(callback!=null){
								callback.onError(result.getMessage(), result.getStatus(), actionId);
							}
						}
					}
				}
				
				@Override
				public void onRequest() {
					
				}
				
				@Override
				public void onError(String errorMsg, String url, int actionId) {
					Logger.e(TAG, "[url]:"+url + ">>>>>>[errorMsg:]" +errorMsg);
					if(callback!=null){
						callback.onError(errorMsg, STATUS_500, actionId);
					}
				}
			}, 10);
		}
		return control;
	}

	/**
	 * Unlike the other two methods, the form is built here from the arguments: for example type
	 * VCODE_TYPE_REGISTER yields {loginName=phone, type=register}.
	 */
	public LoadControler getVCode(final Context context, String phone, String type, final RegisterCallback callback){
		LoadControler control = null;
		if(!isConnected(context)){
			if(callback!=null){
				callback.onError(context.getResources().getString(R.string.network_disconnect), STATUS_501, 9);
			}
		}else {
			String url = TianjiURLCreator.getVcodeURL();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(KEY_LOGIN_NAME, phone);
			params.put(KEY_VCODE_TYPE, type);
			control = RequestManager.getInstance().post(url, params, null, new RequestManager.RequestListener() {
				
				@Override
				public void onSuccess(byte[] response, Map<String, String> headers, String url, int actionId) {
					// Parsed as VcodeResult but handed to onSuccess as a BaseResult, so callers
					// must cast to read its extra fields.
					VcodeResult result = parseData(context, response, VcodeResult.class, callback, actionId);
					if(result!=null){
						if("true".equals(result.getStatus())){
							if(callback != null){
								callback.onSuccess(result, actionId);
							}
						}else {
//							获取验证码失败
							Logger.e(TAG, result.toString());
							if(callback!=null){
								callback.onError(result.getMessage(), result.getStatus(), actionId);
							}
						}
					}
				}
				
				@Override
				public void onRequest() {
					
				}
				
				@Override
				public void onError(String errorMsg, String url, int actionId) {
					Logger.e(TAG, "[url]:"+url + ">>>>>>[errorMsg:]" +errorMsg);
					if(callback!=null){
						callback.onError(errorMsg, STATUS_500, actionId);
					}
				}
			}, 9);
		}
		return control;
	
	}
	/**
	 * 注册、找回密码及验证码请求回调
	 *
	 */
	public interface RegisterCallback extends ErrorCallback {
		/**
		 * Receives the parsed result on success; failures arrive through the inherited
		 * ErrorCallback methods.
		 */
		void onSuccess(BaseResult result, int actionId);
	}
}
