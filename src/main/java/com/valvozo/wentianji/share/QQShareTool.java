/*
 * Shares to QQ through the Tencent SDK, with the app key read from manifest metadata under
 * TENCENT_APP_KEY. share picks one of two request types: a linked image-and-text card when no
 * local file is given, or a local image alone otherwise. Failures come back through BaseUiListener
 * and are shown with their error code, while completion and cancel are ignored.
 */
package com.valvozo.wentianji.share;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.log.Logger;

public class QQShareTool {

	public static final String TAG = QQShareTool.class.getSimpleName();
	public final static boolean DEBUG = true;

	private Tencent mTencent;

	private Activity activity;

	public QQShareTool(Activity activity) {
		mTencent = Tencent.createInstance(
				AppUtils.getApplicationMetaData(activity, "TENCENT_APP_KEY"), activity);
		this.activity = activity;
	}

	public void share(String title,String content, String url, String imageUrl,String localUriStr) {
		Bundle params = new Bundle();
		// A null localUriStr selects the link card; title, content, url and imageUrl are only used
		// in this branch.
		if(localUriStr == null){
			// 图文混合
			params.putInt("req_type", 1);
			params.putString("title", title);
			params.putString("summary", content);
			params.putString("targetUrl", url);
			// A null imageUrl leaves the key unset rather than storing null.
			if (imageUrl != null) {
				params.putString("imageUrl", imageUrl);
			}
			params.putString("appName", activity.getString(R.string.app_title_name));

		}else{
			// 纯图片
			params.putInt("req_type", 5);
			// 本地文件
			params.putString("imageLocalUrl", localUriStr);
			if (DEBUG) {
				Logger.e(TAG, "localUriStr = " + localUriStr);
			}
		}

		if (DEBUG) {
			Logger.i(TAG, "mTencent=" + mTencent);
		}
		// If the instance could not be created, share silently does nothing.
		if (mTencent != null) {
			mTencent.shareToQQ(activity, params, new BaseUiListener());
		}
	}

	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError e) {
			MessageUtils.showSimpleMessage(activity, activity.getString(R.string.qq_share_failed, e.errorCode));
		}

		@Override
		public void onCancel() {
		}
	}

}
