// Stand-in for the NetworkImageView of the Volley build this app was written for (replaces the
// served jar's class of the same name): an ImageView that loads its url, with request headers,
// through an ImageLoader once it has a size, shows a default image meanwhile, and hands a loaded
// image to loadImageResourceFromNetwork, which subclasses may override.
package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import java.util.Map;

public class NetworkImageView extends ImageView {

	private String url;
	private Map<String, String> headers;
	private int defaultImageId;
	private int errorImageId;
	private ImageLoader imageLoader;
	private ImageContainer imageContainer;

	public NetworkImageView(Context context) {
		this(context, null);
	}

	public NetworkImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(String url, Map<String, String> headers, ImageLoader imageLoader) {
		this.url = url;
		this.headers = headers;
		this.imageLoader = imageLoader;
		loadImageIfNecessary(false);
	}

	public void setDefaultImageResId(int defaultImage) {
		defaultImageId = defaultImage;
	}

	public void setErrorImageResId(int errorImage) {
		errorImageId = errorImage;
	}

	/** Shows an image that arrived from the loader. */
	protected void loadImageResourceFromNetwork(ImageContainer response) {
		setImageBitmap(response.getBitmap());
	}

	private void loadImageIfNecessary(final boolean isInLayoutPass) {
		LayoutParams lp = getLayoutParams();
		boolean wrapWidth = lp != null && lp.width == LayoutParams.WRAP_CONTENT;
		boolean wrapHeight = lp != null && lp.height == LayoutParams.WRAP_CONTENT;
		int width = getWidth();
		int height = getHeight();
		// Without a size yet, the load waits for the layout pass.
		if (width == 0 && height == 0 && !(wrapWidth && wrapHeight)) {
			return;
		}
		if (TextUtils.isEmpty(url) || imageLoader == null) {
			// A view that never asked for an image and has no default keeps the one it was given.
			if (imageContainer != null || defaultImageId != 0) {
				showDefaultImage();
			}
			if (imageContainer != null) {
				imageContainer.cancelRequest();
				imageContainer = null;
			}
			return;
		}
		if (imageContainer != null && imageContainer.getRequestUrl() != null) {
			if (imageContainer.getRequestUrl().equals(url)) {
				return;
			}
			imageContainer.cancelRequest();
			showDefaultImage();
		}
		int maxWidth = wrapWidth ? 0 : width;
		int maxHeight = wrapHeight ? 0 : height;
		imageContainer = imageLoader.get(url, headers, new ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (errorImageId != 0) {
					setImageResource(errorImageId);
				}
			}

			@Override
			public void onResponse(final ImageContainer response, boolean isImmediate) {
				// Within a layout pass the view is not changed at once; the answer is posted.
				if (isImmediate && isInLayoutPass) {
					post(new Runnable() {
						@Override
						public void run() {
							onResponse(response, false);
						}
					});
					return;
				}
				if (response.getBitmap() != null) {
					loadImageResourceFromNetwork(response);
				} else if (defaultImageId != 0) {
					setImageResource(defaultImageId);
				}
			}
		}, maxWidth, maxHeight, getScaleType());
	}

	private void showDefaultImage() {
		if (defaultImageId != 0) {
			setImageResource(defaultImageId);
		} else {
			setImageBitmap(null);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		loadImageIfNecessary(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (imageContainer != null) {
			imageContainer.cancelRequest();
			setImageBitmap(null);
			imageContainer = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}
}
