/*
 * Fetches the Weibo profile of the account behind an access token and reports the outcome through
 * the abstract handleGetUserinfoResult. getUserinfo builds a users API client from the
 * SINA_APP_KEY application metadata and sends a show request with this object as the listener. The
 * SDK later calls onComplete or onWeiboException, and both lead into the abstract method, with a
 * null user whenever the outcome is a failure.
 */
package com.valvozo.wentianji.auth.sina;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.valvozo.wentianji.util.AppUtils;

/**
　　* @ClassName SinaGetUserinfoListener
　　* @Description 获取新浪微博用户信息
　　*
 */
public abstract class SinaGetUserinfoListener implements RequestListener {

	/****用户信息接口*****/
	private UsersAPI mUsersApi;

	public void getUserinfo(Context context, Oauth2AccessToken accessToken) {
		// 获取用户信息接口
		mUsersApi = new UsersAPI(context,AppUtils.getApplicationMetaData(context, "SINA_APP_KEY"), accessToken);
		// The token's uid must be a decimal number string; a null or non-numeric uid makes
		// parseLong throw before any request is sent.
		long uid = Long.parseLong(accessToken.getUid());
		// 获取其用户信息
		mUsersApi.show(uid, this);
	}
	/**
	 * 实现RequestListener接口方法<br>
	 * 只有显示用户返回
	 */
	@Override
	public void onComplete(String response) {
		User user = User.parse(response);
		if (user == null) { // 自定义错误
			handleGetUserinfoResult(false, null);
		} else {
			handleGetUserinfoResult(true, user);
		}
	}

	/**
	 * 实现RequestListener接口方法
	 *错误信息
	 */
	@Override
	public void onWeiboException(WeiboException we) {
		handleGetUserinfoResult(false, null);
	}
	
	
	/**
	　　* @Title: handleGetUserinfoResult 
	　　* @Description: 处理获取用户信息的结果 
	　　* @param succeed 
	　　* @param user 
	 */
	public abstract void handleGetUserinfoResult(boolean succeed, User user);
}
