/*
 * Tests the news-circle tab of MainActivity: the channel tabs, each channel's hot news list with
 * paging and pull refresh, and the cache shown before any answer. They also cover the collected
 * state returned from NewsDetailActivity. Several tests point the static
 * TianjiURLCreator.SERVER_URL at a dead port or at a local HttpServer from
 * TianjiIndexTest.answering. Each restores the URL in a finally block, because later tests share
 * that field. hotNews() switches to the tab and waits for an exact row count; pull() replays a
 * downward drag and waits for the refresh to end.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valvozo.wentianji.bean.HotNewsResult.HotNews;
import com.valvozo.wentianji.bean.News;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.sharedpreferences.NewsCircleKeeper;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenuListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/** Job 11: the news circle on the home screen, its channels and their hot news. */
@RunWith(RobolectricTestRunner.class)
public class NewsCircleTest {

	@Test
	public void channelsPagesAndCollectedStateFromTheDetail() {
		KeywordHome.tourist();
		// A controller, not TestApp.launch, so the test can later pause, save state, stop, restart
		// and resume this same instance.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		final ListView lv = hotNews(main, 9); // header, 7 items, footer
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_tabs_container);
		assertEquals("[财经, 科技, 社会]", TestApp.texts(tabs).toString());
		// One pager page per channel tab.
		assertEquals(3, ((ViewPager) main.findViewById(R.id.vp_news)).getAdapter().getCount());

