/*
 * Launches NavigationActivity directly and checks its circle menu. It has seven items, a tap on
 * the third both toasts and labels "历史", and the enter button starts MainActivity and finishes the
 * navigation screen.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 3, the navigation circle menu. Nothing in the app starts NavigationActivity (StartActivity's
 * goNavigation is never reached), so it is launched directly.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

	@Test
	public void anItemShowsItsNameAndEnterGoesHome() {
		NavigationActivity nav = TestApp.launch(NavigationActivity.class, null);
		ViewGroup menu = (ViewGroup) nav.findViewById(R.id.id_menulayout);
		assertEquals(7, menu.getChildCount());

		// Index 2 is the third child. The toast and the item's own label must name the same item.
		menu.getChildAt(2).performClick();
		assertEquals("历史", ShadowToast.getTextOfLatestToast());
		assertEquals("历史", ((TextView) menu.getChildAt(2).findViewById(R.id.id_circle_menu_item_text)).getText().toString());

		nav.findViewById(R.id.nav_enter_tv).performClick();
		// The most recent intent the activity started must target MainActivity.
		assertEquals(MainActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
		assertTrue(nav.isFinishing());
	}
}
