package com.valvozo.wentianji.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Un-gzips a server reply. The server sends gzip(URLEncoder.encode(json, "UTF-8")), so the text
 * given back is still URL-encoded.
 */
public class CompressUtils {

	/**
	 * The un-gzipped bytes decoded as UTF-8, or null when data is null, empty or not gzip.
	 * Never throws.
	 */
	public static String strByteUnCompress(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		InputStream in = null;
		try {
			in = new GZIPInputStream(new ByteArrayInputStream(data));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
