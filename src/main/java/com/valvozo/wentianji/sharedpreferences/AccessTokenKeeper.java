/*
 * Persists the signed-in session in the private preferences file "tj_access_token": a token with
 * its profile fields, plus a head URL and a login type. Each getter and each write method that
 * returns a result runs its file access on a newly started thread and blocks on FutureTask.get().
 * A failure inside that access comes back as an exception, which is caught and turned into null,
 * "" or false. writeAccessToken instead starts a thread and returns at once, and clear runs on the
 * caller thread and wipes every key in the file.
 */
package com.valvozo.wentianji.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.valvozo.wentianji.bean.AccessToken;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "tj_access_token";
	private static final String KEY_LOGINNAME = "loginname";
	private static final String KEY_NICKNAME = "nickname";
	private static final String KEY_IS_LOGED_IN = "is_loged_in";
	private static final String KEY_UID = "uid";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_HEAD_URL = "headUrl";
	private static final String KEY_TJ_ID = "tj_id";
	private static final String KEY_LOGIN_TYPE = "loginType";
	private static final String KEY_IS_IMEI = "is_imei";

	/**
	 * These are the values stored under KEY_LOGIN_TYPE; getAccessToken falls back to the tourist
	 * value when none is stored.
	 */
	public static final String LOGIN_TYPE_SINA = "sina";
	public static final String LOGIN_TYPE_WEIXIN = "weixin";
	public static final String LOGIN_TYPE_TIANJI = "tianji";
	public static final String LOGIN_TYPE_TOURIST = "tourist";

	private static final boolean DEBUG = true;

	/**
	 * Returns null when context is null, when the stored token is missing or empty, or when the
	 * read fails. For example, a stored token "abc" with no login type, imei or logged-in entry
	 * yields logintype "tourist", isImei true and isLoggedIn false.
	 */
	public static AccessToken getAccessToken(final Context context) {
		AccessToken aToken = null;
		if (context != null) {
			try {
				Callable<AccessToken> callable = new Callable<AccessToken>() {

					@Override
					public AccessToken call() throws Exception {
						AccessToken aToken = new AccessToken();
						SharedPreferences pref = context.getSharedPreferences(
								PREFERENCES_NAME, Context.MODE_PRIVATE);
						aToken.setToken(pref.getString(KEY_TOKEN, ""));
						// An empty token means no session: the other fields are read only when a
						// token exists, otherwise the callable returns null.
						if (!aToken.getToken().equals("")) {
							aToken.setLoginname(pref
									.getString(KEY_LOGINNAME, ""));
							aToken.setNickname(pref.getString(KEY_NICKNAME, ""));
							aToken.setLoggedIn(pref.getBoolean(KEY_IS_LOGED_IN,
									false));
							aToken.setUid(pref.getString(KEY_UID, ""));
							aToken.setToken(pref.getString(KEY_TOKEN, ""));
							aToken.setTjId(pref.getString(KEY_TJ_ID, ""));
							aToken.setLogintype(pref.getString(KEY_LOGIN_TYPE,
									LOGIN_TYPE_TOURIST));
							aToken.setImei(pref.getBoolean(KEY_IS_IMEI, true));
						} else {
							aToken = null;
						}
						return aToken;
					}
				};
				FutureTask<AccessToken> future = new FutureTask<AccessToken>(
						callable);
				new Thread(future).start();
				aToken = future.get();
				// aToken is null when the callable found no token, and the null test must come
				// first so getToken() is never called on it.
				if (aToken == null || aToken.getToken().equals("")) {
					aToken = null;
				}
			} catch (Exception e) {
				if (DEBUG) {
					e.printStackTrace();
				}
				aToken = null;
			}
		}
		return aToken;
	}

	/**
	 * Writes every token field except the head URL, which keeps its own key and survives a
	 * rewrite. It returns before the commit, so a getAccessToken right after may run first and see
	 * the previous values.
	 */
	public static void writeAccessToken(final Context context,
			final AccessToken aToken) {
		if (context != null && aToken != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					SharedPreferences pref = context.getSharedPreferences(
							PREFERENCES_NAME, Context.MODE_APPEND);
					Editor editor = pref.edit();
					editor.putString(KEY_LOGINNAME, aToken.getLoginname());
					editor.putString(KEY_NICKNAME, aToken.getNickname());
					editor.putBoolean(KEY_IS_LOGED_IN, aToken.isLoggedIn());
					editor.putString(KEY_UID, aToken.getUid());
					editor.putString(KEY_TOKEN, aToken.getToken());
					editor.putString(KEY_TJ_ID, aToken.getTjId());
					editor.putString(KEY_LOGIN_TYPE, aToken.getLogintype());
					editor.putBoolean(KEY_IS_IMEI, aToken.isImei());
					editor.commit();
				}
			}).start();
		}
	}

	/**
	 * Returns "" when no head URL is stored or the read fails, and null only when context is null.
	 */
	public static String getHeadUrl(final Context context) {
		String headUrl = null;
		if (context != null) {
			try {
				Callable<String> callable = new Callable<String>() {

					@Override
					public String call() throws Exception {
						SharedPreferences pref = context.getSharedPreferences(
								PREFERENCES_NAME, Context.MODE_PRIVATE);
						return pref.getString(KEY_HEAD_URL, "");
					}
				};

				FutureTask<String> future = new FutureTask<String>(callable);
				new Thread(future).start();
				headUrl = future.get();
			} catch (Exception e) {
				if (DEBUG) {
					e.printStackTrace();
				}
				headUrl = "";
			}
		}
		return headUrl;
	}

	/**
	 * Blocks until the write thread ends and returns true only if the commit step ran without
	 * throwing; a null context or URL returns false without writing.
	 */
	public static boolean writeHeadUrl(final Context context,
			final String headUrl) {
		boolean success = false;
		if (context != null && headUrl != null) {
			try {
				Callable<Boolean> callable = new Callable<Boolean>() {

					@Override
					public Boolean call() throws Exception {
						SharedPreferences pref = context.getSharedPreferences(
								PREFERENCES_NAME, Context.MODE_APPEND);
						Editor editor = pref.edit();
						editor.putString(KEY_HEAD_URL, headUrl);
						editor.commit();
						return true;
					}
				};
				FutureTask<Boolean> future = new FutureTask<Boolean>(callable);
				new Thread(future).start();
				success = future.get();
			} catch (Exception e) {
				if (DEBUG) {
					e.printStackTrace();
				}
				success = false;
			}
		}
		return success;
	}

	/**
	 * Reads the same key as getAccessToken but defaults to "" rather than tourist.
	 */
	public static String getLoginType(final Context context) {
		String loginType = null;
		if (context != null) {
			try {
				Callable<String> callable = new Callable<String>() {
					@Override
					public String call() throws Exception {
						SharedPreferences pref = context.getSharedPreferences(
								PREFERENCES_NAME, Context.MODE_PRIVATE);
						return pref.getString(KEY_LOGIN_TYPE, "");
					}
				};
				FutureTask<String> future = new FutureTask<String>(callable);
				new Thread(future).start();
				loginType = future.get();
			} catch (Exception e) {
				if (DEBUG) {
					e.printStackTrace();
				}
				loginType = "";
			}
		}
		return loginType;
	}

	/**
	 * Overwrites the login type that writeAccessToken also writes, so whichever commit lands last
	 * wins.
	 */
	public static boolean writeLoginType(final Context context,
			final String loginType) {
		boolean success = false;
		if (context != null && loginType != null) {
			try {
				Callable<Boolean> callable = new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						SharedPreferences pref = context.getSharedPreferences(
								PREFERENCES_NAME, Context.MODE_APPEND);
						Editor editor = pref.edit();
						editor.putString(KEY_LOGIN_TYPE, loginType);
						editor.commit();
						return true;
					}
				};
				FutureTask<Boolean> future = new FutureTask<Boolean>(callable);
				new Thread(future).start();
				success = future.get();
			} catch (Exception e) {
				if (DEBUG) {
					e.printStackTrace();
				}
				success = false;
			}
		}
		return success;
	}

	/**
	 * 清除AccessToken中的数据
	 * 
	 * @param context
	 */
	public static void clear(Context context) {
		// Removes head URL and login type too, so a following getAccessToken returns null.
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(
					PREFERENCES_NAME, Context.MODE_PRIVATE);
			Editor editor = pref.edit();
			editor.clear();
			editor.commit();
		}
	}
}
