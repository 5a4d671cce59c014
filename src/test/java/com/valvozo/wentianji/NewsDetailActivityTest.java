/*
 * Covers NewsDetailActivity and NewsSourceActivity. The article is loaded with loadDataWithBaseURL
 * and the progress bar follows the page. Collecting and uncollecting go through the server, and
 * the result is handed back to the list and to the local news table. Night mode reaches the page,
 * and both a stale token and a missing token are handled. Accounts, keywords and the news list
 * come from NewsActivityTest's helpers. pushed() builds the intent a push would, and local() reads
 * the news back from the table.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.News;
import com.valvozo.wentianji.bean.NewsDetailResult;
import com.valvozo.wentianji.fragment.NewsFragment;
import com.valvozo.wentianji.model.NewsModel;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.view.webview.TianjiWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/** Job 9: an article in NewsDetailActivity, collected and uncollected, and its source page. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {

	/**
	 * Night mode is a stored preference, so it is reset to day after every test, not only after
	 * the one that sets it.
	 */
	@After
	public void day() {
		UserSettingKeeper.writeNightMode(RuntimeEnvironment.getApplication(), false);
	}

	static TianjiWebView webView(NewsDetailActivity d) {
		return (TianjiWebView) d.findViewById(R.id.news_detail_webview);
	}

	/** The page the detail screen loaded, once it has. */
	static ShadowWebView.LoadDataWithBaseURL page(TianjiWebView wv) {
		// Returns the most recent loadDataWithBaseURL call once the shadow has recorded one.
		assertTrue(TestApp.waitFor(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null, 10000));
		return shadowOf(wv).getLastLoadDataWithBaseURL();
	}

	static int collectLevel(NewsDetailActivity d) {
		// The tests read level 1 right after a collect tap and level 0 once it is undone or
		// refused.
		return ((ImageView) d.findViewById(R.id.news_detail_collect_iv)).getDrawable().getLevel();
	}

	/** An article as a push opens it (TianjiApplication): NewsModel.getNewsDetail, then News.detailNewsToNews. */
	static Intent pushed(String nid) {
		// A one-element array so the anonymous callback can hand back the result. If onError runs
		// instead, the wait below fails the test.
		final News[] news = new News[1];
		NewsModel.getInstance().getNewsDetail(RuntimeEnvironment.getApplication(), nid, new NewsModel.NewsDetailCallback() {
			public void onSuccess(NewsDetailResult result, String resultStr, int actionId) {
				news[0] = News.detailNewsToNews(result.getNews());
			}

			public void onError(String errorMsg, String status, int actionId) {
			}
		});
		assertTrue(TestApp.waitFor(() -> news[0] != null, 10000));
		// from = 1 plus the converted news, the extras the detail screen reads.
		return new Intent().putExtra("from", 1).putExtra("news", news[0]);
	}

	static String fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			// The "\\A" delimiter matches only at the start of input, so next() returns the whole
			// body as one token; the stream is closed in the finally block.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	@Test
	public void readCollectAndOpenTheSource() throws Exception {
		NewsActivityTest.login();
		NewsActivity list = NewsActivityTest.open(NewsActivityTest.track("新"));
		NewsFragment all = list.mFragments.get(0);
		NewsActivityTest.waitForCount(all, 10);
		int i = 0;
		while ("true".equals(all.getDataList().get(i).getCollected())) {
			i++; // one that an earlier test left uncollected
		}
		News n = all.getDataList().get(i);

		// A tap on a row opens the article for a result.
		NewsActivityTest.list(all).performItemClick(null, i + 1, i);
		TestApp.run(100);
		Intent open = TestApp.nextStarted();
		assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
		// The index extra is the row's place in the data list, used later to update that row.
		assertEquals(i, open.getIntExtra("index", -1));
		NewsDetailActivity d = TestApp.launch(NewsDetailActivity.class, open);

		// The detail page from stubs/server, with the source page as base.
		TianjiWebView wv = webView(d);
		ShadowWebView.LoadDataWithBaseURL page = page(wv);
		// Day mode: night mode is not set here, and the @After method left it off.
		assertEquals(n.getSourceURL(), page.baseUrl);
		assertTrue(page.data.contains("<h2>" + n.getTitle() + "</h2>"));
		assertFalse(page.data.contains("background:#222"));
		// The bar follows the page's progress and goes when the page is finished.
		ProgressBar bar = (ProgressBar) d.findViewById(R.id.news_detail_progressbar);
		// The shadow's registered clients are called by hand to stand for page progress and
		// completion.
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());
		shadowOf(wv).getWebViewClient().onPageFinished(wv, page.baseUrl);
		assertEquals(View.GONE, bar.getVisibility());

		// Collect: the icon turns at once, the server keeps it, the list hears of it.
		d.findViewById(R.id.news_detail_collect_fl).performClick();
		// The icon turns before any answer; the result code comes only after the server accepts.
		assertEquals(1, collectLevel(d));
		assertTrue(TestApp.waitFor(() -> shadowOf(d).getResultCode() == NewsDetailActivity.RESULT_CODE_CHANGE_COLLECTION, 10000));
		assertTrue(CollectionActivityTest.collected().contains(n.getId()));
		// The list activity applies the returned result to row i of its data list.
		shadowOf(list).receiveResult(open, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals("true", all.getDataList().get(i).getCollected());

		// The page's link, under the text, opens the source page, which NewsSourceActivity loads
		// from stubs/server.
		String href = page.data.replaceAll("(?s).*<a href=\"([^\"]*)\".*", "$1");
		// Resolving against the base URL makes relative and absolute links compare alike.
		String link = new URL(new URL(page.baseUrl), href).toString();
		assertEquals(n.getSourceURL(), link);
		// true means the detail screen handles the link itself, by starting NewsSourceActivity
		// instead of loading it in place.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link));
		Intent source = TestApp.nextStarted();
		assertEquals(NewsSourceActivity.class.getName(), source.getComponent().getClassName());
		NewsSourceActivity s = TestApp.launch(NewsSourceActivity.class, source);
		TianjiWebView swv = (TianjiWebView) s.findViewById(R.id.news_detail_webview);
		assertEquals(n.getSourceURL(), shadowOf(swv).getLastLoadedUrl());
		assertEquals(View.GONE, s.findViewById(R.id.news_ll_controler).getVisibility());
		String html = fetch(n.getSourceURL());
		assertTrue(html.contains(n.getSource()) && html.contains(n.getTitle()));
		// Links of the source page open in place; its title replaces the heading.
		assertFalse(shadowOf(swv).getWebViewClient().shouldOverrideUrlLoading(swv, n.getSourceURL()));
		shadowOf(swv).getWebChromeClient().onReceivedTitle(swv, n.getSource());
		assertEquals(n.getSource(), ((TextView) s.findViewById(R.id.tv_top_bar_title)).getText().toString());
	}

	@Test
	public void nightModeIsPassedToTheDetailPage() {
		NewsActivityTest.login();
		Intent intent = pushed("n01");
		UserSettingKeeper.writeNightMode(RuntimeEnvironment.getApplication(), true);
		NewsDetailActivity d = TestApp.launch(NewsDetailActivity.class, intent);
		assertTrue(page(webView(d)).data.contains("background:#222"));
	}

	@Test
	public void collectAndUncollectKeepTheLocalTable() {
		NewsActivityTest.login();
		Intent intent = new Intent().putExtra("strategy", NewsActivityTest.track("高铁"));
		ActivityController<NewsActivity> c = Robolectric.buildActivity(NewsActivity.class, intent).setup();
		NewsFragment all = c.get().mFragments.get(0);
		NewsActivityTest.waitForCount(all, 4);
		News n = all.getDataList().get(0);
		c.pause().stop().destroy(); // the list is kept in the local table

		NewsDetailActivity d = TestApp.launch(NewsDetailActivity.class,
				new Intent().putExtra("from", 0).putExtra("index", 0).putExtra("news", n));
		String before = n.getCollected();
		// The order depends on the current state, so each tap flips it and the news ends as it
		// began: from "false" it goes to "true", then back to "false".
		for (String state : "true".equals(before) ? new String[] {"false", "true"} : new String[] {"true", "false"}) {
			d.findViewById(R.id.news_detail_collect_fl).performClick();
			// The button becoming clickable again is taken as the end of the request.
			assertTrue(TestApp.waitFor(() -> d.findViewById(R.id.news_detail_collect_fl).isClickable(), 10000));
			// The returned "value" extra and the local row must both follow each change.
			assertEquals(state, shadowOf(d).getResultIntent().getStringExtra("value"));
			assertEquals(state, local(n).getCollected());
		}
	}

	/** The row of the local news table that the offline list would show for this news. */
	static News local(News n) {
		// The same parameters as the offline list's page-1 query. The news is then found by id
		// among the rows.
		Map<String, String> params = new HashMap<String, String>();
		params.put("strategyId", n.getStrategyId());
		params.put("keyword", n.getKeyword());
		params.put("mediaType", n.getMediaType());
		params.put("pageNum", "1");
		List<News> rows = NewsModel.getInstance().getLocalNewsList(RuntimeEnvironment.getApplication(), params);
		for (News row : rows) {
			if (row.getId().equals(n.getId())) {
				return row;
			}
		}
		throw new AssertionError("not in the local table: " + n.getId());
	}

	@Test
	public void collectFailsWithAServerErrorAndWithoutAToken() {
		final Application app = RuntimeEnvironment.getApplication();
		AccessToken token = NewsActivityTest.login();
		// The article is fetched while the token is still valid, before it is replaced.
		Intent intent = pushed("n02");

		// The server refuses a stale token: its message is shown and the icon turns back.
		token.setToken("expired");
		AccessTokenKeeper.writeAccessToken(app, token);
		assertTrue(TestApp.waitFor(() -> "expired".equals(AccessTokenKeeper.getAccessToken(app).getToken()), 5000));
		NewsDetailActivity d = TestApp.launch(NewsDetailActivity.class, intent);
		d.findViewById(R.id.news_detail_collect_fl).performClick();
		// The icon turns to level 1 at once. After the server's refusal it goes back to 0 and the
		// server's message is toasted.
		assertEquals(1, collectLevel(d));
		assertTrue(TestApp.waitFor(() -> d.findViewById(R.id.news_detail_collect_fl).isClickable(), 10000));
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(0, collectLevel(d));

		// Without a token nothing is sent; the screen says so and turns back at once.
		AccessTokenKeeper.clear(app);
		NewsDetailActivity e = TestApp.launch(NewsDetailActivity.class, intent);
		assertEquals(View.GONE, e.findViewById(R.id.news_detail_progressbar).getVisibility());
		e.findViewById(R.id.news_detail_collect_fl).performClick();
		assertEquals(app.getString(R.string.no_token), ShadowToast.getTextOfLatestToast());
		assertEquals(0, collectLevel(e));
		assertTrue(e.findViewById(R.id.news_detail_collect_fl).isClickable());
	}
}
