/*
 * Holds a stock update string and a flag telling whether the local stock database is current, in
 * the file "tj_stock_update_info". The file is opened with MODE_MULTI_PROCESS, so each access
 * reloads values another process may have committed. The get and set methods are static
 * synchronized and wait on a FutureTask run by a new thread, so within one process they run one at
 * a time. writeStockUpdate holds the lock only while starting its thread, and clear is not
 * synchronized.
 */
package com.valvozo.wentianji.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class StockUpdateInfoKeeper {
	private static final String PREFERENCES_NAME = "tj_stock_update_info";
	private static final String KEY_STOCK_UPDATE = "stockUpdate";
	private static final String KEY_IS_LATEST_STOCK_DB = "isLatestStockDB";

	/**
	 * A missing key gives false, so a first launch counts as not current; a null context or a
	 * failed read gives true.
	 */
	public static synchronized boolean isLatestStockDB(final Context context) {
		boolean isLatestStockDB = true;
		if (context != null) {
			try {
				Callable<Boolean> callable = new Callable<Boolean>() {

					@Override
					public Boolean call() throws Exception {
						SharedPreferences pref = context.getSharedPreferences(
								PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
						return pref.getBoolean(KEY_IS_LATEST_STOCK_DB, false);
					}
				};
				FutureTask<Boolean> future = new FutureTask<Boolean>(callable);
				new Thread(future).start();
				isLatestStockDB = future.get();
			} catch (Exception e) {
				e.printStackTrace();
				isLatestStockDB = true;
			}
		}
		return isLatestStockDB;
	}

	/**
	 * Returns true when the commit step finished without throwing, false on a null context or
	 * failure.
	 */
	public static synchronized boolean setLatestStockDB(
			final Context context, final boolean isLatestStockDB) {
		boolean success = false;
		if (context != null) {
			try {
				Callable<Boolean> callable = new Callable<Boolean>() {

					@Override
					public Boolean call() throws Exception {
						SharedPreferences pref = context.getSharedPreferences(
								PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
						Editor editor = pref.edit();
						editor.putBoolean(KEY_IS_LATEST_STOCK_DB,
								isLatestStockDB);
						editor.commit();
						return true;
					}
				};
				FutureTask<Boolean> future = new FutureTask<Boolean>(callable);
				new Thread(future).start();
				success = future.get();
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			}
		}
		return success;
	}

	/**
	 * Returns "" when nothing is stored, and null on a null context or failure.
	 */
	public static synchronized String getStockUpdate(final Context context) {
		String stockUpdate = null;
		if (context != null) {
			try {
				Callable<String> callable = new Callable<String>() {

					@Override
					public String call() throws Exception {
						SharedPreferences pref = context.getSharedPreferences(
								PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
						return pref.getString(KEY_STOCK_UPDATE, "");
					}
				};

				FutureTask<String> future = new FutureTask<String>(callable);
				new Thread(future).start();
				stockUpdate = future.get();
			} catch (Exception e) {
				e.printStackTrace();
				stockUpdate = null;
			}
		}
		return stockUpdate;
	}

	/**
	 * Returns before the commit runs, so the class lock does not cover the write itself.
	 */
	public static synchronized void writeStockUpdate(final Context context,
			final String stockUpdate) {
		if (context != null && stockUpdate != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					SharedPreferences pref = context.getSharedPreferences(
							PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
					Editor editor = pref.edit();
					editor.putString(KEY_STOCK_UPDATE, stockUpdate);
					editor.commit();
				}
			}).start();
		}
	}

	/**
	 * 清除StockUpdateInfo中的数据。
	 * 
	 * @param context
	 */
	public static void clear(Context context) {
		if (context != null) {
			// Opened in private mode, unlike the other methods; runs on the caller thread and
			// drops both keys.
			SharedPreferences pref = context.getSharedPreferences(
					PREFERENCES_NAME, Context.MODE_PRIVATE);
			Editor editor = pref.edit();
			editor.clear();
			editor.commit();
		}
	}
}
