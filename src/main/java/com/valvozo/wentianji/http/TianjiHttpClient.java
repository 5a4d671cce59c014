package com.valvozo.wentianji.http;

import com.valvozo.wentianji.util.CompressUtils;
import com.valvozo.wentianji.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Blocking HTTP GETs, for callers that run off the main thread. Both give null on any error or a
 * reply other than 200.
 */
public class TianjiHttpClient {
	private static final String TAG = "TianjiHttpClient";
	private static final int TIMEOUT = 15 * 1000;

	/** A reply of the app's server: un-gzipped, then URL-decoded, as BaseModel.parseData does. */
	public static String get(String url) {
		byte[] body = getBytes(url);
		if (body == null) {
			return null;
		}
		String str = CompressUtils.strByteUnCompress(body);
		if (str == null) {
			return null;
		}
		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (Exception e) {
			Logger.e(TAG, e.toString());
			return null;
		}
	}

	/** The body as UTF-8 text, as it came (e.g. the WeChat API). */
	public static String getNotDecompress(String url) {
		byte[] body = getBytes(url);
		if (body == null) {
			return null;
		}
		try {
			return new String(body, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] getBytes(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.e(TAG, "[url]:" + url + " code:" + conn.getResponseCode());
				return null;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (Exception e) {
			Logger.e(TAG, "[url]:" + url + " error:" + e.toString());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
