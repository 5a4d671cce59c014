/*
 * Callback for a request to close selectable mode.
 */
package com.valvozo.wentianji.callback;

public interface TabFragmentCallback {
	public void closeSelectableMode();
}
