/*
 * Runs the login screen. It checks a phone number and password, then sends the password's MD5
 * digest through LoginModel; Wechat and Weibo sign-in are offered as other routes. The password
 * login's request controller is kept in mLoadControlerCache so onDestroy can clear whatever is
 * still stored. A successful password login hands RESULT_OK back to the caller and closes the
 * screen. Third-party success arrives as a "thirdLoginSucceed" EventBus event on the main thread;
 * the bus is registered in onCreate and unregistered in onDestroy.
 */
package com.valvozo.wentianji;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.auth.WechatLoginTool;
import com.valvozo.wentianji.auth.WeiboLoginTool;
import com.valvozo.wentianji.bean.LoginResult;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.LoginModel;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.PageCode;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.util.MD5;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.util.log.Logger;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 登陆页
 */
public class LoginActivity extends Activity implements View.OnFocusChangeListener,
		View.OnClickListener {
	protected static final boolean DEBUG = true;
	public static final String TAG = "LoginActivity";
	/** 请求控制器,请求缓存 */
	protected LoadControlerCache mLoadControlerCache;
	/** 顶部：标题栏 */
	private ViewGroup rlBack;
	private TextView tvTitle;
	private EditText etPhoneNum;
	private EditText etPassword;
	private View vDividerPhoneNum;
	private View vDividerPassword;
	/** 登录按钮 */
	private Button btSubmit;
	// 忘记密码
	private TextView tvFindPassword;
	// 去注册
	private TextView tvRegister;
	private ImageView ivLoginWechat;
	private ImageView ivLoginWeibo;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, and the theme is set before
		// super.onCreate so the window is built with it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initTheme();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		EventBus.getDefault().register(this);
		initialView();
		// The cache is created last, but requests only start from clicks, so it exists before any
		// request is pushed.
		mLoadControlerCache = new LoadControlerCache();
	}

	/**
	 * Chooses the night or day theme from the stored user setting; it has to run before the
	 * content view is inflated.
	 */
	private void initTheme() {
		boolean isNightMode = UserSettingKeeper.getNightMode(this);
		if (isNightMode) {
			setTheme(R.style.NightSettingTheme);
		} else {
			setTheme(R.style.DaySettingTheme);
		}
	}

	private void initialView() {
		tvTitle = (TextView) findViewById(R.id.tv_top_bar_title);
		etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
		etPassword = (EditText) findViewById(R.id.et_password);
		vDividerPhoneNum = findViewById(R.id.v_divider_phone_num);
		vDividerPassword = findViewById(R.id.v_divider_password);
		rlBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);
		btSubmit = (Button) findViewById(R.id.btn_submit);
		tvFindPassword = (TextView) findViewById(R.id.tv_go_find_password);
		tvRegister = (TextView) findViewById(R.id.tv_go_register);
		ivLoginWechat = (ImageView) findViewById(R.id.iv_login_wechat);
		ivLoginWeibo = (ImageView) findViewById(R.id.iv_login_weibo);
		rlBack.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		tvFindPassword.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		ivLoginWechat.setOnClickListener(this);
		ivLoginWeibo.setOnClickListener(this);
		tvTitle.setText(R.string.login);
		// One dialog is created and reused for Weibo login; it is closed either by a failure
		// result or by the third-party success event.
		pDialog = new ProgressDialog(this);
		etPhoneNum.setOnFocusChangeListener(this);
		etPassword.setOnFocusChangeListener(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		int viewId = v.getId();
		if (viewId == R.id.et_phone_num) {
			if (hasFocus) {
				vDividerPhoneNum.setBackgroundColor(getResources().getColor(
						R.color.standard_blue));
			} else {
				vDividerPhoneNum.setBackgroundColor(getResources().getColor(
						R.color.light_gray));
			}
		} else if(viewId == R.id.et_password){
			if (hasFocus) {
				vDividerPassword.setBackgroundColor(getResources().getColor(
						R.color.standard_blue));
			} else {
				vDividerPassword.setBackgroundColor(getResources().getColor(
						R.color.light_gray));
			}
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.rl_top_bar_back) {
			goBack();
		} else if (viewId == R.id.btn_submit) {
			login();
		} else if (viewId == R.id.tv_go_find_password) {
			goFindPassword();
		} else if (viewId == R.id.tv_go_register) {
			goRegister();
		} else if (viewId == R.id.iv_login_wechat) {
			loginByWechat();
		} else if (viewId == R.id.iv_login_weibo) {
			loginByWeibo();
		}
	}

	/**
	 * Checks run in order (empty phone, phone format, empty password, password format), and only
	 * the first failure is shown. For example, with both fields empty, only tip_phone_num_1
	 * appears and the password is never checked.
	 */
	private void login() {
		String phoneNum = etPhoneNum.getText().toString();
		String password = etPassword.getText().toString();
		if (TextUtils.isEmpty(phoneNum)) {
			MessageUtils.showSimpleMessage(this, R.string.tip_phone_num_1);
		} else if (!StringUtils.phoneNumCheck(phoneNum)) {
			MessageUtils.showSimpleMessage(this, R.string.tip_phone_num_2);
		} else if (password.equals("")) {
			MessageUtils.showSimpleMessage(this, R.string.tip_password_1);
		} else if (!StringUtils.passwordCheck(password)) {
			MessageUtils.showSimpleMessage(this, R.string.tip_password_2);
		} else {
			// The plain password is hashed here, so tianjiLogin and the server only receive the
			// digest.
			tianjiLogin(phoneNum, MD5.toMD5(password));
		}
	}

	private void tianjiLogin(String phoneNum, String password) {
		LoadControler controler = LoginModel.getInstance().tianjiLogin(
				getApplicationContext(), phoneNum, password,
				new LoginModel.LoginCallback() {

					@Override
					public void onSuccess(LoginResult result, int actionId) {
						Logger.i(TAG,
								">>>>>>>>>>>>>>login success:"
										+ result.toString());
						// The cache is keyed by strings, so the action id is turned into a string
						// before the finished request is removed.
						mLoadControlerCache.removeRequest(actionId + "");
						// An empty Intent with RESULT_OK tells the starting activity that login
						// worked before this screen closes.
						setResult(RESULT_OK, new Intent());
						LoginActivity.this.finish();
					}

					@Override
					public void onError(String msg, String status, int actionId) {
						MessageUtils.showSimpleMessage(LoginActivity.this, msg);
						mLoadControlerCache.removeRequest(actionId + "");
					}
				});

		// Storing the controller lets onDestroy clear it if the screen closes before a callback
		// arrives.
		mLoadControlerCache.pushRequest(TianjiURLCreator.ACTION_LOGIN + "", controler);

	}

	private void goFindPassword() {
		Intent intent = new Intent(this, FindPasswordActivity.class);
		// Request codes come from MainActivity so onActivityResult can tell which child screen
		// returned.
		startActivityForResult(intent, MainActivity.REQUEST_FIND_PASSWORD);
	}

	private void goRegister() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivityForResult(intent, MainActivity.REQUEST_REGISTER);
	}

	private void goBack() {
		// Behaves the same as the system back key, so the caller receives this activity's default
		// result.
		super.onBackPressed();
	}

	/**
	 * 微信登录
	 */
	private void loginByWechat() {
		// No progress dialog is shown for Wechat; closing the screen is left to
		// handleThirdLoginSucceed.
		WechatLoginTool tool = new WechatLoginTool(this);
		tool.loginByWechat();
	}

	/**
	 * 微博登录
	 */
	private void loginByWeibo() {
		pDialog.setMessage(getString(R.string.tip_logining));
		// Touching outside cannot dismiss the dialog, so it stays up until a result code or the
		// success event arrives.
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.show();
		WeiboLoginTool weiboLoginTool = new WeiboLoginTool(this);
		weiboLoginTool.setOnLoginListener(new WeiboLoginTool.OnLoginListener() {

			@Override
			public void onLogin(int loginResult) {
				handleWeiboLoginResult(loginResult);
			}
		});
		weiboLoginTool.loginByWeibo();
	}

	/**
	 * Only the four failure codes are handled. Any other value skips the switch and leaves the
	 * dialog for handleThirdLoginSucceed to dismiss.
	 */
	private void handleWeiboLoginResult(int loginResult) {
		switch (loginResult) {
		case WeiboLoginTool.RESULT_AUTH_FAIL:
		case WeiboLoginTool.RESULT_AUTH_CANCEL:
		case WeiboLoginTool.RESULT_GET_USERINFO_FAIL:
		case WeiboLoginTool.RESULT_LOGIN_FAIL:
			// a cancelled sign-in is the only result that needs no failure message
			if (loginResult != WeiboLoginTool.RESULT_AUTH_CANCEL) {
				MessageUtils.showSimpleMessage(this, R.string.login_failed);
			}
			// Guarded because the dialog may already have been dismissed.
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK leave this screen as it is.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == MainActivity.REQUEST_REGISTER) {
				// A completed registration is passed on as RESULT_OK to this screen's own caller,
				// and login is skipped.
				setResult(RESULT_OK);
				finish();
			} else if (requestCode == MainActivity.REQUEST_FIND_PASSWORD) {
				// The find-password screen sends the phone number under "phoneNum"; it is filled
				// in with the cursor placed after the last digit.
				String phoneNum = data.getStringExtra("phoneNum");
				etPhoneNum.setText(phoneNum);
				etPhoneNum.setSelection(phoneNum.length());
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * EventBus calls this on the main thread for events posted with the "thirdLoginSucceed" tag,
	 * which is why it can touch the dialog safely.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "thirdLoginSucceed")
	private void handleThirdLoginSucceed(String thirdParty) {
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// Unregistering first keeps events from reaching an activity that is being destroyed.
		EventBus.getDefault().unregister(this);
		// Null-checked because the cache is only assigned at the end of onCreate.
		if (mLoadControlerCache != null) {
			mLoadControlerCache.clear();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume is paired with the pause below, reporting page LOGIN under TAG to both
		// analytics agents.
		MobclickAgent.onResume(this);
		StatisticalAgent.getInstance().onResume(PageCode.LOGIN,
				TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause(PageCode.LOGIN, TAG);
	}
}
