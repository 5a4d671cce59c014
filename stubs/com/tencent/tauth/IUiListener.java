// Stand-in for QQ Connect's IUiListener: hears how a login, API call or share ended.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
