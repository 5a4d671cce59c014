/*
 * Lets the user choose a small, normal or big font and saves the choice when the screen is left.
 * The stored setting from FontSettingModel is copied into both initialStatus and status. Row
 * clicks update status together with the three check images. Every exit, whether by the back key
 * or the back row, goes through onBackPressed to saveSetting. That method saves, and shows a
 * success or failure message, only when status differs from initialStatus, and it sets RESULT_OK
 * either way.
 */
package com.valvozo.wentianji;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.model.FontSettingModel;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.PageCode;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.util.MessageUtils;

/*****
 * 字体设置
 */
public class FontSettingActivity extends Activity implements View.OnClickListener {

	public static final String TAG = "FontSettingActivity";
	private TextView tvTitle;
	private ImageView ivSmall, ivNormal, ivBig;
	private ViewGroup rlBack, rlFontSmall, rlFontNormal, rlFontBig;
	private FontSettingModel fontSettingModel;
	/**
	 * The three flags mirror which row is selected; they start false, so the first set call always
	 * paints the images.
	 */
	private boolean isSmallOn;
	private boolean isNormalOn;
	private boolean isBigOn;
	/**
	 * The value at open time; it is compared with status on exit to decide whether anything must
	 * be saved.
	 */
	private String initialStatus;
	private String status;
	private int idSelectOn, idSelectOff;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The theme must be set before the layout is inflated.
		initTheme();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_font_setting);
		initial();
	}
	
	private void initTheme() {
		boolean isNightMode = UserSettingKeeper.getNightMode(this);
		if (isNightMode) {
			setTheme(R.style.NightSettingTheme);
		} else {
			setTheme(R.style.DaySettingTheme);
		}
	}

	private void initial() {
		// initialSetting has to run first, because initialSettingView reads initialStatus.
		initialSetting();
		initialView();
	}

	private void initialSetting() {
		fontSettingModel = new FontSettingModel(this);
		status = fontSettingModel.getInitialSetting();
		initialStatus = status;
	}

	private void initialView() {
		tvTitle = (TextView) findViewById(R.id.tv_top_bar_title);
		ivSmall = (ImageView) findViewById(R.id.iv_font_small);
		ivNormal = (ImageView) findViewById(R.id.iv_font_normal);
		ivBig = (ImageView) findViewById(R.id.iv_font_big);
		rlBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);
		rlFontSmall = (ViewGroup) findViewById(R.id.rl_font_small);
		rlFontNormal = (ViewGroup) findViewById(R.id.rl_font_normal);
		rlFontBig = (ViewGroup) findViewById(R.id.rl_font_big);
		rlBack.setOnClickListener(this);
		rlFontSmall.setOnClickListener(this);
		rlFontNormal.setOnClickListener(this);
		rlFontBig.setOnClickListener(this);
		tvTitle.setText(R.string.setting_font);
		// The drawable ids are stored before initialSettingView uses them.
		idSelectOn = R.drawable.select_on;
		idSelectOff = R.drawable.select_off;
		initialSettingView();
	}

	private void initialSettingView() {
		// If the stored value matches none of the three constants, no row is marked and status
		// keeps that stored value.
		if (initialStatus.equals(FontSettingModel.FONT_SMALL)) {
			setFontSmall();
		} else if (initialStatus.equals(FontSettingModel.FONT_NORMAL)) {
			setFontNormal();
		} else if (initialStatus.equals(FontSettingModel.FONT_BIG)) {
			setFontBig();
		}
	}

	private void setFontSmall() {
		// Clicking the row that is already selected does nothing; otherwise only this row's image
		// and flag are switched on.
		if (!isSmallOn) {
			ivSmall.setImageResource(idSelectOn);
			ivNormal.setImageResource(idSelectOff);
			ivBig.setImageResource(idSelectOff);
			isSmallOn = true;
			isNormalOn = false;
			isBigOn = false;
			status = FontSettingModel.FONT_SMALL;
		}
	}

	private void setFontNormal() {
		if (!isNormalOn) {
			ivSmall.setImageResource(idSelectOff);
			ivNormal.setImageResource(idSelectOn);
			ivBig.setImageResource(idSelectOff);
			isSmallOn = false;
			isNormalOn = true;
			isBigOn = false;
			status = FontSettingModel.FONT_NORMAL;
		}
	}

	private void setFontBig() {
		if (!isBigOn) {
			ivSmall.setImageResource(idSelectOff);
			ivNormal.setImageResource(idSelectOff);
			ivBig.setImageResource(idSelectOn);
			isSmallOn = false;
			isNormalOn = false;
			isBigOn = true;
			status = FontSettingModel.FONT_BIG;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top_bar_back:
			onBackPressed();
			break;
		case R.id.rl_font_small:
			setFontSmall();
			break;
		case R.id.rl_font_normal:
			setFontNormal();
			break;
		case R.id.rl_font_big:
			setFontBig();
			break;
		}
	}

	private void saveSetting() {
		// Example: the screen opens on FONT_NORMAL, and the user picks big and then normal again;
		// status equals initialStatus, so nothing is saved and no message appears.
		if (!initialStatus.equals(status)) {
			// 保存设置
			int strResId = R.string.setting_fail;
			if (fontSettingModel.saveSetting(status)) {
				strResId = R.string.setting_succeed;
			}
			MessageUtils.showSimpleMessage(FontSettingActivity.this, strResId);
		}
		// Set even when nothing changed.
		setResult(Activity.RESULT_OK);// 通知Activity处理成功
		goBack();
	}

	@Override
	public void onBackPressed() {
		saveSetting();
	}

	private void goBack() {
		// Calls finish directly, because calling onBackPressed here would re-enter saveSetting.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng and StatisticalAgent record this page under PageCode.FONT_SETTING, paired with
		// onPause.
		MobclickAgent.onResume(this);
		StatisticalAgent.getInstance().onResume(PageCode.FONT_SETTING, TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause(PageCode.FONT_SETTING, TAG);
	}
}
