/*
 * Deletes followed keywords and stocks from the home's strategy lists and checks the outcome in
 * three places: the shown list, the local store read through StrategyModel, and the list the stub
 * server returns. Each test logs in as a tourist and follows names through KeywordHome. homeWith
 * then picks the tab and waits until its list shows those names. A deletion goes either through
 * choice mode (tv_edit, tapping rows, then handleDelete) or through a left swipe that opens a
 * popup whose entry deletes the row. The last test also covers the failures, with the network off
 * and with a session the server rejects.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvozo.wentianji.adapter.StrategyAdapter;
import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.bean.Strategy;
import com.valvozo.wentianji.fragment.StrategyFragment;
import com.valvozo.wentianji.model.StrategyModel;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 7: keywords and stocks deleted from the home, one or several, on the server and locally. */
@RunWith(RobolectricTestRunner.class)
public class StrategyDeleteTest {

	/**
	 * The list wraps StrategyAdapter in a HeaderViewListAdapter, so the adapter is unwrapped
	 * first; isSelectable is true while the list is in choice mode.
	 */
	static boolean selectable(ListView list) {
		return ((StrategyAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).isSelectable();
	}

	/** The names of the keywords kept locally. */
	static List<String> local(boolean isStock) {
		List<String> names = new ArrayList<String>();
		// isStock picks the stock list or the keyword list from the local store.
		for (Strategy s : StrategyModel.getInstance().getLocalStrategyList(KeywordHome.app(), isStock)) {
			names.add(s.getStrategyName());
		}
		return names;
	}

	/** The names the server lists for the user. */
	static List<String> server(boolean isStock) {
		final List<String> names = new ArrayList<String>();
		// A one-element array lets the anonymous callback mark completion, since it can only reach
		// final locals.
		final boolean[] done = new boolean[1];
		StrategyModel.getInstance().getStrategyList(KeywordHome.app(), isStock, new StrategyModel.StrategyCallback() {
			@Override
			public void onSuccess(List<Strategy> list, String json, int actionTag) {
				for (Strategy s : list) {
					names.add(s.getStrategyName());
				}
				done[0] = true;
			}

			@Override
			public void onError(String msg, String status, int actionTag) {
				// An error reply becomes an AssertionError thrown inside the callback.
				throw new AssertionError(msg);
			}
		});
		// waitFor moves the main looper so the callback can be delivered; after 5 s the assertion
		// fails here.
		assertTrue(TestApp.waitFor(() -> done[0], 5000));
		return names;
	}

	static StrategyFragment homeWith(final int tab, final String... names) {
		final StrategyFragment home = KeywordHome.home();
		// Only for the stock tab is its header clicked; for the theme tab the home is used as it
		// comes.
		if (tab == StrategyFragment.TAB_STOCK) {
			home.getView().findViewById(R.id.main_stock_ll).performClick();
		}
		// containsAll ignores extra names and order; it only requires that every given name is
		// shown.
		assertTrue(TestApp.waitFor(() -> KeywordHome.names(KeywordHome.list(home, tab)).containsAll(Arrays.asList(names)), 5000));
		return home;
	}

	@Test
	public void severalChosenKeywordsAreDeleted() {
		KeywordHome.tourist();
		KeywordHome.follow(false, "天然气", "芯片", "高铁");
		StrategyFragment home = homeWith(StrategyFragment.TAB_THEME, "天然气", "芯片", "高铁");
		final ListView list = KeywordHome.list(home, StrategyFragment.TAB_THEME);

		// tv_edit enters choice mode, which the next line confirms through selectable.
		home.getView().findViewById(R.id.tv_edit).performClick();
		assertTrue(selectable(list));
		KeywordHome.tap(list, "天然气");
		KeywordHome.tap(list, "高铁");
		home.handleDelete(); // the home's delete button
		// Waiting for the first name to go is enough: the other chosen name is then checked at
		// once, since both are expected to leave together.
		assertTrue(TestApp.waitFor(() -> !KeywordHome.names(list).contains("天然气"), 5000));
		assertFalse(KeywordHome.names(list).contains("高铁"));
		assertTrue(KeywordHome.names(list).contains("芯片"));
		// A finished deletion also ends choice mode.
		assertFalse(selectable(list));
		// The same checks are made on both the local store and the server's list.
		for (List<String> kept : Arrays.asList(local(false), server(false))) {
			assertTrue(kept.contains("芯片"));
			assertFalse(kept.contains("天然气") || kept.contains("高铁"));
		}
	}

	@Test
	public void aLeftSwipeOnARowShowsItsDeleteWhichDeletesTheKeyword() {
		KeywordHome.tourist();
		KeywordHome.follow(false, "天然气", "芯片");
		StrategyFragment home = homeWith(StrategyFragment.TAB_THEME, "天然气", "芯片");
		final ListView list = KeywordHome.list(home, StrategyFragment.TAB_THEME);
		// Clears any earlier started intent, so the null check after the swipe reflects the swipe
		// alone.
		TestApp.nextStarted(); // drop what came before

		// A finger drawn leftwards across the row from its eye, through the window as the screen
		// gets it: the row's swipe, not the eye's tap nor the pager's turn to the stock tab.
		View row = KeywordHome.row(list, "芯片");
		View eye = row.findViewById(R.id.iv_eye);
		int[] at = new int[2];
		eye.getLocationInWindow(at);
		View window = home.getActivity().getWindow().getDecorView();
		// The gesture starts at the eye's centre in window coordinates, matching the dispatch
		// through the decor view.
		float x = at[0] + eye.getWidth() / 2f;
		float y = at[1] + eye.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Thirteen events, 16 ms apart: DOWN at step 0, MOVE at steps 1 to 11 and UP at step 12.
		// Each step shifts 5% of the row width to the left, so a 1080-wide row ends 648 left of
		// the start.
		for (int step = 0; step <= 12; step++) {
			int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 16, action, x - row.getWidth() * step * 0.05f, y, 0));
		}
		TestApp.run(200);
		assertNull(TestApp.nextStarted()); // the swipe opened no news
		// The pager must still be on the theme tab, so the swipe was taken by the row and not by
		// the pager.
		assertEquals(StrategyFragment.TAB_THEME, ((ViewPager) home.getView().findViewById(R.id.strategy_vp)).getCurrentItem());
		PopupWindow menu = shadowOf(KeywordHome.app()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		// The popup's first child is its delete entry.
		TextView delete = (TextView) ((ViewGroup) menu.getContentView()).getChildAt(0);
		assertEquals("删除", delete.getText().toString());
		delete.performClick();
		// Clicking delete closes the menu at once, before the server has answered.
		assertFalse(menu.isShowing());
		assertTrue(TestApp.waitFor(() -> !KeywordHome.names(list).contains("芯片"), 5000));
		assertTrue(KeywordHome.names(list).contains("天然气"));
		assertFalse(server(false).contains("芯片"));
	}

