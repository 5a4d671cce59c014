// Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request. It travels to the app's
// WXEntryActivity in the extras of an Intent (toBundle/fromBundle).
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
	public String errStr;
	public String transaction;

	public void toBundle(Bundle bundle) {
		bundle.putInt("wx_resp_errcode", errCode);
		bundle.putString("wx_resp_errstr", errStr);
		bundle.putString("wx_resp_transaction", transaction);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("wx_resp_errcode");
		errStr = bundle.getString("wx_resp_errstr");
		transaction = bundle.getString("wx_resp_transaction");
	}
}
