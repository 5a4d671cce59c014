/*
 * Callback for a request to go on from the given position.
 */
package com.valvozo.wentianji.callback;

public interface GuideFragmentCallback {
	public void goNext(int position);
}
