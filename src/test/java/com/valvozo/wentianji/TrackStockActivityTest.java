/*
 * Tests of TrackStockActivity, the stock version of the track screen. The home's stock tab is
 * chosen before "+", and the input uses a KeyboardView that appears when the field is touched.
 * Typing filters the local stock table filled by KeywordHome.fillStocks. press and touch send real
 * down and up events, so the views' touch handling runs as it would for a finger. Following a
 * stock reuses TrackActivityTest.row and newsOpened.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valvozo.wentianji.bean.Strategy;
import com.valvozo.wentianji.fragment.StrategyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 6: a stock found with the stock keyboard in the local stock table is followed. */
@RunWith(RobolectricTestRunner.class)
public class TrackStockActivityTest {

	/** A finger on a key of the stock keyboard. */
	static void press(KeyboardView keyboard, int code) {
		for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
			if (key.codes[0] == code) {
				// The key's centre in view coordinates is padding plus key position plus half its
				// size. A key at x 40, 30 wide, with left padding 2 gives 57.
				float x = keyboard.getPaddingLeft() + key.x + key.width / 2f;
				float y = keyboard.getPaddingTop() + key.y + key.height / 2f;
				// Both events share down time t, and the up event is stamped 50 later.
				long t = SystemClock.uptimeMillis();
				keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
				return;
			}
		}
		// A code the current keyboard lacks fails the test, which makes the mode switch before
		// letter keys matter.
		throw new AssertionError("no key " + code);
	}

	static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		// The touch lands at (5, 5), near the view's top-left corner.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** The home's "+" on the stock tab: TrackStockActivity opened for a result, with the stocks. */
	static ShadowActivity.IntentForResult goTrackStock(StrategyFragment home) {
		// Picking the stock tab first makes goTrackKey(0) start TrackStockActivity, as the test
		// asserts after this.
		home.getView().findViewById(R.id.main_stock_ll).performClick();
		home.goTrackKey(0);
		ShadowActivity.IntentForResult started = shadowOf(home.getActivity()).getNextStartedActivityForResult();
		// This drops the plain copy of the same start from TestApp's queue.
		TestApp.nextStarted();
		return started;
	}

	static ListView list(Activity track) {
		return (ListView) track.findViewById(R.id.track_list_view);
	}

	@Test
	public void stockTypedOnTheKeyboardIsFollowedThenItsNewsOpen() {
		KeywordHome.tourist();
		KeywordHome.fillStocks();
		StrategyFragment home = KeywordHome.home();
		ShadowActivity.IntentForResult started = goTrackStock(home);
		assertEquals(TrackStockActivity.class.getName(), started.intent.getComponent().getClassName());
		TrackStockActivity track = TestApp.launch(TrackStockActivity.class, started.intent);
		TestApp.run(200);
		// Before any typing, the list shows 7 stocks.
		assertEquals(7, KeywordHome.names(list(track)).size());

		KeyboardView keyboard = (KeyboardView) track.findViewById(R.id.keyboard_view);
		assertEquals(View.GONE, keyboard.getVisibility());
		touch(track.findViewById(R.id.track_input_et));
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		press(keyboard, '6');
		press(keyboard, '0');
		TestApp.run(200);
		assertEquals("60", ((EditText) track.findViewById(R.id.track_input_et)).getText().toString());
		// "60" narrows the list to the three codes that match it.
		assertEquals(Arrays.asList("600101", "600202", "600606"), KeywordHome.names(list(track)));

		TrackActivityTest.row(track, "600101").findViewById(R.id.item_rl_follow).performClick();
		assertTrue(TestApp.waitFor(() -> shadowOf(track).getResultCode() == -1000, 5000));
		assertEquals(StrategyFragment.TAB_STOCK, shadowOf(track).getResultIntent().getIntExtra("tab", -1));
		TestApp.run(3100);
		Strategy opened = TrackActivityTest.newsOpened();
		assertTrue(opened.isStock() && opened.isFollowed());
		assertEquals("海天科技", opened.getStock().getStockName());

		// the home's stock tab shows it, with its name from the stock table
		shadowOf(home.getActivity()).receiveResult(started.intent, -1000, shadowOf(track).getResultIntent());
		final ListView stocks = KeywordHome.list(home, StrategyFragment.TAB_STOCK);
		assertTrue(TestApp.waitFor(() -> KeywordHome.names(stocks).contains("600101"), 5000));
		// The home row shows the code and then the name from the stock table, separated by two
		// tabs.
		assertTrue(TestApp.texts(home.getView()).contains("600101\t\t海天科技"));
		// its news are those that name its code or its name, 海天科技, counted since it was added just now
		assertTrue(TestApp.texts(KeywordHome.row(stocks, "600101")).contains(home.getString(R.string.strategy_track_count, "0", "7")));
	}

	@Test
	public void lettersMatchTheNameInitialsFollowedStocksAreMarkedAndOfflineNothingIsAdded() {
		KeywordHome.tourist();
		KeywordHome.fillStocks();
		KeywordHome.follow(true, "600202");
		StrategyFragment home = KeywordHome.home();
		assertTrue(TestApp.waitFor(() -> KeywordHome.names(KeywordHome.list(home, StrategyFragment.TAB_STOCK)).contains("600202"), 5000));
		TrackStockActivity track = TestApp.launch(TrackStockActivity.class, goTrackStock(home).intent);
		KeyboardView keyboard = (KeyboardView) track.findViewById(R.id.keyboard_view);
		touch(track.findViewById(R.id.track_input_et));
		// Mode change switches to letters. x, h, q and then delete leave "xh", which matches
		// 600202 alone, and that row is marked as followed.
		press(keyboard, Keyboard.KEYCODE_MODE_CHANGE);
		press(keyboard, 'x');
		press(keyboard, 'h');
		press(keyboard, 'q');
		press(keyboard, Keyboard.KEYCODE_DELETE);
		TestApp.run(200);
		assertEquals("xh", ((EditText) track.findViewById(R.id.track_input_et)).getText().toString());
		assertEquals(Arrays.asList("600202"), KeywordHome.names(list(track)));
		View row = TrackActivityTest.row(track, "600202");
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_track_follow_tv).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.item_rl_follow).getVisibility());

		// Two deletes clear "xh", and "j" then matches only 002707.
		press(keyboard, Keyboard.KEYCODE_DELETE);
		press(keyboard, Keyboard.KEYCODE_DELETE);
		press(keyboard, 'j');
		TestApp.run(200);
		assertEquals(Arrays.asList("002707"), KeywordHome.names(list(track)));
		// DONE hides the keyboard.
		press(keyboard, Keyboard.KEYCODE_DONE);
		assertEquals(View.GONE, keyboard.getVisibility());

		// offline the table still answers, but nothing is added
		KeywordHome.online(false);
		try {
			TrackActivityTest.row(track, "002707").findViewById(R.id.item_rl_follow).performClick();
			// Offline, the follow tap only shows the disconnect toast and sets no result.
			assertEquals(track.getString(R.string.network_disconnect), ShadowToast.getTextOfLatestToast());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(track).getResultCode());
		} finally {
			KeywordHome.online(true);
		}
	}
}
