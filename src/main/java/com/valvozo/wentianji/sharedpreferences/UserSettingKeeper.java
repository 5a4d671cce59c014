/*
 * Keeps string user settings in the private file "tj_user_setting", and each get/write pair binds
 * one key to doGetSetting and doWriteSetting. Both helpers run the preference access on a new
 * thread and block on its FutureTask, so a null context or any other failure surfaces as a caught
 * exception and yields null or false. Night mode is stored as the strings "0" and "1" under its
 * own key, separate from ThemeKeeper's int.
 */
package com.valvozo.wentianji.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class UserSettingKeeper {
	private static final String PREFERENCES_NAME = "tj_user_setting";
	private static final String KEY_PUSH_SETTING = "pushSetting";
	private static final String KEY_CONTENT_SETTING = "contentSetting";
	private static final String KEY_FONT_SETTING = "fontSetting";
	private static final String KEY_THEME_MODE = "themeMode";
	private static final String VALUE_DAY_MODE = "0";
	private static final String VALUE_NIGHT_MODE = "1";

	public static String getPushSetting(final Context context) {
		return doGetSetting(context, KEY_PUSH_SETTING, "");
	}

	public static boolean writePushSetting(final Context context,
			final String pushSetting) {
		return doWriteSetting(context, KEY_PUSH_SETTING, pushSetting);
	}

	public static String getContentSetting(final Context context) {
		return doGetSetting(context, KEY_CONTENT_SETTING, "");
	}

	public static boolean writeContentSetting(final Context context,
			final String contentSetting) {
		return doWriteSetting(context, KEY_CONTENT_SETTING, contentSetting);
	}

	public static String getFontSetting(final Context context) {
		return doGetSetting(context, KEY_FONT_SETTING, "");
	}

	public static boolean writeFontSetting(final Context context,
			final String fontSetting) {
		return doWriteSetting(context, KEY_FONT_SETTING, fontSetting);
	}

	/**
	 * True only for a stored "1": an unset key falls back to "0" and a failed read returns null,
	 * and both give false.
	 */
	public static boolean getNightMode(final Context context) {
		return VALUE_NIGHT_MODE.equals(doGetSetting(context, KEY_THEME_MODE,
				VALUE_DAY_MODE));
	}

	public static boolean writeNightMode(final Context context,
			boolean isNightMode) {
		return doWriteSetting(context, KEY_THEME_MODE, isNightMode ? VALUE_NIGHT_MODE
				: VALUE_DAY_MODE);
	}

	/**
	 * Returns defaultValue when the key is absent and null when the read fails; there is no null
	 * check, so a null context ends as a caught exception here.
	 */
	private static String doGetSetting(final Context context, final String key,
			final String defaultValue) {
		String settingValue = null;
		try {
			Callable<String> callable = new Callable<String>() {

				@Override
				public String call() throws Exception {
					SharedPreferences pref = context.getSharedPreferences(
							PREFERENCES_NAME, Context.MODE_PRIVATE);
					return pref.getString(key, defaultValue);
				}

			};
			FutureTask<String> future = new FutureTask<String>(callable);
			new Thread(future).start();
			settingValue = future.get();
		} catch (Exception e) {
			e.printStackTrace();
			settingValue = null;
		}
		return settingValue;
	}

	/**
	 * ret is true once commit() has been called without an exception; commit's own boolean result
	 * is not consulted.
	 */
	private static boolean doWriteSetting(final Context context,
			final String key, final String setting) {
		boolean ret = false;
		try {
			Callable<Boolean> callable = new Callable<Boolean>() {

				@Override
				public Boolean call() throws Exception {
					SharedPreferences pref = context.getSharedPreferences(
							PREFERENCES_NAME, Context.MODE_APPEND);
					Editor editor = pref.edit();
					editor.putString(key, setting);
					editor.commit();
					return true;
				}

			};
			FutureTask<Boolean> future = new FutureTask<Boolean>(callable);
			new Thread(future).start();
			ret = future.get();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * 清除UserSetting中的数据
	 * 
	 * @param context
	 */
	public static void clear(final Context context) {
		// Unlike clear in the other keepers, this one starts a thread and returns before the file
		// is emptied.
		if (context != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					SharedPreferences pref = context.getSharedPreferences(
							PREFERENCES_NAME, Context.MODE_PRIVATE);
					Editor editor = pref.edit();
					editor.clear();
					editor.commit();
				}
			}).start();
		}
	}
}
