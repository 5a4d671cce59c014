package com.valvozo.wentianji.util;

import org.simple.eventbus.EventBus;

/**
 * Posts the login events. "thirdLoginSucceed" is received by SettingFragment and LoginActivity;
 * the event is the name of the third party ("sina", "weixin").
 */
public class EventBusUtils {
	public static final String TAG_THIRD_LOGIN_SUCCEED = "thirdLoginSucceed";
	public static final String TAG_TIANJI_LOGIN_SUCCEED = "tianjiLoginSucceed";

	public static void postThirdLoginSucceed(String who) {
		EventBus.getDefault().post(who, TAG_THIRD_LOGIN_SUCCEED);
	}

	public static void postTianjiLoginSucceed(String who) {
		EventBus.getDefault().post(who, TAG_TIANJI_LOGIN_SUCCEED);
	}
}
