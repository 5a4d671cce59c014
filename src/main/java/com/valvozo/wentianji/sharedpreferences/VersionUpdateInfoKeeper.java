/*
 * Stores a version-check result and an "is latest version" flag in one private SharedPreferences
 * file. Every method is static synchronized, so calls on the class run one at a time. Each method
 * does its preference access on a newly started thread. The two readers block on a FutureTask
 * until that thread returns a value. writeVersionResult joins its writer before returning, while
 * setLatestVersion starts its writer and returns at once.
 */
package com.valvozo.wentianji.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvozo.wentianji.bean.VersionResult;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class VersionUpdateInfoKeeper {

	/** 版本信息 */
	private static final String KEY_MESSAGE = "message";

	private static final String KEY_STATUS = "status";

	private static final String KEY_DESCRIPTION = "description";

	private static final String KEY_VERSION = "version";

	private static final String KEY_SIZE = "size";

	private static final String KEY_FILE_NAME = "fileName";

	private static final String KEY_DOWNLOAD_PATH = "downloadPath";

	private static final String KEY_UPDATE_URL = "updateUrl";

	private static final String KEY_ABOUT1 = "about1";
	private static final String KEY_ABOUT2 = "about2";
	private static final String KEY_ABOUT3 = "about3";
	private static final String KEY_STOCK_UPDATE = "stock_update";
	private static final String KEY_STOCK_ADDRESS = "stock_address";
	private static final String KEY_MQTT_ADDRESS = "android_mqtt_addr";

	/** 采用Preference存取，文件名定义 */
	private static final String PREFERENCES_NAME = "xds_version_update_info";

	/**
	 * Boolean flag kept in the same file as the version fields; a file without it reads back as
	 * true.
	 */
	private static final String KEY_IS_LATEST_VERSION = "isLatestVersion";

	/** 读取，版本信息 */
	public static synchronized VersionResult getVersionResult(final Context context) {
		// A null context yields null instead of an empty VersionResult, so callers must handle
		// null.
		if (context == null) {
			return null;
		}
		VersionResult result = null;
		Callable<VersionResult> readCall = new Callable<VersionResult>() {
			public VersionResult call() throws Exception {
				// Each field is read as a string with an empty-string default, so keys that were
				// never written give an empty string rather than null.
				VersionResult result = new VersionResult();
				SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
				result.setMessage(pref.getString(KEY_MESSAGE, ""));
				result.setStatus(pref.getString(KEY_STATUS, ""));
				result.setAndroid_description(pref.getString(KEY_DESCRIPTION, ""));
				result.setAndroid_version(pref.getString(KEY_VERSION, ""));
				result.setAndroid_size(pref.getString(KEY_SIZE, ""));
				result.setAndroid_download_fname(pref.getString(KEY_FILE_NAME, ""));
				result.setAndroid_download_path(pref.getString(KEY_DOWNLOAD_PATH, ""));
				result.setAndroid_download(pref.getString(KEY_UPDATE_URL, ""));
				result.setAbout1(pref.getString(KEY_ABOUT1, ""));
				result.setAbout2(pref.getString(KEY_ABOUT2, ""));
				result.setAbout3(pref.getString(KEY_ABOUT3, ""));
				result.setStock_update(pref.getString(KEY_STOCK_UPDATE,""));
				result.setStock_address(pref.getString(KEY_STOCK_ADDRESS,""));
				result.setAndroid_mqtt_addr(pref.getString(KEY_MQTT_ADDRESS,""));
				
				return result;
			}
		};

		try {
			FutureTask<VersionResult> readTask = new FutureTask<VersionResult>(readCall);
			Thread readThread = new Thread(readTask);
			readThread.start();
			// get() blocks the caller until the worker finishes. If the read throws or the wait is
			// interrupted, the exception is printed and null is returned.
			result = readTask.get();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/** 写入，版本信息 */
	public static synchronized void writeVersionResult(final Context context, final VersionResult result) {
		if (context == null) {
			return;
		}
		Thread writeThread = new Thread(new Runnable() {
			public void run() {
				SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
				SharedPreferences.Editor editor = pref.edit();
				// result is only dereferenced on the worker thread, so a null result throws there,
				// not in the caller; join still returns and nothing is committed.
				editor.putString(KEY_MESSAGE, result.getMessage());
				editor.putString(KEY_STATUS, result.getStatus());
				editor.putString(KEY_DESCRIPTION, result.getAndroid_description());
				editor.putString(KEY_VERSION, result.getAndroid_version());
				editor.putString(KEY_SIZE, result.getAndroid_size());
				editor.putString(KEY_FILE_NAME, result.getAndroid_download_fname());
				editor.putString(KEY_DOWNLOAD_PATH, result.getAndroid_download_path());
				editor.putString(KEY_UPDATE_URL, result.getAndroid_download());
				editor.putString(KEY_ABOUT1, result.getAbout1());
				editor.putString(KEY_ABOUT2, result.getAbout2());
				editor.putString(KEY_ABOUT3, result.getAbout3());
				editor.putString(KEY_STOCK_UPDATE, result.getStock_update());
				editor.putString(KEY_STOCK_ADDRESS, result.getStock_address());
				editor.putString(KEY_MQTT_ADDRESS, result.getAndroid_mqtt_addr());
				
				// commit() writes synchronously on this worker thread, and the join below makes
				// the caller wait for it.
				editor.commit();
			}
		});
		writeThread.start();
		try {
			// MainActivity reads the result right after the check; the write has to be in first.
			writeThread.join();
		} catch (InterruptedException e) {
			// If interrupted, the method returns while the write may still be running.
			e.printStackTrace();
		}
	}

	/** 读取，是否是最新版本 */
	public static synchronized boolean isLatestVersion(final Context context) {
		if (context == null) {
			// With no context the app is reported as up to date.
			return true;
		}
		boolean isLatestVersion = true;
		Callable<Boolean> readCall = new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
				return pref.getBoolean(KEY_IS_LATEST_VERSION, true);
			}
		};
		try {
			FutureTask<Boolean> readTask = new FutureTask<Boolean>(readCall);
			Thread readThread = new Thread(readTask);
			readThread.start();
			// Blocks until the read finishes; if it fails, the default of true is kept.
			isLatestVersion = readTask.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isLatestVersion;
	}

	/** 写入，是否是最新版本 */
	public static synchronized void setLatestVersion(final Context context, final boolean isLatestVersion) {
		if (context == null) {
			return;
		}
		Thread writeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean(KEY_IS_LATEST_VERSION, isLatestVersion);
				editor.commit();
			}
		});
		// There is no join here, so a read made right after this call can still see the previous
		// value.
		writeThread.start();
	}
}
