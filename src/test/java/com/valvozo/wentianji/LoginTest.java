/*
 * Checks phone-and-password login. The first test runs from the settings menu and expects the menu
 * to show the user's nickname afterwards. Other tests cover the checks made on the screen, in
 * order, and the server's refusal, which keeps the tourist login. One test expects a destroyed
 * login screen to ignore a later third-party sign-in event, and one pins the request codes of the
 * register and reset links.
 */
package com.valvozo.wentianji;

import static com.valvozo.wentianji.Accounts.app;
import static com.valvozo.wentianji.Accounts.finishes;
import static com.valvozo.wentianji.Accounts.returnResult;
import static com.valvozo.wentianji.Accounts.tapAndFollow;
import static com.valvozo.wentianji.Accounts.tapForToast;
import static com.valvozo.wentianji.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.fragment.SettingFragment;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.util.EventBusUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Job 15: log in with phone and password from the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void loginFromTheMenuShowsTheUser() {
		Accounts.registerAccount("13800000151", "老张", "secret151");
		// A tourist login comes first, as on a real start, so that the menu has a session to
		// replace.
		Accounts.touristLogin();
		SettingFragment menu = Accounts.menu();
		Activity login = tapAndFollow(menu.getActivity(), R.id.btn_login);
		assertTrue(login instanceof LoginActivity);

		type(login, R.id.et_phone_num, "13800000151");
		type(login, R.id.et_password, "secret151");
		login.findViewById(R.id.btn_submit).performClick();
		assertTrue(finishes(login));
		// Passing the login result back to the menu's activity is what makes the menu redraw with
		// the user.
		returnResult(login, menu.getActivity());

		AccessToken token = AccessTokenKeeper.getAccessToken(app());
		// A phone login is stored with login type "tianji".
		assertEquals("tianji", token.getLogintype());
		assertTrue(token.isLoggedIn());
		TextView nickname = (TextView) menu.getView().findViewById(R.id.tv_nickname);
		assertEquals(View.VISIBLE, nickname.getVisibility());
		assertEquals("老张", nickname.getText().toString());
		assertEquals(View.GONE, menu.getView().findViewById(R.id.btn_login).getVisibility());
	}

	@Test
	public void emptyOrMalformedFieldsAreRefusedWithTheirMessages() {
		Activity login = TestApp.launch(LoginActivity.class, null);
		// Each check gives its own message; one field at a time is fixed, so each tap reaches the
		// next check: empty phone, bad phone, empty password, bad password.
		assertEquals("请输入手机号码", tapForToast(login, R.id.btn_submit));
		type(login, R.id.et_phone_num, "2380000015");
		assertEquals("手机号码格式不正确", tapForToast(login, R.id.btn_submit));
		type(login, R.id.et_phone_num, "13800000152");
		assertEquals("请输入密码", tapForToast(login, R.id.btn_submit));
		type(login, R.id.et_password, "abc");
		assertEquals("密码格式不正确", tapForToast(login, R.id.btn_submit));
		assertFalse(login.isFinishing());
	}

	@Test
	public void aWrongPasswordGetsTheServersMessage() {
		Accounts.registerAccount("13800000153", "小李", "secret153");
		Accounts.touristLogin();
		Activity login = TestApp.launch(LoginActivity.class, null);
		type(login, R.id.et_phone_num, "13800000153");
		type(login, R.id.et_password, "secret999");
		assertEquals("用户名或密码错误", tapForToast(login, R.id.btn_submit));
		assertFalse(login.isFinishing());
		// After a refused login the stored session is still the tourist one.
		assertEquals("tourist", AccessTokenKeeper.getLoginType(app()));
	}

	@Test
	public void aClosedLoginScreenHearsNoLaterSignIn() {
		TestApp.server();
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		// The screen is taken all the way through destroy before the event is posted.
		login.pause().stop().destroy();
		EventBusUtils.postThirdLoginSucceed("weixin");
		TestApp.run(100);
		// The screen not finishing shows that the destroyed screen no longer acts on sign-in
		// events.
		assertFalse(login.get().isFinishing());
	}

	@Test
	public void theLinksOpenRegisterAndPasswordReset() {
		Activity login = TestApp.launch(LoginActivity.class, null);
		login.findViewById(R.id.tv_go_register).performClick();
		ShadowActivity.IntentForResult register = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(RegisterActivity.class.getName(), register.intent.getComponent().getClassName());
		// The register link starts its screen for a result with request code 2, and the reset link
		// uses 3.
		assertEquals(2, register.requestCode);
		login.findViewById(R.id.tv_go_find_password).performClick();
		ShadowActivity.IntentForResult reset = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(FindPasswordActivity.class.getName(), reset.intent.getComponent().getClassName());
		assertEquals(3, reset.requestCode);
	}
}
