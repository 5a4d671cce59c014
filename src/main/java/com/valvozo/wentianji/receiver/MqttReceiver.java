/*
 * Handles the broadcast sent when a push notification is tapped. If any running task has a top or
 * base activity from this package, it brings MainActivity forward, clearing activities above it.
 * Otherwise it launches StartActivity in a new task.
 */
package com.valvozo.wentianji.receiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvozo.wentianji.MainActivity;
import com.valvozo.wentianji.StartActivity;

import java.util.List;

public class MqttReceiver extends BroadcastReceiver {

	public static final String ACTION_PUSH_GOT = "com.valvozo.wentianji.intent.PUSH_GOT";
	
	@Override
	public void onReceive(Context context, Intent intent) { 
		if (intent.getAction().equals(ACTION_PUSH_GOT)) {
			getInApp(context);
		}
	}
	
	private void getInApp(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 100 tasks are checked.
		List<RunningTaskInfo> list = am.getRunningTasks(100);
		String myPackageName = context.getPackageName();
		for (RunningTaskInfo info : list) {
			if ((info.topActivity.getPackageName().equals(myPackageName))
					|| (info.baseActivity.getPackageName().equals(myPackageName))) {
				Intent i = new Intent(context, MainActivity.class);
				// a receiver context needs NEW_TASK to start an activity
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
				// Returning here keeps StartActivity from also being started.
				return;
			}
		}
		
		// Reached when no task matched, including when the list is empty.
		Intent i = new Intent(context, StartActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
