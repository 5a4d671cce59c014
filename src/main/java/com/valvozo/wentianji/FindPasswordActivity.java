/*
 * Walks the user through a password reset in two steps: requesting a verification code for a phone
 * number, then submitting that code with a new password. getVcode validates the number, asks
 * RegisterModel for a code and keeps the returned vToken in a field. findPassword will not send
 * anything until that field holds a token. Both requests are pushed into a LoadControlerCache,
 * their callbacks remove them by actionId, and onDestroy clears whatever is left. A successful
 * reset returns the phone number to the caller with RESULT_OK and finishes the activity.
 */
package com.valvozo.wentianji;

import android.app.Activity;
import android.content.Intent;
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
import com.valvozo.wentianji.bean.VcodeResult;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.model.RegisterModel;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.PageCode;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.util.MD5;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/****
 * 找回密码
 */
public class FindPasswordActivity extends Activity implements View.OnFocusChangeListener, View.OnClickListener {

	public static final String TAG = "FindPasswordActivity";
	public static final boolean DEBUG = false;
	private TextView tvTitle;
	private EditText etPhoneNum, etVcode, etPassword;
	private ViewGroup rlBack;
	private Button btGetVCode, btSubmit;
	/**
	 * Last number read from the input; the findPassword success callback reads this field when it
	 * runs, not when the request was sent.
	 */
	private String phoneNum;
	private View vDividerPhoneNum, vDividerVcode, vDividerPassword;
	/**
	 * Token from the verification-code response; null until getVcode succeeds, and each new code
	 * request overwrites it.
	 */
	protected String vToken;
	protected LoadControlerCache mLoadControlerCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title bar is dropped and the theme chosen before setContentView, because both must
		// be fixed before the layout is inflated.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initTheme();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		initialView();
		// Created after the views, but requests only start from clicks, so the cache always exists
		// before anything is pushed into it.
		mLoadControlerCache = new LoadControlerCache();
	}

	/**
	 * Picks the night or day setting theme from the stored user preference.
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
		etVcode = (EditText) findViewById(R.id.et_vcode);
		etPassword = (EditText) findViewById(R.id.et_password);
		vDividerPhoneNum = findViewById(R.id.v_divider_phone_num);
		vDividerVcode = findViewById(R.id.v_divider_vcode);
		vDividerPassword = findViewById(R.id.v_divider_password);
		rlBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);
		btGetVCode = (Button) findViewById(R.id.btn_get_vcode);
		btSubmit = (Button) findViewById(R.id.btn_submit);
		rlBack.setOnClickListener(this);
		btGetVCode.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		tvTitle.setText(R.string.forgot_password);
		etPhoneNum.setOnFocusChangeListener(this);
		etVcode.setOnFocusChangeListener(this);
		etPassword.setOnFocusChangeListener(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.et_phone_num:
			if (hasFocus) {
				vDividerPhoneNum.setBackgroundColor(getResources().getColor(R.color.standard_blue));
			} else {
				vDividerPhoneNum.setBackgroundColor(getResources().getColor(R.color.light_gray));
			}
			break;
		case R.id.et_vcode:
			if (hasFocus) {
				vDividerVcode.setBackgroundColor(getResources().getColor(R.color.standard_blue));
			} else {
				vDividerVcode.setBackgroundColor(getResources().getColor(R.color.light_gray));
			}
			break;
		case R.id.et_password:
			if (hasFocus) {
				vDividerPassword.setBackgroundColor(getResources().getColor(R.color.standard_blue));
			} else {
				vDividerPassword.setBackgroundColor(getResources().getColor(R.color.light_gray));
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top_bar_back:
			goBack();
			break;
		case R.id.btn_get_vcode:
			getVcode();
			break;
		case R.id.btn_submit:
			findPassword();
			break;
		}
	}

	// 获取验证码
	private void getVcode() {
		phoneNum = etPhoneNum.getText().toString();
		if (TextUtils.isEmpty(phoneNum)) {
			MessageUtils.showSimpleMessage(this, R.string.tip_phone_num_1);
		} else if (!StringUtils.phoneNumCheck(phoneNum)) {
			MessageUtils.showSimpleMessage(this, R.string.tip_phone_num_2);
		} else {

			// The request is kept in the cache under ACTION_GET_VCODE so onDestroy can clear it;
			// each callback removes its own entry using the actionId it receives.
			LoadControler controler = RegisterModel.getInstance().getVCode(this, phoneNum, "repw",
					new RegisterModel.RegisterCallback() {

						@Override
						public void onSuccess(BaseResult result, int actionId) {
							mLoadControlerCache.removeRequest(actionId + "");
							// The cast expects RegisterModel to deliver a VcodeResult for this
							// call.
							vToken = ((VcodeResult) result).getVtoken();
							MessageUtils.showSimpleMessage(FindPasswordActivity.this, result.getMessage());
						}

						@Override
						public void onError(String msg, String status, int actionId) {
							mLoadControlerCache.removeRequest(actionId + "");
							MessageUtils.showSimpleMessage(FindPasswordActivity.this, msg);
						}
					});

			mLoadControlerCache.pushRequest(TianjiURLCreator.ACTION_GET_VCODE + "", controler);
		}
	}

	// 找回密码提交
	private void findPassword() {
		phoneNum = etPhoneNum.getText().toString();
		String vCode = etVcode.getText().toString();
		String newPass = etPassword.getText().toString();
		// Checks run in order and stop at the first failure, each showing its own tip. Example: a
		// valid phone and password with a code typed but never requested leaves vToken null, so
		// the last branch shows tip_vcode and nothing is sent.
		if (TextUtils.isEmpty(phoneNum)) {
			MessageUtils.showSimpleMessage(this, R.string.tip_phone_num_1);
		} else if (!StringUtils.phoneNumCheck(phoneNum)) {
			MessageUtils.showSimpleMessage(this, R.string.tip_phone_num_2);
		} else if (TextUtils.isEmpty(vCode)) {
			MessageUtils.showSimpleMessage(this, R.string.tip_vcode);
		} else if (TextUtils.isEmpty(newPass)) {
			MessageUtils.showSimpleMessage(this, R.string.tip_password_1);
		} else if (!StringUtils.passwordCheck(newPass)) {
			MessageUtils.showSimpleMessage(this, R.string.tip_password_2);
		} else if (vToken != null && !"".equals(vToken)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("vCode", vCode);
			params.put("loginName", phoneNum);
			// The password is sent as the MD5 hash of what was typed.
			params.put("newPass", MD5.toMD5(newPass));
			params.put("vToken", vToken);

			LoadControler controler = RegisterModel.getInstance().findPassword(this, params,
					new RegisterModel.RegisterCallback() {

						@Override
						public void onSuccess(BaseResult result, int actionId) {
							mLoadControlerCache.removeRequest(actionId + "");
							Intent data = new Intent();
							data.putExtra("phoneNum", phoneNum);
							// The caller receives the number the password was reset for.
							setResult(Activity.RESULT_OK, data);
							finish();
						}

						@Override
						public void onError(String msg, String status, int actionId) {
							// On error the activity stays open so the user can correct the input
							// and submit again.
							MessageUtils.showSimpleMessage(FindPasswordActivity.this, msg);
							mLoadControlerCache.removeRequest(actionId + "");
						}
					});

			mLoadControlerCache.pushRequest(TianjiURLCreator.ACTION_FIND_PASSWORD + "", controler);
		} else {
			MessageUtils.showSimpleMessage(this, R.string.tip_vcode);
		}
	}

	private void goBack() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Clears the requests still registered in the cache before the activity goes away.
		if (mLoadControlerCache != null) {
			mLoadControlerCache.clear();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng and the app's StatisticalAgent both record this page under PageCode.FIND_PASSWORD;
		// the calls here and in onPause must stay paired.
		MobclickAgent.onResume(this);
		StatisticalAgent.getInstance().onResume(PageCode.FIND_PASSWORD, TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause(PageCode.FIND_PASSWORD, TAG);
	}
}
