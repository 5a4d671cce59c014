/*
 * Reads and writes the content setting string through UserSettingKeeper for the Context given at
 * construction.
 */
package com.valvozo.wentianji.model;

import android.content.Context;
import android.text.TextUtils;

import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;

public class ContentSettingModel {
	public static final String TAG = "ContentSettingModel";
	private Context context;
	public static final String CONTENT_DEFAULT_SETTING = "11110";
	
	public ContentSettingModel(Context context){
		this.context = context;
	}
	
	/**
	 * get init setting from sharepreference
	 * @return
	 */
	public String getInitialSetting(){
		String setting = UserSettingKeeper.getContentSetting(context);
		// An empty or wrong-length value is replaced: a stored "111" has length 3, so the
		// five-character default is written back and returned.
		if(TextUtils.isEmpty(setting) || setting.length()!= 5){
			UserSettingKeeper.writeContentSetting(context, CONTENT_DEFAULT_SETTING);
			setting = CONTENT_DEFAULT_SETTING;
		}
		return setting;
	}
	
	public boolean saveSetting(String content) {
		boolean res = UserSettingKeeper.writeContentSetting(context, content);
		return res;
	}
}
