package com.valvozo.wentianji.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toast messages, by text or by string resource id. A call from a thread other than the
 * main one is posted to the main thread, where a toast can be shown.
 */
public class MessageUtils {

	public static void showSimpleMessage(final Context context, final String msg) {
		if (context == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void showSimpleMessage(Context context, int resId) {
		if (context == null) {
			return;
		}
		showSimpleMessage(context, context.getString(resId));
	}
}
