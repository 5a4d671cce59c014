// Stand-in for the Weibo SDK's ImageObject: a shared picture, kept as PNG bytes.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {

	public byte[] imageData;

	public void setImageObject(Bitmap bitmap) {
		imageData = compress(bitmap, Bitmap.CompressFormat.PNG);
	}
}
