/*
 * Reads and writes the font setting code, one of the strings "1", "2" or "3", through
 * UserSettingKeeper. It also exposes size constants as public static ints, which are not final and
 * so can be changed at runtime.
 */
package com.valvozo.wentianji.model;

import android.content.Context;
import android.text.TextUtils;

import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;

public class FontSettingModel {
	public static final String TAG = "FontSettingModel";
	private Context context;
	public static final String FONT_BIG = "3";
	public static final String FONT_NORMAL = "2";
	public static final String FONT_SMALL = "1";
	public static final String FONT_DEFAULT_SETTING = FONT_NORMAL;
	public static int FONT_SIZE_SMALL = 14;
	public static int FONT_SIZE_SMALLEST = 10;
	public static int FONT_SIZE_SMALLER = 12;
	public static int FONT_SIZE_NORMAL = 16;
	public static int FONT_SIZE_BIG = 18;
	public static int FONT_SIZE_BIGGER = 20;
	public static int FONT_SIZE_BIGGEST = 22;
	
	public FontSettingModel(Context context){
		this.context = context;
	}
	
	
	/**
	 * get init setting from sharepreference
	 * @return
	 */
	public String getInitialSetting(){
		String setting = UserSettingKeeper.getFontSetting(context);
		// Only an empty value is replaced; the stored code is not range-checked, so any non-empty
		// string is returned as stored. The default written equals FONT_NORMAL, so the stored and
		// returned values agree.
		if(TextUtils.isEmpty(setting)){
			UserSettingKeeper.writeFontSetting(context, FONT_DEFAULT_SETTING);
			setting = FONT_NORMAL;
		}
		return setting;
	}
	
	/**
	 * 保存设置
	 * @param font
	 * @return
	 */
	public boolean saveSetting(String font) {
		boolean res = UserSettingKeeper.writeFontSetting(context, font);
		return res;
	}
	
}
