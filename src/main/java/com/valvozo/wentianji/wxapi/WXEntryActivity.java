/*
 * Handles the WeChat SDK callback that returns to the app after a login authorization or a share.
 * For a successful authorization, the returned code goes through a chain of callbacks: exchange it
 * for an access token, fetch the user's profile, then log in through LoginModel. On success it
 * saves the avatar URL, posts a third-party-login event and closes. Any other outcome goes
 * straight to goBack, which closes the screen and shows a failure toast only for login failures.
 * The flags isAuth, isCreated and shouldBack exist because onResp may run inside onCreate's
 * handleIntent call, before onCreate has finished.
 */
package com.valvozo.wentianji.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.LoginResult;
import com.valvozo.wentianji.bean.WXAccessToken;
import com.valvozo.wentianji.bean.WXUserinfo;
import com.valvozo.wentianji.model.LoginModel;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.task.WXGetTokenTask;
import com.valvozo.wentianji.task.WXGetUserinfoTask;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.EventBusUtils;
import com.valvozo.wentianji.util.MessageUtils;

import java.util.Iterator;
import java.util.Map;

/**
 * 微信登录确认和分享后的返回界面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private TextView tvMsg;
	private IWXAPI api;
	private ProgressDialog progressDialog;

	private String headUrl;

	/**
	 * Outcome codes passed to goBack. Only the four login-failure codes produce a toast; cancels,
	 * share outcomes and LOGIN_OK close silently.
	 */
	private static final int AUTH_FAIL = 1;
	private static final int AUTH_CANCEL = 2;
	private static final int GET_TOKEN_FAIL = 4;
	private static final int GET_USERINFO_FAIL = 6;
	private static final int LOGIN_OK = 7;
	private static final int LOGIN_FAIL = 8;
	private static final int SHARE_OK = 9;
	private static final int SHARE_FAIL = 10;
	private static final int SHARE_CANCEL = 11;
	/**
	 * Set by onResp. It is read by onCreate after handleIntent returns, so the progress dialog
	 * appears only for login authorizations, not shares.
	 */
	private boolean isAuth;
	private boolean isCreated = false;
	/**
	 * Set by goBack. If goBack runs before onCreate completes, onCreate sees this flag and calls
	 * finish itself.
	 */
	private boolean shouldBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx);

		String key = AppUtils.getApplicationMetaData(this, "WX_APP_KEY");
		api = WXAPIFactory.createWXAPI(this, key, false);
		// May deliver the response to onResp right away, which sets isAuth and possibly shouldBack
		// before the lines below read them.
		api.handleIntent(getIntent(), this);
		if (isAuth) {
			tvMsg = (TextView) findViewById(R.id.tv_msg);
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.tip_logining));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
		isCreated = true;

		// Covers the case where goBack already ran during handleIntent: isCreated was still false
		// then, so finishing was left to this line.
		if (shouldBack && !isFinishing()) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// Auth responses are SendAuth.Resp. Any other response type is handled as a share result.
		isAuth = resp instanceof SendAuth.Resp;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (isAuth) {
				SendAuth.Resp sendResp = (SendAuth.Resp) resp;
				String code = sendResp.code;
				// The code is only an intermediate credential; it starts the token, user info and
				// login chain.
				getWXToken(code);
			} else {
				goBack(SHARE_OK);
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			if (isAuth) {
				goBack(AUTH_CANCEL);
			} else {
				goBack(SHARE_CANCEL);
			}
			break;
		default:
			if (isAuth) {
				goBack(AUTH_FAIL);
			} else {
				goBack(SHARE_FAIL);
			}
			break;
		}
	}

	/**
	 * 获取微信tocken
	 */
	private void getWXToken(String code) {
		new WXGetTokenTask() {

			@Override
			public void handleGetAccessTokenResult(boolean getAccessTokenSucceed,
					final WXAccessToken token) {
				if (getAccessTokenSucceed) {
					// The token is passed on so login can send it together with the user info.
					getWXUserinfo(token);
				} else {
					goBack(GET_TOKEN_FAIL);
				}
			}

		}.get(code, this);
	}

	/**
	 * 获取微信用户信息
	 */
	private void getWXUserinfo(final WXAccessToken token) {
		new WXGetUserinfoTask(this) {

			@Override
			public void handleGetUserResult(boolean getUserinfoSucceed, WXUserinfo userinfo) {
				if (getUserinfoSucceed) {
					login(token, userinfo);
					// Kept in a field because handleWXLoginResult, which runs later from the login
					// callback, persists it.
					headUrl = userinfo.getHeadimgurl();
				} else {
					goBack(GET_USERINFO_FAIL);
				}
			}

		}.get(token);
	}

	private void login(final WXAccessToken token, WXUserinfo userinfo) {
		LoginModel.getInstance().loginByWX(getApplicationContext(), userinfo, token,
				new LoginModel.LoginCallback() {

					@Override
					public void onSuccess(LoginResult result, int actionId) {
						handleWXLoginResult(result);
					}

					@Override
					public void onError(String msg, String code, int actionId) {
						goBack(LOGIN_FAIL);
					}
				});
	}

	/**
	 * 处理微信用户登录结果
	 */
	private void handleWXLoginResult(BaseResult result) {
		// The dialog is dismissed here before the head URL is saved and the event posted; goBack
		// checks again, so dismissing twice is avoided.
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (!TextUtils.isEmpty(headUrl)) {
			AccessTokenKeeper.writeHeadUrl(WXEntryActivity.this, headUrl);
		}
		// "weixin" identifies the login source to subscribers of the event.
		EventBusUtils.postThirdLoginSucceed("weixin");
		goBack(LOGIN_OK);
	}

	
	
	private void goBack(int result) {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		switch (result) {
		case AUTH_FAIL:
		case GET_TOKEN_FAIL:
		case GET_USERINFO_FAIL:
		case LOGIN_FAIL:
			MessageUtils.showSimpleMessage(WXEntryActivity.this, R.string.login_failed);
			break;
		}
		shouldBack = true;
		// Finishing is deferred when onCreate has not completed; onCreate then finishes using
		// shouldBack.
		if (isCreated && !isFinishing()) {
			finish();
		}
	}

	@SuppressWarnings("unused")
	private void showLogininfo(boolean getDataSucceed, BaseResult result, Map<String, String> params) {	
		tvMsg.setVisibility(View.VISIBLE);
		StringBuffer builder = new StringBuffer();
		Iterator<String> keyIterator = params.keySet().iterator();
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			builder.append(key + " = " + params.get(key) + "\n");
		}
		if (getDataSucceed) {
			LoginResult loginResult = (LoginResult) result;
			String username = "username = " + loginResult.getUserName() + "\n";
			String token = "token = " + loginResult.getToken() + "\n";
			String tjId = "tjId = " + loginResult.getTjId() + "\n";
			builder.append("\n\n" + username).append(token).append(tjId);
		}
		tvMsg.setText(builder.toString());
	}

}
