/*
 * Two Robolectric tests drive third-party login from the settings menu, starting from a tourist
 * login. Each tap on the menu's login button opens the login screen, and a tap on Weibo, or on
 * WeChat through WXEntryActivity, must end with those screens finishing. The test then reads the
 * stored AccessToken for its login type and nickname, or for the head picture's URL. Finally it
 * waits for the menu's nickname view to match, because that text can change after the token is
 * stored.
 */
package com.valvozo.wentianji;

import static com.valvozo.wentianji.Accounts.app;
import static com.valvozo.wentianji.Accounts.finishes;
import static com.valvozo.wentianji.Accounts.tapAndFollow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.fragment.SettingFragment;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 18: log in with Weibo or WeChat from the login screen; the menu follows the event. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {

	@Test
	public void weiboLogin() {
		Accounts.touristLogin();
		SettingFragment menu = Accounts.menu();
		Activity login = tapAndFollow(menu.getActivity(), R.id.btn_login);
		login.findViewById(R.id.iv_login_weibo).performClick();
		// The login screen must be finishing before the token is read, so the token checked comes
		// from this login.
		assertTrue(finishes(login));

		AccessToken token = AccessTokenKeeper.getAccessToken(app());
		assertEquals("sina", token.getLogintype());
		assertTrue(token.getNickname().startsWith("weibo_"));
		// The boolean from waitFor is ignored here; the assertEquals below is what fails if the
		// menu never shows the new nickname.
		TestApp.waitFor(() -> token.getNickname().equals(nickname(menu)), 5000);
		assertEquals(token.getNickname(), nickname(menu));
	}

	@Test
	public void wechatLogin() {
		Accounts.touristLogin();
		SettingFragment menu = Accounts.menu();
		Activity login = tapAndFollow(menu.getActivity(), R.id.btn_login);
		// WeChat takes one more screen than Weibo: WXEntryActivity must finish first, then the
		// login screen under it.
		Activity wechat = tapAndFollow(login, R.id.iv_login_wechat);
		assertTrue(wechat instanceof WXEntryActivity);
		assertTrue(finishes(wechat));
		assertTrue(finishes(login));

		AccessToken token = AccessTokenKeeper.getAccessToken(app());
		assertEquals("weixin", token.getLogintype());
		// The head URL is built from the stub server's own URL, so the picture is served by the
		// local test server.
		assertEquals(TestApp.server().getUrl() + "img/wx/wxuser1.png", AccessTokenKeeper.getHeadUrl(app()));
		TestApp.waitFor(() -> "微信用户".equals(nickname(menu)), 5000);
		assertEquals("微信用户", nickname(menu));
	}

	/**
	 * This needs the fragment's view to exist, since it is read through getView().
	 */
	private static String nickname(SettingFragment menu) {
		return ((TextView) menu.getView().findViewById(R.id.tv_nickname)).getText().toString();
	}
}
