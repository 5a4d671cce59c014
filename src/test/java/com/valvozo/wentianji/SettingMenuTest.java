/*
 * Exercises the home screen's sliding settings menu and the settings screen behind it. The cases
 * cover the version check with its update dialog, night mode restyling, the tourist's rows and the
 * share dialog, and a removed menu fragment ignoring later login events. The helpers are also used
 * by other tests: home logs in as a tourist and launches MainActivity, tapMenu opens the menu and
 * taps a row, returning the started intent, and settings follows the settings row. The @After hook
 * puts the stub server's version code back to 1, because one test raises it to 2 so an update
 * appears.
 */
package com.valvozo.wentianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.valvozo.wentianji.fragment.SettingFragment;
import com.valvozo.wentianji.service.DownloadService;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.sharedpreferences.VersionUpdateInfoKeeper;
import com.valvozo.wentianji.view.RemindDialog;
import com.valvozo.wentianji.view.ShareDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/** Job 20: the sliding settings menu of the home screen and the settings screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingMenuTest {

	@After
	public void noUpdate() {
		TestApp.server().setVersionCode(1);
	}

	/** The home screen after a tourist login through LoginModel, as StartActivity makes it. */
	static MainActivity home() {
		Accounts.touristLogin();
		MainActivity main = TestApp.launch(MainActivity.class, new Intent(Accounts.app(), MainActivity.class));
		// Lets queued work run for a second so the home screen's start-up requests settle before
		// the test goes on.
		TestApp.run(1000);
		return main;
	}

	/** Opens the menu with the home screen's settings button and taps one of its rows. */
	static Intent tapMenu(MainActivity main, int rowId) {
		main.findViewById(R.id.main_setting_ib).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		main.findViewById(rowId).performClick();
		// Null when the row started no activity, as the head row does for a tourist.
		return TestApp.nextStarted();
	}

	/** SettingActivity as the menu's "settings" row starts it (request 10). */
	static SettingActivity settings(MainActivity main) {
		Intent intent = tapMenu(main, R.id.lr_setting);
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		return TestApp.launch(SettingActivity.class, intent);
	}

	@Test
	public void menuOpensSettingsWhichOffersTheServersNewVersion() {
		// A server version code above the app's makes the start check report an update.
		TestApp.server().setVersionCode(2);
		MainActivity main = home();
		// The home screen's start check asks stubs/server through VersionUpdateManager.
		Application app = (Application) Accounts.app();
		// The check runs in the background, so the test polls until it has stored that the app is
		// not the latest.
		assertTrue(TestApp.waitFor(() -> !VersionUpdateInfoKeeper.isLatestVersion(app), 10000));

		SettingActivity setting = settings(main);
		assertTrue(TestApp.texts(setting.getWindow().getDecorView()).contains("版本: 1.0"));
		// With an update known, the version row opens a RemindDialog rather than showing a toast.
		setting.findViewById(R.id.ll_version).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof RemindDialog);
		assertTrue(TestApp.texts(dialog.getWindow().getDecorView()).toString().contains("版本 2：修复已知问题。"));
		dialog.findViewById(R.id.btn_positive).performClick();
		// Confirming starts DownloadService, but services the home screen started earlier may be
		// queued ahead of it, so the loop skips past them.
		Intent download = shadowOf(app).getNextStartedService();
		while (!DownloadService.class.getName().equals(download.getComponent().getClassName())) {
			download = shadowOf(app).getNextStartedService(); // the home screen's stock refresh came first
		}
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals(0, download.getIntExtra("what", -1));
		// The dialog closes once the download has been started.
		assertFalse(dialog.isShowing());

		// A remind made without a title shows its message and its one button.
		RemindDialog plain = new RemindDialog(setting, "", "正在下载新版本", "-1", "知道了", R.style.DayDialogTheme);
		plain.show();
		assertEquals("[正在下载新版本, 知道了]", TestApp.texts(plain.getWindow().getDecorView()).toString());
	}

	@Test
	public void latestVersionIsToldAndNoDialogShows() {
		MainActivity main = home();
		Application app = (Application) Accounts.app();
		// home() has already given the start check a second, and with the server at version code 1
		// it finds nothing newer.
		assertTrue(VersionUpdateInfoKeeper.isLatestVersion(app));
		SettingActivity setting = settings(main);
		setting.findViewById(R.id.ll_version).performClick();
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		// Only a toast answers; the latest dialog is not a RemindDialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof RemindDialog);
	}

	@Test
	public void nightModeRestylesTheOpenHomeScreenAndTheScreensOpenedLater() {
		MainActivity main = home();
		main.findViewById(R.id.main_setting_ib).performClick();
		// The night mode row is tapped with the menu open, while the home screen is still running.
		main.findViewById(R.id.ll_night_mode).performClick();

		assertTrue(UserSettingKeeper.getNightMode(main));
		// The row's first text flips to offer the other mode.
		assertEquals("日间模式", TestApp.texts(main.findViewById(R.id.ll_night_mode)).get(0));
		// MainFragment's own root, inside the frame that support-v4 wraps a fragment's view in.
		View home = ((ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()).getChildAt(0);
		// The home screen's own views are recoloured in place, without being rebuilt.
		assertEquals(main.getResources().getColor(R.color.night_gray), ((ColorDrawable) home.getBackground()).getColor());
		assertEquals(main.getResources().getColor(R.color.dark_blue),
				((ColorDrawable) main.findViewById(R.id.strategy_actionbar).getBackground()).getColor());
		// ThemeModel put NightTheme on the running activity: what it inflates from now on is dark.
		assertEquals(main.getResources().getColor(R.color.tiny_gray), textColor(main));
		SettingActivity setting = settings(main);
		// A screen launched after the switch also resolves the dark text colour.
		assertEquals(main.getResources().getColor(R.color.tiny_gray), textColor(setting));

		// Tapping again switches back: the running activity resolves the day text colour, and the
		// home root takes tiny_gray in place of night_gray.
		main.findViewById(R.id.ll_night_mode).performClick();
		assertFalse(UserSettingKeeper.getNightMode(main));
		assertEquals("夜间模式", TestApp.texts(main.findViewById(R.id.ll_night_mode)).get(0));
		assertEquals(main.getResources().getColor(R.color.tiny_gray), ((ColorDrawable) home.getBackground()).getColor());
		assertEquals(main.getResources().getColor(R.color.dark_gray), textColor(main));
	}

	@Test
	public void theTouristsMenuOffersLoginAndOpensItsScreens() {
		MainActivity main = home();
		// A tourist sees the login bar and no head.
		assertEquals(View.GONE, main.findViewById(R.id.iv_head).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_login_bar).getVisibility());
		assertEquals(LoginActivity.class.getName(), tapMenu(main, R.id.btn_login).getComponent().getClassName());
		// The head opens the account only for a logged-in user.
		assertNull(tapMenu(main, R.id.iv_head));
		assertEquals(CollectionActivity.class.getName(), tapMenu(main, R.id.lr_collection).getComponent().getClassName());
		assertEquals(FeedbackActivity.class.getName(), tapMenu(main, R.id.lr_feedback).getComponent().getClassName());
		// The share row opens a ShareDialog rather than an activity.
		tapMenu(main, R.id.ll_share);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aMenuTakenDownHearsNoMoreLogins() {
		TestApp.server();
		SettingFragment menu = Accounts.menu();
		// The listener records only the two callbacks a login could trigger, so an empty list
		// means neither fired.
		final List<String> heard = new ArrayList<String>();
		menu.setSettingCallbackListener(new SettingFragment.SettingCallbackListener() {
			public void refreshStrategy(int type) {
				heard.add("refresh");
			}

			public void setNightMode(boolean nightMode) {
			}

			public void changeTopicFontSize() {
			}

			public void uploadDeviceToken() {
				heard.add("token");
			}
		});
		FragmentManager fm = menu.getFragmentManager();
		fm.beginTransaction().remove(menu).commit();
		// Runs the removal now, so the fragment is gone before the event is posted.
		fm.executePendingTransactions();
		// Posts the third-party login event under its tag, as a login would.
		EventBus.getDefault().post("weixin", "thirdLoginSucceed");
		// Gives the main looper time to deliver anything still pending before the check.
		TestApp.run(100);
		assertEquals("[]", heard.toString());
	}

	/**
	 * Resolves textColor through the activity's current theme, following references, so it shows
	 * the colour newly inflated views will get.
	 */
	private static int textColor(Activity activity) {
		TypedValue value = new TypedValue();
		activity.getTheme().resolveAttribute(android.R.attr.textColor, value, true);
		return value.data;
	}
}
