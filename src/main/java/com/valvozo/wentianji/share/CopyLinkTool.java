/*
 * Copies a share link to the system clipboard, then shows a short confirmation message to the
 * user.
 */
package com.valvozo.wentianji.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.util.MessageUtils;

public class CopyLinkTool {

	@SuppressLint("NewApi")
	public static void copyToClipboard(Activity activity,String shareUrl) {
		// The android.content ClipboardManager is used, hence the lint suppression.
		ClipboardManager cmb = (ClipboardManager) activity
				.getSystemService(Activity.CLIPBOARD_SERVICE);
		cmb.setText(shareUrl);
		MessageUtils.showSimpleMessage(activity,
				activity.getString(R.string.handle_copy));
	}

}
