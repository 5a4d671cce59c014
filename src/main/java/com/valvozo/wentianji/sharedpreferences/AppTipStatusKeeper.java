/*
 * Tracks one boolean per tip in the private file "tj_app_tip", keyed by the public KEY_ constants,
 * plus a separate added flag. Reads start a thread and block on its FutureTask, returning false
 * when the key is missing, an argument is null or the read throws. Writes start a thread and
 * return before the commit, so a read right after may still see the old value.
 */
package com.valvozo.wentianji.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class AppTipStatusKeeper {
	private static final String PREFERENCES_NAME = "tj_app_tip";
	public static final String KEY_REGISTER = "register";
	public static final String KEY_TOUCH_TO_STOCK = "touchToStock";
	public static final String KEY_ADD_STOCK = "addStock";
	public static final String KEY_ADD_KEYWORD_STOCK = "addKeywordStock";
	public static final String KEY_ADD_KEYWORD = "addKeyword";
	public static final String KEY_TOPIC = "topic";
	public static final String KEY_ADD_NEWS = "addNews";
	public static final String KEY_SHARE = "share";
	public static final String KEY_REFRESH = "refresh";
	public static final String KEY_DELETE_KEYWORD = "deleteKeyword";

	/**
	 * Shares the file and its key namespace with the tip flags, so a tip key equal to "added"
	 * would read and write this same entry.
	 */
	private static final String KEY_ADDED = "added";

	/**
	 * False means the tip has not been shown yet, which is also the answer on a fresh install.
	 */
	public static boolean getShowed(final Context context, final String key) {
		boolean showed = false;
		if (context != null && key != null) {
			try {
				Callable<Boolean> callable = new Callable<Boolean>() {

					@Override
					public Boolean call() throws Exception {
						SharedPreferences pref = context.getSharedPreferences(
								PREFERENCES_NAME, Context.MODE_PRIVATE);
						return pref.getBoolean(key, false);
					}
				};
				FutureTask<Boolean> future = new FutureTask<Boolean>(callable);
				new Thread(future).start();
				showed = future.get();
			} catch (Exception e) {
				e.printStackTrace();
				showed = false;
			}
		}
		return showed;
	}

	/**
	 * Fire-and-forget: a null context or key writes nothing, and there is no result to check.
	 */
	public static void writeShowed(final Context context, final String key,
			final boolean showed) {
		if (context != null && key != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					SharedPreferences pref = context.getSharedPreferences(
							PREFERENCES_NAME, Context.MODE_APPEND);
					Editor editor = pref.edit();
					editor.putBoolean(key, showed);
					editor.commit();
				}
			}).start();
		}
	}

	/**
	 * Same pattern as getShowed for the added key: false when unset, for a null context or when
	 * the read fails.
	 */
	public static boolean getAdded(final Context context) {
		boolean added = false;
		if (context != null) {
			try {
				Callable<Boolean> callable = new Callable<Boolean>() {

					@Override
					public Boolean call() throws Exception {
						return context.getSharedPreferences(PREFERENCES_NAME,
								Context.MODE_PRIVATE).getBoolean(KEY_ADDED,
								false);
					}
				};
				FutureTask<Boolean> future = new FutureTask<Boolean>(callable);
				new Thread(future).start();
				added = future.get();
			} catch (Exception e) {
				e.printStackTrace();
				added = false;
			}
		}
		return added;
	}

	public static void writeAdded(final Context context, final boolean added) {
		if (context != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					SharedPreferences pref = context.getSharedPreferences(
							PREFERENCES_NAME, Context.MODE_APPEND);
					Editor editor = pref.edit();
					editor.putBoolean(KEY_ADDED, added);
					editor.commit();
				}
			}).start();
		}
	}
}
