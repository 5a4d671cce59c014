// Stand-in for the Weibo SDK's IWeiboHandler: Response hears the Weibo client's answer to a request.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse response);
	}
}
