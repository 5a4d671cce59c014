/*
 * On the tourist-login action, runs a tourist login and posts a login-succeeded event tagged
 * "tianji" once it succeeds.
 */
package com.valvozo.wentianji.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvozo.wentianji.bean.LoginResult;
import com.valvozo.wentianji.model.LoginModel;
import com.valvozo.wentianji.util.EventBusUtils;

public class TianjiLoginReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Calling equals on the constant gives false rather than an exception when the action is
		// null.
		if ("com.valvozo.wentianji.intent.action_tourist_login".equals(action)) {
			LoginModel.getInstance().touristLogin(context, new LoginModel.LoginCallback() {
				
				@Override
				public void onSuccess(LoginResult result, int actionId) {
					EventBusUtils.postTianjiLoginSucceed("tianji");
				}
				
				// A failed login posts no event, so listeners hear only of success.
				@Override
				public void onError(String msg, String status, int actionId) {
					
				}
			});
		}
	}

}
