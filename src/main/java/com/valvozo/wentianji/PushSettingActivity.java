/*
 * Lets the user toggle two push preferences and commits them when leaving the screen. The starting
 * state comes from PushSettingModel as a string of '1'/'0' flags. Characters 4 and 5 of that
 * string set the two SlideSwitch controls, and the switch listeners keep isNightNot and isNever in
 * step with them. On back press the flag string is rebuilt. Only when it differs from the starting
 * one does the code enable or disable the PushAgent, send the settings through PushSettingModel,
 * and save the string after a successful reply. Every path out of the commit ends in finish().
 */
package com.valvozo.wentianji;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.model.PushSettingModel;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.PageCode;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.view.SlideSwitch;

/**
 * 推送设置
 */
public class PushSettingActivity extends Activity implements View.OnClickListener {

	public static final String TAG = "PushSettingActivity";

	/** ***********控件组件*********** */
	private TextView tvTitle;

	private ViewGroup rlBack, rlNightNot;
	private SlideSwitch swchNightNot, swchNever;

	/** ********数据处理部分********* */
	/** 是否从不接收推送 */
	private boolean isNever = false;
	/** 是否夜间不接收推送消息 */
	private boolean isNightNot = true;

	/** 以前一位表示一个设置，1表示响应状态，0表示不响应，顺序与设置项对应 */
	private String status;

	/**
	 * Snapshot of the flags as loaded; setPush compares the rebuilt status against it to decide
	 * whether anything must be sent at all.
	 */
	private String initialStatus;

	/** ******一般逻辑部分********* */
	// 正在提交设置时为true，期间不响应返回事件
	private boolean handleSetting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initTheme();// 主题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_setting);
		initial();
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

	private void initial() {
		initialSetting();
		initialView();
	}

	/** 功能描述：初始化设置<br> @return void */
	private void initialSetting() {
		initialStatus = status = PushSettingModel.getInstance()
				.getInitialSetting(this);
	}

	private void initialView() {

		tvTitle = (TextView) findViewById(R.id.tv_top_bar_title);
		rlNightNot = (ViewGroup) findViewById(R.id.rl_push_not_night);
		swchNightNot = (SlideSwitch) findViewById(R.id.swch_push_not_night);
		swchNever = (SlideSwitch) findViewById(R.id.swch_push_never);
		rlBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);

		rlBack.setOnClickListener(this);

		tvTitle.setText(R.string.setting_push);

		initialSettingView();

		swchNever.setSlideListener(new SlideSwitch.SlideListener() {

			@Override
			public void open() {
				setNever(true);
			}

			@Override
			public void close() {
				setNever(false);
			}
		});
		swchNightNot.setSlideListener(new SlideSwitch.SlideListener() {

			@Override
			public void open() {
				setNightNot(true);
			}

			@Override
			public void close() {
				setNightNot(false);
			}
		});

	}

	/** 功能描述：初始化设置界面 <br> @return void */
	private void initialSettingView() {

		// Assumes the stored string has at least six characters. Index 4 is the night flag and
		// index 5 the never flag, the same positions setPush writes.
		char[] statusDetails = initialStatus.toCharArray();

		boolean initialNightNot = (statusDetails[4] == '1');
		boolean never = (statusDetails[5] == '1');

		// Going through the setters rather than the fields also moves both switches to the stored
		// positions and applies the night row's visibility.
		setNightNot(initialNightNot);
		setNever(never);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_top_bar_back) {
			onBackPressed();
		}
	}

	private void setNightNot(boolean donotNight) {
		swchNightNot.setState(donotNight);
		isNightNot = donotNight;
	}

	private void setNever(boolean never) {
		swchNever.setState(never);
		isNever = never;
		// When pushes are turned off entirely the night option is hidden, but isNightNot keeps its
		// value and is still written into the status.
		if (never)
			rlNightNot.setVisibility(View.GONE);
		else
			rlNightNot.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// 点击返回键时提交设置，当还没有结束这个操作前，不回应此事件
		if (!handleSetting) {
			// super.onBackPressed() is not called, so the screen closes only through goBack once
			// the commit path ends.
			setPush();
		}
	}

	private void setPush() {
		handleSetting = true;
		// Example: night-quiet on and never off gives "1000" + "1" + "0" + "0" = "1000100". Only
		// positions 4 and 5 vary; the rest are fixed.
		status = new StringBuilder("1000").append(isNightNot ? "1" : "0")
				.append(isNever ? "1" : "0").append("0").toString();
		Logger.i(TAG, "=====status==>>" + status);
		// 与初始数据相比较
		if (initialStatus.equals(status)) {
			// 返回
			goBack();
		} else {
			// notify and maxPerDay are constant. Only quietHours depends on the switches, taking
			// the second string when isNightNot is true.
			String notify = "yes";
			String quietHours = "000000_235959";
			String maxPerDay = "5";
			if (isNightNot)
				quietHours = "080000_220000";
			// The push agent is enabled or disabled before the server call, so that change happens
			// even if sendSetting later reports an error.
			final PushAgent mPushAgent = PushAgent.getInstance(this);
			if (isNever)// 不推送
				mPushAgent.disable();
			else
				mPushAgent.enable();
			PushSettingModel.getInstance().sendSetting(this, notify,
					quietHours, maxPerDay, new PushSettingModel.PushCallback() {

						@Override
						public void onError(String msg, String status,
								int actionId) {
							MessageUtils.showSimpleMessage(
									PushSettingActivity.this,
									R.string.setting_fail);
							// A failure still closes the screen but leaves the saved status
							// untouched, so the next visit starts from the old flags.
							handleSetting = false;
							goBack();
						}

						@Override
						public void onSuccess(BaseResult result, String data,
								int actionId) {
							handlePushResult(result);
							handleSetting = false;
						}
					});
		}
	}

	public void handlePushResult(BaseResult result) {
		// Persisting the new string here makes it the initialStatus the next time this screen
		// opens.
		PushSettingModel.getInstance().saveSetting(this, status);
		MessageUtils.showSimpleMessage(this, R.string.setting_succeed);
		goBack();
	}

	private void goBack() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatisticalAgent.getInstance().onResume(PageCode.PUSH_SETTING, TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause(PageCode.PUSH_SETTING, TAG);
	}

}
