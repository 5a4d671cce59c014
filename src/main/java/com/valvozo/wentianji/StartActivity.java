/*
 * Splash screen that decides where the app starts. onCreate starts Umeng push and registers with
 * WeChat; when an access token and a device token are both stored it opens the main screen at
 * once, otherwise it waits two seconds, saves the Umeng device token and either opens main or logs
 * in as a tourist. A successful tourist login opens the guide or main screen depending on the
 * APP_TYPE meta-data, and a failure retries once before falling back to the guide. Every delayed
 * step is a StartHandler message, and onDestroy removes them so no screen opens after the splash
 * is gone.
 */
package com.valvozo.wentianji;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.http.LoadControler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.valvozo.wentianji.bean.LoginResult;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.LoginModel;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.DeviceTokenKeeper;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.util.log.Logger;

public class StartActivity extends Activity {
	private static final String TAG = "StartActivity";
	/**
	 * When true, tourist-login errors are written to the log.
	 */
	private static final boolean DEBUG = true;
	private static final int DELAY_TIME_1000 = 1000;
	private static final int DELAY_TIME_2000 = 2000;
	/**
	 * Message codes for StartHandler; each one maps to a single step in handleMessage.
	 */
	private static final int HANDLE_GO_NAV_DELAY = 0;
	private static final int HANDLE_GO_MAIN_DELAY = 1;
	private static final int HANDLE_GO_GUIDE_DELAY = 2;
	private static final int HANDLE_CATCH_DEVICE_TOKEN_DELAY = 3;

	/**
	 * Set on the first login failure so the retry happens only once.
	 */
	private boolean retry = false;
	/**
	 * Created along with the activity on the main thread, so its messages are handled there too.
	 */
	private Handler mHandler = new StartHandler();
	private LoadControlerCache mLoadControlerCache;

	private class StartHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_GO_NAV_DELAY:
				goNavigation();
				break;

			case HANDLE_GO_MAIN_DELAY:
				goMain();
				break;
			case HANDLE_GO_GUIDE_DELAY:
				goGuide();
				break;
			case HANDLE_CATCH_DEVICE_TOKEN_DELAY:
				// 从UMeng取得device token并保存到本地，再检查token是否为空，token为空需要游客登录
				String deviceToken = UmengRegistrar.getRegistrationId(StartActivity.this);

				// Only a non-empty token is saved, but the value is logged either way.
				if (!TextUtils.isEmpty(deviceToken)) {
					DeviceTokenKeeper.writeDeviceToken(StartActivity.this, deviceToken);
				}
				Logger.e(TAG, "UMeng deviceToken = " + deviceToken);

				// A stored access token skips the login and opens the main screen after one
				// second.
				if (AccessTokenKeeper.getAccessToken(StartActivity.this) == null) {
					Logger.e(TAG, "===== token null! =====");
					touristLogin();
				} else {
					Logger.d(TAG, "===== token got by logging! =====");
					mHandler.sendEmptyMessageDelayed(HANDLE_GO_MAIN_DELAY, DELAY_TIME_1000);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		mLoadControlerCache = new LoadControlerCache();
		startUmengPush();
		registerToWX();
		// If either token is missing, the delayed token check runs; it saves the device token and
		// logs in only when the access token is missing.
		if (AccessTokenKeeper.getAccessToken(this) == null || StringUtils.emptyCheck(DeviceTokenKeeper.getDeviceToken(this))) {
			mHandler.sendEmptyMessageDelayed(HANDLE_CATCH_DEVICE_TOKEN_DELAY, DELAY_TIME_2000);
		} else {
			// With both tokens present the app goes straight to main, which also finishes this
			// activity.
			goMain();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mLoadControlerCache != null) {
			mLoadControlerCache.clear();
		}
		// Removing all four message codes stops a delayed step from starting another screen after
		// this one is destroyed.
		mHandler.removeMessages(HANDLE_CATCH_DEVICE_TOKEN_DELAY);
		mHandler.removeMessages(HANDLE_GO_GUIDE_DELAY);
		mHandler.removeMessages(HANDLE_GO_MAIN_DELAY);
		mHandler.removeMessages(HANDLE_GO_NAV_DELAY);
		super.onDestroy();
	}

	private void registerToWX() {

		// The same "WX_APP_KEY" meta-data value is used to create the API object and to register
		// it.
		IWXAPI api = WXAPIFactory.createWXAPI(this, AppUtils.getApplicationMetaData(this, "WX_APP_KEY"));
		api.registerApp(AppUtils.getApplicationMetaData(this, "WX_APP_KEY"));
	}

	private void startUmengPush() {
		// Push is enabled and onAppStart called each time the splash is created.
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		mPushAgent.onAppStart();
	}

	/**
	 * 游客登陆
	 */
	private void touristLogin() {
		// Uses the application context for the request; the result comes back through
		// LoginCallback.
		LoadControler controler = LoginModel.getInstance().touristLogin(getApplicationContext(), new LoginModel.LoginCallback() {

			@Override
			public void onSuccess(LoginResult result, int actionId) {
				Logger.i(TAG, ">>>>>>>>>>>>>>login success:" + result.toString());
				String appType = AppUtils.getApplicationMetaData(StartActivity.this, "APP_TYPE");
				// Only an APP_TYPE of exactly "0" leads to the guide; any other value, or none,
				// leads to main.
				if("0".equals(appType)){
					mHandler.sendEmptyMessageDelayed(HANDLE_GO_GUIDE_DELAY, DELAY_TIME_1000);
				}else{
					mHandler.sendEmptyMessageDelayed(HANDLE_GO_MAIN_DELAY, DELAY_TIME_1000);
				}
				mLoadControlerCache.removeRequest(actionId + "");
			}

			@Override
			public void onError(String msg, String status, int actionId) {
				// The failed request leaves the cache before the retry is pushed under the same key.
				mLoadControlerCache.removeRequest(actionId + "");
                // Retries once; the guide follows when the retry fails too.
                if ( !retry ) {
                    retry = true;
                    touristLogin();
                }else {
                   MessageUtils.showSimpleMessage(StartActivity.this, R.string.login_error);
                   mHandler.sendEmptyMessageDelayed(HANDLE_GO_GUIDE_DELAY, DELAY_TIME_1000);
                }
				if (DEBUG) {
					Logger.i(TAG, ">>>>>>>>>>>>>>login error:" + "msg=" + msg + "	status=" + status + "	actionid=" + actionId);
				}
			}
		});
		// Cached under the login action id so that onDestroy's clear() covers it; a retry pushes
		// its own request the same way.
		mLoadControlerCache.pushRequest(TianjiURLCreator.ACTION_LOGIN + "", controler);
	}

	/**
	 * Each go method clears activities above its target and finishes the splash so it is not left
	 * in the back stack.
	 */
	public void goMain() {
		Intent intent = new Intent(this, MainActivity.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	public void goGuide() {
		Intent intent = new Intent(this, GuideActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	public void goNavigation() {
		Intent intent = new Intent(this, NavigationActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
