// Stand-in for Umeng push's UmengNotificationClickHandler: told when the user taps a push
// notification; the app's pushes carry a custom action, which goes to dealWithCustomAction.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	/** A tapped notification. */
	public void handleMessage(Context context, UMessage msg) {
		dealWithCustomAction(context, msg);
	}

	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
