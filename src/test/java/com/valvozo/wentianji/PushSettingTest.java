/*
 * Drives the push settings screen, which is opened from the settings screen's push row. It checks
 * that leaving after a switch change shows a toast, stores the setting string and turns the push
 * agent off or on, while leaving unchanged or offline keeps everything as it was. The static open
 * and never helpers build on the settings screen that SettingMenuTest makes. The @After hook sets
 * the network singleton back online because the offline test flips it.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.umeng.message.PushAgent;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.view.SlideSwitch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 21: the push settings, stored, handed to the push service and sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class PushSettingTest {

	@After
	public void online() {
		NetworkState.getInstance(RuntimeEnvironment.getApplication()).stateChanged(true);
	}

	static PushSettingActivity open(SettingActivity setting) {
		// The click only records the intent the settings screen started; the push screen is then
		// built from that intent.
		setting.findViewById(R.id.ll_push).performClick();
		return TestApp.launch(PushSettingActivity.class, TestApp.nextStarted());
	}

	static SlideSwitch never(PushSettingActivity push) {
		return (SlideSwitch) push.findViewById(R.id.swch_push_never);
	}

	@Test
	public void neverPushIsStoredTurnsPushOffAndIsSentToTheServer() {
		SettingActivity setting = SettingMenuTest.settings(SettingMenuTest.home());
		PushSettingActivity push = open(setting);
		// Defaults as the screen opens: never-push off, not-at-night on.
		assertFalse(never(push).getState());
		assertTrue(((SlideSwitch) push.findViewById(R.id.swch_push_not_night)).getState());

		// Turning never-push on hides the not-at-night row at once, before anything is saved.
		never(push).performClick();
		assertEquals(View.GONE, push.findViewById(R.id.rl_push_not_night).getVisibility());
		push.findViewById(R.id.rl_top_bar_back).performClick();
		// The screen finishes only once the server has answered, so the test polls for up to ten
		// seconds.
		assertTrue(TestApp.waitFor(push::isFinishing, 10000));
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// The stored string differs from the untouched one in a single character; switching back
		// below restores the same string as before.
		assertEquals("1000110", UserSettingKeeper.getPushSetting(push));
		assertFalse(PushAgent.getInstance(push).isEnabled());

		// Reopening reads the stored value: the switch starts on and the night row starts hidden.
		push = open(setting);
		assertTrue(never(push).getState());
		assertEquals(View.GONE, push.findViewById(R.id.rl_push_not_night).getVisibility());
		never(push).performClick();
		// The system back key saves just as the top bar's back button did.
		push.onBackPressed();
		assertTrue(TestApp.waitFor(push::isFinishing, 10000));
		assertEquals("1000100", UserSettingKeeper.getPushSetting(push));
		assertTrue(PushAgent.getInstance(push).isEnabled());
	}

	@Test
	public void leavingTheDefaultsUntouchedSendsNothing() {
		PushSettingActivity push = open(SettingMenuTest.settings(SettingMenuTest.home()));
		// With nothing changed, back finishes at once: no toast, no request, and the push agent
		// stays disabled.
		push.onBackPressed();
		assertTrue(push.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(PushAgent.getInstance(push).isEnabled());
	}

	@Test
	public void offlineTheChangeIsNotStored() {
		PushSettingActivity push = open(SettingMenuTest.settings(SettingMenuTest.home()));
		// With the network singleton marked offline, the change is refused with a toast and the
		// stored string keeps its earlier value.
		NetworkState.getInstance(push).stateChanged(false);
		((SlideSwitch) push.findViewById(R.id.swch_push_not_night)).performClick();
		push.onBackPressed();
		assertTrue(push.isFinishing());
		assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
		assertEquals("1000100", UserSettingKeeper.getPushSetting(push));
	}
}
