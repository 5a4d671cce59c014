package com.valvozo.wentianji.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.widget.ScrollView;

import com.valvozo.wentianji.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Bitmap helpers: frugal decoding of resources, cropping of list pictures, saving and
 * snapshots of views.
 */
public class MBitmapUtils {

	/**
	 * Decodes a drawable resource from its raw stream in RGB_565, which takes half the memory of
	 * ARGB_8888.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Crops bmp so that its width/height ratio lies within [minRatio, maxRatio]: a too wide
	 * picture keeps its middle, a too tall one keeps the part that starts topRatio of its height
	 * from the top (where faces and headlines usually are). Null when bmp is null or empty.
	 */
	public static Bitmap crop(Context context, Bitmap bmp, float maxRatio, float minRatio,
			float topRatio) {
		if (bmp == null || bmp.getWidth() == 0 || bmp.getHeight() == 0) {
			return null;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		float ratio = (float) w / h;
		if (ratio > maxRatio) {
			int cw = (int) (h * maxRatio);
			return Bitmap.createBitmap(bmp, (w - cw) / 2, 0, cw, h);
		} else if (ratio < minRatio) {
			int ch = (int) (w / minRatio);
			int y = Math.min((int) (h * topRatio), h - ch);
			return Bitmap.createBitmap(bmp, 0, y, w, ch);
		}
		return bmp;
	}

	/** True when the url names a GIF picture. */
	public static boolean gifCheck(String url) {
		if (url == null) {
			return false;
		}
		String path = url.toLowerCase();
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		return path.endsWith(".gif");
	}

	/**
	 * Saves bmp as name.png in the image folder and gives its absolute path, or null when it
	 * cannot be written.
	 */
	public static String saveBitmap(String name, Bitmap bmp) {
		if (bmp == null) {
			return null;
		}
		File file = new File(FileUtils.getImageCachePath(), name + ".png");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			return file.getAbsolutePath();
		} catch (Exception e) {
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** Draws the whole content of a ScrollView, also the part scrolled out of sight. */
	public static Bitmap getBitmapByView(ScrollView scrollView) {
		int h = 0;
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			h += scrollView.getChildAt(i).getHeight();
		}
		Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		scrollView.draw(canvas);
		return bitmap;
	}
}
