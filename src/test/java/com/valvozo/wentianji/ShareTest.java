/*
 * Checks the share dialog as the settings menu, news list, article detail, collection and
 * spread-path screens open it, and what each target receives. The WXAPIFactory, Tencent and
 * WeiboShareSDK classes used here keep the last request in static fields; login clears them before
 * each test after signing in as a tourist. SMS is read from the next started intent and copy-link
 * from the clipboard. open taps a share button and returns the showing dialog; tap taps a target
 * and runs queued work for 100 ms. NATIVE graphics mode lets the captured picture be encoded and
 * decoded for real. The last test clears the session and shows that no target receives anything.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.CollectionsResult;
import com.valvozo.wentianji.bean.News;
import com.valvozo.wentianji.bean.Strategy;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.view.ShareDialog;
import com.valvozo.wentianji.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Job 14: the share dialog as each screen opens it, and each target it hands the share to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

	private Context app;
	private AccessToken token;

	@Before
	public void login() {
		app = RuntimeEnvironment.getApplication();
		// Every link ends with the tourist token's uid, so the token is kept for building expected
		// URLs.
		token = KeywordHome.tourist();
		// These fields are static, so they are cleared here; null then means nothing was sent.
		WXAPIFactory.lastReq = null;
		Tencent.lastShareParams = null;
		WeiboShareSDK.lastRequest = null;
	}

	@Test
	public void theAppFromTheSettingsMenuToEachTarget() {
		MainActivity main = TestApp.launch(MainActivity.class, null);
		View button = main.findViewById(R.id.ll_share);
		// The app's link: the server URL, the share page and the uid.
		String link = TianjiURLCreator.SERVER_URL + "wap/sharetj.do?&uid=" + token.getUid();

		ShareDialog dialog = open(button);
		assertEquals(app.getString(R.string.share_app_to), TestApp.texts(dialog.getWindow().getDecorView()).get(0));
		tap(dialog, R.id.ll_share_mm);
		// Choosing a target closes the dialog.
		assertFalse(dialog.isShowing());
		SendMessageToWX.Req wx = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		// The first row shares to a chat (WXSceneSession); the momengt row below shares to the
		// timeline.
		assertEquals(SendMessageToWX.Req.WXSceneSession, wx.scene);
		assertEquals(link, ((WXWebpageObject) wx.message.mediaObject).webpageUrl);
		assertEquals(app.getString(R.string.share_app_title), wx.message.title);
		assertEquals(app.getString(R.string.share_description_info), wx.message.description);
		// WeChat answers the app's WXEntryActivity, which takes the share's result and closes.
		Activity answer = TestApp.follow();
		assertTrue(answer instanceof WXEntryActivity);
		assertTrue(answer.isFinishing());

		tap(open(button), R.id.ll_share_momengt);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);
		assertTrue(TestApp.follow().isFinishing());

		tap(open(button), R.id.ll_share_qq);
		Bundle qq = Tencent.lastShareParams;
		assertEquals(1, qq.getInt("req_type"));
		// QQ gets the same link and the app's title as WeChat did.
		assertEquals(link, qq.getString("targetUrl"));
		assertEquals(app.getString(R.string.share_app_title), qq.getString("title"));

		tap(open(button), R.id.ll_share_weibo);
		SendMultiMessageToWeiboRequest weibo = (SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest;
		assertEquals(link, weibo.multiMessage.mediaObject.actionUrl);
		// Weibo's text is the description and the official line joined by one space.
		assertEquals(app.getString(R.string.share_description_info) + " " + app.getString(R.string.share_official_info),
				weibo.multiMessage.textObject.text);

		tap(open(button), R.id.ll_share_sm);
		Intent sms = TestApp.nextStarted();
		// SMS goes out as an ACTION_SENDTO intent to smsto: with no number, carrying the link as
		// its body.
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals(link, sms.getStringExtra("sms_body"));

		tap(open(button), R.id.ll_share_link);
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(link, clip.getText().toString());
		// Copying the link also shows the copy toast.
		assertEquals(app.getString(R.string.handle_copy), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachKindOfItem() throws Exception {
		// A keyword, from its news.
		Strategy keyword = FollowedKeyword.follow("东岳汽车");
		NewsActivity newsScreen = TestApp.launch(NewsActivity.class, new Intent().putExtra("strategy", keyword));
		final ListView list = (ListView) newsScreen.findViewById(R.id.news_listview);
		// The news list loads from the server; waiting for more than three rows ensures row 1
		// exists and has been laid out for the click below.
		assertTrue(TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3, 10000));
		News first = (News) list.getAdapter().getItem(1);
		tap(open(newsScreen.findViewById(R.id.rl_share)), R.id.ll_share_mm);
		SendMessageToWX.Req wx = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(TianjiURLCreator.shareStrategyURL(token, keyword.getStrategyId(), "东岳汽车"),
				((WXWebpageObject) wx.message.mediaObject).webpageUrl);
		assertEquals("我正在问天机上追踪“东岳汽车”，一起来看看吧", wx.message.title);
		// The description ends with item 1's title and names the keyword in quotes.
		assertTrue(wx.message.description, wx.message.description.endsWith("更新：" + first.getTitle() + "（来自“东岳汽车”）"));

		// An article, as the keyword's list opens it.
		list.performItemClick(list.getChildAt(1), 1, 1);
		TestApp.run(100);
		Intent fromList = TestApp.nextStarted();
		News news = fromList.getParcelableExtra("news");
		NewsDetailActivity detail = TestApp.launch(NewsDetailActivity.class, fromList);
		tap(open(detail.findViewById(R.id.news_detail_share_fl)), R.id.ll_share_mm);
		wx = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		// Article links are the article's share URL with the uid appended directly.
		assertEquals(news.getShareUrl() + token.getUid(), ((WXWebpageObject) wx.message.mediaObject).webpageUrl);
		assertEquals(news.getTitle(), wx.message.title);
		assertEquals(news.getSummary(), wx.message.description);

		// The same article as the news circle opens it: the app's title, the article's as the text.
		detail = TestApp.launch(NewsDetailActivity.class, new Intent(fromList).putExtra("from", 2));
		tap(open(detail.findViewById(R.id.news_detail_share_fl)), R.id.ll_share_qq);
		Bundle qq = Tencent.lastShareParams;
		assertEquals(news.getShareUrl() + token.getUid(), qq.getString("targetUrl"));
		assertEquals(app.getString(R.string.share_app_title), qq.getString("title"));
		assertEquals(news.getTitle(), qq.getString("summary"));
		// QQ also gets the article's image URLs as its image.
		assertEquals(news.getImageUrls(), qq.getString("imageUrl"));

		// As a push opens it, with a long summary: Weibo takes its first 140 characters.
		StringBuilder summary = new StringBuilder();
		// Repeats the sentence until it passes 200 characters, so the summary is longer than 140
		// and the cut shows.
		while (summary.length() < 200) {
			summary.append("星河电力风电场航拍照片在朋友圈流传。");
		}
		news.setSummary(summary.toString());
		// The from extra is set to 1, and the news extra is replaced with the copy carrying the
		// long summary.
		detail = TestApp.launch(NewsDetailActivity.class, new Intent(fromList).putExtra("from", 1).putExtra("news", news));
		tap(open(detail.findViewById(R.id.news_detail_share_fl)), R.id.ll_share_weibo);
		WebpageObject page = (WebpageObject) ((SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest).multiMessage.mediaObject;
		assertEquals(summary.substring(0, 140), page.description);
		assertEquals(news.getShareUrl() + token.getUid(), page.actionUrl);

		// A collection, from its screen.
		CollectionsResult.NewsCollection collection = new CollectionsResult.NewsCollection();
		// The collection is built from the same article, so the expected URL, title and image are
		// the article's.
		collection.setNid(news.getId());
		collection.setTitle(news.getTitle());
		collection.setUrl(news.getDetailUrl());
		collection.setShareUrl(news.getShareUrl());
		collection.setImgUrl(news.getImageUrls());
		collection.setTime("2015-09-08 10:00:00");
		ACollectionActivity saved = TestApp.launch(ACollectionActivity.class, new Intent().putExtra("collection", collection));
		tap(open(saved.findViewById(R.id.rl_share)), R.id.ll_share_link);
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(news.getShareUrl() + token.getUid(), clip.getText().toString());
		tap(open(saved.findViewById(R.id.rl_share)), R.id.ll_share_qq);
		assertEquals(news.getImageUrls(), Tencent.lastShareParams.getString("imageUrl"));
		assertEquals(news.getTitle(), Tencent.lastShareParams.getString("summary"));

		// A picture (the spread path's): Weibo gets the picture alone.
		SpreadPathActivity path = TestApp.launch(SpreadPathActivity.class, new Intent().putExtra("newsId", news.getId()));
		tap(open(path.findViewById(R.id.rl_share)), R.id.ll_share_weibo);
		SendMultiMessageToWeiboRequest weibo = (SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest;
		// The request carries no web page, only image bytes; their decoded width equals the
		// spread-path view's width, so the picture is a capture of that view.
		assertNull(weibo.multiMessage.mediaObject);
		byte[] png = weibo.multiMessage.imageObject.imageData;
		assertEquals(path.findViewById(R.id.sv_spread_path).getWidth(), BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
	}

	@Test
	public void withoutASessionNothingGoesOut() {
		MainActivity main = TestApp.launch(MainActivity.class, null);
		// The session is cleared after the home screen is up.
		AccessTokenKeeper.clear(app);
		// Takes one started intent off the queue so it cannot count against the final null check.
		TestApp.nextStarted();
		// For each target the dialog still closes, but nothing reaches any SDK, SMS or the
		// clipboard.
		for (int target : new int[] {R.id.ll_share_mm, R.id.ll_share_qq, R.id.ll_share_weibo, R.id.ll_share_sm, R.id.ll_share_link}) {
			ShareDialog dialog = open(main.findViewById(R.id.ll_share));
			tap(dialog, target);
			assertFalse(dialog.isShowing());
		}
		assertNull(WXAPIFactory.lastReq);
		assertNull(Tencent.lastShareParams);
		assertNull(WeiboShareSDK.lastRequest);
		assertNull(TestApp.nextStarted());
		assertFalse(((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).hasText());
	}

	/** Taps a screen's share button; the dialog it opens. */
	private static ShareDialog open(View shareButton) {
		shareButton.performClick();
		ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void tap(ShareDialog dialog, int target) {
		// Runs queued work for 100 ms so whatever the tap posts has finished before the test reads
		// the results.
		dialog.findViewById(target).performClick();
		TestApp.run(100);
	}
}
