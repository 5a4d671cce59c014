// Stand-in for the Weibo SDK's BaseResponse: how a request to the Weibo client ended.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public static final int ERR_OK = 0;

	public int errCode;
	public String transaction;
}
