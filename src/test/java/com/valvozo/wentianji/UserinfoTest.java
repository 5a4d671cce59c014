/*
 * Registers and logs in an account, opens UserinfoActivity from the menu's head picture, and
 * checks the nickname and the stored token's TjId. Log off finishes that screen, and its result
 * goes back to the menu. After that the stored token is a logged-out tourist one, and the menu
 * shows the login button instead of the nickname. A tourist's head picture starts nothing.
 */
package com.valvozo.wentianji;

import static com.valvozo.wentianji.Accounts.app;
import static com.valvozo.wentianji.Accounts.finishes;
import static com.valvozo.wentianji.Accounts.returnResult;
import static com.valvozo.wentianji.Accounts.tapAndFollow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.fragment.SettingFragment;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 19: the account shown; log off goes back to a tourist login. */
@RunWith(RobolectricTestRunner.class)
public class UserinfoTest {

	@Test
	public void seeTheAccountThenLogOff() {
		Accounts.registerAccount("13800000191", "老陈", "secret191");
		Accounts.tianjiLogin("13800000191", "secret191");
		// The token is read before the info screen opens, so its TjId is the one shown there.
		AccessToken user = AccessTokenKeeper.getAccessToken(app());
		SettingFragment menu = Accounts.menu();
		Activity info = tapAndFollow(menu.getActivity(), R.id.iv_head);
		assertTrue(info instanceof UserinfoActivity);
		assertEquals("老陈", ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals(user.getTjId(), ((TextView) info.findViewById(R.id.tv_id)).getText().toString());

		info.findViewById(R.id.btn_logoff).performClick();
		assertTrue(finishes(info));
		// The tourist checks below rely on this result reaching the menu's activity.
		returnResult(info, menu.getActivity());
		AccessToken tourist = AccessTokenKeeper.getAccessToken(app());
		assertEquals("tourist", tourist.getLogintype());
		assertFalse(tourist.isLoggedIn());
		assertEquals(View.VISIBLE, menu.getView().findViewById(R.id.btn_login).getVisibility());
		assertEquals(View.GONE, menu.getView().findViewById(R.id.tv_nickname).getVisibility());
	}

	@Test
	public void aTouristsHeadOpensNothing() {
		Accounts.touristLogin();
		SettingFragment menu = Accounts.menu();
		menu.getView().findViewById(R.id.iv_head).performClick();
		// A tourist tap on the head starts no activity.
		assertNull(TestApp.nextStarted());
	}
}
