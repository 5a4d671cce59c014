/*
 * Runs a Weibo sign-in in three steps: web authorization, a user-info request with the granted
 * token, then a login to the app's server through LoginModel. Failure or cancellation at each step
 * is reported as a RESULT_ code to an optional OnLoginListener, while a successful server login
 * stores the avatar URL and posts a third-party login event instead. The context must be an
 * Activity, since the SSO handler is built from it.
 */
package com.valvozo.wentianji.auth;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.openapi.models.User;
import com.valvozo.wentianji.auth.sina.MWeiboAuthListener;
import com.valvozo.wentianji.auth.sina.SinaGetUserinfoListener;
import com.valvozo.wentianji.bean.LoginResult;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.LoginModel;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.EventBusUtils;

public class WeiboLoginTool {
	
	public static final int RESULT_AUTH_SUCCEED = 0;
	public static final int RESULT_AUTH_FAIL = 1;
	public static final int RESULT_AUTH_CANCEL = 2;
	public static final int RESULT_GET_USERINFO_SUCCEED = 3;
	public static final int RESULT_GET_USERINFO_FAIL = 4;
	public static final int RESULT_LOGIN_SUCCEED = 5;
	public static final int RESULT_LOGIN_FAIL = 6;
	
	private Context context;
	private SsoHandler mSsoHandler;
	/**
	 * The HD avatar URL from the user info, written by the server login's success handler when not
	 * empty.
	 */
	private String headUrl;
	
	private OnLoginListener onLoginListener;
	
	public WeiboLoginTool(Context context){
		this.context = context;
	}
	
	public void loginByWeibo(){
		// App key read under SINA_APP_KEY, redirect URL from TianjiURLCreator, and the permission
		// scopes as one comma-separated string.
		AuthInfo authInfo = new AuthInfo(context, AppUtils.getApplicationMetaData(context, "SINA_APP_KEY"),
				TianjiURLCreator.getWeiboRedirectUrl(),
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler((Activity) context, authInfo);
		mSsoHandler.authorizeWeb(new MWeiboAuthListener(context) {

			@Override
			public void handleAuthResult(int authResult, Oauth2AccessToken accessToken) {
				WeiboLoginTool.this.handleAuthResult(authResult, accessToken);
			}
		});
	}
	
	/**
	 * These codes are the auth listener's AUTH_ constants, not the RESULT_ constants, whose numbers
	 * differ. AUTH_OK goes on to fetch user info, AUTH_CANCEL is reported as RESULT_AUTH_CANCEL,
	 * AUTH_FAIL as RESULT_AUTH_FAIL, and any other code is ignored.
	 */
	private void handleAuthResult(int authResult, Oauth2AccessToken accessToken) {
		switch (authResult) {
		case MWeiboAuthListener.AUTH_OK:
			getUserinfo(accessToken);
			break;
		case MWeiboAuthListener.AUTH_CANCEL:
			onLogin(RESULT_AUTH_CANCEL);
			break;
		case MWeiboAuthListener.AUTH_FAIL:
			onLogin(RESULT_AUTH_FAIL);
			break;
		default:
			break;
		}
	}
	
	private void getUserinfo(final Oauth2AccessToken accessToken) {
		SinaGetUserinfoListener getUserinfoListener = new SinaGetUserinfoListener() {

			@Override
			public void handleGetUserinfoResult(boolean getUserinfoSucceed, User user) {
				if (getUserinfoSucceed) {
					login(user, accessToken);
					headUrl = user.avatar_hd;
				} else {
					onLogin(RESULT_GET_USERINFO_FAIL);
				}
			}
		};

		// The listener's handleGetUserinfoResult runs once the request answers, continuing the
		// chain.
		getUserinfoListener.getUserinfo(context, accessToken);
	}
	
	private void login(User user, final Oauth2AccessToken accessToken) {
		// A server error is reported as RESULT_LOGIN_FAIL; success makes no onLogin call, only the
		// head URL write and the "sina" event.
		LoginModel.getInstance().loginByWeibo(context.getApplicationContext(), user, accessToken, new LoginModel.LoginCallback() {

			@Override
			public void onError(String errorMsg, String errorCode, int actionId) {
				onLogin(RESULT_LOGIN_FAIL);
			}

			@Override
			public void onSuccess(LoginResult loginResult, int actionId) {
				if (!TextUtils.isEmpty(headUrl)) {
					AccessTokenKeeper.writeHeadUrl(context, headUrl);
				}
				EventBusUtils.postThirdLoginSucceed("sina");
			}
		});
	}

	/**
	 * 接口回调
	 */
	public interface OnLoginListener {
		void onLogin(int result);
	}

	private void onLogin(int result) {
		// Results raised while no listener is set are dropped, so set one before loginByWeibo to
		// hear every outcome.
		if (onLoginListener != null) {
			onLoginListener.onLogin(result);
		}
	}
	
	/**
	 * 登录结果回调的登录监听接口
	 * 
	 * @param listener
	 */
	public void setOnLoginListener(OnLoginListener listener) {
		onLoginListener = listener;
	}

}
