// Stand-in for the Weibo SDK's WeiboShareSDK: the share API of a stand-in Weibo client that is
// always installed and accepts every post. The last post sent is kept in lastRequest (for tests);
// when the app later hands the client's answer in (handleWeiboResponse), a pending post is reported
// as shared.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

	public static volatile BaseRequest lastRequest;

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			private BaseRequest pending;

			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean isWeiboAppInstalled() {
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, BaseRequest request) {
				lastRequest = request;
				pending = request;
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
				if (pending == null) {
					return false;
				}
				BaseResponse answer = new BaseResponse();
				answer.errCode = BaseResponse.ERR_OK;
				answer.transaction = pending.transaction;
				pending = null;
				response.onResponse(answer);
				return true;
			}
		};
	}
}
