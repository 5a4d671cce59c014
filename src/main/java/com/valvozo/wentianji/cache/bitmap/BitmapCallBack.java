package com.valvozo.wentianji.cache.bitmap;

import android.graphics.Bitmap;

/**
 * Receives a loaded bitmap together with the URL path it belongs to.
 */
public interface BitmapCallBack {
	/**
	 * 得到bitmap
	 * @param urlPath 
	 * @param bitmap
	 */
	public void callBack(String urlPath, Bitmap bitmap);
}
