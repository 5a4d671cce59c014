package com.valvozo.wentianji.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * App and device facts: manifest meta-data, version, IMEI, IP and phone model.
 */
public class AppUtils {

	/**
	 * The manifest &lt;meta-data&gt; value of key as a String. A numeric value (APP_TYPE "0" is
	 * stored as an int) is given in its decimal text; a missing key gives "".
	 */
	public static String getApplicationMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null) {
				Object value = metaData.get(key);
				if (value != null) {
					return String.valueOf(value);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return "";
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getImei(Context context) {
		return new PhoneStatus(context).getIMEI();
	}

	public static String getPhoneIp(Context context) {
		return new PhoneStatus(context).getIp();
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