		// A drag on the tab strip that a parent takes over ends in a cancel: the strip still settles
		// and its edge buttons follow, here none since three tabs fit.
		View strip = main.findViewById(R.id.hsv_tabs);
		// Down at x=300, a 100-pixel move left 50 ms later, then a cancel at 100 ms, as when a
		// parent steals the gesture.
		long t = SystemClock.uptimeMillis();
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 10, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_CANCEL, 200, 10, 0));
		TestApp.run(300);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_more).getVisibility());

		// Rows: title, source, the refresh date; the picture of an item that has one.
		HotNews second = (HotNews) lv.getAdapter().getItem(2);
		assertEquals("锦湖银行推出小微企业贷款新产品", second.getTitle());
		// ListView children are only the rows on screen, so the adapter position is shifted by the
		// first visible position.
		View row = lv.getChildAt(2 - lv.getFirstVisiblePosition());
		String time = ((TextView) row.findViewById(R.id.tv_time)).getText().toString();
		// A refresh date such as "2015-09-08 09:00".
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		final View thumb = row.findViewById(R.id.iv_thumb);
		assertEquals(View.VISIBLE, thumb.getVisibility());
		assertTrue(TestApp.waitFor(() -> ((ImageView) thumb).getDrawable() instanceof BitmapDrawable, 10000));

		// A tap opens the article; collecting it there reaches the row.
		lv.performItemClick(row, 2, 2);
		TestApp.run(100);
		Intent open = TestApp.nextStarted();
		assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
		// The intent also carries from = 2 and the news parcel, whose collected flag is the string
		// "false".
		assertEquals(2, open.getIntExtra("from", -1));
		News news = open.getParcelableExtra("news");
		assertEquals(second.getShareUrl(), news.getShareUrl());
		assertEquals("false", news.getCollected());

		// Stands in the lifecycle MainActivity goes through while another activity covers it,
		// before the detail screen launches.
		home.pause().saveInstanceState(new Bundle()).stop(); // while the article is shown
		final NewsDetailActivity detail = TestApp.launch(NewsDetailActivity.class, open);
		detail.findViewById(R.id.news_detail_collect_fl).performClick();
		// Result code 1000 is set once the collect request succeeds.
		assertTrue(TestApp.waitFor(() -> shadowOf(detail).getResultCode() == 1000, 10000));
		// Delivers the detail screen's result to MainActivity, with the launch intent as the
		// request, as onActivityResult would.
		shadowOf(main).receiveResult(open, 1000, shadowOf(detail).getResultIntent());
		home.restart().resume();
		// Only the collected item changes; its neighbour at position 1 stays uncollected.
		assertEquals("true", second.getCollected());
		assertFalse(((HotNews) lv.getAdapter().getItem(1)).getCollected().equals("true"));
	}

	@Test
	public void cachedChannelsAndNewsAreShownBeforeAnyAnswer() {
		KeywordHome.tourist();
		final Context app = RuntimeEnvironment.getApplication();
		// A cached channel list and a cached page for "sports" are written first. The wait
		// confirms both read back before launch.
		NewsCircleKeeper.writeChannel(app, "{\"status\":\"true\",\"result\":[{\"code\":\"sports\",\"name\":\"体育\"},{\"code\":\"tech\",\"name\":\"科技\"}]}");
		NewsCircleKeeper.writeHotNews(app, "{\"status\":\"true\",\"refreshDate\":\"2015-09-08 09:00\",\"result\":"
				+ "[{\"id\":\"n99\",\"title\":\"缓存里的体育新闻\",\"source\":\"本地\",\"imageUrls\":\"\"}]}", "sports");
		assertTrue(TestApp.waitFor(() -> !NewsCircleKeeper.getHotNews(app, "sports").isEmpty()
				&& !NewsCircleKeeper.getChannel(app).isEmpty(), 5000));
		String server = TianjiURLCreator.SERVER_URL;
		// No server answers, so everything on screen must come from the cache.
		TianjiURLCreator.SERVER_URL = "http://127.0.0.1:1/"; // no answer comes
		try {
			MainActivity main = TestApp.launch(MainActivity.class, null);
			// Three rows: header, the one cached item, footer.
			ListView lv = hotNews(main, 3);
			assertEquals("[体育, 科技]", TestApp.texts(main.findViewById(R.id.ll_tabs_container)).toString());
			assertTrue(TestApp.texts(lv).toString(), TestApp.texts(lv).containsAll(
					Arrays.asList("缓存里的体育新闻", "本地", "2015-09-08 09:00")));
		} finally {
			// Restored even on failure, so later tests reach the stub server again.
			TianjiURLCreator.SERVER_URL = server;
		}
	}

	@Test
	public void theAnswerRebuildsTheTabsFromTheFirstEvenWhenALaterCachedOneWasPicked() throws Exception {
		KeywordHome.tourist();
		final Context app = RuntimeEnvironment.getApplication();
		NewsCircleKeeper.writeChannel(app, "{\"status\":\"true\",\"result\":[{\"code\":\"a\",\"name\":\"甲\"},"
				+ "{\"code\":\"b\",\"name\":\"乙\"},{\"code\":\"c\",\"name\":\"丙\"}]}");
		assertTrue(TestApp.waitFor(() -> !NewsCircleKeeper.getChannel(app).isEmpty(), 5000));
		// The network's list, one channel, comes once the last cached tab has been picked.
		CountDownLatch picked = new CountDownLatch(1);
		// Per the comment above, the answer is held until the latch opens after the third tab is
		// tapped. The finally block counts down again so a failed test never leaves the server
		// waiting, and an extra countDown on a zero latch does nothing.
		HttpServer later = TianjiIndexTest.answering("{\"status\":\"true\",\"result\":[{\"code\":\"a\",\"name\":\"甲\"}]}", picked);
		String server = TianjiURLCreator.SERVER_URL;
		TianjiURLCreator.SERVER_URL = "http://127.0.0.1:" + later.getAddress().getPort() + "/";
		try {
			MainActivity main = TestApp.launch(MainActivity.class, null);
			final ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_tabs_container);
			assertEquals("[甲, 乙, 丙]", TestApp.texts(tabs).toString());
			tabs.getChildAt(2).performClick();
			picked.countDown();
			// The one-channel answer replaces all three tabs. The pager goes back to item 0 and
			// that tab's indicator shows, even though index 2 had been picked.
			assertTrue(TestApp.waitFor(() -> tabs.getChildCount() == 1, 10000));
			assertEquals(0, ((ViewPager) main.findViewById(R.id.vp_news)).getCurrentItem());
			assertEquals(View.VISIBLE, tabs.getChildAt(0).findViewById(R.id.v_indicator).getVisibility());
		} finally {
			TianjiURLCreator.SERVER_URL = server;
			picked.countDown();
			// Stops the local server with no delay.
			later.stop(0);
		}
	}

	@Test
	public void anEmptyChannelListLeavesNoTabsAndTheStripStillWorks() throws Exception {
		KeywordHome.tourist();
		// A successful answer with an empty channel list.
		HttpServer empty = TianjiIndexTest.answering("{\"status\":\"true\",\"result\":[]}");
		String server = TianjiURLCreator.SERVER_URL;
		TianjiURLCreator.SERVER_URL = "http://127.0.0.1:" + empty.getAddress().getPort() + "/";
		try {
			MainActivity main = TestApp.launch(MainActivity.class, null);
			main.findViewById(R.id.rl_newsbiz).performClick();
			TestApp.run(1000);
			// No tabs are built, and a tap on the edge button still leaves it invisible.
			assertEquals(0, ((ViewGroup) main.findViewById(R.id.ll_tabs_container)).getChildCount());
			main.findViewById(R.id.rl_more).performClick();
			TestApp.run(300);
			assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_more).getVisibility());
		} finally {
			TianjiURLCreator.SERVER_URL = server;
			empty.stop(0);
		}
	}

	@Test
	public void anEmptyPageEndsThePagingAndAPullRefreshes() {
		KeywordHome.tourist();
		MainActivity main = TestApp.launch(MainActivity.class, null);
		final ListView lv = hotNews(main, 9);
		final SwipeMenuListView list = (SwipeMenuListView) lv;
		// The clickable footer is the parent of its content view.
		View footer = (View) lv.findViewById(R.id.xlistview_footer_content).getParent();
		// Each footer tap must start a load and end with 9 rows again: a page with no items adds
		// nothing.
		for (int i = 0; i < 2; i++) {
			footer.performClick();
			assertTrue(list.isPullLoading());
			assertTrue(TestApp.waitFor(() -> !list.isPullLoading(), 10000));
			assertEquals(9, lv.getAdapter().getCount());
		}
		// The first page is still in place, and the empty tip stays blank because the list is not
		// empty.
		assertEquals("锦湖银行推出小微企业贷款新产品", ((HotNews) lv.getAdapter().getItem(2)).getTitle());
		assertEquals("", ((TextView) main.findViewById(R.id.ll_no_news).findViewById(R.id.tv_empty)).getText().toString());

		// Pulled down and let go: page 1 again, and the header tells when.
		pull(list);
		assertEquals(9, lv.getAdapter().getCount());
		String when = ((TextView) lv.findViewById(R.id.xlistview_header_time)).getText().toString();
		// Header time as month-day and hour-minute, such as "09-08 09:00".
		assertTrue(when, when.matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		// A pull that fails keeps the page shown, and the next load asks for the page after it.
		String server = TianjiURLCreator.SERVER_URL;
		// The dead port is set only for this pull and restored before the footer tap, so the load
		// after the failed refresh reaches the server.
		TianjiURLCreator.SERVER_URL = "http://127.0.0.1:1/";
		pull(list);
		TianjiURLCreator.SERVER_URL = server;
		footer.performClick();
		assertTrue(TestApp.waitFor(() -> !list.isPullLoading(), 10000));
		assertEquals(9, lv.getAdapter().getCount());
	}

	/** Pulls the list down and lets go; returns once the refresh has ended. */
	private static void pull(final SwipeMenuListView lv) {
		// Down at y=10, then moves at y=60, 110, … 360 (the next, 410, passes the 400 bound), and
		// up at y=410. Event times step with y so the drag has a duration.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 400; y += 50) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 410, 0));
		// The refresh must start as soon as the finger lifts; the method then waits for it to end.
		assertTrue(lv.isPullRefreshing());
		assertTrue(TestApp.waitFor(() -> !lv.isPullRefreshing(), 10000));
	}

	/** Goes to the news circle tab; its first channel's list once it holds this many rows. */
	private static ListView hotNews(final MainActivity main, final int rows) {
		// The list is looked up again on each check, because lv_news may not exist until the tab
		// has built its first channel; rows counts the header and footer too.
		main.findViewById(R.id.rl_newsbiz).performClick();
		assertTrue(TestApp.waitFor(() -> main.findViewById(R.id.lv_news) != null
				&& ((ListView) main.findViewById(R.id.lv_news)).getAdapter().getCount() == rows, 10000));
		return (ListView) main.findViewById(R.id.lv_news);
	}
}
