/*
 * Stores the theme mode as an int in the private file "tj_theme", read and committed synchronously
 * on the caller thread.
 */
package com.valvozo.wentianji.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @ClassName: ThemeKeeper
 * @Description: 主题模式
 */
public class ThemeKeeper {

	public static final int THEME_DAY_MODE = 0;
	public static final int THEME_NIGHT_MODE = 1;
	public static final String PREFERENCES_NAME = "tj_theme";
	public static final String KEY_THEME_MODE = "theme_mode";

	/**
	 * Returns THEME_DAY_MODE when unset; any stored int comes back as is, since setCurrentTheme
	 * does not check the value.
	 */
	public static int getCurrentTheme(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		return pref.getInt(KEY_THEME_MODE, THEME_DAY_MODE);
	}

	public static void setCurrentTheme(Context context, int themeMode) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_THEME_MODE, themeMode).commit();
	}
}
