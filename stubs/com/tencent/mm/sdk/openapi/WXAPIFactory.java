// Stand-in for the WeChat SDK's WXAPIFactory: the IWXAPI of a stand-in WeChat that is always
// installed and in which the user always agrees. sendReq answers as WeChat does, by starting the
// app's <package>.wxapi.WXEntryActivity with the answer in the Intent: a SendAuth.Req gets a
// SendAuth.Resp with a fresh code and the request's state, a SendMessageToWX.Req a
// SendMessageToWX.Resp; handleIntent hands that answer to the handler at once. The last request
// sent is kept in lastReq (for tests).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {

	private static final String EXTRA_RESP_TYPE = "wx_resp_type";
	private static final String TYPE_AUTH = "auth";
	private static final String TYPE_MESSAGE = "message";

	public static volatile BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, true);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				BaseResp resp;
				String type;
				if (req instanceof SendAuth.Req) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = UUID.randomUUID().toString().replace("-", "");
					auth.state = ((SendAuth.Req) req).state;
					resp = auth;
					type = TYPE_AUTH;
				} else if (req instanceof SendMessageToWX.Req) {
					resp = new SendMessageToWX.Resp();
					type = TYPE_MESSAGE;
				} else {
					return false;
				}
				resp.errCode = BaseResp.ErrCode.ERR_OK;
				resp.transaction = req.transaction;
				Bundle extras = new Bundle();
				resp.toBundle(extras);
				String pkg = context.getPackageName();
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"));
				intent.putExtras(extras);
				intent.putExtra(EXTRA_RESP_TYPE, type);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				String type = intent == null ? null : intent.getStringExtra(EXTRA_RESP_TYPE);
				BaseResp resp;
				if (TYPE_AUTH.equals(type)) {
					resp = new SendAuth.Resp();
				} else if (TYPE_MESSAGE.equals(type)) {
					resp = new SendMessageToWX.Resp();
				} else {
					return false;
				}
				resp.fromBundle(intent.getExtras());
				handler.onResp(resp);
				return true;
			}
		};
	}
}
