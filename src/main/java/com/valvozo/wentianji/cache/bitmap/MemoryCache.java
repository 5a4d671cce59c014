/*
 * Two-tier in-memory bitmap cache shared as one instance. Each insert goes into an access-ordered
 * hard map, and any byte total over the capacity pushes the least recently used entries into a
 * soft-reference map that the garbage collector may clear. A soft hit on a live, unrecycled bitmap
 * moves it back into the hard map. Both maps are changed only while holding the lock object.
 */
package com.valvozo.wentianji.cache.bitmap;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存缓存
 *
 */
public class MemoryCache implements ImageLoader.ImageCache {
	private static MemoryCache cache;
	private static Object lock;

	/**
	 * 一级缓存，硬引用容器,存放bitmap
	 */
	private LinkedHashMap<String, Bitmap> hHardMemoryCache;

	/**
	 * 二级缓存，软引用容器，存放Bitmap
	 */
	private ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftMemoryCache;

	/**
	 * 硬引用缓存容量
	 */
	private int size;

	private MemoryCache(int size) {
		sSoftMemoryCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
				20);
		this.size = size;
		lock = new Object();
		// The true flag orders iteration from least to most recently accessed, so
		// computeMemorySize evicts the oldest first.
		hHardMemoryCache = new LinkedHashMap<String, Bitmap>(20, 0.75f, true) {
			private static final long serialVersionUID = -7190622541619388252L;

		};
	}

	/**
	 * The size argument only takes effect on the first call; later calls return the existing
	 * instance unchanged.
	 */
	public synchronized static MemoryCache getInstance(int size) {
		if (cache == null) {
			cache = new MemoryCache(size);
		}
		return cache;
	}

	@Override
	public void putBitmap(String key, Bitmap value) {
		if (key != null && value != null && !value.isRecycled()) {
			synchronized (lock) {
				hHardMemoryCache.put(key, value);
				computeMemorySize();
			}
		}
	}

	/**
	 * 计算内存大小 超出的部分放入二级缓存
	 */
	private void computeMemorySize() {
		int currentSize = getHardCacheSize();
		Iterator<Map.Entry<String, Bitmap>> itr = hHardMemoryCache.entrySet()
				.iterator();
		// Example: capacity 80000 with two 100x100 bitmaps (40000 each) plus a new one gives
		// 120000, so the oldest is moved to the soft map, leaving 80000.
		while (currentSize > size) {
			Map.Entry<String, Bitmap> e = itr.next();
			itr.remove();
			Bitmap bitmap = e.getValue();
			currentSize -= getBitmapSize(bitmap);
			SoftReference<Bitmap> srf = new SoftReference<Bitmap>(bitmap);
			sSoftMemoryCache.put(e.getKey(), srf);
		}
	}

	@Override
	public Bitmap getBitmap(String key) {
		Bitmap bitmap = null;
		if (key != null && !"".equals(key)) {
			synchronized (lock) {
				if (hHardMemoryCache.containsKey(key)) {
					bitmap = hHardMemoryCache.get(key);
					hHardMemoryCache.remove(key);
					hHardMemoryCache.put(key, bitmap);
				} else if (sSoftMemoryCache.containsKey(key)
						&& sSoftMemoryCache.get(key) != null) {
					bitmap = sSoftMemoryCache.get(key).get();
					if (bitmap != null && !bitmap.isRecycled()) {
						// putBitmap takes the same lock again, which Java allows, and may push
						// other entries into the soft map.
						putBitmap(key, bitmap);
						sSoftMemoryCache.remove(key);
						return bitmap;
					}
					bitmap = null;
				}
			}
		}
		return bitmap;
	}

	public int getMemoryCacheSize() {
		return hHardMemoryCache.size();
	}

	public int getSoftMemoryCacheSize() {
		return sSoftMemoryCache.size();
	}

	private int getHardCacheSize() {
		int size = 0;
		for (Map.Entry<String, Bitmap> entry : hHardMemoryCache.entrySet()) {
			size += getBitmapSize(entry.getValue());
		}
		return size;
	}

	private int getBitmapSize(Bitmap bitmap) {
		// Counts four bytes per pixel; * binds before <<, so 100x100 gives 40000.
		return bitmap.getWidth() * bitmap.getHeight() << 2;
	}

	public void refreshBitmap(String key, Bitmap bitmap) {
		synchronized (lock) {
			if (hHardMemoryCache.containsKey(key)) {
				hHardMemoryCache.remove(key);
				putBitmap(key, bitmap);
			} else if (sSoftMemoryCache.containsKey(key)) {
				sSoftMemoryCache.remove(key);
				putBitmap(key, bitmap);
			} else {
				putBitmap(key, bitmap);
			}
		}
	}

	@Override
	public void recycle() {
		synchronized (lock) {
			hHardMemoryCache.clear();
			sSoftMemoryCache.clear();
		}
	}
}
