// Stand-in for android-volley-manager's RequestManager (the variant this app was written for):
// GET and form POST requests handed to the served Volley RequestQueue. The listener gets the raw
// body bytes, the response headers and the url back with the caller's actionId, on the main thread
// (Volley delivers there); LoadControler.cancel() stops the request and its callbacks.
package com.android.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class RequestManager {

	/** What the caller hears of one request. */
	public interface RequestListener {
		/** Called when the request is handed to the queue. */
		void onRequest();

		void onSuccess(byte[] data, Map<String, String> headers, String url, int actionId);

		void onError(String errorMsg, String url, int actionId);
	}

	private static RequestManager instance;

	private RequestQueue requestQueue;
	private ImageLoader imageLoader;

	public static synchronized RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	public void init(Context context, RequestQueue queue, ImageLoader imageLoader) {
		this.requestQueue = queue;
		this.imageLoader = imageLoader;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public LoadControler get(String url, RequestListener listener, int actionId) {
		return get(url, listener, true, actionId);
	}

	public LoadControler get(String url, RequestListener listener, boolean shouldCache, int actionId) {
		return send(Request.Method.GET, url, null, null, shouldCache, listener, actionId);
	}

	/** Sends params as form fields; headers (may be null) are added to the request. */
	public LoadControler post(String url, Map<String, String> params, Map<String, String> headers,
			RequestListener listener, int actionId) {
		return send(Request.Method.POST, url, params, headers, false, listener, actionId);
	}

	private LoadControler send(int method, String url, Map<String, String> params,
			Map<String, String> headers, boolean shouldCache, RequestListener listener, int actionId) {
		final ByteRequest request = new ByteRequest(method, url, params, headers, listener, actionId);
		request.setShouldCache(shouldCache);
		if (listener != null) {
			listener.onRequest();
		}
		requestQueue.add(request);
		return new LoadControler() {
			@Override
			public void cancel() {
				request.cancel();
			}
		};
	}

	/** A request whose result is the body as it came, with the response headers kept beside it. */
	private static class ByteRequest extends Request<byte[]> {
		private final Map<String, String> params;
		private final Map<String, String> headers;
		private final RequestListener listener;
		private final int actionId;
		private volatile Map<String, String> responseHeaders = Collections.emptyMap();

		ByteRequest(int method, String url, Map<String, String> params, Map<String, String> headers,
				RequestListener listener, int actionId) {
			super(method, url, null);
			this.params = params;
			this.headers = headers;
			this.listener = listener;
			this.actionId = actionId;
		}

		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			return params;
		}

		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			return headers != null ? headers : super.getHeaders();
		}

		@Override
		protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
			// Header names are matched without regard to case, so "Content-Type" is found however
			// the server spells it.
			Map<String, String> h = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			if (response.headers != null) {
				h.putAll(response.headers);
			}
			responseHeaders = h;
			return Response.success(response.data,
					shouldCache() ? HttpHeaderParser.parseCacheHeaders(response) : null);
		}

		@Override
		protected void deliverResponse(byte[] data) {
			if (listener != null && !isCanceled()) {
				listener.onSuccess(data, responseHeaders, getUrl(), actionId);
			}
		}

		@Override
		public void deliverError(VolleyError error) {
			if (listener != null && !isCanceled()) {
				String msg = error.getMessage() != null ? error.getMessage() : error.toString();
				if (error.networkResponse != null) {
					msg = "HTTP " + error.networkResponse.statusCode + " " + msg;
				}
				listener.onError(msg, getUrl(), actionId);
			}
		}
	}
}
