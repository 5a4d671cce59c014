/*
 * Walks the first-run guide page by page, checking after each step that no activity has started
 * and the guide is still open. A tap on the third page's next button is expected to start
 * MainActivity and finish the guide.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.valvozo.wentianji.adapter.TJViewPageAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2, the first-run guide: three pages, each one's next button moves on, the last goes home. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@Test
	public void nextPagesThroughTheGuideThenGoesHome() {
		GuideActivity guide = TestApp.launch(GuideActivity.class, null);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		TJViewPageAdapter pages = (TJViewPageAdapter) pager.getAdapter();
		assertEquals(3, pages.getCount());

		for (int page = 0; page < 3; page++) {
			assertEquals(page, pager.getCurrentItem());
			assertNull(TestApp.nextStarted());
			assertFalse(guide.isFinishing());
			// The button is reached through the page fragment held by the adapter.
			pages.getItem(page).getView().findViewById(R.id.btn_go_next).performClick();
			// Gives the pager, or the start of the next activity, time to take effect before the
			// next check.
			TestApp.run(500);
		}

		assertEquals(MainActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
