/*
 * Hosts the settings menu. Each row opens a sub-screen, and the version row runs an update check.
 * The check reads the last known version info from VersionUpdateInfoKeeper. If the app is already
 * current it shows a tip; otherwise, if no download is in progress, it builds a dialog from that
 * info and, on confirmation, starts DownloadService. The font screen is opened for a result so its
 * return can be passed on to this activity's caller as MainActivity.RESULT_FONT_SETTING.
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
import com.valvozo.wentianji.bean.VersionResult;
import com.valvozo.wentianji.service.DownloadService;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.sharedpreferences.VersionUpdateInfoKeeper;
import com.valvozo.wentianji.support.PageCode;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.view.RemindDialog;

/**
 * 设置界面
 */
public class SettingActivity extends Activity implements View.OnClickListener {

	public static final String TAG = SettingActivity.class.getSimpleName();

	/** ***********控件部分*********** */
	private ViewGroup rlBack, llPush, llContent, llFont, llAbout, llVersion;
	private TextView mTvTitle, mTvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initTheme();// 主题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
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

	/** 功能描述：初始化控件 <br> @return void */
	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.tv_top_bar_title);
		mTvVersion = (TextView) findViewById(R.id.tv_version);
		rlBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);
		llPush = (ViewGroup) findViewById(R.id.ll_push);
		llContent = (ViewGroup) findViewById(R.id.ll_content);
		llFont = (ViewGroup) findViewById(R.id.ll_font);
		llAbout = (ViewGroup) findViewById(R.id.ll_about);
		llVersion = (ViewGroup) findViewById(R.id.ll_version);

		rlBack.setOnClickListener(this);
		llPush.setOnClickListener(this);
		llContent.setOnClickListener(this);
		llFont.setOnClickListener(this);
		llAbout.setOnClickListener(this);
		llVersion.setOnClickListener(this);

		mTvTitle.setText(R.string.setting);
		// Shows the installed version name from AppUtils after a fixed label.
		mTvVersion.setText("版本: " + AppUtils.getVersionName(this));
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.rl_top_bar_back) {
			goBack();
		} else if (viewId == R.id.ll_push) {
			goPushSetting();
		} else if (viewId == R.id.ll_content) {
			goContentSetting();
		} else if (viewId == R.id.ll_font) {
			goFontSetting();
		} else if (viewId == R.id.ll_about) {
			goAbout();
		} else if (viewId == R.id.ll_version) {
			checkVersion();
		}
	}

	private void goPushSetting() {
		Intent intent = new Intent(this, PushSettingActivity.class);
		startActivity(intent);
	}

	private void goContentSetting() {
		Intent intent = new Intent(this, ContentSettingActivity.class);
		startActivity(intent);
	}

	private void goFontSetting() {
		Intent intent = new Intent(this, FontSettingActivity.class);
		// Only the font screen is started for a result; onActivityResult matches the same request
		// code to relay its return.
		startActivityForResult(intent, MainActivity.REQUEST_FONT_SETTING);
	}

	private void goAbout() {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	private void checkVersion() {
		// 首要判断检测当前版本是否为最新版本
		if (VersionUpdateInfoKeeper.isLatestVersion(this)) {
			// 显示当前版本已为最新版本
			MessageUtils.showSimpleMessage(this, R.string.lastest_version);
		}
		// 还要判断是否正在升级安装包
		else if (!DownloadService.isUpdate) {
			// 询问更新
			VersionResult version = VersionUpdateInfoKeeper.getVersionResult(this);
			// Reached only when the stored info is not the latest version and
			// DownloadService.isUpdate is false; while a download runs, tapping the row does
			// nothing.
			String nowVersionName = AppUtils.getVersionName(SettingActivity.this);
			// The message is built as: new-version label and description, then current version,
			// then a blank line, the update-content label, and about1 to about3, each on its own
			// line.
			StringBuffer sb = new StringBuffer();
			sb.append(getResources().getString(R.string.new_version)).append(version.getAndroid_description());
			sb.append("\n" + getResources().getString(R.string.current_version))
					.append(nowVersionName);
			sb.append("\n\n" + getResources().getString(R.string.update_content));
			sb.append("\n" + version.getAbout1());
			sb.append("\n" + version.getAbout2());
			sb.append("\n" + version.getAbout3());
			sb.append("\n");

			// The negative button shows the do-not-update text and the positive one the
			// update-immediately text. Touches outside are disabled below, so only a button closes
			// it.
			final RemindDialog rDialog = new RemindDialog(SettingActivity.this,
					getResources().getString(R.string.update_title), sb.toString(),
					getResources().getString(R.string.do_not_update),
					getResources().getString(R.string.update_immediately), R.style.DayDialogTheme);
			rDialog.setOnButtonClickListener(new RemindDialog.OnButtonClickListener() {
				@Override
				public void onPositiveClick() {
					// 开启服务下载最新安装程序
					Intent intent = new Intent(SettingActivity.this, DownloadService.class);
					// DownloadService is started with the "what" extra set to 0, and the dialog is
					// dismissed right after.
					intent.putExtra("what", 0);
					startService(intent);
					rDialog.dismiss();
				}

				@Override
				public void onNegativeClick() {
					rDialog.dismiss();
				}
			});
			rDialog.setCanceledOnTouchOutside(false);
			rDialog.show();
		}
	}

	private void goBack() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatisticalAgent.getInstance().onResume(PageCode.SETTING, TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause(PageCode.SETTING, TAG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the font screen, whatever its resultCode, sets RESULT_FONT_SETTING so
		// the previous screen learns the font screen was visited.
		if (requestCode == MainActivity.REQUEST_FONT_SETTING) {
			// 字体设置返回后通知上一界面
			setResult(MainActivity.RESULT_FONT_SETTING);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
