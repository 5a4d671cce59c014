// Stand-in for Umeng push's UmengRegistrar: gives the device's push registration id, which
// PushAgent.enable() creates; "" until then.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return PushAgent.prefs(context).getString(PushAgent.KEY_REGISTRATION_ID, "");
	}
}
