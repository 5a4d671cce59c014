/*
 * ImageLoader that uses the given request queue and image cache but no file storage:
 * getImageFromFile always returns null and saveImageToFile discards the bitmap.
 */
package com.valvozo.wentianji.cache.bitmap;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

public class TianjiImageLoader extends ImageLoader {

	public TianjiImageLoader(RequestQueue queue, ImageLoader.ImageCache imageCache) {
		super(queue, imageCache);
	}

	@Override
	protected Bitmap getImageFromFile(String requestUrl, int maxWidth,
			int maxHeight, ImageView.ScaleType scaleType) {
		return null;
	}

	@Override
	protected void saveImageToFile(String requestUrl, Bitmap bmp) {
	}
}
