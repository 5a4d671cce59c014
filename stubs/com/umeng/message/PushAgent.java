// Stand-in for Umeng push's PushAgent: enable() registers the device, giving it a registration id
// made from the package name and a random UUID and stored in the app's preferences; disable()
// turns push off; the notification click handler set here is the one a tapped push goes to.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushAgent {

	static final String KEY_REGISTRATION_ID = "registration_id";
	private static final String KEY_ENABLED = "enabled";

	private static PushAgent instance;

	private final Context context;
	private UmengNotificationClickHandler notificationClickHandler;

	private PushAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PushAgent getInstance(Context context) {
		// One agent per application (a new application, as in each test run, gets a new agent).
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
	}

	public void enable() {
		SharedPreferences prefs = prefs(context);
		SharedPreferences.Editor editor = prefs.edit().putBoolean(KEY_ENABLED, true);
		if (prefs.getString(KEY_REGISTRATION_ID, "").length() == 0) {
			String seed = context.getPackageName() + UUID.randomUUID();
			editor.putString(KEY_REGISTRATION_ID,
					UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", ""));
		}
		editor.commit();
	}

	public void disable() {
		prefs(context).edit().putBoolean(KEY_ENABLED, false).commit();
	}

	public boolean isEnabled() {
		return prefs(context).getBoolean(KEY_ENABLED, false);
	}

	/** Counts an app start for push statistics; the stand-in only logs it. */
	public void onAppStart() {
		Log.d("PushAgent", "app start: " + context.getPackageName());
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		notificationClickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return notificationClickHandler;
	}
}