	@Test
	public void deleteWithNothingChosenEndsTheChoiceThenOneStockIsDeleted() {
		KeywordHome.tourist();
		KeywordHome.fillStocks();
		KeywordHome.follow(true, "600101", "600202");
		StrategyFragment home = homeWith(StrategyFragment.TAB_STOCK, "600101", "600202");
		final ListView list = KeywordHome.list(home, StrategyFragment.TAB_STOCK);

		home.getView().findViewById(R.id.tv_edit).performClick();
		// With nothing chosen, handleDelete only leaves choice mode; both stocks remain, as the
		// later delete of one, with the other left behind, shows.
		home.handleDelete();
		assertFalse(selectable(list));

		home.getView().findViewById(R.id.tv_edit).performClick();
		KeywordHome.tap(list, "600101");
		home.handleDelete();
		assertTrue(TestApp.waitFor(() -> !KeywordHome.names(list).contains("600101"), 5000));
		// Exactly one stock is left, both locally and on the server.
		assertEquals(Arrays.asList("600202"), local(true));
		assertEquals(Arrays.asList("600202"), server(true));
	}

	@Test
	public void chosenKeywordStaysWhenTheServerRefusesOrTheNetworkIsDown() {
		KeywordHome.tourist();
		KeywordHome.follow(false, "芯片");
		StrategyFragment home = homeWith(StrategyFragment.TAB_THEME, "芯片");
		ListView list = KeywordHome.list(home, StrategyFragment.TAB_THEME);

		// offline, the home does not even enter the choice
		KeywordHome.online(false);
		// The finally block turns the network back on even if an assertion fails, so the rest of
		// the test does not run offline.
		try {
			home.getView().findViewById(R.id.tv_edit).performClick();
			assertEquals(home.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
			assertFalse(selectable(list));
			KeywordHome.online(true);
			home.getView().findViewById(R.id.tv_edit).performClick();
			KeywordHome.tap(list, "芯片");
			// The network is dropped after choosing, so handleDelete meets the outage and shows
			// network_disconnect.
			KeywordHome.online(false);
			home.handleDelete();
			assertEquals(home.getString(R.string.network_disconnect), ShadowToast.getTextOfLatestToast());
		} finally {
			KeywordHome.online(true);
		}
		// The failed delete still ended choice mode.
		assertFalse(selectable(list));

		// a session the server no longer knows: it answers with an error status
		final AccessToken token = AccessTokenKeeper.getAccessToken(KeywordHome.app());
		// Prefixing "expired" makes a token the server does not know; the wait below confirms the
		// stored token carries the prefix before the next edit.
		token.setToken("expired" + token.getToken());
		AccessTokenKeeper.writeAccessToken(KeywordHome.app(), token);
		assertTrue(TestApp.waitFor(() -> AccessTokenKeeper.getAccessToken(KeywordHome.app()).getToken().startsWith("expired"), 5000));
		home.getView().findViewById(R.id.tv_edit).performClick();
		KeywordHome.tap(list, "芯片");
		home.handleDelete();
		// The message comes from the server's error reply, so it is waited for rather than read at
		// once.
		assertTrue(TestApp.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(selectable(list));
		// After the refusal the keyword remains both in the shown list and in the local store.
		assertTrue(KeywordHome.names(list).contains("芯片"));
		assertTrue(local(false).contains("芯片"));
	}
}
