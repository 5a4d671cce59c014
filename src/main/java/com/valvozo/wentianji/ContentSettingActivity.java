/*
 * Lets the user switch five content categories on or off, stored as a five-character string of '1'
 * and '0'. The string comes from ContentSettingModel and each character sets one switch, in the
 * order news, blog, bbs, mm, announcement. Both the back button in the top bar and the system back
 * key run saveSetting. saveSetting rebuilds the string in the same order, saves it only if it
 * differs from the loaded value, and finishes the activity.
 */
package com.valvozo.wentianji;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.model.ContentSettingModel;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.PageCode;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.view.SlideSwitch;

/**
 * 内容设置界面
 */
public class ContentSettingActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "ContentSettingActivity";
	/**
	 * Character string rebuilt from the switches in saveSetting.
	 */
	private String status;
	/**
	 * Value loaded at start; it is compared against status to decide whether to save.
	 */
	private String initialStatus;
	private TextView tvTitle;
	private SlideSwitch switchNews,switchBlog,switchBbs,switchMm,switchAnnouncement;
	private ContentSettingModel contentSettingModel;
	private ViewGroup rlBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initTheme();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content_setting);
		contentSettingModel = new ContentSettingModel(this);
		initial();
	}
	
	/**
	 * 初始化主题
	 */
	private void initTheme() {
		boolean isNightMode = UserSettingKeeper.getNightMode(this);
		if (isNightMode) {
			setTheme(R.style.NightSettingTheme);
		} else {
			setTheme(R.style.DaySettingTheme);
		}
	}
	
	private void initial(){
		initialSetting();
		initialView();
	}
	
	private void initialSetting(){
		// Both fields start with the same loaded string.
		this.status = initialStatus = contentSettingModel.getInitialSetting();
	}
	
	private void initialView(){
		tvTitle = (TextView)findViewById(R.id.tv_top_bar_title);
		switchNews = (SlideSwitch)findViewById(R.id.swch_news);
		switchBlog = (SlideSwitch)findViewById(R.id.swch_blog);
		switchBbs = (SlideSwitch)findViewById(R.id.swch_bbs);
		switchMm = (SlideSwitch)findViewById(R.id.swch_mm);
		switchAnnouncement = (SlideSwitch)findViewById(R.id.swch_announcement);
		rlBack = (ViewGroup)findViewById(R.id.rl_top_bar_back);
		
		rlBack.setOnClickListener(this);
		tvTitle.setText(R.string.setting_content);
		
		initialSettingView();
	}
	
	private void initialSettingView(){
		// Needs at least five characters; any character other than '1' means off.
		char[] statusDetails =  initialStatus.toCharArray();
		boolean isNewsOn = statusDetails[0] == '1';
		boolean isBlogOn = statusDetails[1] == '1';
		boolean isBbsOn = statusDetails[2] == '1';
		boolean isMmOn = statusDetails[3] == '1';
		boolean isAnnouncementOn = statusDetails[4] == '1';
		switchNews.setState(isNewsOn);
		switchBlog.setState(isBlogOn);
		switchBbs.setState(isBbsOn);
		switchMm.setState(isMmOn);
		switchAnnouncement.setState(isAnnouncementOn);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_top_bar_back:
				// onBackPressed is overridden, so this also goes through saveSetting.
				onBackPressed();
				break;
			default:
				break;
		}
	}
	
	private void saveSetting(){
		boolean isNewsOn = switchNews.getState();
		boolean isBlogOn = switchBlog.getState();
		boolean isBbsOn = switchBbs.getState();
		boolean isMmOn = switchMm.getState();
		boolean isAnnouncementOn = switchAnnouncement.getState();
		// Example: news on, blog off, bbs on, mm on, announcement off gives "10110".
		status = (isNewsOn ? "1" : "0") + (isBlogOn ? "1" : "0") + (isBbsOn ? "1" : "0") + (isMmOn ? "1" : "0") + (isAnnouncementOn ? "1" : "0");
		Logger.i(TAG, "=====status==>>" + status);
		// An unchanged string means no save call and no toast.
		if(!initialStatus.equals(status)){
			int strResId = R.string.setting_fail;
			if(contentSettingModel.saveSetting(status)){
				strResId = R.string.setting_succeed;
			}
			MessageUtils.showSimpleMessage(this, strResId);
		}
		
		// Finishes whether the save worked or not.
		goBack();
	}
	
	@Override
	public void onBackPressed() {
		saveSetting();
	}
	
	private void goBack(){
		this.finish();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatisticalAgent.getInstance().onResume(PageCode.CONTENT_SETTING, "ContentSettingActivity");

	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause(PageCode.CONTENT_SETTING, "ContentSettingActivity");

	}

}
