// Stand-in for android-volley-manager's LoadControler: the handle of one request sent through
// RequestManager. cancel() stops the request, and no callback of its listener runs afterwards.
package com.android.http;

public interface LoadControler {

	void cancel();
}
