package com.valvozo.wentianji.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Device facts sent with a login: IMEI, IP address and maker/model. Each comes back as "" when it
 * cannot be read, never null.
 */
public class PhoneStatus {
	private Context mContext;

	public PhoneStatus(Context context) {
		mContext = context;
	}

	/**
	 * The telephony device id; where the system withholds it, the device's ANDROID_ID.
	 */
	public String getIMEI() {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			imei = null;
		}
		if (imei == null || imei.length() == 0) {
			imei = Settings.Secure.getString(mContext.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return imei == null ? "" : imei;
	}

	/** The first IPv4 address of an interface that is up and not loopback. */
	public String getIp() {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				NetworkInterface ni = nis.nextElement();
				Enumeration<InetAddress> addrs = ni.getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	public String getManufacturerAndModel() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
}
