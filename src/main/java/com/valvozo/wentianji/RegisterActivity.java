/*
 * Collects a nickname, phone number, verification code and password, requests a code for the
 * phone, registers the account and then logs it in. getVcode stores the vToken from the code
 * reply. register refuses to send until that token is non-empty, then posts the form with the
 * password MD5-hashed. A successful registration chains into tianjiLogin with the same phone and
 * hash, and both login outcomes return RESULT_OK and close the screen. Each network call's
 * LoadControler is pushed into mLoadControlerCache when started and removed by its callback, and
 * whatever remains is cleared in onDestroy.
 */
package com.valvozo.wentianji;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.LoginResult;
import com.valvozo.wentianji.bean.VcodeResult;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.LoginModel;
import com.valvozo.wentianji.model.RegisterModel;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.PageCode;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.MD5;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册界面
 */
public class RegisterActivity extends Activity implements View.OnFocusChangeListener, View.OnClickListener {

	private static final String TAG = "RegisterActivity";
	private static final boolean DEBUG = true;

	/** 控件 */
	private TextView tvTitle, tvAgreement;

	private EditText etNickname, etPhoneNum, etVcode, etPassword;
	private View vDividerNickname, vDividerPhoneNum, vDividerVcode, vDividerPassword;
	/**
	 * Holds in-flight requests keyed by action id strings; created in onCreate and cleared in
	 * onDestroy.
	 */
	protected LoadControlerCache mLoadControlerCache;
	private ViewGroup rlTopBack;
	private Button btGetVCode, btRegister;

	/** 数据 */
	/** 从服务器得到的vToken */
	private String vToken;

