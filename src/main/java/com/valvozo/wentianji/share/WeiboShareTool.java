/*
 * Shares to Sina Weibo. The constructor creates the API with the SINA_APP_KEY metadata and
 * registers the app. share builds a WeiboMultiMessage holding either a web page object plus text,
 * when no image is given, or the image alone, and sends it. The context must be an Activity for
 * sendRequest and must implement IWeiboHandler.Response for onNewIntent, because both cast it.
 */
package com.valvozo.wentianji.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.MessageUtils;

public class WeiboShareTool {

	public static String TAG = WeiboShareTool.class.getSimpleName();

	private IWeiboShareAPI mWeiboShareAPI;

	private Context context;

	public WeiboShareTool(Context context) {
		this.context = context;
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, AppUtils.getApplicationMetaData(context, "SINA_APP_KEY"));
		mWeiboShareAPI.registerApp();
	}

	public void share(Bitmap thumb, Bitmap image, String title, String description, String url, String content) {
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			MessageUtils.showSimpleMessage(context, context.getString(R.string.uninstall_weibo));
		} else {
			WeiboMultiMessage message = new WeiboMultiMessage();
			// 没有图片时分享网页，否则只分享图片
			if (image == null) {
				WebpageObject webObject = new WebpageObject();
				webObject.title = title;
				webObject.description = description;
				// A fresh GUID identifies each web page object.
				webObject.identify = Utility.generateGUID();
				webObject.actionUrl = url;
				// The app name is used as the default text.
				webObject.defaultText = context.getString(R.string.app_name);
				webObject.setThumbImage(thumb);
				message.mediaObject = webObject;
				// 添加文本
				TextObject txtObject = new TextObject();
				txtObject.text = content;
				message.textObject = txtObject;
			} else {
				ImageObject imgObject = new ImageObject();
				imgObject.setImageObject(image);
				message.imageObject = imgObject;
			}
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// The current milliseconds serve as the request's transaction id.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = message;
			mWeiboShareAPI.sendRequest((Activity) context, request);
		}

	}

	/**
	 * Meant to be called from the host activity's onNewIntent so the Weibo result is handed to
	 * that activity as the response handler.
	 */
	public void onNewIntent(Intent intent) {
		mWeiboShareAPI.handleWeiboResponse(intent, (IWeiboHandler.Response) context);
	}

}
