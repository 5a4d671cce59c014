/*
 * Sends either an image or a web page link to WeChat, to a chat or to Moments as chosen by mark at
 * construction. share creates an IWXAPI with the key from WX_APP_KEY metadata and shows a message
 * and stops if WeChat is not installed. Otherwise it builds a WXMediaMessage with a scaled
 * thumbnail and sends it as a SendMessageToWX request.
 */
package com.valvozo.wentianji.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.MessageUtils;

public class WXShareTool {
	private static final String TAG = "WXShareTool";
	private Context context;
	/**
	 * SHARE_TO_FRIENDS selects a chat and SHARE_TO_MOMENTS the timeline; any other value leaves
	 * req.scene unset.
	 */
	private int mark;

	public final static int SHARE_TO_FRIENDS = 0;
	public final static int SHARE_TO_MOMENTS = 1;
	/**
	 * Thumbnail edge in pixels: 128 for an image share, half of it (64) for a web page.
	 */
	public final static int WX_MAX_LENGTH = 128 ;

	public WXShareTool(Context context, int mark) {
		this.context = context;
		this.mark = mark;

	}

	public void share(String url, final String title, final String description, Bitmap bitmap) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, AppUtils.getApplicationMetaData(context, "WX_APP_KEY"));
		if (!api.isWXAppInstalled()) {
			MessageUtils.showSimpleMessage(context, context.getString(R.string.uninstall_weixin));
		} else {
			WXMediaMessage msg = new WXMediaMessage();
			// A null url means an image share, so bitmap must be non-null here because it is
			// wrapped and scaled.
			if(url == null){
				//直接传输图片 压缩成128*128 的缩略图
				msg.mediaObject = new WXImageObject(bitmap);
				msg.description = description;
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, WX_MAX_LENGTH, WX_MAX_LENGTH, true);
				msg.setThumbImage(thumbBmp);
				
			}else{
				//文本描述最多140
				String shortDescription = description.length()>140? description.substring(0, 140) : description;
				msg.mediaObject = new WXWebpageObject(url);
				msg.description = shortDescription;
				msg.title = title;
				// Falls back to the launcher icon when no bitmap is given.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap == null ? 
						BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_launcher) : bitmap,
						WX_MAX_LENGTH/2, WX_MAX_LENGTH/2, true);
				msg.setThumbImage(thumbBmp);
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Appends the current milliseconds to the tag so each request gets its own id unless
			// two share a millisecond.
			req.transaction = buildTransaction("tainji");
			req.message = msg;
			if (mark == SHARE_TO_FRIENDS) {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			} else if (mark == SHARE_TO_MOMENTS) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
			api.sendReq(req);
		}
	}

	private String buildTransaction(final String type) {
		// A null type yields only the milliseconds.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