	/** 获取验证码时使用的手机号码 */
	private String phoneNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initTheme();// 主题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initialView();
		// The cache is built after initialView, but clicks that use it only arrive once onCreate
		// has returned.
		mLoadControlerCache = new LoadControlerCache();
	}

	/**
	 * 功能描述：设置主题<br>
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
		etNickname = (EditText) findViewById(R.id.et_nickname);
		etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
		etVcode = (EditText) findViewById(R.id.et_vcode);
		etPassword = (EditText) findViewById(R.id.et_password);
		vDividerNickname = findViewById(R.id.v_divider_nickname);
		vDividerPhoneNum = findViewById(R.id.v_divider_phone_num);
		vDividerVcode = findViewById(R.id.v_divider_vcode);
		vDividerPassword = findViewById(R.id.v_divider_password);
		tvAgreement = (TextView) findViewById(R.id.tv_agree_agreement);
		rlTopBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);
		btGetVCode = (Button) findViewById(R.id.btn_get_vcode);
		btRegister = (Button) findViewById(R.id.btn_register);

		tvAgreement.setOnClickListener(this);
		rlTopBack.setOnClickListener(this);
		btGetVCode.setOnClickListener(this);
		btRegister.setOnClickListener(this);

		tvTitle.setText(R.string.title_register);
		// Setting the underline paint flag makes the agreement text look like a link; clicking it
		// opens AgreementActivity.
		tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		etNickname.setOnFocusChangeListener(this);
		etPhoneNum.setOnFocusChangeListener(this);
		etVcode.setOnFocusChangeListener(this);
		etPassword.setOnFocusChangeListener(this);

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// All four inputs share this listener. The divider under the focused field turns
		// standard_blue and goes back to light_gray when focus leaves. Other ids change nothing.
		int viewId = v.getId();
		if (viewId == R.id.et_nickname) {
			if (hasFocus)
				vDividerNickname.setBackgroundColor(getResources().getColor(R.color.standard_blue));
			else
				vDividerNickname.setBackgroundColor(getResources().getColor(R.color.light_gray));
		} else if (viewId == R.id.et_phone_num) {
			if (hasFocus)
				vDividerPhoneNum.setBackgroundColor(getResources().getColor(R.color.standard_blue));
			else
				vDividerPhoneNum.setBackgroundColor(getResources().getColor(R.color.light_gray));
		} else if (viewId == R.id.et_vcode) {
			if (hasFocus)
				vDividerVcode.setBackgroundColor(getResources().getColor(R.color.standard_blue));
			else
				vDividerVcode.setBackgroundColor(getResources().getColor(R.color.light_gray));
		} else if (viewId == R.id.et_password) {
			if (hasFocus)
				vDividerPassword.setBackgroundColor(getResources().getColor(R.color.standard_blue));
			else
				vDividerPassword.setBackgroundColor(getResources().getColor(R.color.light_gray));
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.rl_top_bar_back) {
			goBack();
		} else if (viewId == R.id.btn_get_vcode) {
			getVcode();
		} else if (viewId == R.id.btn_register) {
			register();
		} else if (viewId == R.id.tv_agree_agreement) {
			goAgreement();
		}
	}

	private void getVcode() {
		// The number is also kept in the phoneNum field as it was when the code was requested.
		phoneNum = etPhoneNum.getText().toString();
		// An empty input and a failed format check give different tips; the request is made only
		// when both checks pass.
		if (TextUtils.isEmpty(phoneNum))
			MessageUtils.showSimpleMessage(this, R.string.tip_phone_num_1);
		else if (!StringUtils.phoneNumCheck(phoneNum))
			MessageUtils.showSimpleMessage(this, R.string.tip_phone_num_2);
		else {
			// "register" is passed as the code purpose. Each callback removes its cache entry
			// using the actionId it receives.
			LoadControler controler = RegisterModel.getInstance().getVCode(this, phoneNum,
					"register",
					new RegisterModel.RegisterCallback() {

						@Override
						public void onSuccess(BaseResult result, int actionId) {
							mLoadControlerCache.removeRequest(actionId + "");
							// Overwrites any earlier token, so a second code request replaces the
							// token that register will send. The cast relies on the model
							// delivering a VcodeResult for this call.
							vToken = ((VcodeResult) result).getVtoken();// 这里从服务器得到vToken
							MessageUtils.showSimpleMessage(RegisterActivity.this, result.getMessage());
						}

						@Override
						public void onError(String msg, String status, int actionId) {
							mLoadControlerCache.removeRequest(actionId + "");
							MessageUtils.showSimpleMessage(RegisterActivity.this, msg);
						}
					});
			// The request is stored under the get-vcode action so onDestroy can clear it if the
			// screen closes first.
			mLoadControlerCache.pushRequest(TianjiURLCreator.ACTION_GET_VCODE + "", controler);
		}
	}

	/** 功能：点击注册 */
	private void register() {
		// 昵称，手机号码，验证码，密码
		final String nickName = etNickname.getText().toString();
		// Values are read from the fields at click time, not from the number saved when the code
		// was requested.
		final String phoneNum = etPhoneNum.getText().toString();
		final String vCode = etVcode.getText().toString();
		final String password = etPassword.getText().toString();

		// 各项验证
		if (TextUtils.isEmpty(nickName)) {
			// Checks run in field order and stop at the first failure, so each click shows at most
			// one tip.
			MessageUtils.showSimpleMessage(this, R.string.tip_nickname);
		} else if (TextUtils.isEmpty(phoneNum)) {
			MessageUtils.showSimpleMessage(this, R.string.tip_phone_num_1);
		} else if (!StringUtils.phoneNumCheck(phoneNum)) {
			MessageUtils.showSimpleMessage(this, R.string.tip_phone_num_2);
		} else if (TextUtils.isEmpty(vCode)) {
			MessageUtils.showSimpleMessage(this, R.string.tip_vcode);
		} else if (TextUtils.isEmpty(password)) {
			MessageUtils.showSimpleMessage(this, R.string.tip_password_1);
		} else if (!StringUtils.passwordCheck(password)) {
			MessageUtils.showSimpleMessage(this, R.string.tip_password_2);
		} else if (vToken != null && !"".equals(vToken)) {
			// 进行给服务器发消息的操作
			// loginname,username,email,password,imei,image,vCode,appType,vToken
			final Map<String, String> params = new HashMap<String, String>();
			params.put("loginname", phoneNum);
			params.put("username", nickName);
			params.put("vCode", vCode);
			// Only the MD5 hash of the password is sent, and the same hashed value is reused for
			// the login that follows.
			params.put("password", MD5.toMD5(password));
			params.put("vToken", vToken);
			// email and image are fixed to "1"; imei and appType come from AppUtils, the latter
			// under the meta-data key APP_TYPE.
			params.put("email", "1");
			params.put("imei", AppUtils.getImei(this));
			params.put("image", "1");
			params.put("appType", AppUtils.getApplicationMetaData(this, "APP_TYPE"));
			LoadControler controler = RegisterModel.getInstance().regist(this, params,
					new RegisterModel.RegisterCallback() {

						@Override
						public void onSuccess(BaseResult result, int actionId) {
							mLoadControlerCache.removeRequest(actionId + "");
							// The params map is captured by the callback, so login uses the same
							// loginname and hashed password that were registered. Login starts
							// before the success message is shown.
							tianjiLogin(params);
							MessageUtils.showSimpleMessage(RegisterActivity.this, result.getMessage());
						}

						@Override
						public void onError(String msg, String status, int actionId) {
							MessageUtils.showSimpleMessage(RegisterActivity.this, msg);
							mLoadControlerCache.removeRequest(actionId + "");
						}
					});
			mLoadControlerCache.pushRequest(TianjiURLCreator.ACTION_REGISTER + "", controler);
		} else {
			// Reached when every field is valid but no vToken has been received, meaning no code
			// request has succeeded yet; the user is asked for a code again.
			MessageUtils.showSimpleMessage(this, R.string.tip_vcode);
		}
	}

	/** 功能描述：天机登陆 */
	private void tianjiLogin(Map<String, String> params) {
		LoadControler controler = LoginModel.getInstance().tianjiLogin(getApplicationContext(),
				params.get("loginname"),
				params.get("password"),
				new LoginModel.LoginCallback() {
					@Override
					public void onSuccess(LoginResult result, int actionId) {
						Logger.i(TAG, ">>>>>>>>>>>>>>login success:" + result.toString());
						mLoadControlerCache.removeRequest(actionId + "");
						// RESULT_OK tells the caller an account was created. onError below also
						// returns RESULT_OK, after showing the message, because registration
						// itself has already succeeded.
						setResult(RESULT_OK);
						RegisterActivity.this.finish();
					}

					@Override
					public void onError(String msg, String status, int actionId) {
						MessageUtils.showSimpleMessage(RegisterActivity.this, msg);
						mLoadControlerCache.removeRequest(actionId + "");
						setResult(RESULT_OK);
						RegisterActivity.this.finish();
					}
				});
		mLoadControlerCache.pushRequest(TianjiURLCreator.ACTION_LOGIN + "", controler);
	}

	private void goAgreement() {
		Intent intent = new Intent(this, AgreementActivity.class);
		startActivity(intent);
	}

	private void goBack() {
		// Calls the base back behaviour directly, which finishes the activity.
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// The null check covers a destroy that happens before onCreate reached the cache creation;
		// clearing releases whatever requests are still held.
		if (mLoadControlerCache != null)
			mLoadControlerCache.clear();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatisticalAgent.getInstance().onResume(PageCode.REGISTER, TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause(PageCode.REGISTER, TAG);
	}

}
