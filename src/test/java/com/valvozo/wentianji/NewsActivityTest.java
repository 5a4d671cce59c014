package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.News;
import com.valvozo.wentianji.bean.Strategy;
import com.valvozo.wentianji.fragment.NewsFragment;
import com.valvozo.wentianji.model.LoginModel;
import com.valvozo.wentianji.model.StrategyModel;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.view.ShareDialog;
import com.valvozo.wentianji.view.WebImageView;
import com.valvozo.wentianji.view.swipemenulistview.SwipeMenuListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 8: a keyword's news in NewsActivity, its tabs, paging, refresh and the offline copy. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

	@After
	public void online() {
		NetworkState.getInstance(RuntimeEnvironment.getApplication()).stateChanged(true);
	}

	/** A tourist login through LoginModel, as StartActivity makes it; waits for the stored token. */
	static AccessToken login() {
		TestApp.server();
		final Application app = RuntimeEnvironment.getApplication();
		AccessTokenKeeper.clear(app);
		assertNotNull(TestApp.touristLogin());
		return AccessTokenKeeper.getAccessToken(app);
	}

	/**
	 * A keyword added as TrackActivity adds it (StrategyModel.addStrategy), or found in the user's
	 * list (StrategyModel.getStrategyList) when an earlier test added it; the strategy it opens.
	 */
	static Strategy track(final String keyword) {
		final Application app = RuntimeEnvironment.getApplication();
		final Strategy s = Strategy.obtainEmptyStrategy();
		s.setStrategyName(keyword);
		final List<Strategy> found = new ArrayList<Strategy>();
		StrategyModel.getInstance().addStrategy(app, s, new StrategyModel.StrategyCallback() {
			public void onSuccess(List<Strategy> strategyList, String json, int actionTag) {
				found.add(s);
			}

			public void onError(String errorMsg, String status, int actionId) {
				StrategyModel.getInstance().getStrategyList(app, false, new StrategyModel.StrategyCallback() {
					public void onSuccess(List<Strategy> strategyList, String json, int actionTag) {
						for (Strategy old : strategyList) {
							if (keyword.equals(old.getStrategyName())) {
								found.add(old);
							}
						}
					}

					public void onError(String errorMsg, String status, int actionId) {
					}
				});
			}
		});
		assertTrue(TestApp.waitFor(() -> !found.isEmpty(), 10000));
		return found.get(0);
	}

	static NewsActivity open(Strategy s) {
		return TestApp.launch(NewsActivity.class, new Intent().putExtra("strategy", s));
	}

	static SwipeMenuListView list(NewsFragment f) {
		return (SwipeMenuListView) f.getView().findViewById(R.id.news_listview);
	}

	/** Waits until the tab's list holds n news. */
	static void waitForCount(NewsFragment f, int n) {
		assertTrue("count " + n, TestApp.waitFor(() -> f.getDataList() != null && f.getDataList().size() == n
				&& !list(f).isPullLoading() && !list(f).isPullRefreshing(), 10000));
	}

	/** The load-more footer, the last row of the list. */
	static View footer(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		return adapter.getView(adapter.getCount() - 1, null, lv);
	}

	static List<String> titles(List<News> news) {
		List<String> out = new ArrayList<String>();
		for (News n : news) {
			out.add(n.getTitle());
		}
		return out;
	}

	@Test
	public void keywordNews() {
		login();
		Strategy s = track("新");
		// Tabs: "all" plus those the content setting keeps (here blogs and announcements).
		UserSettingKeeper.writeContentSetting(RuntimeEnvironment.getApplication(), "01001");
		NewsActivity a = open(s);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tab_announcement_tv).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tab_info_tv).getVisibility());
		assertEquals(3, a.mFragments.size());
		NewsFragment all = a.mFragments.get(0);
		waitForCount(all, 10);
		assertEquals("新", ((TextView) a.findViewById(R.id.tv_top_bar_title)).getText().toString());
		assertTrue(TestApp.texts(list(all)).contains(all.getDataList().get(0).getTitle()));

		// The pictures come through the image loader from stubs/server.
		assertTrue(TestApp.waitFor(() -> {
			for (int i = 0; i < list(all).getChildCount(); i++) {
				WebImageView iv = (WebImageView) list(all).getChildAt(i).findViewById(R.id.item_news_iv);
				if (iv != null && iv.getVisibility() == View.VISIBLE && iv.getDrawable() instanceof BitmapDrawable) {
					return true;
				}
			}
			return false;
		}, 10000));

		// The blog tab asks for its media type: one blog post holds the keyword.
		a.findViewById(R.id.tab_blog_tv).performClick();
		assertEquals(1, a.getCurrentTab());
		waitForCount(a.mFragments.get(1), 1);

		// Back on "all", a tap on the title scrolls the list to its top.
		a.findViewById(R.id.tab_all_tv).performClick();
		list(all).setSelection(8);
		TestApp.run(200);
		String top = all.getDataList().get(0).getTitle();
		assertFalse(TestApp.texts(list(all)).contains(top));
		a.findViewById(R.id.tv_top_bar_title).performClick();
		TestApp.run(200);
		assertTrue(TestApp.texts(list(all)).contains(top));

		// The index and share buttons.
		a.findViewById(R.id.rl_go_tianji_index).performClick();
		Intent index = TestApp.nextStarted();
		assertEquals(TianjinIndexActivity.class.getName(), index.getComponent().getClassName());
		assertEquals(s.getStrategyId(), index.getStringExtra("strategyId"));
		a.findViewById(R.id.rl_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pagingToTheEndAndRefresh() {
		login();
		NewsActivity a = open(track("新")); // 15 news hold the keyword
		NewsFragment all = a.mFragments.get(0);
		waitForCount(all, 10);
		List<String> first = titles(all.getDataList());

		footer(list(all)).performClick();
		waitForCount(all, 15);
		assertEquals(first, titles(all.getDataList()).subList(0, 10));
		// Past the end: an empty page adds nothing and the page count steps back.
		footer(list(all)).performClick();
		assertTrue(list(all).isPullLoading());
		waitForCount(all, 15);
		assertEquals(2, all.mLoadCount);

		// Pulling the list down reloads page 1 in place of the pages shown.
		pull(list(all));
		assertTrue(list(all).isPullRefreshing());
		waitForCount(all, 10);
		assertEquals(first, titles(all.getDataList()));
		assertEquals(1, all.mLoadCount);
	}

	/** A finger pulling the list down from its top. */
	static void pull(ListView lv) {
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 400; y += 50) {
			lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	@Test
	public void offlineFromTheDatabase() {
		login();
		Strategy followed = track("新");
		// An unfollowed keyword (no strategyId) is searched and kept under its keyword.
		Strategy search = Strategy.obtainEmptyStrategy();
		search.setStrategyName("高铁");
		List<List<String>> shown = new ArrayList<List<String>>();
		for (Strategy s : new Strategy[] {followed, search}) {
			ActivityController<NewsActivity> c = Robolectric.buildActivity(NewsActivity.class,
					new Intent().putExtra("strategy", s)).setup();
			NewsFragment all = c.get().mFragments.get(0);
			TestApp.waitFor(() -> all.getDataList() != null && all.getDataList().size() > 0, 10000);
			shown.add(titles(all.getDataList()));
			c.pause().stop().destroy(); // the tabs keep their first news in the database
		}
		assertEquals(10, shown.get(0).size());
		assertEquals(4, shown.get(1).size());

		NetworkState.getInstance(RuntimeEnvironment.getApplication()).stateChanged(false);
		for (int i = 0; i < 2; i++) {
			NewsActivity a = open(i == 0 ? followed : search);
			NewsFragment all = a.mFragments.get(0);
			waitForCount(all, shown.get(i).size());
			assertEquals(shown.get(i), titles(all.getDataList()));
			assertTrue(TestApp.texts(list(all)).contains(shown.get(i).get(0)));
		}
	}

	@Test
	public void serverErrorStatusShowsTheEmptyTip() {
		AccessToken token = login();
		Strategy s = track("新");
		token.setToken("expired");
		AccessTokenKeeper.writeAccessToken(RuntimeEnvironment.getApplication(), token);
		assertTrue(TestApp.waitFor(() -> "expired".equals(
				AccessTokenKeeper.getAccessToken(RuntimeEnvironment.getApplication()).getToken()), 5000));

		NewsActivity a = open(s);
		NewsFragment all = a.mFragments.get(0);
		TextView tip = (TextView) all.getView().findViewById(R.id.tv_empty);
		assertTrue(TestApp.waitFor(() -> tip.getText().length() > 0, 10000));
		assertEquals(a.getString(R.string.empty_news_tip), tip.getText().toString());
		assertEquals(0, all.getDataList().size());
		assertEquals(View.GONE, all.getView().findViewById(R.id.loading).getVisibility());
	}
}
