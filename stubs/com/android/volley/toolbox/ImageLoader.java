// Stand-in for the ImageLoader of the Volley build this app was written for (replaces the served
// jar's class of the same name): images are fetched through the served RequestQueue with the jar's
// ImageRequest, may carry request headers, are kept in the caller's ImageCache (which can be
// recycled through clearCache()), and subclasses can read and write them through file hooks.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.widget.ImageView.ScaleType;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

public class ImageLoader {

	/** Memory cache the loader keeps decoded images in. */
	public interface ImageCache {
		Bitmap getBitmap(String url);

		void putBitmap(String url, Bitmap bitmap);

		/** Drops every image held. */
		void recycle();
	}

	/** Hears of one load: at once (isImmediate, bitmap from the cache or null), then when it ends. */
	public interface ImageListener extends Response.ErrorListener {
		void onResponse(ImageContainer response, boolean isImmediate);
	}

	/** The state of one load. */
	public class ImageContainer {
		private Bitmap bitmap;
		private final String requestUrl;
		private ImageRequest request;

		ImageContainer(Bitmap bitmap, String requestUrl) {
			this.bitmap = bitmap;
			this.requestUrl = requestUrl;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public String getRequestUrl() {
			return requestUrl;
		}

		public void cancelRequest() {
			if (request != null) {
				request.cancel();
				request = null;
			}
		}
	}

	private final RequestQueue requestQueue;
	private final ImageCache cache;

	public ImageLoader(RequestQueue queue, ImageCache imageCache) {
		this.requestQueue = queue;
		this.cache = imageCache;
	}

	/** Hook: an image kept in a file for this url, or null. */
	protected Bitmap getImageFromFile(String requestUrl, int maxWidth, int maxHeight, ScaleType scaleType) {
		return null;
	}

	/** Hook: keeps a loaded image in a file. */
	protected void saveImageToFile(String requestUrl, Bitmap bmp) {
	}

	public void clearCache() {
		cache.recycle();
	}

	public ImageContainer get(String requestUrl, Map<String, String> headers, ImageListener listener) {
		return get(requestUrl, headers, listener, 0, 0, ScaleType.CENTER_INSIDE);
	}

	public ImageContainer get(final String requestUrl, final Map<String, String> headers,
			final ImageListener listener, int maxWidth, int maxHeight, ScaleType scaleType) {
		final String cacheKey = "#W" + maxWidth + "#H" + maxHeight + "#S" + scaleType.ordinal() + requestUrl;
		Bitmap cached = cache.getBitmap(cacheKey);
		if (cached == null) {
			cached = getImageFromFile(requestUrl, maxWidth, maxHeight, scaleType);
			if (cached != null) {
				cache.putBitmap(cacheKey, cached);
			}
		}
		if (cached != null) {
			ImageContainer container = new ImageContainer(cached, requestUrl);
			listener.onResponse(container, true);
			return container;
		}
		final ImageContainer container = new ImageContainer(null, requestUrl);
		listener.onResponse(container, true);
		ImageRequest request = new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				cache.putBitmap(cacheKey, response);
				saveImageToFile(requestUrl, response);
				container.bitmap = response;
				container.request = null;
				listener.onResponse(container, false);
			}
		}, maxWidth, maxHeight, scaleType, Config.RGB_565, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				container.request = null;
				listener.onErrorResponse(error);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers != null ? headers : super.getHeaders();
			}
		};
		container.request = request;
		requestQueue.add(request);
		return container;
	}
}
