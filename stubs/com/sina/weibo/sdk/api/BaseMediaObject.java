// Stand-in for the Weibo SDK's BaseMediaObject: what a shared object carries besides its content.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public abstract class BaseMediaObject {

	public String actionUrl;
	public String identify;
	public String title;
	public String description;
	public byte[] thumbData;

	public void setThumbImage(Bitmap bitmap) {
		thumbData = compress(bitmap, Bitmap.CompressFormat.JPEG);
	}

	static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, 85, out);
		return out.toByteArray();
	}
}
