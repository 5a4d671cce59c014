package com.valvozo.wentianji.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.valvozo.wentianji.R;

/**
 * Turns the icon codes of a text (R.array.icon_array, e.g. "#00") into the pictures of
 * R.array.icon_res_array, drawn at the text size of the TextView that shows them.
 */
public class ImageParser {
	private static ImageParser mParser;

	private Context mContext;
	private String[] mCodes;
	private int[] mResIds;

	private ImageParser(Context context) {
		mContext = context.getApplicationContext();
		Resources r = mContext.getResources();
		mCodes = r.getStringArray(R.array.icon_array);
		TypedArray icons = r.obtainTypedArray(R.array.icon_res_array);
		mResIds = new int[mCodes.length];
		for (int i = 0; i < mCodes.length; i++) {
			mResIds[i] = icons.getResourceId(i, 0);
		}
		icons.recycle();
	}

	public static void init(Context context) {
		mParser = new ImageParser(context);
	}

	public static ImageParser getInstance() {
		return mParser;
	}

	/**
	 * Each code found in str is replaced by its picture; the rest of the text stays as it is.
	 */
	public CharSequence strToImage(String str, TextView tv) {
		if (str == null) {
			return null;
		}
		SpannableString ss = new SpannableString(str);
		int height = (int) tv.getTextSize();
		for (int i = 0; i < mCodes.length; i++) {
			String code = mCodes[i];
			int start = str.indexOf(code);
			while (start >= 0) {
				Drawable d = mContext.getResources().getDrawable(mResIds[i]);
				int w = d.getIntrinsicWidth();
				int h = d.getIntrinsicHeight();
				int width = (w > 0 && h > 0) ? w * height / h : height;
				d.setBounds(0, 0, width, height);
				ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), start, start + code.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = str.indexOf(code, start + code.length());
			}
		}
		return ss;
	}
}
