/*
 * Base activity that picks the day or night theme from the user setting and offers a shortcut for
 * showing a short message.
 */
package com.valvozo.wentianji;

import android.app.Activity;
import android.os.Bundle;

import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.MessageUtils;

/**
 * Activity的基类，用来初始化主题
 */
public class BaseActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the theme is in place before any subclass inflates its
		// layout; subclasses can override initTheme.
		initTheme();
		super.onCreate(savedInstanceState);
	}
	//显示消息
	protected void showMessage(String msg){
		MessageUtils.showSimpleMessage(this, msg);
	}
	/**
	 * 初始化主题
	 */
	protected void initTheme() {
		boolean isNightMode = UserSettingKeeper.getNightMode(this);
		if (isNightMode) {
			setTheme(R.style.NightTheme);
		} else {
			setTheme(R.style.DayTheme);
		}
	}
}
