package com.valvozo.wentianji.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Share by SMS: opens the messaging app with the text filled in.
 */
public class MessageShareTool {

	public static void send(Context context, String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", text);
		context.startActivity(intent);
	}
}
