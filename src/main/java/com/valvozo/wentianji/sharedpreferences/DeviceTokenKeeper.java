/*
 * Stores a device token and per-uid upload counters in the private file "tj_device_token". Reads
 * start a thread and block on its FutureTask. Writes and increments run on a thread the caller
 * does not wait for, and clear runs on the caller thread and removes both kinds of entry.
 */
package com.valvozo.wentianji.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class DeviceTokenKeeper {
	private static final String PREFERENCES_NAME = "tj_device_token";
	private static final String KEY_DEVICE_TOKEN = "deviceToken";
	public static final int TIMES_UPLOAD_MAX = 5;

	/**
	 * Returns "" when no token is stored, and null when context is null or the read fails, so both
	 * mean no token.
	 */
	public static String getDeviceToken(final Context context) {
		String deviceToken = null;
		if (context != null) {
			try {
				Callable<String> callable = new Callable<String>() {

					@Override
					public String call() throws Exception {
						SharedPreferences pref = context.getSharedPreferences(
								PREFERENCES_NAME, Context.MODE_PRIVATE);
						return pref.getString(KEY_DEVICE_TOKEN, "");
					}
				};

				FutureTask<String> future = new FutureTask<String>(callable);
				new Thread(future).start();
				deviceToken = future.get();
			} catch (Exception e) {
				e.printStackTrace();
				deviceToken = null;
			}
		}
		return deviceToken;
	}

	/**
	 * Returns before the commit; a null context or token writes nothing.
	 */
	public static void writeDeviceToken(final Context context,
			final String deviceToken) {
		if (context != null && deviceToken != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					SharedPreferences pref = context.getSharedPreferences(
							PREFERENCES_NAME, Context.MODE_APPEND);
					Editor editor = pref.edit();
					editor.putString(KEY_DEVICE_TOKEN, deviceToken);
					editor.commit();
				}
			}).start();
		}
	}

	/**
	 * Each counter is stored under the uid string itself, beside the deviceToken key in the same
	 * file. Returns 0 when unset, for a null context or on failure. It takes no lock, so it can
	 * read a count before a pending addUpdatedTimes commits.
	 */
	public static int getUploadTimes(final Context context, final String uid) {
		int times = 0;
		if (context != null) {
			try {
				Callable<Integer> callable = new Callable<Integer>() {

					@Override
					public Integer call() throws Exception {
						SharedPreferences pref = context.getSharedPreferences(
								PREFERENCES_NAME, Context.MODE_PRIVATE);
						return pref.getInt(uid, 0);
					}
				};
				FutureTask<Integer> future = new FutureTask<Integer>(callable);
				new Thread(future).start();
				times = future.get();
			} catch (Exception e) {
				e.printStackTrace();
				times = 0;
			}
		}
		return times;
	}

	/**
	 * Reads, increments and writes on a background thread, and returns before the new count is
	 * committed. For example, a stored 2 becomes 3. Two calls at once count twice: one thread
	 * at a time does the three steps.
	 */
	public static void addUpdatedTimes(final Context context, final String uid) {
		if (context != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					synchronized (DeviceTokenKeeper.class) {
						SharedPreferences pref = context.getSharedPreferences(
								PREFERENCES_NAME, Context.MODE_APPEND);
						// A missing uid counts from 0, so the first call stores 1.
						int times = pref.getInt(uid, 0);
						times++;
						Editor editor = pref.edit();
						editor.putInt(uid, times);
						editor.commit();
					}
				}
			}).start();
		}
	}

	/**
	 * 清除DeviceToken中的数据。
	 * 
	 * @param context
	 */
	public static void clear(Context context) {
		// Also erases every upload counter, since they share this file.
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(
					PREFERENCES_NAME, Context.MODE_PRIVATE);
			Editor editor = pref.edit();
			editor.clear();
			editor.commit();
		}
	}
}
