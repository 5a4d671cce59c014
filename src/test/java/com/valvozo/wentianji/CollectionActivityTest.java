/*
 * Robolectric tests of the collection list and the single-collection screen against the stub
 * server. A helper empties the user's collections through CollectionModel and refills them. The
 * tests then drive CollectionActivity's paged SwipeMenuListView, open an entry in
 * ACollectionActivity, toggle its collected state, delete chosen rows, and retry a page that was
 * refused because of a stale token. What the server holds is read back with collections(), so
 * assertions compare the screen with the server. The tests rely on NewsActivityTest's tourist
 * login and tracked keyword.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;

import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.CollectionsResult.NewsCollection;
import com.valvozo.wentianji.bean.News;
import com.valvozo.wentianji.bean.Strategy;
import com.valvozo.wentianji.model.CollectionModel;
import com.valvozo.wentianji.model.NewsModel;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenuListView;
import com.valvozo.wentianji.view.webview.TianjiWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 10: the collected articles in CollectionActivity and one of them in ACollectionActivity. */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

	/** A callback that keeps what it hears. */
	static class Answer implements CollectionModel.CollectionCallback {
		/**
		 * Whichever callback runs sets done, which the waiting loop polls, so await returns after
		 * either a success or an error.
		 */
		List<NewsCollection> result;
		String error;
		boolean done;

		public void onSuccess(List<NewsCollection> result, String resultStr, int actionId) {
			this.result = result;
			done = true;
		}

		public void onError(String errorMsg, String status, int actionId) {
			error = errorMsg;
			done = true;
		}

		/**
		 * Fails the test if neither callback arrives within ten seconds; it returns this so a
		 * request's outcome can be read in one expression.
		 */
		Answer await() {
			assertTrue(TestApp.waitFor(() -> done, 10000));
			return this;
		}
	}

	/** All of the user's collections on the server, newest first, read page by page through CollectionModel. */
	static List<NewsCollection> collections() {
		List<NewsCollection> all = new ArrayList<NewsCollection>();
		// Asks for pages 1, 2, … until one comes back empty. For example, with 12 collections in
		// pages of ten, page 1 gives 10, page 2 gives 2, page 3 gives none, and the loop returns
		// 12.
		for (int page = 1; ; page++) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("pageNum", String.valueOf(page));
			Answer a = new Answer();
			CollectionModel.getInstance().getCollections(RuntimeEnvironment.getApplication(), params, a);
			// A failed page (error set, result null) also ends the loop, so a short list is
			// returned here rather than failing the test.
			if (a.await().result == null || a.result.isEmpty()) {
				return all;
			}
			all.addAll(a.result);
		}
	}

	/**
	 * Returns the news id (getNid) of every collection on the server; the tests use it to check
	 * what a toggle or a delete changed on the server.
	 */
	static List<String> collected() {
		List<String> ids = new ArrayList<String>();
		for (NewsCollection c : collections()) {
			ids.add(c.getNid());
		}
		return ids;
	}

	/** Empties the user's collections, then collects count news of the keyword "新" through CollectionModel. */
	static List<News> collect(int count) {
		Application app = RuntimeEnvironment.getApplication();
		// Collections left by earlier tests are deleted in one call, so every test starts from
		// exactly count collections.
		List<NewsCollection> old = collections();
		if (!old.isEmpty()) {
			Answer a = new Answer();
			CollectionModel.getInstance().deleteCollection(app, old, a);
			assertEquals(null, a.await().error);
		}
		final List<News> news = new ArrayList<News>();
		Strategy s = NewsActivityTest.track("新");
		for (int page = 1; page <= 2; page++) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("strategyId", s.getStrategyId());
			params.put("keyword", s.getStrategyName());
			params.put("mediaType", "");
			params.put("pageNum", String.valueOf(page));
			NewsModel.getInstance().getNewsList(app, params, s, new NewsModel.NewsCallback() {
				public void onSuccess(List<News> result, String cacheTime, int actionId) {
					news.addAll(result);
				}

				public void onError(String errorMsg, String status, int actionId) {
				}
			});
			// Waits for page*10 news but at most 15, the number holding the keyword: 10 for page
			// 1, min(20, 15) = 15 for page 2. A count above the news fetched would make subList
			// throw.
			final int size = page * 10;
			assertTrue(TestApp.waitFor(() -> news.size() >= Math.min(size, 15), 10000));
		}
		// News are collected in index order, so news.get(count-1) is the newest collection and
		// heads the list.
		for (News n : news.subList(0, count)) {
			Answer a = new Answer();
			CollectionModel.getInstance().collectNews(app, n, a);
			assertEquals(null, a.await().error);
		}
		return news.subList(0, count);
	}

	/**
	 * The adapter is wrapped in a HeaderViewListAdapter for the header and footer rows; the
	 * wrapped adapter counts only collections.
	 */
	static int count(SwipeMenuListView lv) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	static void waitForCount(SwipeMenuListView lv, int n) {
		// Also waits for paging to stop, so a count reached mid-load is not taken as final.
		assertTrue("count " + n, TestApp.waitFor(() -> count(lv) == n && !lv.isPullLoading(), 10000));
	}

	@Test
	public void pageOpenToggleAndDeleteSeveral() {
		NewsActivityTest.login();
		List<News> news = collect(12);
		CollectionActivity c = TestApp.launch(CollectionActivity.class, new Intent());
		SwipeMenuListView lv = (SwipeMenuListView) c.findViewById(R.id.lv_collections);
		waitForCount(lv, 10);
		assertTrue(TestApp.texts(lv).contains(news.get(11).getTitle())); // newest first
		// Twelve are collected but the first page shows ten; the footer brings the other two, and
		// a further tap finds nothing more.
		NewsActivityTest.footer(lv).performClick();
		waitForCount(lv, 12);
		NewsActivityTest.footer(lv).performClick(); // past the end
		waitForCount(lv, 12);

		// Open the newest: its detail page from stubs/server.
		lv.performItemClick(null, 1, 0);
		// Position 1 is the newest collection, because position 0 is the header; its click starts
		// ACollectionActivity with the collection as the "collection" extra.
		Intent open = TestApp.nextStarted();
		NewsCollection first = (NewsCollection) open.getSerializableExtra("collection");
		assertEquals(news.get(11).getId(), first.getNid());
		ACollectionActivity a = TestApp.launch(ACollectionActivity.class, open);
		TianjiWebView wv = (TianjiWebView) a.findViewById(R.id.wv_news_detail);
		assertTrue(TestApp.waitFor(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null, 10000));
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(wv).getLastLoadDataWithBaseURL();
		assertEquals(first.getUrl(), page.baseUrl);
		assertTrue(page.data.contains("<h2>" + first.getTitle() + "</h2>"));
		// A link to the article's own url is claimed by the client (true) and opens
		// NewsSourceActivity instead of loading in the WebView.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, first.getUrl()));
		assertEquals(NewsSourceActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());

		// Toggle: uncollected, collected again, uncollected; back then reloads the list.
		ImageView icon = (ImageView) a.findViewById(R.id.iv_collect);
		// Each tap flips the state: icon level 0 means not collected and 1 means collected, and
		// the server's list must agree after every step.
		for (int level : new int[] {0, 1, 0}) {
			a.findViewById(R.id.rl_collection).performClick();
			assertTrue(TestApp.waitFor(() -> icon.getDrawable().getLevel() == level, 10000));
			assertEquals(level == 1, collected().contains(first.getNid()));
		}
		// Backing out after a change sets RESULT_OK; handing that result to CollectionActivity
		// reloads page 1, which now holds the ten newest of the eleven left.
		a.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		shadowOf(c).receiveResult(open, Activity.RESULT_OK, null);
		waitForCount(lv, 10);
		assertFalse(TestApp.texts(lv).contains(first.getTitle()));

		// Choose two and delete them.
		c.findViewById(R.id.tv_edit).performClick();
		assertEquals(View.VISIBLE, c.findViewById(R.id.btn_delete).getVisibility());
		// In edit mode, item clicks choose rows; positions 1 and 2 are the two newest left, news
		// 10 and 9.
		lv.performItemClick(null, 1, 0);
		lv.performItemClick(null, 2, 1);
		c.findViewById(R.id.btn_delete).performClick();
		// Removing the two rows from the ten shown leaves 8, while the server holds 9 because the
		// eleventh was never paged in.
		waitForCount(lv, 8);
		assertEquals(View.GONE, c.findViewById(R.id.btn_delete).getVisibility());
		List<String> left = collected();
		assertEquals(9, left.size());
		assertFalse(left.contains(news.get(10).getId()) || left.contains(news.get(9).getId()));
	}

	@Test
	public void noCollectionsAndNothingChosen() {
		NewsActivityTest.login();
		// collect(0) only empties the server's collections, so the empty screen shows the
		// no_collection toast.
		collect(0);
		CollectionActivity c = TestApp.launch(CollectionActivity.class, new Intent());
		assertTrue(TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		assertEquals(c.getString(R.string.no_collection), ShadowToast.getTextOfLatestToast());
		c.findViewById(R.id.tv_edit).performClick(); // nothing to edit
		assertEquals(View.GONE, c.findViewById(R.id.btn_delete).getVisibility());

		collect(1);
		c = TestApp.launch(CollectionActivity.class, new Intent());
		waitForCount((SwipeMenuListView) c.findViewById(R.id.lv_collections), 1);
		c.findViewById(R.id.tv_edit).performClick();
		// Deleting with nothing chosen only toasts no_select, and the one collection stays on the
		// server.
		c.findViewById(R.id.btn_delete).performClick();
		assertEquals(c.getString(R.string.no_select), ShadowToast.getTextOfLatestToast());
		assertEquals(1, collected().size());
	}

	@Test
	public void aFailedPageIsAskedForAgain() {
		final Application app = RuntimeEnvironment.getApplication();
		AccessToken token = NewsActivityTest.login();
		collect(12);
		CollectionActivity c = TestApp.launch(CollectionActivity.class, new Intent());
		SwipeMenuListView lv = (SwipeMenuListView) c.findViewById(R.id.lv_collections);
		waitForCount(lv, 10);

		// The server refuses page 2 (a stale token): the footer stops and the list stays.
		String good = token.getToken();
		token.setToken("expired");
		AccessTokenKeeper.writeAccessToken(app, token);
		assertTrue(TestApp.waitFor(() -> "expired".equals(AccessTokenKeeper.getAccessToken(app).getToken()), 5000));
		NewsActivityTest.footer(lv).performClick();
		assertTrue(lv.isPullLoading());
		assertTrue(TestApp.waitFor(() -> !lv.isPullLoading(), 10000));
		// The refused page adds nothing, and the ten rows shown stay.
		assertEquals(10, count(lv));

		// The next tap asks for page 2 again.
		token.setToken(good);
		AccessTokenKeeper.writeAccessToken(app, token);
		assertTrue(TestApp.waitFor(() -> good.equals(AccessTokenKeeper.getAccessToken(app).getToken()), 5000));
		// The failed load did not advance the page count, so this tap asks for page 2 again and
		// brings the last two.
		NewsActivityTest.footer(lv).performClick();
		waitForCount(lv, 12);
	}
}
