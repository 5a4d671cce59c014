package com.valvozo.wentianji.util.log;

import android.util.Log;

/**
 * Log wrapper over android.util.Log. Nothing is written while the debug switch is off.
 */
public class Logger {
	private static boolean DEBUG = true;

	public static boolean isDebugMode() {
		return DEBUG;
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
