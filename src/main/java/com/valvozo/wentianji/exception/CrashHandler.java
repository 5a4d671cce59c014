package com.valvozo.wentianji.exception;

import android.content.Context;

import com.valvozo.wentianji.util.log.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default handler of uncaught exceptions: logs the crash with its stack trace, then hands it on
 * to the handler that was in place before, which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler mInstance = new CrashHandler();

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return mInstance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		Logger.e(TAG, "crash in thread " + thread.getName() + " of "
				+ (mContext == null ? "" : mContext.getPackageName()) + ":\n" + sw.toString());
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
