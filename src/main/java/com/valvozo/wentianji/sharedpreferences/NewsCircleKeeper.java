/*
 * Caches a selected channel and hot-news strings in the private file "tj_news_circle". Reads start
 * a thread and wait on its FutureTask, giving "" for a missing key and null for a null context or
 * a failed read. Writes start a thread and return before committing, and clear empties the file on
 * the caller thread.
 */
package com.valvozo.wentianji.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class NewsCircleKeeper {
	private static final String PREFERENCES_NAME = "tj_news_circle";
	private static final String KEY_CHANNEL = "channel";
	public static final int TIMES_UPLOAD_MAX = 5;

	public static String getChannel(final Context context) {
		String channel = null;
		if (context != null) {
			try {
				Callable<String> callable = new Callable<String>() {

					@Override
					public String call() throws Exception {
						SharedPreferences pref = context.getSharedPreferences(
								PREFERENCES_NAME, Context.MODE_PRIVATE);
						return pref.getString(KEY_CHANNEL, "");
					}
				};

				FutureTask<String> future = new FutureTask<String>(callable);
				new Thread(future).start();
				channel = future.get();
			} catch (Exception e) {
				e.printStackTrace();
				channel = null;
			}
		}
		return channel;
	}

	/**
	 * A getChannel call right after this may run before the write thread and return the previous
	 * channel.
	 */
	public static void writeChannel(final Context context, final String channel) {
		if (context != null && channel != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					SharedPreferences pref = context.getSharedPreferences(
							PREFERENCES_NAME, Context.MODE_APPEND);
					Editor editor = pref.edit();
					editor.putString(KEY_CHANNEL, channel);
					editor.commit();
				}
			}).start();
		}
	}

	/**
	 * Hot news lives under a caller-chosen key beside the channel entry, so the key "channel"
	 * would address the channel value instead.
	 */
	public static String getHotNews(final Context context, final String key) {
		String hotNews = null;
		if (context != null) {
			try {
				Callable<String> callable = new Callable<String>() {

					@Override
					public String call() throws Exception {
						SharedPreferences pref = context.getSharedPreferences(
								PREFERENCES_NAME, Context.MODE_PRIVATE);
						return pref.getString(key, "");
					}
				};

				FutureTask<String> future = new FutureTask<String>(callable);
				new Thread(future).start();
				hotNews = future.get();
			} catch (Exception e) {
				e.printStackTrace();
				hotNews = null;
			}
		}
		return hotNews;
	}

	/**
	 * Nothing is written if context, text or key is null; the text is stored as given, with no
	 * size limit applied here.
	 */
	public static void writeHotNews(final Context context,
			final String hotNews, final String key) {
		if (context != null && hotNews != null && key != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					SharedPreferences pref = context.getSharedPreferences(
							PREFERENCES_NAME, Context.MODE_APPEND);
					Editor editor = pref.edit();
					editor.putString(key, hotNews);
					editor.commit();
				}
			}).start();
		}
	}

	/**
	 * 清除NewsCircle中的数据。
	 * 
	 * @param context
	 */
	public static void clear(Context context) {
		// Removes the channel and every hot-news entry together.
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(
					PREFERENCES_NAME, Context.MODE_PRIVATE);
			Editor editor = pref.edit();
			editor.clear();
			editor.commit();
		}
	}
}
