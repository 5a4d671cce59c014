/*
 * Drives MainActivity under Robolectric against the stub server. setUp runs before each test and
 * gives the device a new id, so the tourist login yields a fresh account whose lists start from
 * the same state. home() launches the screen and returns only once a known keyword row is on
 * screen. The list() and tips() helpers then find views by layout position and overlay order. The
 * tests check the lists and counts, the menu, the tips, the back-key timing, the shutdown of the
 * handler thread, and night mode and font size.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvozo.wentianji.bean.Strategy;
import com.valvozo.wentianji.model.FontSettingModel;
import com.valvozo.wentianji.model.StrategyModel;
import com.valvozo.wentianji.sharedpreferences.AppTipStatusKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 4, home: the keyword and stock lists of a newcomer's tourist account from stubs/server, the
 * sliding settings menu, the news-circle tab, the first-use tips, back twice to exit, and night
 * mode and font size handed on to the fragments.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Shared by setUp and the tests, for string and colour resources, system services and the
	 * preference keepers.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		TestApp.server();
		// A device of its own, so stubs/server makes a fresh tourist account for this test.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("home-" + System.nanoTime());
		// The tests below assume a signed-in tourist, so a failed login stops the test here rather
		// than later at the screen.
		assertNotNull(TestApp.touristLogin());
	}

	/**
	 * Launched with no intent. The wait for "星河电力" means every caller starts with the keyword list
	 * already filled from the server.
	 */
	private MainActivity home() {
		MainActivity home = TestApp.launch(MainActivity.class, null);
		assertTrue(TestApp.waitFor(() -> shown(home, "星河电力"), 10000));
		return home;
	}

	/**
	 * Matches only a whole text of some view under the decor view, not a substring of one.
	 */
	private static boolean shown(MainActivity home, String text) {
		return TestApp.texts(home.getWindow().getDecorView()).contains(text);
	}

	/** The list of a page (0 keywords, 1 stocks) of the keyword/stock pager. */
	private static ListView list(MainActivity home, int page) {
		// The pager's children need not be in page order, so each page is picked by where its
		// list's parent sits.
		ViewPager pager = (ViewPager) home.findViewById(R.id.strategy_vp);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.tab_lv);
			// A page's left edge is page times the pager width: with a 480-pixel pager, page 0
			// sits at 0 and page 1 at 480. Lists without an adapter yet are passed over.
			if (list.getAdapter() != null && ((ViewGroup) list.getParent()).getLeft() == page * pager.getWidth()) {
				return list;
			}
		}
		throw new AssertionError("no list on page " + page);
	}

	/** The visible overlays that MainActivity laid over its content. */
	private static List<View> tips(MainActivity home) {
		// Child 0 of the content frame is the activity's own layout. The loop starts at 1 so that
		// only overlays added later are counted, and hidden ones are skipped.
		ViewGroup content = (ViewGroup) home.findViewById(android.R.id.content);
		List<View> tips = new ArrayList<View>();
		for (int i = 1; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				tips.add(content.getChildAt(i));
			}
		}
		return tips;
	}

	@Test
	public void homeListsTheAccountsKeywordsAndStocksWithCountsAndOpensItsMenuAndNewsCircle() {
		// The stock is added through StrategyModel before home launches, and the test waits until
		// the server has given it an id, so the account's first list load already includes it.
		Strategy stock = new Strategy();
		stock.setStrategyName("东岳汽车");
		stock.setStock(true);
		StrategyModel.getInstance().addStrategy(app, stock, null);
		assertTrue(TestApp.waitFor(() -> !stock.getStrategyId().isEmpty(), 10000));

		MainActivity home = home();

		List<String> texts = TestApp.texts(home.getWindow().getDecorView());
		assertTrue(texts.contains("海天科技"));
		// Two rows carry the track-count string, one formatted from "0" and "7" and one from "0"
		// and "4".
		assertTrue(texts.contains(app.getString(R.string.strategy_track_count, "0", "7")));
		assertTrue(texts.contains(app.getString(R.string.strategy_track_count, "0", "4")));
		// A stock's row names it, with its name from the local stock table when that holds it.
		assertTrue(TestApp.waitFor(() -> TestApp.texts(home.getWindow().getDecorView()).stream()
				.anyMatch(t -> t.startsWith("东岳汽车")), 10000));
		assertEquals(2, list(home, 0).getAdapter().getCount() - 2); // less the pull header and footer rows

		// Back while the sliding menu is open only closes the menu; the activity must not start
		// finishing.
		home.findViewById(R.id.main_setting_ib).performClick();
		assertTrue(home.getSlidingMenu().isMenuShowing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(home.getSlidingMenu().isMenuShowing());
		assertFalse(home.isFinishing());

		// The news-circle button moves main_vp to page 1. "财经" is the first channel the server
		// names.
		home.findViewById(R.id.rl_newsbiz).performClick();
		assertEquals(1, ((ViewPager) home.findViewById(R.id.main_vp)).getCurrentItem());
		assertTrue(TestApp.waitFor(() -> shown(home, "财经"), 10000));
	}

	@Test
	public void firstUseTipsShowInTheirOrder() {
		MainActivity home = home();

		// Only one tip at a time: the topic tip is recorded as shown, and addKeyword is not, until
		// the first overlay is tapped.
		assertEquals(1, tips(home).size());
		assertTrue(TestApp.waitFor(() -> AppTipStatusKeeper.getShowed(app, "topic"), 5000));
		assertFalse(AppTipStatusKeeper.getShowed(app, "addKeyword"));
		tips(home).get(0).performClick();
		assertEquals(1, tips(home).size());
		assertTrue(TestApp.waitFor(() -> AppTipStatusKeeper.getShowed(app, "addKeyword"), 5000));
		tips(home).get(0).performClick();
		assertEquals(0, tips(home).size());

		// The stock tab shows its own tip the first time.
		home.findViewById(R.id.main_stock_ll).performClick();
		// Gives the tab switch time to add its overlay before the count.
		TestApp.run(1000);
		assertEquals(1, tips(home).size());
		assertTrue(TestApp.waitFor(() -> AppTipStatusKeeper.getShowed(app, "addKeywordStock"), 5000));
		// The stock tip overlay is an ImageView and must carry a picture.
		assertTrue(((ImageView) tips(home).get(0)).getDrawable() != null);
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		MainActivity home = home();
		// The same ACTION_DOWN event is reused for every press; only the timing between calls
		// differs.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(app.getString(R.string.exit_press_again), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// Two seconds later a press only warns again.
		TestApp.run(2500);
		// After the 2500 ms wait this press starts a new window. The immediate press that follows
		// falls inside it and finishes the activity.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
	}

	@Test
	public void closingHomeEndsItsHandlerThread() throws InterruptedException {
		// Built with an ActivityController instead of TestApp.launch, so the test can drive pause,
		// stop and destroy itself.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		// The private mHandler field is read by reflection; its Looper's thread is the one that
		// destroy must end.
		Thread thread = ((Handler) ReflectionHelpers.getField(home.get(), "mHandler")).getLooper().getThread();
		home.pause().stop().destroy();
		// Gives the looper up to 5000 ms to quit before the liveness check.
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void nightModeAndFontSizeReachTheLists() {
		MainActivity home = home();
		View actionBar = home.findViewById(R.id.strategy_actionbar);

		UserSettingKeeper.writeNightMode(app, true);
		// Both the stored preference and the direct call are set, and run(200) lets the fragments
		// restyle before the colours are read.
		home.setNightMode(true);
		TestApp.run(200);
		assertEquals(app.getResources().getColor(R.color.dark_blue), ((ColorDrawable) actionBar.getBackground()).getColor());
		// Child 0 is the pull header row, so child 1 is the first keyword row.
		TextView name = (TextView) list(home, 0).getChildAt(1).findViewById(R.id.tv_strategy);
		assertEquals(app.getResources().getColor(R.color.light_gray), name.getCurrentTextColor());

		UserSettingKeeper.writeFontSetting(app, "3");
		// The test expects stored font setting "3" to give FONT_SIZE_NORMAL. getTextSize returns
		// pixels, so the expected value is that size times scaledDensity, within half a pixel.
		home.changeTopicFontSize();
		TestApp.run(200);
		name = (TextView) list(home, 0).getChildAt(1).findViewById(R.id.tv_strategy);
		assertEquals(FontSettingModel.FONT_SIZE_NORMAL * app.getResources().getDisplayMetrics().scaledDensity, name.getTextSize(), 0.5f);
	}
}
