package com.valvozo.wentianji.util;

import java.util.regex.Pattern;

/**
 * Input checks for the login, register and password forms.
 */
public class StringUtils {
	// 11位手机号，以1开头
	private static final Pattern PHONE_NUM = Pattern.compile("^1\\d{10}$");
	// 6到16位，可见ASCII字符，不含空格
	private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]{6,16}$");

	/** True when the string is null or empty. */
	public static boolean emptyCheck(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean phoneNumCheck(String phoneNum) {
		return phoneNum != null && PHONE_NUM.matcher(phoneNum.trim()).matches();
	}

	public static boolean passwordCheck(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}
}
