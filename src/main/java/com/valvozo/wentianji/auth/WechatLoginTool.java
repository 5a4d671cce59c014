/*
 * Starts a WeChat sign-in by sending an authorization request for the user-info scope, or shows a
 * message when WeChat is not installed.
 */
package com.valvozo.wentianji.auth;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.MessageUtils;

public class WechatLoginTool {
	
	// 授权请求的 state
	private static final String WECHAT_LOGIN_STATE = "weixinLoginStateTianji";

	private Context context;
	
	public WechatLoginTool(Context context){
		this.context = context;
	}
	
	public void loginByWechat(){
		IWXAPI api = WXAPIFactory.createWXAPI(context, AppUtils.getApplicationMetaData(context, "WX_APP_KEY"));
		if(!api.isWXAppInstalled()){
			MessageUtils.showSimpleMessage(context, R.string.wechat_not_install);
		}else{
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = WECHAT_LOGIN_STATE;
			// sendReq only dispatches the request; no reply is handled in this class.
			api.sendReq(req);
		}
	}
}
