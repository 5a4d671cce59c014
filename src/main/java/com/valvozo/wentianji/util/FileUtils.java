package com.valvozo.wentianji.util;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage.
 */
public class FileUtils {
	private static final String APP_DIR = "wentianji";
	private static final String IMAGE_CACHE_DIR = "image_cache";

	/** Folder of cached news images; made when it does not exist yet. */
	public static File getImageCachePath() {
		File dir = new File(new File(Environment.getExternalStorageDirectory(), APP_DIR),
				IMAGE_CACHE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
