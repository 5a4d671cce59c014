/*
 * Shows the settings "About" screen with a back button and a link to the user agreement page. It
 * applies the day or night setting theme before inflating its layout. Each visit is reported to
 * MobclickAgent and StatisticalAgent in onResume and onPause.
 */
package com.valvozo.wentianji;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.PageCode;
import com.valvozo.wentianji.support.StatisticalAgent;

/**
 * 进入设置-关于之后的界面
 */
public class AboutActivity extends Activity implements View.OnClickListener{
	public static final String TAG="AboutActivity";
	private TextView tvTitle,tvAbout,tvAgreement;
	private ViewGroup rlBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so the inflated layout uses the setting
		// theme's attributes.
		initTheme();
		setContentView(R.layout.activity_about);
		initialView();
	}
	private void initTheme() {
		boolean isNightMode = UserSettingKeeper.getNightMode(this);
		if (isNightMode) {
			setTheme(R.style.NightSettingTheme);
		} else {
			setTheme(R.style.DaySettingTheme);
		}
	}
	private void initialView() {
		tvTitle=(TextView) findViewById(R.id.tv_top_bar_title);
		tvAgreement=(TextView) findViewById(R.id.tv_go_agreement);
		rlBack=(ViewGroup) findViewById(R.id.rl_top_bar_back);
		tvAbout=(TextView) findViewById(R.id.tv_about);
		tvAgreement.setOnClickListener(this);
		rlBack.setOnClickListener(this);
		tvTitle.setText(R.string.setting_about);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top_bar_back:
			goBack();
			break;
		case R.id.tv_go_agreement:
			goAgreement();
			break;
		default:
		}
	}
	/**
	 * Opens the agreement page on top; this screen stays in the back stack.
	 */
	private void goAgreement() {
		Intent intent = new Intent(AboutActivity.this,
				AgreementActivity.class);
		startActivity(intent);
		
	}
	private void goBack() {
		// Calls the base back handling directly, so the header button behaves like the system back
		// key.
		super.onBackPressed();
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// PageCode.ABOUT identifies this page to StatisticalAgent. onPause must report the same id.
		StatisticalAgent.getInstance().onResume(PageCode.ABOUT, TAG);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause(PageCode.ABOUT, TAG);
	}

}
