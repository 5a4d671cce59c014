/*
 * Checks the content setting screen: which switches it shows, the code string it stores, and how
 * that string decides the tabs of a keyword's news. The helpers chain the screens in the order a
 * user opens them: home, then settings, then content setting, then the first keyword's news.
 * tabVisibility reads the six tabs in a fixed order so that each test can compare the whole row of
 * tabs in one list.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.valvozo.wentianji.model.ContentSettingModel;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.view.SlideSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 22: which media tabs the keyword news shows. */
@RunWith(RobolectricTestRunner.class)
public class ContentSettingTest {

	/**
	 * Tapping the settings row only starts an intent, so the intent taken from nextStarted is
	 * launched as a real activity.
	 */
	static ContentSettingActivity open(SettingActivity setting) {
		setting.findViewById(R.id.ll_content).performClick();
		return TestApp.launch(ContentSettingActivity.class, TestApp.nextStarted());
	}

	/** The home screen's keyword list once it has loaded (row 0 is its pull header). */
	static ListView keywords(MainActivity main) {
		final ListView list = (ListView) main.findViewById(R.id.tab_lv);
		// A count above 2 means the list holds its header plus at least two rows loaded from the
		// server.
		assertTrue(TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2, 10000));
		return list;
	}

	/** NewsActivity as a tap on the first keyword of the home list opens it. */
	static NewsActivity openFirstKeyword(MainActivity main) {
		ListView list = keywords(main);
		// Child 1 and position 1 are used because row 0 is the pull header.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		return TestApp.launch(NewsActivity.class, TestApp.nextStarted());
	}

	/**
	 * Short names for View visibility values, so the expected lists read as a row of tabs.
	 */
	private static final int SHOWN = View.VISIBLE, NONE = View.GONE;

	static List<Integer> tabVisibility(NewsActivity news) {
		List<Integer> out = new ArrayList<Integer>();
		// The order is all, info, blog, forum, friend, announcement, and the expected lists below
		// follow it.
		for (int id : new int[] {R.id.tab_all_tv, R.id.tab_info_tv, R.id.tab_blog_tv, R.id.tab_forum_tv,
				R.id.tab_friend_tv, R.id.tab_announcement_tv}) {
			out.add(news.findViewById(id).getVisibility());
		}
		return out;
	}

	@Test
	public void chosenMediaAreStoredAndTheKeywordNewsShowsThoseTabs() {
		MainActivity main = SettingMenuTest.home();
		ContentSettingActivity content = open(SettingMenuTest.settings(main));
		// Blog starts switched on, so the click turns it off; announcement starts off, so its
		// click turns it on.
		assertTrue(((SlideSwitch) content.findViewById(R.id.swch_blog)).getState());
		((SlideSwitch) content.findViewById(R.id.swch_blog)).performClick();
		((SlideSwitch) content.findViewById(R.id.swch_announcement)).performClick();
		content.findViewById(R.id.rl_top_bar_back).performClick();
		assertTrue(content.isFinishing());
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// The stored string has one digit per tab after "all": info 1, blog 0, forum 1, friend 1,
		// announcement 1.
		assertEquals("10111", UserSettingKeeper.getContentSetting(content));

		NewsActivity news = openFirstKeyword(main);
		// all, news, (no blog), forum, friends, announcements
		assertEquals(Arrays.asList(SHOWN, SHOWN, NONE, SHOWN, SHOWN, SHOWN), tabVisibility(news));
		news.findViewById(R.id.tab_announcement_tv).performClick();
		// Only shown tabs count as pages, so with blog hidden the pages are all, info, forum,
		// friend, announcement, and announcement is at index 4.
		assertEquals(4, ((ViewPager) news.findViewById(R.id.news_pager)).getCurrentItem());
	}

	@Test
	public void untouchedNothingIsWrittenAndABadValueGivesTheDefault() {
		MainActivity main = SettingMenuTest.home();
		UserSettingKeeper.writeContentSetting(main, "101");
		// A stored value of only three digits is replaced by the default "11110", which hides only
		// announcements.
		assertEquals("11110", new ContentSettingModel(main).getInitialSetting());
		assertEquals(Arrays.asList(SHOWN, SHOWN, SHOWN, SHOWN, SHOWN, NONE), tabVisibility(openFirstKeyword(main)));

		ContentSettingActivity content = open(SettingMenuTest.settings(main));
		content.onBackPressed();
		assertTrue(content.isFinishing());
		// Leaving without any change shows no toast.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
